/*
 * Tests the main screen against SiteServer through SiteTestBase.launch: the first page listing,
 * the values written to the "PREFERENCE" file, paging on scroll, pull to refresh, and recovery
 * after loads that fail. pullToRefresh copies a user's pull in two steps: it turns the spinner on,
 * then calls the layout's private refresh listener, which it reads by reflection.
 */
package com.melberel.singlesite;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.widget.SwipeRefreshLayout;

import com.melberel.singlesite.site.Start;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class MainActivityTest extends SiteTestBase {

    @Test
    public void startShowsRecentPostsAndStoresWhatTheServiceReads() throws Exception {
        launch();
        assertEquals("SingleSite", activity.getTitle().toString());
        // Cards are expected in the same order as the posts in SiteServer's JSON, newest first.
        assertEquals(site.post(0).get("title").getAsString(), Start.cardTitle(list(), 0));
        assertEquals(site.post(1).get("title").getAsString(), Start.cardTitle(list(), 1));

        SharedPreferences prefs = activity.getSharedPreferences("PREFERENCE", Context.MODE_MULTI_PROCESS);
        // newest_post, baseURL and appName are the keys the notification service reads back from
        // the same file.
        assertEquals(site.post(0).get("url").getAsString(), prefs.getString("newest_post", null));
        assertEquals(activity.getString(R.string.base_url), prefs.getString("baseURL", null));
        assertEquals("SingleSite", prefs.getString("appName", null));
    }

    @Test
    public void playFilterLeavesOutLinkAndNsfwPosts() throws Exception {
        launch();
        // page 1 holds ten posts, one in a "links" and one in a "nsfw" category
        assertEquals(8, list().getAdapter().getItemCount());
        for (int i = 0; i < 8; i++) {
            String title = Start.cardTitle(list(), i);
            // Titles that begin "After Dark" or "Around the Web" mark the two filtered posts.
            assertFalse(title, title.startsWith("After Dark") || title.startsWith("Around the Web"));
        }
    }

    @Test
    public void scrollingToTheEndAppendsTheNextPageAndRefreshReloadsTheFirst() throws Exception {
        launch();
        // Index 7 is the last of the 8 kept cards, and reaching it is expected to load page 2.
        list().scrollToPosition(7);
        // Page 2 adds 10 posts with none filtered, so 8 + 10 = 18.
        await(() -> list().getAdapter().getItemCount() == 18);
        assertEquals(2, Constants.currentPage);
        // Post 10 opens page 2 and lands at index 8, right after the eight kept page-1 cards.
        assertEquals(site.post(10).get("title").getAsString(), Start.cardTitle(list(), 8));

        SwipeRefreshLayout swipe = pullToRefresh();
        // A refresh drops the appended page, so the count falls back to 8 and currentPage to 1.
        await(() -> list().getAdapter().getItemCount() == 8 && !swipe.isRefreshing());
        assertEquals(1, Constants.currentPage);
        assertEquals(site.post(0).get("title").getAsString(), Start.cardTitle(list(), 0));
    }

    @Test
    public void aRefreshThatKeepsFailingStopsItsSpinnerSoALaterPullLoads() throws Exception {
        // nothing has loaded yet in this process, and the site can't be reached
        Constants.titleArray = new String[]{"null"};
        // Proxy port 1 makes the app's connections fail while it is set. The old value is put back
        // in the finally block.
        String port = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", "1");
        try {
            activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            await(() -> activity.getString(R.string.loading_failed).equals(ShadowToast.getTextOfLatestToast()));
            // The toast is cleared so that the next wait sees only a toast raised by the refresh.
            ShadowToast.reset();
            SwipeRefreshLayout swipe = pullToRefresh();
            // The spinner must stop even though the refresh failed.
            await(() -> ShadowToast.getTextOfLatestToast() != null && !swipe.isRefreshing());
        } finally {
            System.setProperty("http.proxyPort", port);
        }
        // With the proxy restored, a new pull must load page 1, which shows that the failed
        // refresh left no spinner state blocking it.
        SwipeRefreshLayout swipe = pullToRefresh();
        await(() -> list().getAdapter().getItemCount() == 8 && !swipe.isRefreshing());
        assertEquals(site.post(0).get("title").getAsString(), Start.cardTitle(list(), 0));
    }

    /** Pulls the list down, as a user starts a refresh. */
    private SwipeRefreshLayout pullToRefresh() throws Exception {
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) shown().getView().findViewById(R.id.swiperefresh);
        // The layout offers no getter for its listener, so the private field is read directly.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        return swipe;
    }
}
