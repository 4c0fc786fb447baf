/*
 * Author record nested in Bug and Comment. Names and photo URL stay null when the server omits
 * them, so callers check them before joining or loading.
 */
package org.selleren.selleren.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/** The user who reported a bug or wrote a comment. */
public class Author {

    @SerializedName("first_name")
    @Expose
    private String firstName;

    @SerializedName("last_name")
    @Expose
    private String lastName;

    @SerializedName("image_url")
    @Expose
    private String imageUrl;

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
