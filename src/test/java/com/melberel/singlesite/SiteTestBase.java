/*
 * Base class for the Robolectric tests. Before each test it starts a new SiteServer and resets the
 * static navigation, slideshow, fullscreen and premium fields that tests change, and it sets
 * billing back to unpaid. Its helpers all act on whichever fragment sits in R.id.container. launch
 * waits for the first list items, and openPost and openImage tap a list item and wait for the next
 * screen. Every wait goes through await, which fails the test with "timed out" when
 * Start.waitUntil gives false.
 */
package com.melberel.singlesite;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.melberel.singlesite.site.SiteServer;
import com.melberel.singlesite.site.Start;
import com.melberel.singlesite.util.IabHelper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;

/**
 * Runs the app against the site stand-in, the way a user reaches each screen.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SiteTestBase {

    protected SiteServer site;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void resetApp() throws Exception {
        // A new server for each test, so a page registered by one test is not seen by another.
        site = SiteServer.start();
        Constants.navGroupPosition = 0;
        Constants.navChildPosition = 0;
        Constants.isSlideshowPlaying = false;
        MainActivity.mIsFullscreen = false;
        MainActivity.PREMIUM_USER = false;
        // The billing stub stays paid once set, so it is put back to unpaid here.
        IabHelper.setPaidForTest(false);
    }

    protected static void await(Callable<Boolean> condition) throws Exception {
        assertTrue("timed out", Start.waitUntil(condition));
    }

    protected MainActivity launch() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Setup returning is not enough: the first page loads in the background, so the test waits
        // until the list has items.
        await(() -> list() != null && list().getAdapter().getItemCount() > 0);
        return activity;
    }

    protected Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    protected RecyclerView list() {
        return (RecyclerView) shown().getView().findViewById(R.id.list);
    }

    /** Taps the item at this position of the list shown, as bound by its adapter. */
    protected void tapItem(int position) {
        // Start.item finds the view bound to this position, which may not yet be a visible child
        // of the list.
        Start.item(list(), position).performClick();
    }

    protected ThumbnailFragment openPost(int position) throws Exception {
        tapItem(position);
        // The expected number of thumbnails is the size of the post's "attachments" array in
        // SiteServer's JSON.
        final int images = site.post(position).getAsJsonArray("attachments").size();
        // Waiting for the fragment alone is not enough; its view must exist and its list must hold
        // every image.
        await(() -> shown() instanceof ThumbnailFragment && shown().getView() != null
                && list().getAdapter().getItemCount() == images);
        return (ThumbnailFragment) shown();
    }

    protected ImageFragment openImage(int position) throws Exception {
        tapItem(position);
        await(() -> shown() instanceof ImageFragment && shown().getView() != null);
        return (ImageFragment) shown();
    }

    /** Taps the floating action button with this title on the screen shown. */
    protected void tapFab(int title) {
        ViewGroup menu = (ViewGroup) shown().getView().findViewById(R.id.multiple_actions);
        for (int i = 0; i < menu.getChildCount(); i++) {
            View child = menu.getChildAt(i);
            // Buttons are matched by title text resolved from the resource id, not by view id.
            if (child instanceof FloatingActionButton
                    && activity.getString(title).equals(((FloatingActionButton) child).getTitle())) {
                child.performClick();
                return;
            }
        }
        // Fails the test if no button on the screen has that title.
        throw new AssertionError("no button " + activity.getString(title));
    }
}
