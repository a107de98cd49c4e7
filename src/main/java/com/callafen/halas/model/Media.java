package com.callafen.halas.model;

import com.callafen.halas.gallery.MediaFragment;

import java.io.Serializable;

/**
 * An article image: the server scales it to the size named before the file name.
 */
public class Media implements Serializable {
    private String path;
    private String file;

    public String normal() {
        return path + MediaFragment.NORMAL_SIZE + file;
    }

    public String big() {
        return path + MediaFragment.BIG_SIZE + file;
    }
}
