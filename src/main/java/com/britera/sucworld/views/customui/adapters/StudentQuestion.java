package com.britera.sucworld.views.customui.adapters;

import d.c.c.x.a;
import d.c.c.x.c_2;

import java.io.Serializable;

/**
 * Serializable record of a student's question, its answer and its status.
 */
public final class StudentQuestion implements Serializable {

    @a
    @c_2("StudentName")
    private String studentName;

    @a
    @c_2("Question")
    private String question;

    @a
    @c_2("QuestionDateandTime")
    private String questionDateTime;

    @a
    @c_2("Answer")
    private String answer;

    /**
     * Status and id start at -1, so an unfilled object reads -1 rather than 0.
     */
    @a
    @c_2("Status")
    private int status = -1;

    @a
    @c_2("ID")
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
