package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Gson model for one live class. id and classId start at -1, so an absent key can be told apart
 * from an ID of 0. String fields stay null when missing.
 */
public final class LiveClass implements Serializable
{
    @Expose
    @SerializedName("ID")
    private int id = -1;
    @Expose
    @SerializedName("SubjectName")
    private String subjectName;
    /**
     * The JSON key is "LiveClassDateandTime". The value is kept as the raw string and never parsed
     * here.
     */
    @Expose
    @SerializedName("LiveClassDateandTime")
    private String liveClassDateTime;
    @Expose
    @SerializedName("ClassName")
    private String className;
    @Expose
    @SerializedName("MeetingUrl")
    private String meetingUrl;
    /**
     * The class ID is held separately from id. Both keep their -1 start value if their keys are
     * absent.
     */
    @Expose
    @SerializedName("ClassID")
    private int classId = -1;

    /**
     * Specifies the Class Id of specifc
     * live class.
     *
     * @return Class Id
     */
    public final int getClassId() {

        return classId;
    }

    /**
     * Holds/Contains/Stores Name of the specific
     * live class.
     *
     * @return Class Name
     */
    public final String getClassName() {

        return className;
    }

    /**
     * Holds/Contains/Stores the Id of specific
     * live class.
     *
     * @return Id
     */
    public final int getId() {

        return id;
    }

    /**
     * Stores information related to the date
     * pertaining to specific live class.
     *
     * @return Live Class Date/Time(Date)
     */
    public final String getLiveClassDateTime() {

        return liveClassDateTime;
    }

    /**
     * Contains the Url(Uniform Resource Locator)
     * of specific live class.
     *
     * @return Meeting Url
     */
    public final String getMeetingUrl() {

        return meetingUrl;
    }

    /**
     * Contains the name of the subject
     * of specific live class.
     *
     * @return Subject Name
     */
    public final String getSubjectName() {

        return subjectName;
    }
}
