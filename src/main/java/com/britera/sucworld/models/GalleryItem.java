/*
 * Describes one gallery entry from JSON, with a group id and name, an item count, a URL and an id.
 * It also carries upload state the app can set: whether the image is uploaded and its photo URI.
 */
package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GalleryItem implements Serializable {

    @SerializedName("GAID")
    @Expose
    private Integer gaId;

    @SerializedName("GAName")
    @Expose
    private String gaName;

    @SerializedName("Count")
    @Expose
    private Integer count;

    @SerializedName("URL")
    @Expose
    private String url;

    /**
     * Unlike gaId, this id is a String, and setId can replace it.
     */
    @SerializedName("ID")
    @Expose
    private String id;

    /**
     * A primitive boolean that starts at false, so an item counts as not uploaded until the JSON
     * or setImageUploaded says otherwise.
     */
    @SerializedName("IsImageUploaded")
    @Expose
    private boolean imageUploaded = false;

    @SerializedName("ImagePhotoUri")
    @Expose
    private String imagePhotoUri;

    public Integer getCount() {
        return count;
    }

    public Integer getGaId() {
        return gaId;
    }

    public String getGaName() {
        return gaName;
    }

    public String getId() {
        return id;
    }

    public String getImagePhotoUri() {
        return imagePhotoUri;
    }

    /**
     * Boxes the primitive, so the result is never null.
     */
    public Boolean getImageUploaded() {
        return imageUploaded;
    }

    public String getUrl() {
        return url;
    }

    public void setGaName(String gaName) {
        this.gaName = gaName;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImagePhotoUri(String imagePhotoUri) {
        this.imagePhotoUri = imagePhotoUri;
    }

    public void setImageUploaded(boolean imageUploaded) {
        this.imageUploaded = imageUploaded;
    }
}
