package com.melberel.singlesite.com.melberel.singlesite.adapters;

/**
 * One thumbnail of a post's gallery.
 */
public class ThumbViewModel {

    private final int id;
    private final String text;
    private final String image;
    private final String imageLarge;

    public ThumbViewModel(int id, String text, String image, String imageLarge) {
        this.id = id;
        this.text = text;
        this.image = image;
        this.imageLarge = imageLarge;
    }

    public String getImage() {
        return image;
    }
}
