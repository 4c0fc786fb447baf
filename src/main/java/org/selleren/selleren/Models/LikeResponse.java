package org.selleren.selleren.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/** The answer to a like toggle: whether the user likes it now and the count. */
public class LikeResponse {

    @SerializedName("error")
    @Expose
    private Boolean error;

    @SerializedName("liked")
    @Expose
    private Boolean liked;

    @SerializedName("count")
    @Expose
    private Integer count;

    public Boolean getError() {
        return error;
    }

    public Boolean getLiked() {
        return liked;
    }

    public Integer getCount() {
        return count;
    }
}
