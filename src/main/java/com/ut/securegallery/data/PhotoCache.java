package com.ut.securegallery.data;

import com.ut.securegallery.model.Photo;

import java.util.ArrayList;

/**
 * The files of the vault screen loaded last, shared by its grid, its adapter and the viewer.
 */
public class PhotoCache {

    public static ArrayList<Photo> photos = new ArrayList<>();
}
