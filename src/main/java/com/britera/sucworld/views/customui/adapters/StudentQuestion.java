/*
 * A serializable record of a student's question, answer, timestamp, status and id, mapped from
 * JSON keys through Gson annotations. It has only getters, so its values come from
 * deserialization.
 */
package com.britera.sucworld.views.customui.adapters;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public final class StudentQuestion implements Serializable {

    @Expose
    @SerializedName("StudentName")
    private String studentName;

    @Expose
    @SerializedName("Question")
    private String question;

    @Expose
    @SerializedName("QuestionDateandTime")
    private String questionDateTime;

    @Expose
    @SerializedName("Answer")
    private String answer;

    /**
     * Starts at -1, which stays when Gson builds through the no-argument constructor and the JSON
     * has no "Status".
     */
    @Expose
    @SerializedName("Status")
    private int status = -1;

    /**
     * Same -1 default when the JSON has no "ID".
     */
    @Expose
    @SerializedName("ID")
    private int id = -1;

    public StudentQuestion() {

    }

    public final int getStatus() {

        return this.status;
    }

    public final int getId() {

        return this.id;
    }

    public final String getStudentName() {

        return this.studentName;
    }

    public final String getQuestionDateTime() {

        return this.questionDateTime;
    }

    public final String getQuestion() {

        return this.question;
    }

    public final String getAnswer() {

        return this.answer;
    }
}
