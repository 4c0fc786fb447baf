/*
 * Filled from the reply to createBug. Both fields are boxed, so either is null when the JSON omits
 * it.
 */
package org.selleren.selleren.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/** The answer to a new bug: its id. */
public class AddBugResponse {

    @SerializedName("error")
    @Expose
    private Boolean error;

    @SerializedName("id")
    @Expose
    private Integer id;

    public Boolean getError() {
        return error;
    }

    public Integer getId() {
        return id;
    }
}
