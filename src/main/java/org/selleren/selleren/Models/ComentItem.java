package org.selleren.selleren.Models;

/** A row of a bug's comment list. commentImage is a URL or a local path, or null. */
public class ComentItem {

    public String userImage;
    public String userName;
    public String comment;
    public String commentImage;
    public int likesCount;
    public boolean liked;
    public int id;
    public String createdAt;

    public ComentItem(String userImage, String userName, String comment, String commentImage,
                      int likesCount, boolean liked, int id, String createdAt) {
        this.userImage = userImage;
        this.userName = userName;
        this.comment = comment;
        this.commentImage = commentImage;
        this.likesCount = likesCount;
        this.liked = liked;
        this.id = id;
        this.createdAt = createdAt;
    }
}
