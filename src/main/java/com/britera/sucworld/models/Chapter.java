/*
 * Identifies a chapter by two numbers, "Id" and "ChapterId", plus a name; equals and hashCode use
 * both numbers, and toString prints them without the name.
 */
package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;

public class Chapter implements Serializable {
    /**
     * Defaults to -1, so a chapter built without JSON, or from JSON lacking "Id", reads as -1
     * instead of null.
     */
    @SerializedName("Id")
    @Expose
    private Integer id = -1;

    /**
     * Copies id at construction, while id is still -1; Gson sets id afterwards, so a JSON "Id"
     * never reaches this field and a missing "ChapterId" leaves it at -1.
     */
    @SerializedName("ChapterId")
    @Expose
    private Integer chapterId = id;

    @SerializedName("ChapterName")
    @Expose
    private String chapterName;

    public Integer getChapterId() {
        return chapterId;
    }

    public String getChapterName() {
        return chapterName;
    }

    public Integer getId() {
        return id;
    }

    public void setChapterName(String name) {
        chapterName = name;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) return true;
        if (!(obj instanceof Chapter)) {
            return false;
        }
        Chapter rhs = (Chapter) obj;
        EqualsBuilder eqbuild = new EqualsBuilder()
                .append(chapterId, rhs.chapterId)
                .append(id, rhs.id);
        return eqbuild.isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder()
                .append(chapterId)
                .append(id).toHashCode();
    }

    @Override
    public String toString() {
        ToStringBuilder strbuild = new ToStringBuilder(this);
        strbuild.append("chapterId", chapterId);
        strbuild.append("id", id);
        return strbuild.toString();
    }
}
