/*
 * Holds one post on a school feed as parsed from JSON: title, message, photo, student name,
 * comment text, and counts of comments and likes, identified by MessageId. Three fields, liked,
 * pinned and readMarker, carry no JSON annotations and are changed through setters. The comment
 * text, both counts and those three fields have setters; title, message, photo, student name and
 * id are read-only.
 */
package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public final class SchoolPost implements Serializable {
    private boolean liked;
    private boolean pinned;
    @SerializedName("Comments")
    @Expose
    private String comments;
    @SerializedName("CommentsCount")
    @Expose
    private int commentsCount;
    @SerializedName("LikesCount")
    @Expose
    private int likesCount;
    @SerializedName("Message")
    @Expose
    private String message;
    /**
     * Defaults to -1, which stays when the JSON has no MessageId key.
     */
    @SerializedName("MessageId")
    @Expose
    private int messageId = -1;
    /**
     * Has no SerializedName key. It starts at -1, and within this class only setReadMarker changes
     * it.
     */
    private int readMarker = -1;
    @SerializedName("Photo")
    @Expose
    private String photo;
    @SerializedName("StudentName")
    @Expose
    private String studentName;
    @SerializedName("Title")
    @Expose
    private String title;

    public final String getComments() {
        return this.comments;
    }

    public final void setComments(String comments) {
        this.comments = comments;
    }

    public final int getCommentsCount() {
        return this.commentsCount;
    }

    public final void setCommentsCount(int commcount) {
        this.commentsCount = commcount;
    }


    public final int getLikesCount() {
        return this.likesCount;
    }

    public final String getMessage() {
        return this.message;
    }

    public final int getMessageId() {
        return this.messageId;
    }

    public final String getPhoto() {
        return this.photo;
    }

    public final String getStudentName() {
        return this.studentName;
    }

    public final String getTitle() {
        return this.title;
    }

    public final boolean getLiked() {
        return this.liked;
    }

    public final void setLiked(boolean liked) {
        this.liked = liked;
    }

    public final int getReadMarker() {
        return this.readMarker;
    }

    public final void setReadMarker(int marker) {
        this.readMarker = marker;
    }

    public final boolean getPinned() {
        return this.pinned;
    }

    public final void setPinned(boolean pin) {
        this.pinned = pin;
    }

    // Intentionally does nothing.
    public final void setFlag(boolean flag) {}

    /**
     * Overwrites the parsed count outright rather than adding to it, so callers must pass the new
     * total.
     */
    public final void setLikesCount(int type) {
        this.likesCount = type;
    }
}
