/*
 * Holds the names returned for an executive login. The ExecutiveName, LoginName and Name JSON keys
 * map onto three strings, each null when its key is absent, and there are no setters.
 */
package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class ExecutiveLogin implements Serializable {
    @SerializedName("ExecutiveName")
    @Expose
    private String executiveName;
    @SerializedName("LoginName")
    @Expose
    private String loginName;
    @SerializedName("Name")
    @Expose
    private String name;


    public String getExecutiveName() {
        return executiveName;
    }

    public String getLoginName() {
        return loginName;
    }

    public String getName() {
        return name;
    }
}
