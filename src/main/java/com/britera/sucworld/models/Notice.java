/*
 * Holds one notice read from JSON: serial number, publish date as text, description, subject name,
 * status and attachment, each under its @SerializedName key. Only the serial number can change
 * after loading, through setSno.
 */
package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class Notice implements Serializable {

    @Expose
    @SerializedName("SNO")
    private Integer sno;
    @Expose
    @SerializedName("PDATE")
    private String publishDate;
    @Expose
    @SerializedName("DESCRIPTION")
    private String description;

    @Expose
    @SerializedName("SubjectName")
    private String subjectName;

    @Expose
    @SerializedName("Status")
    private String status;

    /**
     * This getter sits above its field, which Java allows because member order does not matter, so
     * it behaves like the other getters.
     */
    public String getAttachment() {
        return attachment;
    }

    @Expose
    @SerializedName("Attachment")
    private String attachment;

    public String getDescription() {
        return description;
    }

    public String getPublishDate() {
        return publishDate;
    }

    public Integer getSno() {
        return sno;
    }

    public String getStatus() {
        return status;
    }

    public void setSno(Integer sno) {
        this.sno = sno;
    }

    public String getSubjectName() {
        return subjectName;
    }
}
