/*
 * Holds an image's name and URL as Gson reads them from the ImageName and URL keys; both are
 * read-only through the getters.
 */
package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ImageInfo implements Serializable
{
    @Expose
    @SerializedName("ImageName")
    private String imageName;
    @Expose
    @SerializedName("URL")
    private String url;

    public String getImageName() {
        return imageName;
    }

    public String getUrl() {
        return url;
    }
}
