/*
 * Robolectric tests that walk from the grid into a post and its image viewer: the post screen's
 * excerpt, its browser and share buttons and the clamped action bar fade; paging by edge taps and
 * the fullscreen toggle; the timed slideshow stopping at the last image and its loop ending on
 * back; saving and sharing a downloaded image; and the vertical pager chosen by the vertSwipe
 * setting. The helpers reach the viewer's pager, call its tap listener directly and step scrolling
 * by hand while waiting for a page.
 */
package com.melberel.singlesite;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import fr.castorflex.android.verticalviewpager.VerticalViewPager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GalleryTest extends SiteTestBase {

    private View pager() {
        return shown().getView().findViewById(R.id.pager);
    }

    /**
     * share is the tap's x as a fraction of the pager width, so 0.95 is near the right edge, 0.05
     * near the left and 0.5 the middle; y is fixed at 10.
     */
    private void tapPager(float share) {
        View pager = pager();
        ((ImageFragment) shown()).viewTapListener.onViewTap(pager, pager.getWidth() * share, 10);
    }

    /** Waits for the pager to settle on this image; the host draws no frames, so scrolls are stepped here. */
    private void awaitImage(int position) throws Exception {
        await(() -> {
            pager().computeScroll();
            return Constants.galleryPosition == position;
        });
    }

    @Test
    public void tappingACardOpensThePostWithExcerptThumbnailsAndButtons() throws Exception {
        launch();
        openPost(1);
        // listPosition follows the opened card, and the title becomes that post's title.
        assertEquals(1, Constants.listPosition);
        assertEquals(site.post(1).get("title").getAsString(), activity.getTitle().toString());
        TextView excerpt = (TextView) shown().getView().findViewById(R.id.gallery_excerpt);
        assertEquals("Post 23 gathers 5 pictures for your day.", excerpt.getText().toString());

        String link = site.post(1).get("url").getAsString();
        tapFab(R.string.action_open_in_browser);
        Intent browse = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals(link, browse.getDataString());

        tapFab(R.string.action_share_gallery);
        // The started activity is the chooser, so the share intent is read from its EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(link, share.getStringExtra(Intent.EXTRA_TEXT));

        // Reflection reads the private bar drawable so its alpha can be checked after each call.
        Field bar = MainActivity.class.getDeclaredField("mActionBarBackground");
        bar.setAccessible(true);
        Drawable background = (Drawable) bar.get(activity);
        activity.OnThumbnailScrolled(120);
        // 120 passes through, within a delta of 1; 400 and -3 are clamped to 255 and 0.
        assertEquals(120, background.getAlpha(), 1);
        activity.OnThumbnailScrolled(400);
        assertEquals(255, background.getAlpha());
        activity.OnThumbnailScrolled(-3);
        assertEquals(0, background.getAlpha());
    }

    @Test
    public void theViewerShowsTheTappedImagePagesOnEdgeTapsAndTogglesFullScreen() throws Exception {
        launch();
        openPost(1);
        openImage(2);
        // Image index 2 shows as "3 of 5".
        assertEquals("3 of 5", activity.getTitle().toString());
        TextView caption = (TextView) shown().getView().findViewById(R.id.image_message_text);
        await(() -> caption.getText().toString().equals("Picture 3 of DIY Wins #23"));

        // A tap near the right edge pages forward to index 3, and one near the left pages back to
        // 2.
        tapPager(0.95f);
        awaitImage(3);
        assertEquals("4 of 5", activity.getTitle().toString());
        tapPager(0.05f);
        awaitImage(2);

        // A middle tap turns fullscreen on and hides the action bar; the next middle tap turns it
        // off.
        tapPager(0.5f);
        assertTrue(MainActivity.mIsFullscreen);
        assertFalse(activity.getSupportActionBar().isShowing());
        tapPager(0.5f);
        assertFalse(MainActivity.mIsFullscreen);
        await(() -> activity.getSupportActionBar().isShowing());

        // Back from fullscreen clears the state in onBackPressed before the pop.
        tapPager(0.5f);
        activity.onBackPressed();
        assertFalse(MainActivity.mIsFullscreen);
        await(() -> shown() instanceof ThumbnailFragment);
    }

    @Test
    public void theSlideshowPagesOnTimeAndStopsAtTheLastImage() throws Exception {
        launch();
        openPost(1);
        openImage(2);
        // The shortest timer makes the slideshow advance quickly; it is set after the viewer
        // opens.
        Constants.slideshowTimer = 1;
        tapFab(R.string.action_slideshow);
        assertTrue(Constants.isSlideshowPlaying);
        assertTrue(MainActivity.mIsFullscreen);
        // From image 2 it steps through 3 and 4, then stops on the last of five images.
        awaitImage(3);
        awaitImage(4);
        await(() -> !Constants.isSlideshowPlaying);
        assertEquals("5 of 5", activity.getTitle().toString());

        // leaving the viewer ends its slideshow loop
        activity.onBackPressed();
        await(() -> shown() instanceof ThumbnailFragment);
        // Both fields are read with get(null), so they are static in ImageFragment; after back the
        // handler must hold no pending run of the loop.
        Field handler = ImageFragment.class.getDeclaredField("slideshowHandler");
        Field loop = ImageFragment.class.getDeclaredField("runnable");
        handler.setAccessible(true);
        loop.setAccessible(true);
        assertFalse(((Handler) handler.get(null)).hasCallbacks((Runnable) loop.get(null)));
    }

    @Test
    public void saveWritesTheServedImageAndShareSendsThatFile() throws Exception {
        launch();
        openPost(1);
        openImage(0);
        // A fresh temporary folder becomes the save directory so the expected file path is known.
        File folder = Files.createTempDirectory("saved").toFile();
        Constants.saveDirectory = folder.getPath();
        String url = Constants.galleryImages[0];
        // Same naming rule as SaveImageTask: the text after the last slash.
        File saved = new File(folder, url.substring(url.lastIndexOf('/') + 1));

        tapFab(R.string.action_save);
        // The save runs in the background, so the test waits for its toast.
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Saved to " + saved.getPath(), ShadowToast.getTextOfLatestToast());
        // The file holds exactly the bytes the site served for that address.
        assertArrayEquals(site.image(url), Files.readAllBytes(saved.toPath()));

        // Share downloads the same file again, then sends it.
        tapFab(R.string.action_share);
        // peek leaves the intent in place for the get on the next line.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", share.getType());
        assertEquals(Uri.fromFile(saved), share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void verticalSwipeUsesTheVerticalPager() throws Exception {
        // commit writes at once, before launch, so loadPreferences reads vertical swipe as on.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("pref_vertSwipe", true).commit();
        launch();
        openPost(1);
        openImage(1);
        assertTrue(pager() instanceof VerticalViewPager);
        // The vertical pager starts on the tapped image.
        assertEquals(1, ((VerticalViewPager) pager()).getCurrentItem());
    }
}
