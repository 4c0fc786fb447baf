package org.selleren.selleren.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/** A photo of a bug, served by the server. */
public class Image {

    @SerializedName("image_url")
    @Expose
    private String imageUrl;

    public String getImageUrl() {
        return imageUrl;
    }
}
