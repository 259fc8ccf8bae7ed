/*
 * Holds a topic's id and name from JSON, with equality keyed on the id.
 */
package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Topic implements Serializable {

    @SerializedName("Id")
    @Expose
    private Integer id;
    @SerializedName("TopicName")
    @Expose
    private String topicName;

    public Integer getId() {
        return id;
    }

    public String getTopicName() {
        return topicName;
    }

    @Override
    public boolean equals(final Object object){
        if(object == null){
            return false;
        }

        if(!(object instanceof Topic)){
            return false;
        }

        final Topic chapter = (Topic) object;
        // With an id set, any Topic holding an equal id matches, so ids 5 and 5 are equal.
        if(id != null){
            return id.equals(chapter.getId());
        }
        // Without an id, only the same object matches, so two distinct topics with null ids are
        // never equal.
        return this == chapter;
    }

    /**
     * A null id gives 31. An id of 5 gives 31 + 5 = 36.
     */
    @Override
    public int hashCode(){
        return 31 + (id != null ? id.hashCode() : 0);
    }
}
