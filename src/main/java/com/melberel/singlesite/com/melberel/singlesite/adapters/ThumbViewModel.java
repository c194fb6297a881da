package com.melberel.singlesite.com.melberel.singlesite.adapters;

/**
 * One thumbnail of a post's gallery.
 */
public class ThumbViewModel extends MainViewModel {

    public ThumbViewModel(int id, String text, String image, String imageLarge) {
        super(id, text, image, imageLarge);
    }
}
