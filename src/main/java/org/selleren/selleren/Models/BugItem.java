/*
 * Row model for the bug list. It holds an icon URL (null when the bug has no category), the
 * display text, the creation-time string and the bug id, all set only through the constructor.
 */
package org.selleren.selleren.Models;

public class BugItem {

    private String bugImage;
    private String bugName;
    private String dateTime;
    private int id;

    public BugItem(String bugImage,String bugName,String dateTime, int id) {
        this.bugImage = bugImage;
        this.bugName = bugName;
        this.dateTime = dateTime;
        this.id = id;
    }

    public String getBugName() {
        return bugName;
    }
    public String getBugImage(){
        return bugImage;
    }
    public String getDateTime(){
        return dateTime;
    }
    public int getId(){
        return id;
    }
}
