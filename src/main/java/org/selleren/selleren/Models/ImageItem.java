package org.selleren.selleren.Models;

/** A cell of Home's category and status grids: icon, name and whether it is selected. */
public class ImageItem {

    private int image;
    private String title;
    private boolean clicked = false;

    public ImageItem(int image, String title) {
        this.image = image;
        this.title = title;
    }

    public int getImage() {
        return image;
    }

    public void setImage(int image) {
        this.image = image;
    }

    public String getTitle() {
        return title;
    }

    public boolean getClickState() {
        return clicked;
    }

    public void setClicked() {
        clicked = true;
    }

    public void setUnClicked() {
        clicked = false;
    }
}
