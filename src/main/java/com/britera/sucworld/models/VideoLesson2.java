package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Contains details related to {i}Video Lesson{/i}
 */
public final class VideoLesson2 implements Serializable
{
    /**
     * videoId and subjectId start at -1, so -1 means the key was missing from the JSON.
     */
    @Expose
    @SerializedName("VideoId")
    private int videoId = -1;
    @Expose
    @SerializedName("SubjectId")
    private int subjectId = -1;
    @Expose
    @SerializedName("SubjectName")
    private String subjectName;
    @Expose
    @SerializedName("VideoName")
    private String videoName;
    @Expose
    @SerializedName("VideoURL")
    private String videoUrl;
    /**
     * The deadline is kept as the raw string received and is not parsed or compared here.
     */
    @Expose
    @SerializedName("DeadlineDate")
    private String deadlineDate;
    /**
     * Unlike the fields above, watched carries no Expose or SerializedName. It starts false until
     * setWatched changes it.
     */
    private boolean watched;

    /**
     * Equals to the Date before which {i}Video Lesson{/i} must be
     * completed or attended through.
     *
     * @return Deadline Date
     */
    public final String getDeadlineDate() {

        return deadlineDate;
    }

    /**
     * Subject Pertaining to {@link VideoLesson2} or
     * specifies the class/subject ID whose {@link VideoLesson2}
     * is to be fetched.
     *
     * @return Subject Id
     */
    public final int getSubjectId() {

        return subjectId;
    }

    /**
     * Subject Pertaining to {@link VideoLesson2} or
     * specifies the Name of Subject whose {@link VideoLesson2}
     * is to be fetched.
     *
     * @return Subject Name
     */
    public final String getSubjectName() {

        return subjectName;
    }

    /**
     * Returns the Id of specific {@link VideoLesson2}.
     *
     * @return Video Id
     */
    public final int getVideoId() {

        return videoId;
    }

    /**
     * Returns the Name of specific {@link VideoLesson2} that is
     * to be viewed or attended.
     *
     * @return Video Name
     */
    public final String getVideoName() {

        return videoName;
    }

    /**
     * Returns the Url(Uniform Resource Locator)
     * i.e., the exact address of
     * video lesson.
     *
     * @return Video Url
     */
    public final String getVideoUrl() {

        return videoUrl;
    }

    /**
     * Specifies view status i.e., whether the
     * video-lesson has been viewed/watched or not
     *
     * @return Watched
     */
    public final boolean isWatched() {

        return watched;
    }

    /**
     * Replaces the URL that was parsed from JSON. Every other lesson field except watched stays
     * read-only.
     */
    public final void setVideoUrl(String value) {

        videoUrl = value;
    }

    public final void setWatched(boolean value) {

        watched = value;
    }
}
