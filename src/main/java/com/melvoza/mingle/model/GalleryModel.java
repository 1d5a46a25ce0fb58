package com.melvoza.mingle.model;

/**
 * One picture of the device's gallery in Multiple_Images_selector: its file path and whether it
 * is ticked.
 */
public class GalleryModel {

    private String path;
    private boolean checked;

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
