/*
 * Holds one bug as read from the bugs and single-bug replies, with nested Category, BugStatus,
 * Author, Image and Comment objects. Every field is a boxed type or an object, so a key missing
 * from the JSON reads as null rather than zero or false. The getters return the stored objects and
 * lists, not copies.
 */
package org.selleren.selleren.Models;

import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/** A reported city problem as the server sends it. */
public class Bug {

    @SerializedName("id")
    @Expose
    private Integer id;

    @SerializedName("latitude")
    @Expose
    private Double latitude;

    @SerializedName("longitude")
    @Expose
    private Double longitude;

    @SerializedName("address")
    @Expose
    private String address;

    @SerializedName("comment")
    @Expose
    private String comment;

    /**
     * categoryId and category are separate JSON keys, and nothing here keeps them consistent.
     */
    @SerializedName("category_id")
    @Expose
    private Integer categoryId;

    @SerializedName("category")
    @Expose
    private Category category;

    @SerializedName("status")
    @Expose
    private BugStatus status;

    @SerializedName("author")
    @Expose
    private Author author;

    /**
     * images and comments are the lists the JSON reader built, so a change made through one getter
     * is seen by every other holder of this Bug.
     */
    @SerializedName("images")
    @Expose
    private List<Image> images;

    /**
     * Unboxing likesCount or liked into an int or boolean throws NullPointerException when the key
     * was missing.
     */
    @SerializedName("likes_count")
    @Expose
    private Integer likesCount;

    @SerializedName("liked")
    @Expose
    private Boolean liked;

    /**
     * Kept as the server's raw string; no date parsing happens here.
     */
    @SerializedName("created_at")
    @Expose
    private String createdAt;

    @SerializedName("comments")
    @Expose
    private List<Comment> comments;

    public Integer getId() {
        return id;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public String getAddress() {
        return address;
    }

    public String getComment() {
        return comment;
    }

    public Integer getCategoryId() {
        return categoryId;
    }

    public Category getCategory() {
        return category;
    }

    public BugStatus getStatus() {
        return status;
    }

    public Author getAuthor() {
        return author;
    }

    public List<Image> getImages() {
        return images;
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

    public List<Comment> getComments() {
        return comments;
    }
}
