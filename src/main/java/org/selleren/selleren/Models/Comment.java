/*
 * Mapping of one comment, used inside a Bug and in the reply to a new comment. Every field is
 * boxed or an object, so missing keys read as null. likesCount and liked need a null check before
 * unboxing.
 */
package org.selleren.selleren.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/** A comment on a bug, with its optional photo. */
public class Comment {

    @SerializedName("id")
    @Expose
    private Integer id;

    @SerializedName("comment")
    @Expose
    private String comment;

    /**
     * image and imageUrl are separate JSON keys; either, both or neither may be set.
     */
    @SerializedName("image")
    @Expose
    private String image;

    @SerializedName("image_url")
    @Expose
    private String imageUrl;

    @SerializedName("author")
    @Expose
    private Author author;

    @SerializedName("likes_count")
    @Expose
    private Integer likesCount;

    @SerializedName("liked")
    @Expose
    private Boolean liked;

    @SerializedName("created_at")
    @Expose
    private String createdAt;

    public Integer getId() {
        return id;
    }

    public String getComment() {
        return comment;
    }

    public String getImage() {
        return image;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public Author getAuthor() {
        return author;
    }

    public Integer getLikesCount() {
        return likesCount;
    }

    public Boolean getLiked() {
        return liked;
    }

    public String getCreatedAt() {
        return createdAt;
    }
}
