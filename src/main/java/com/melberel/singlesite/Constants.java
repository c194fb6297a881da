/*
 * Keeps app-wide settings and browsing state in static fields that any class can read and
 * overwrite, so a value set by one screen is seen by the next. Gallery data sits in parallel
 * arrays, most with an "old" twin, next to fixed tuning numbers declared final.
 */
package com.melberel.singlesite;

import android.os.Environment;

import org.jsoup.nodes.Element;

public class Constants {
    public static final int CONNECTION_TIMEOUT = 10 * 1000;
    public static boolean DEBUG = true;
    /**
     * Read once, when the class is first loaded. A later change to the storage location is not
     * picked up unless this field is reassigned.
     */
    public static String saveDirectory = Environment.getExternalStorageDirectory().toString();
    public static int AD_INTERVAL = 0;
    public static boolean NOTIFICATIONS = false;
    public static boolean autoFullscreen = false;
    public static boolean verticalSwipe = false;
    public static int notificationTimer = 20;
    public static boolean isSlideshowPlaying = false;
    public static int slideshowTimer = 3;
    public static int actionBarHeight = 0;
    public static int statusBarHeight = 0;
    public static String versionCode = "null";
    public static boolean theme_manual_color = false;
    public static int theme_base_color = 0;
    public static int theme_accent_color = 0;
    public static String themeColor = "Color";
    public static boolean nextPageLoading = true;

    public static String galleryExcerpt = "null";
    public static Element galleryBody = null;
    public static int listPosition = 0;
    public static int oldPostCount = 0;
    public static int galleryPosition = 0;
    /**
     * Starts at 1, unlike the position counters around it, which start at 0.
     */
    public static int currentPage = 1;
    public static int navGroupPosition = 0;
    public static int navChildPosition = 0;
    public static final int RECYCLER_ANIM_SPEED = 500;
    public static final float RECYCLER_ITEM_OFFSET = 200f;
    /**
     * Each array starts as a one-element array holding the text "null", not a Java null. Its
     * length is therefore 1, and reading element 0 does not throw before real data is loaded.
     */
    public static String[] imageThumbnails = new String[]{"null"};
    public static String[] oldimageThumbnails = new String[]{"null"};
    public static String[] galleryDates = new String[]{"null"};
    public static String[] oldgalleryDates = new String[]{"null"};
    public static String[] titleArray = new String[]{"null"};
    public static String[] oldtitleArray = new String[]{"null"};
    public static String[] galleryLinks = new String[]{"null"};
    public static String[] oldgalleryLinks = new String[]{"null"};
    public static String[] galleryPostID = new String[]{"null"};
    public static String[] oldgalleryPostID = new String[]{"null"};
    public static String[] galleryImageText = new String[]{"null"};
    public static String[] oldgalleryImageText = new String[]{"null"};
    /**
     * galleryImages and galleryImageLinks have no "old" twin, unlike the arrays above.
     */
    public static String[] galleryImages = new String[]{"null"};
    public static String[] galleryImageLinks = new String[]{"null"};

    public static String[] defaultParentGroup = new String[]{"Banner", "Settings", "About", "Submit Photo"};

}
