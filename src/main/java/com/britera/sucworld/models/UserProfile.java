/*
 * Holds a user's name, read from the key Name1, along with a contact number, email, address, login
 * ID and numeric ID from JSON. Only the login ID can change afterwards.
 */
package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class UserProfile implements Serializable {
    @Expose
    @SerializedName("Name1")
    private String name;
    @Expose
    @SerializedName("ContactNo")
    private String contactNo;
    @Expose
    @SerializedName("Email")
    private String email;
    /**
     * Typed as Object, so Gson stores whatever JSON shape arrives: a String, a Double for numbers,
     * a map for objects or a list for arrays. Callers must check its runtime type before use.
     */
    @Expose
    @SerializedName("Address")
    private Object address;
    @Expose
    @SerializedName("LoginId")
    private String loginId;

    @Expose
    @SerializedName("Id")
    private Integer id;

    public Object getAddress() {
        return address;
    }

    public String getContactNo() {
        return contactNo;
    }

    public String getEmail() {
        return email;
    }

    public Integer getId() {
        return id;
    }

    public String getLoginId() {
        return loginId;
    }

    public void setLoginId(String loginId) {
        this.loginId = loginId;
    }

    public String getName() {
        return name;
    }
}
