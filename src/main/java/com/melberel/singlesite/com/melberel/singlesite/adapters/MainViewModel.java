/*
 * Immutable holder of one grid card's four values; only the title text and thumbnail address have
 * getters, and ThumbViewModel reuses it unchanged for gallery thumbnails.
 */
package com.melberel.singlesite.com.melberel.singlesite.adapters;

/**
 * One card of the post grid: its position, title and thumbnail.
 */
public class MainViewModel {

    private final int id;
    private final String text;
    private final String image;
    private final String imageLarge;

    public MainViewModel(int id, String text, String image, String imageLarge) {
        this.id = id;
        this.text = text;
        this.image = image;
        this.imageLarge = imageLarge;
    }

    public String getText() {
        return text;
    }

    public String getImage() {
        return image;
    }
}
