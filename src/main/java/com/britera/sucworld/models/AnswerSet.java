package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * Four answer strings, each settable by its own setter.
 */
public class AnswerSet implements Serializable {
    /**
     * Each answer stays null until its setter runs or its key arrives.
     */
    @Expose
    @SerializedName("Answer1")
    private String answer1;

    @Expose
    @SerializedName("Answer2")
    private String answer2;

    @Expose
    @SerializedName("Answer3")
    private String answer3;

    @Expose
    @SerializedName("Answer4")
    private String answer4;

    public String getAnswer1() {
        return answer1;
    }

    public String getAnswer2() {
        return answer2;
    }

    public String getAnswer3() {
        return answer3;
    }

    public String getAnswer4() {
        return answer4;
    }

    public void setAnswer1(String valA) {
        answer1 = valA;
    }

    // The value is accepted but not stored.
    public void setAnswer1Extra(String extra) {}

    public void setAnswer2(String valB) {
        answer2 = valB;
    }

    // The value is accepted but not stored.
    public void setAnswer2Extra(String extra) {}

    public void setAnswer3(String valC) {
        answer3 = valC;
    }

    // The value is accepted but not stored.
    public void setAnswer3Extra(String extra) {}

    public void setAnswer4(String valD) {
        answer4 = valD;
    }

    // The value is accepted but not stored.
    public void setAnswer4Extra(String extra) {}
}
