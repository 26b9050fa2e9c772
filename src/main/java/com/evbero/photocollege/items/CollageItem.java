package com.evbero.photocollege.items;

/**
 * One item of an editor panel's group: the image it applies and the thumbnail the strip shows.
 */
public class CollageItem {
    private String type;
    private boolean available;
    /**
     * image is the drawable that gets applied and thumbnail the one the strip shows. Both come
     * from the same index of paired arrays.
     */
    private int image;
    private int thumbnail;

    public void setType(String type) {
        this.type = type;
    }

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public int getImage() {
        return image;
    }

    public void setImage(int image) {
        this.image = image;
    }

    public int getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(int thumbnail) {
        this.thumbnail = thumbnail;
    }
}
