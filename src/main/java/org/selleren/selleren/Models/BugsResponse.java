package org.selleren.selleren.Models;

import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/** The bugs near a place that match a filter. */
public class BugsResponse {

    @SerializedName("error")
    @Expose
    private Boolean error;

    @SerializedName("bugs")
    @Expose
    private List<Bug> bugs;

    public Boolean getError() {
        return error;
    }

    public List<Bug> getBugs() {
        return bugs;
    }
}
