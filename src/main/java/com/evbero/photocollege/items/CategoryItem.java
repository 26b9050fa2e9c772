package com.evbero.photocollege.items;

/**
 * One category of an editor panel: its icon, whether it is enabled, and its index as text.
 */
public class CategoryItem {
    /**
     * icon is a drawable resource id.
     */
    private int icon;
    private boolean enabled;
    /**
     * The index is kept as a String so it goes straight into a TextView as text.
     */
    private String id;

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
