/*
 * Holds one submission with an attachment, a comment, an ID, an image-upload flag and URI, and a
 * results value, plus a position that has no JSON key. Equality, hashing and the string form rest
 * on the ID alone. Every field except imagePhotoUri has a setter.
 */
package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;

public final class Submission implements Serializable {
    @Expose
    @SerializedName("Attachment")
    private String attachment;
    @Expose
    @SerializedName("Comment")
    private String comment;

    @Expose
    @SerializedName("Id")
    private int id;
    @Expose
    @SerializedName("IsImageUploaded")
    private boolean imageUploaded;
    @Expose
    @SerializedName("ImagePhotoUri")
    private String imagePhotoUri;
    @Expose
    @SerializedName("Results")
    private int results;

    private int position;

    {
        // Gson builds instances through the implicit default constructor, which runs this
        // initializer, so id, position and results read -1 rather than 0 wherever no value
        // arrives.
        id = -1;
        position = -1;
        results = -1;
    }

    public final String getAttachment() {
        return attachment;
    }

    public final String getComment() {
        return comment;
    }

    public final int getId() {
        return id;
    }
    public final String getImagePhotoUri() {
        return imagePhotoUri;
    }


    public final int getResults() {
        return results;
    }



    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof Submission)) {
            return false;
        }
        Submission rhs = (Submission) other;
        // Only id decides equality: two submissions with id 12 are equal whatever their comments,
        // and two fresh instances that both hold -1 are equal too.
        return new EqualsBuilder().append(this.id, rhs.id)
                .isEquals();
    }

    public final int getPosition() {
        return position;
    }

    public final boolean isImageUploaded() {
        return imageUploaded;
    }

    public final void setAttachment(String attachment) {
        this.attachment = attachment;
    }

    @Override
    public int hashCode() {
         // Hashes id alone so it agrees with equals; with HashCodeBuilder's defaults, id -1 gives
         // 17*37-1 = 628.
         return new HashCodeBuilder()
                .append(id)
                .toHashCode();}

    public final void setComment(String comment) {
        this.comment = comment;
    }

    public final void setId(int id) {
        this.id = id;
    }

    public final void setImageUploaded(boolean imageUploaded) {
        this.imageUploaded = imageUploaded;
    }

    public final void setResults(int results) {
        this.results = results;
    }



    public final void setPosition(int position) {
        this.position = position;
    }

    @Override
    public String toString() {
        // Prints only the ID, ending in [id=12] for id 12.
        return new ToStringBuilder(this)
                .append("id", id)
                .toString();    }
}
