/*
 * Hosts the single-site browser: a navigation drawer of category groups and one container that
 * moves from the post grid (MainFragment) to a post's thumbnails (ThumbnailFragment) to its image
 * viewer (ImageFragment). onCreate fills the static APP_NAME, BASE_URL and theme values, loads
 * settings into Constants, builds the drawer from the site's category arrays and, on a fresh
 * start, shows recent posts. The grid, thumbnail and viewer callbacks push each deeper screen on
 * the back stack and leave the chosen post and image positions in Constants, where the title logic
 * and the next screen read them. A drawer choice clears that stack and puts a new grid at its
 * root. Notifications are rescheduled on every resume, and images are saved or shared by a
 * background download task.
 */
package com.melberel.singlesite;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.melberel.singlesite.com.melberel.singlesite.adapters.NavDrawerExpandableAdapter;
import com.melberel.singlesite.util.AnimatedExpandableListView;
import com.melberel.singlesite.util.Parse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * The listener interfaces let the three fragments hand taps and scroll changes back here, where
 * navigation, the title and the action bar are handled.
 */
public class MainActivity extends AppCompatActivity implements MainFragment.OnGalleryClickedListener,
        MainFragment.OnContentLoadedListener, ThumbnailFragment.OnThumbnailClickedListener,
        ThumbnailFragment.OnGalleryFabClickedListener, ThumbnailFragment.OnThumbnailScrollListener,
        ImageFragment.OnImageClickedListener, ImageFragment.OnImageChangedListener,
        ImageFragment.OnImageFabClickedListener {

    /**
     * Filled from string resources in onCreate and read as statics elsewhere; both stay empty
     * until the first onCreate has run.
     */
    public static String APP_NAME = "";
    public static String BASE_URL = "";
    /**
     * The chosen category: its slug on the JSON site, its page address on an HTML site.
     */
    public static String CATEGORY_URL = "";
    /**
     * The resource theme colour as an int, separate from the Constants.themeColor setting string;
     * DrawerTest checks the drawer highlight against this value.
     */
    public static int themeColor;
    /**
     * Flipped by each tap on drawer row 0.
     */
    public static boolean isHeaderExpanded = false;
    /**
     * Changed only through setFullscreen here; leaving the image viewer with back resets it.
     */
    public static boolean mIsFullscreen = false;
    /**
     * Read from the multi-process preference file in loadPreferences.
     */
    public static boolean PREMIUM_USER = false;
    public static boolean flag_updateTheme = false;
    /**
     * Shared by Utils.showFab (decelerate) and Utils.hideFab (accelerate).
     */
    public static final Interpolator sDecelerator = new DecelerateInterpolator();
    public static final Interpolator sAccelerator = new AccelerateInterpolator();

    /**
     * Holds the application context rather than the activity, so the static reference keeps no
     * finished activity alive; getContext returns null until onCreate has run once.
     */
    private static Context mContext;

    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    private NavDrawerExpandableAdapter mDrawerAdapter;
    /**
     * One ArrayList<String> per drawer group, in group order, indexed by groupPosition in the
     * child click handler.
     */
    private ArrayList<Object> mDrawerChildren;
    /**
     * Kept so thumbnail scrolling can fade it and showPosts and the back stack listener can make
     * it opaque again.
     */
    private ColorDrawable mActionBarBackground;
    /**
     * Title of the current grid, restored when the back stack returns to MainFragment.
     */
    private CharSequence mTitle;

    public static Context getContext() {
        return mContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These statics must be set before loadPreferences, which stores BASE_URL and APP_NAME,
        // and before setupDrawer, which picks the categories from BASE_URL.
        mContext = getApplicationContext();
        APP_NAME = getString(R.string.app_name);
        BASE_URL = getString(R.string.base_url);
        themeColor = getResources().getColor(R.color.theme_base);
        loadPreferences();

        setContentView(R.layout.activity_main);
        mTitle = APP_NAME;
        // Built from the themeColor read above; this same drawable instance is later faded by
        // OnThumbnailScrolled.
        mActionBarBackground = new ColorDrawable(themeColor);
        getSupportActionBar().setBackgroundDrawable(mActionBarBackground);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TypedValue tv = new TypedValue();
        // The action bar height in pixels is stored only when the theme resolves the attribute;
        // otherwise Constants.actionBarHeight is left as it was.
        if (getTheme().resolveAttribute(R.attr.actionBarSize, tv, true)) {
            Constants.actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,
                    getResources().getDisplayMetrics());
        }
        // Must run before showPosts, which uses mDrawerAdapter and mDrawerLayout.
        setupDrawer();

        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // The drawer icon shows only at the stack root; on deeper screens the toggle shows
                // the up arrow instead.
                mDrawerToggle.setDrawerIndicatorEnabled(getSupportFragmentManager().getBackStackEntryCount() == 0);
                Fragment shown = getSupportFragmentManager().findFragmentById(R.id.container);
                // Popping back to a post restores its title from listPosition; popping back to the
                // grid restores mTitle and an opaque bar, since thumbnail scrolling may have faded
                // it.
                if (shown instanceof ThumbnailFragment) {
                    setTitle(Html.fromHtml(Constants.titleArray[Constants.listPosition]));
                } else if (shown instanceof MainFragment) {
                    setTitle(mTitle);
                    mActionBarBackground.setAlpha(255);
                }
            }
        });

        // On recreation the fragment manager restores the shown fragment itself, so a fresh grid
        // is added only on first creation.
        if (savedInstanceState == null) {
            showPosts(0, 0, APP_NAME);
        }
    }

    /**
     * Loads the settings into Constants, with the same defaults as Settings, and stores what
     * NotificationService reads.
     */
    private void loadPreferences() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // These defaults decide first-run behaviour: slideshow timer 3, notification interval 20
        // (minutes, as scheduleNotifications converts it), saving to the external storage root.
        Constants.themeColor = sharedPref.getString("pref_theme_color", "Vibrant Color");
        Constants.slideshowTimer = sharedPref.getInt("ssTimerKey", 3);
        Constants.autoFullscreen = sharedPref.getBoolean("pref_fullscreen", false);
        Constants.verticalSwipe = sharedPref.getBoolean("pref_vertSwipe", false);
        Constants.NOTIFICATIONS = sharedPref.getBoolean("notifs", false);
        Constants.notificationTimer = sharedPref.getInt("notifTimerKey", 20);
        Constants.saveDirectory = sharedPref.getString("SaveDirKey",
                Environment.getExternalStorageDirectory().toString());

        // MODE_MULTI_PROCESS so another process opening this file sees the values; apply updates
        // memory at once and writes to disk in the background.
        SharedPreferences prefs = getSharedPreferences("PREFERENCE", MODE_MULTI_PROCESS);
        // PREMIUM_USER comes only from the turtle_power key and is false when that key is absent.
        PREMIUM_USER = prefs.getBoolean("turtle_power", false);
        prefs.edit().putString("baseURL", BASE_URL).putString("appName", APP_NAME)
                .putBoolean("DEBUG", Constants.DEBUG).apply();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rescheduling on every resume picks up a notification setting changed in Settings.
        scheduleNotifications();
    }

    /**
     * Starts NotificationService every notificationTimer minutes while notifications are on.
     */
    private void scheduleNotifications() {
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // Same request code and target each time, so this PendingIntent matches the earlier one
        // and cancel removes the old schedule before a new one is set, so two schedules never
        // stack.
        PendingIntent pendingIntent = PendingIntent.getService(this, 0,
                new Intent(this, NotificationService.class), PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.cancel(pendingIntent);
        if (Constants.NOTIFICATIONS) {
            // Minutes to milliseconds: the default 20 gives 20 * 60 * 1000 = 1,200,000 ms, and the
            // long literal makes the final multiply a long one.
            long interval = Constants.notificationTimer * 60 * 1000L;
            // The first start comes one interval after now, not at once; elapsed real time ignores
            // wall clock changes, and the WAKEUP type lets the alarm fire while the device sleeps.
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime() + interval, interval, pendingIntent);
        }
    }

    /**
     * The groups of the site that BASE_URL names, then one child array per category group.
     */
    static String[][] siteCategories(String url) {
        // Locale.US keeps the lowercasing independent of the device language; the first name
        // found, in this order, wins.
        String site = url.toLowerCase(Locale.US);
        if (site.contains("lastlaugh")) {
            return new String[][]{Categories.LastLaughGroup_parents, Categories.LastLaughGroup_one,
                    Categories.LastLaughGroup_two, Categories.LastLaughGroup_three, Categories.LastLaughGroup_four};
        } else if (site.contains("thechive")) {
            return new String[][]{Categories.theChive_parents, Categories.theChive_one,
                    Categories.theChive_two, Categories.theChive_three, Categories.theChive_four};
        } else if (site.contains("bromygod")) {
            return new String[][]{Categories.BroMyGod_parents, Categories.BroMyGod_one,
                    Categories.BroMyGod_two, Categories.BroMyGod_three, Categories.BroMyGod_four};
        } else if (site.contains("radass")) {
            return new String[][]{Categories.RadAss_parents, Categories.RadAss_one,
                    Categories.RadAss_two, Categories.RadAss_three, Categories.RadAss_four};
        } else if (site.contains("badsentinel")) {
            // This site has only three child arrays, so the result holds four entries instead of
            // five.
            return new String[][]{Categories.BadSentinel_parents, Categories.BadSentinel_one,
                    Categories.BadSentinel_two, Categories.BadSentinel_three};
        } else if (site.contains("theberry")) {
            return new String[][]{Categories.theBerry_parents, Categories.theBerry_one,
                    Categories.theBerry_two, Categories.theBerry_three, Categories.theBerry_four};
        } else if (site.contains("thebrigade")) {
            return new String[][]{Categories.theBrigade_parents, Categories.theBrigade_one,
                    Categories.theBrigade_two, Categories.theBrigade_three, Categories.theBrigade_four};
        }
        // Any other address gets the default parents alone, so setupDrawer gives every group an
        // empty child list.
        return new String[][]{Constants.defaultParentGroup};
    }

    /**
     * A category label as the site's slug: "Cars & Tech" gives "cars-tech", "GIF's" gives "gifs".
     */
    static String slug(String label) {
        // Trace for "Hottie O' The Day": lowercased, the apostrophe dropped to "hottie o the day",
        // each run of other characters made one dash, giving "hottie-o-the-day"; the last step
        // strips a dash left at either end, so "Tushy Tuesday " gives "tushy-tuesday".
        return label.toLowerCase(Locale.US).replace("'", "")
                .replaceAll("[^a-z0-9]+", "-").replaceAll("^-|-$", "");
    }

    private void setupDrawer() {
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.drawer_open, R.string.drawer_close);
        // The toggle follows drawer slides, and syncState sets its icon to match the drawer's
        // current state.
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        mDrawerToggle.syncState();
        AnimatedExpandableListView drawerList = (AnimatedExpandableListView) findViewById(R.id.nav_drawer);

        // Group i from 5 up takes child array i - 4, so group 5 gets site[1] and group 8 gets
        // site[4]; groups 0 to 4, and any group past the last array, get an empty list, keeping
        // exactly one child list per parent.
        String[][] site = siteCategories(BASE_URL);
        ArrayList<String> parents = new ArrayList<>(Arrays.asList(site[0]));
        mDrawerChildren = new ArrayList<>();
        for (int i = 0; i < parents.size(); i++) {
            ArrayList<String> children = new ArrayList<>();
            if (i >= 5 && i - 4 < site.length) {
                children.addAll(Arrays.asList(site[i - 4]));
            }
            mDrawerChildren.add(children);
        }
        // The adapter gets the same mDrawerChildren list that the child click handler reads back
        // by position.
        mDrawerAdapter = new NavDrawerExpandableAdapter(this, parents, mDrawerChildren);
        drawerList.setAdapter(mDrawerAdapter);

        drawerList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true consumes the tap, so rows 0 to 4 never expand; category groups
                // reach default and return false, which lets the list expand or collapse them.
                switch (groupPosition) {
                    case 0:
                        // Toggles the flag and reloads recent posts as group 0, child 0.
                        isHeaderExpanded = !isHeaderExpanded;
                        showPosts(0, 0, APP_NAME);
                        return true;
                    case 1:
                        startActivity(new Intent(MainActivity.this, Settings.class));
                        return true;
                    case 2:
                        new AlertDialog.Builder(MainActivity.this)
                                .setTitle(R.string.action_about)
                                .setMessage(getString(R.string.about_text, APP_NAME, BuildConfig.VERSION_NAME))
                                .setPositiveButton(android.R.string.ok, null)
                                .show();
                        return true;
                    case 3:
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.submit_url))));
                        return true;
                    // Row 4 takes the tap and does nothing.
                    case 4:
                        return true;
                    default:
                        return false;
                }
            }
        });

        drawerList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                        int childPosition, long id) {
                // The label comes from the same lists the adapter shows, so group and child
                // positions line up with it.
                String label = ((ArrayList<?>) mDrawerChildren.get(groupPosition)).get(childPosition).toString();
                if (Parse.isJsonAvailable(BASE_URL)) {
                    CATEGORY_URL = slug(label);
                } else {
                    CATEGORY_URL = BASE_URL + "category/" + slug(label) + "/";
                }
                // CATEGORY_URL is set first, so it is in place when showPosts creates the new
                // grid.
                showPosts(groupPosition, childPosition, label);
                return true;
            }
        });
    }

    /**
     * Puts a new post grid in place for the drawer entry (0, 0 is the recent posts).
     */
    private void showPosts(int groupPosition, int childPosition, CharSequence title) {
        // The chosen positions go to Constants, and notifyDataSetChanged below rebinds the drawer
        // rows so they can show the new choice, which DrawerTest checks as themeColor text.
        Constants.navGroupPosition = groupPosition;
        Constants.navChildPosition = childPosition;
        FragmentManager fm = getSupportFragmentManager();
        // A null name with INCLUSIVE pops every back stack entry, so the new grid becomes the root
        // and the drawer icon returns.
        fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // The old grid is replaced, not stacked, so back from the grid leaves the activity; the
        // commit itself runs asynchronously.
        fm.beginTransaction().replace(R.id.container, MainFragment.newInstance()).commit();
        mTitle = title;
        setTitle(title);
        // A bar left faded by the thumbnail screen is made opaque again.
        mActionBarBackground.setAlpha(255);
        mDrawerAdapter.notifyDataSetChanged();
        mDrawerLayout.closeDrawers();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle takes the tap on the grid; deeper screens show the up arrow.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        // Reached only when the toggle declined, that is on deeper screens; going through
        // onBackPressed keeps its slideshow and fullscreen reset.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // An open drawer only closes, and no fragment is popped.
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
            return;
        }
        // Leaving the image viewer clears the slideshow flag and brings the action bar back before
        // the pop, so the thumbnail screen is not left in fullscreen.
        if (getSupportFragmentManager().findFragmentById(R.id.container) instanceof ImageFragment) {
            Constants.isSlideshowPlaying = false;
            setFullscreen(false);
        }
        super.onBackPressed();
    }

    private void setFullscreen(boolean fullscreen) {
        // The state is static so fragments and tests can read it; the action bar and the window
        // flag always change together.
        mIsFullscreen = fullscreen;
        if (fullscreen) {
            getSupportActionBar().hide();
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getSupportActionBar().show();
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    public void OnContentLoaded() {
        // The grid shows its own posts; nothing else waits for them.
    }

    @Override
    public void OnGalleryClicked(int galleryId, Bundle bundle) {
        // listPosition is set first because the back stack listener and OnGalleryFabClicked index
        // titleArray and galleryLinks by it.
        Constants.listPosition = galleryId;
        ThumbnailFragment fragment = ThumbnailFragment.newInstance();
        fragment.setArguments(bundle);
        // Pushed on the back stack so back returns to the grid.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment)
                .addToBackStack(null).commit();
        // Html.fromHtml turns markup and entities in the stored title into plain display text.
        setTitle(Html.fromHtml(Constants.titleArray[galleryId]));
    }

    @Override
    public void OnThumbnailScrolled(int alpha) {
        // Clamped to the 0 to 255 alpha range: 400 gives 255, -3 gives 0, 120 stays 120.
        mActionBarBackground.setAlpha(Math.max(0, Math.min(255, alpha)));
    }

    @Override
    public void OnGalleryFabClicked(int fab) {
        String link = Constants.galleryLinks[Constants.listPosition];
        // Value 4 opens the post link in a browser and 3 shares it as text with the decoded title
        // as subject; any other value does nothing here.
        if (fab == 4) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        } else if (fab == 3) {
            Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
                    .putExtra(Intent.EXTRA_SUBJECT, Html.fromHtml(Constants.titleArray[Constants.listPosition]).toString())
                    .putExtra(Intent.EXTRA_TEXT, link);
            startActivity(Intent.createChooser(share, getString(R.string.share_with)));
        }
    }

    @Override
    public void OnThumbnailClicked(int position, Bundle extras) {
        // galleryPosition is stored before the viewer opens; OnImageFabClicked later reads it to
        // pick the image.
        Constants.galleryPosition = position;
        ImageFragment fragment = ImageFragment.newInstance();
        fragment.setArguments(extras);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment)
                .addToBackStack(null).commit();
        // The first title is set by hand: position 2 in a five-image gallery shows "3 of 5"; later
        // pages change it through OnImageChanged.
        OnImageChanged((position + 1) + " of " + Constants.galleryImages.length);
        // With the auto fullscreen setting on, the viewer opens without the action bar.
        if (Constants.autoFullscreen) {
            setFullscreen(true);
        }
    }

    @Override
    public void OnImageChanged(String title) {
        setTitle(title);
    }

    @Override
    public void OnImageClicked() {
        // Each tap on the image flips between fullscreen and normal.
        setFullscreen(!mIsFullscreen);
    }

    @Override
    public void OnImageFabClicked(int fab) {
        // Value 1 saves the current image and 2 saves then shares it; a new task is made for each
        // tap because an AsyncTask can run only once.
        if (fab == 1 || fab == 2) {
            new SaveImageTask(fab == 2).execute(Constants.galleryImages[Constants.galleryPosition]);
        }
    }

    /**
     * Writes the image's bytes into Constants.saveDirectory under the file name of its URL, then
     * says where, or shares the file.
     */
    private class SaveImageTask extends AsyncTask<String, Void, File> {

        /**
         * Fixed at construction: true shares the saved file, false reports its path.
         */
        private final boolean share;

        SaveImageTask(boolean share) {
            this.share = share;
        }

        @Override
        protected File doInBackground(String... urls) {
            try {
                URL url = new URL(urls[0]);
                String path = url.getPath();
                // A file with that name already in the folder is overwritten.
                File file = new File(Constants.saveDirectory, path.substring(path.lastIndexOf('/') + 1));
                // try-with-resources closes both streams before the file is returned, including
                // when a read or write fails.
                try (InputStream in = url.openStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int read;
                    // Copies in 8 KB chunks, writing only as many bytes as each read returned.
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                }
                return file;
            } catch (Exception e) {
                // Any failure, from a bad address to a missing folder, returns null, which
                // onPostExecute turns into the failure toast.
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(File file) {
            // Runs on the main thread after the download, so toasts and activity starts are
            // allowed here.
            if (file == null) {
                Toast.makeText(MainActivity.this, R.string.save_failed, Toast.LENGTH_LONG).show();
            } else if (share) {
                // The saved file goes out as a file Uri with an image MIME type.
                Intent send = new Intent(Intent.ACTION_SEND).setType("image/*")
                        .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                startActivity(Intent.createChooser(send, getString(R.string.share_with)));
            } else {
                Toast.makeText(MainActivity.this, getString(R.string.saved_to, file.getAbsolutePath()),
                        Toast.LENGTH_LONG).show();
            }
        }
    }
}
