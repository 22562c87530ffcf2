package com.ut.securegallery.model;

/**
 * One hidden file of a vault, known by its absolute path.
 */
public class Photo {

    private String path;

    public Photo(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
