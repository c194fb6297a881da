/*
 * Robolectric tests of the navigation drawer in the activity that SiteTestBase launches: a
 * category child sets CATEGORY_URL, the title and the post list and highlights its row, and the
 * banner row then brings back recent posts; the slug and site table rules are checked directly;
 * and the Settings, About and Submit rows are checked for the activity, dialog or browser intent
 * each one raises.
 */
package com.melberel.singlesite;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.melberel.singlesite.site.Start;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DrawerTest extends SiteTestBase {

    private ExpandableListView drawer() {
        return (ExpandableListView) activity.findViewById(R.id.nav_drawer);
    }

    @Test
    public void choosingACategoryListsItsPostsAndTheBannerBringsBackRecentPosts() throws Exception {
        launch();
        // "Cheap Thrills" is group 5; its first child, "Animals", sits just below it
        drawer().expandGroup(5);
        // Flat position 6 is the first child of group 5 once that group is expanded, since groups
        // 0 to 5 take positions 0 to 5.
        drawer().performItemClick(null, 6, 0);
        // A bare slug shows that the served site took the JSON branch of the child click handler.
        assertEquals("animals", MainActivity.CATEGORY_URL);
        assertEquals("Animals", activity.getTitle().toString());
        // the stand-in's posts in "animals"
        int[] numbers = {24, 21, 15, 12, 9, 6, 3};
        // The list fills in the background, so the test waits for the item count before reading
        // card titles.
        await(() -> list().getAdapter().getItemCount() == numbers.length);
        for (int i = 0; i < numbers.length; i++) {
            assertTrue(Start.cardTitle(list(), i).endsWith("#" + numbers[i]));
        }
        TextView highlighted = (TextView) drawer().getExpandableListAdapter()
                .getChildView(5, 0, false, null, drawer()).findViewById(R.id.row_title);
        // The chosen child's row is drawn in MainActivity.themeColor.
        assertEquals(MainActivity.themeColor, highlighted.getCurrentTextColor());

        drawer().performItemClick(null, 0, 0);
        // One tap on row 0 flips isHeaderExpanded and restores the app name as title.
        assertTrue(MainActivity.isHeaderExpanded);
        assertEquals("SingleSite", activity.getTitle().toString());
        await(() -> Start.cardTitle(list(), 0).equals(site.post(0).get("title").getAsString()));
    }

    @Test
    public void categorySlugsFollowTheSiteRules() {
        assertEquals("cars-tech", MainActivity.slug("Cars & Tech"));
        assertEquals("gifs", MainActivity.slug("GIF's"));
        assertEquals("hottie-o-the-day", MainActivity.slug("Hottie O' The Day"));
        assertEquals("tushy-tuesday", MainActivity.slug("Tushy Tuesday "));
        // An address with no known site name falls back to the default parents alone.
        assertEquals(Constants.defaultParentGroup, MainActivity.siteCategories("http://example.com/")[0]);
        // Four entries: the parents plus three child arrays.
        assertEquals(4, MainActivity.siteCategories("http://www.badsentinel.com/").length);
    }

    @Test
    public void settingsAboutAndSubmitRowsDoTheirPart() throws Exception {
        launch();
        // Flat positions 1, 2 and 3 are the Settings, About and Submit rows, each consumed by the
        // group click handler.
        drawer().performItemClick(null, 1, 0);
        assertEquals(Settings.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        drawer().performItemClick(null, 2, 0);
        Dialog about = ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        String text = ((TextView) about.findViewById(android.R.id.message)).getText().toString();
        assertTrue(text, text.contains("SingleSite") && text.contains(BuildConfig.VERSION_NAME));

        drawer().performItemClick(null, 3, 0);
        Intent submit = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, submit.getAction());
        assertEquals(activity.getString(R.string.submit_url), submit.getDataString());
    }
}
