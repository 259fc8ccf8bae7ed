/*
 * Describes one video lesson from JSON: serial numbers, name, type, URL, language, class details
 * and a status. status is the only field with a setter, so code can change it after reading; all
 * other fields come from deserialization.
 */
package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class VideoLesson implements Serializable{

    @SerializedName("SNO")
    @Expose
    private Integer serialNumber;
    @SerializedName("NameOfVideo")
    @Expose
    private String videoName;
    @SerializedName("PDFType")
    @Expose
    private String pdfType;
    @SerializedName("VideoURL")
    @Expose
    private String videoUrl;
    /**
     * The key is lower-case "language", unlike the rest, and Gson matches it exactly.
     */
    @SerializedName("language")
    @Expose
    private String language;
    /**
     * classNumber is text, while classId is an Integer.
     */
    @SerializedName("ClassNumber")
    @Expose
    private String classNumber;
    @SerializedName("ClassName")
    @Expose
    private String className;
    @SerializedName("Status")
    @Expose
    private Integer status;

    /**
     * A primitive int, so a missing "PSNO" reads as 0, while Integer fields such as serialNumber
     * stay null.
     */
    @SerializedName("PSNO")
    @Expose
    private int psSerialNumber;

    @SerializedName("ClassId")
    @Expose
    private Integer classId;

    public Integer getClassId() {
        return classId;
    }

    public String getClassName() {
        return className;
    }

    public String getClassNumber() {
        return classNumber;
    }

    public String getLanguage() {
        return language;
    }

    public String getVideoName() {
        return videoName;
    }

    public String getPdfType() {
        return pdfType;
    }

    public int getPsSerialNumber() {
        return psSerialNumber;
    }

    public Integer getSerialNumber() {
        return serialNumber;
    }

    public Integer getStatus() {
        return status;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }
}
