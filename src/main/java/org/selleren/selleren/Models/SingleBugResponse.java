/*
 * Mapping of the getSingleBug reply. error and bug are boxed, so bug is null when the reply omits
 * it.
 */
package org.selleren.selleren.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/** One bug with its comments. */
public class SingleBugResponse {

    @SerializedName("error")
    @Expose
    private Boolean error;

    @SerializedName("bug")
    @Expose
    private Bug bug;

    public Boolean getError() {
        return error;
    }

    public Bug getBug() {
        return bug;
    }
}
