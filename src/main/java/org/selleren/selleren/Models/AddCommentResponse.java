package org.selleren.selleren.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/** The answer to a new comment: the stored comment, or an error message. */
public class AddCommentResponse {

    @SerializedName("error")
    @Expose
    private boolean error;

    @SerializedName("message")
    @Expose
    private String message;

    @SerializedName("comment")
    @Expose
    private Comment comment;

    public boolean isError() {
        return error;
    }

    public String getMessage() {
        return message;
    }

    public Comment getComment() {
        return comment;
    }
}
