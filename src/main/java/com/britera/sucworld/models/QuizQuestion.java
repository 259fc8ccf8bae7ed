/*
 * Holds one quiz question from JSON: its id, topic, class, subject, chapter and worksheet ids, the
 * question text, a picture, a list of answer options, the correct answer string and a worksheet
 * name. A selected flag lives only in the object. Identity rests on id alone, since equals,
 * hashCode and toString read nothing else. Two parsed copies of the same question therefore match
 * even when their text or options differ, and only setId can change the hash.
 */
package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.List;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;

public final class QuizQuestion implements Serializable {

    /**
     * Every numeric id starts at -1 and keeps it when its key is missing, because Gson runs the
     * implicit constructor. A value of -1, not 0, shows the key was absent.
     */
    @Expose
    @SerializedName("Id")
    private int id = -1;

    /**
     * Mapped from the lower-case key topicId, while the other keys are capitalised. Gson matches
     * the name exactly, so the case must agree.
     */
    @Expose
    @SerializedName("topicId")
    private int topicId = -1;

    @Expose
    @SerializedName("ClassId")
    private int classId = -1;

    @Expose
    @SerializedName("SubjectId")
    private int subjectId = -1;

    @Expose
    @SerializedName("ChapterId")
    private int chapterId = -1;

    @Expose
    @SerializedName("WorkSheetId")
    private int workSheetId = -1;

    @Expose
    @SerializedName("Question")
    private String question;

    @Expose
    @SerializedName("Picture")
    private String picture;

    /**
     * Null when the JSON has no AnswerOptions. The getter returns this same list object, so
     * changes made through it show up here.
     */
    @Expose
    @SerializedName("AnswerOptions")
    private List<AnswerSet> answerOptions;

    @Expose
    @SerializedName("CorrectAnswer")
    private String correctAnswer;

    @Expose
    @SerializedName("WorkSheetName")
    private String workSheetName;

    /**
     * Not exposed to Gson and not part of equals, so toggling it keeps the question's place in any
     * HashSet.
     */
    private boolean selected;

    public final List<AnswerSet> getAnswerOptions() {
        return this.answerOptions;
    }

    public final int getChapterId() {
        return this.chapterId;
    }

    public final int getClassId() {
        return this.classId;
    }

    public final String getCorrectAnswer() {
        return this.correctAnswer;
    }

    public final int getId() {
        return this.id;
    }

    public final String getPicture() {
        return this.picture;
    }

    public final String getQuestion() {
        return this.question;
    }

    public final int getSubjectId() {
        return this.subjectId;
    }

    public final int getTopicId() {
        return this.topicId;
    }

    public final int getWorkSheetId() {
        return this.workSheetId;
    }

    public final String getWorkSheetName() {
        return this.workSheetName;
    }

    public final boolean isSelected() {
        return this.selected;
    }

    public final void setAnswerOptions(List<AnswerSet> answerOptions2) {
        this.answerOptions = answerOptions2;
    }

    public final void setChapterId(int chapterId2) {
        this.chapterId = chapterId2;
    }

    public final void setClassId(int classId2) {
        this.classId = classId2;
    }

    public final void setCorrectAnswer(String value) {
        this.correctAnswer = value;
    }

    public final void setUnusedInt(int value) {
    }

    public final void setSelected(boolean selected2) {
        this.selected = selected2;
    }

    public final void setId(int id2) {
        this.id = id2;
    }

    public final void setPicture(String picture2) {
        this.picture = picture2;
    }

    public final void setQuestion(String question2) {
        this.question = question2;
    }

    public final void setSubjectId(int subjectId2) {
        this.subjectId = subjectId2;
    }

    public final void setTopicId(int topicId2) {
        this.topicId = topicId2;
    }

    public final void setWorkSheetId(int workSheetId2) {
        this.workSheetId = workSheetId2;
    }

    public boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        // A null or foreign-typed argument fails the instanceof test and yields false.
        if (!(object instanceof QuizQuestion)) {
            return false;
        }
        EqualsBuilder builder = new EqualsBuilder();
        builder.append(this.id, ((QuizQuestion) object).id);
        return builder.isEquals();
    }

    /**
     * With id 12 the result is 17*37 + 12 = 641.
     */
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder();
        builder.append(this.id);
        return builder.toHashCode();
    }

    /**
     * Shows only the id, for example the class name and identity hash followed by [id=12].
     */
    public String toString() {
        ToStringBuilder builder = new ToStringBuilder(this);
        builder.append("id", this.id);
        String obj = builder.toString();
        return obj;
    }
}
