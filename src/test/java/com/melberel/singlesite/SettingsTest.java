/*
 * Drives the Settings activity's PreferenceFragment the way a user would. preference() builds the
 * activity on its first call in a test and caches it; setting the field to null forces a fresh
 * one. tap() calls a row's click listener directly. The tests check that changed values reach
 * Constants at once and are reloaded by MainActivity at launch, that the Black theme darkens the
 * cards, and how the save folder and premium rows behave. For the folder row the test hands the
 * DirectoryPicker result back itself, and premium is switched with IabHelper.setPaidForTest.
 */
package com.melberel.singlesite;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v7.widget.CardView;

import com.melberel.singlesite.site.Start;
import com.melberel.singlesite.util.IabHelper;

import net.bgreco.DirectoryPicker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends SiteTestBase {

    private Settings settings;

    private Preference preference(String key) throws Exception {
        if (settings == null) {
            settings = Robolectric.buildActivity(Settings.class).setup().get();
            // The fragment may not be attached as soon as setup returns, so the test waits for it
            // before any lookup.
            await(() -> settings.getFragmentManager().findFragmentById(android.R.id.content) != null);
        }
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager()
                .findFragmentById(android.R.id.content);
        return fragment.findPreference(key);
    }

    private void tap(String key) throws Exception {
        Preference row = preference(key);
        row.getOnPreferenceClickListener().onPreferenceClick(row);
    }

    @Test
    public void settingsPersistAndAreLoadedAtStart() throws Exception {
        ((EditTextPreference) preference("ssTimerKey")).setText("5");
        // Setting the text updates Constants and the row title straight away.
        assertEquals(5, Constants.slideshowTimer);
        assertEquals("Slideshow Timer: 5 sec.", preference("ssTimerKey").getTitle().toString());
        ((EditTextPreference) preference("notifTimerKey")).setText("45");
        ((CheckBoxPreference) preference("pref_fullscreen")).setChecked(true);
        ((CheckBoxPreference) preference("pref_vertSwipe")).setChecked(true);
        ((CheckBoxPreference) preference("notifs")).setChecked(true);
        ((ListPreference) preference("pref_theme_color")).setValue("Muted Dark Color");

        // The statics are set to other values first, so the asserts after launch only pass if
        // MainActivity reloads them from the stored preferences.
        Constants.slideshowTimer = 3;
        Constants.notificationTimer = 20;
        Constants.autoFullscreen = false;
        Constants.verticalSwipe = false;
        Constants.NOTIFICATIONS = false;
        Constants.themeColor = "Color";
        launch();
        assertEquals(5, Constants.slideshowTimer);
        assertEquals(45, Constants.notificationTimer);
        assertTrue(Constants.autoFullscreen && Constants.verticalSwipe && Constants.NOTIFICATIONS);
        assertEquals("Muted Dark Color", Constants.themeColor);
        // A new Settings activity is needed to see the summary the screen sets when it is created.
        settings = null;
        assertEquals("5 seconds", preference("ssTimerKey").getSummary().toString());
    }

    @Test
    public void theBlackThemeColoursTheCardsDark() throws Exception {
        ((ListPreference) preference("pref_theme_color")).setValue("Black");
        launch();
        int colour = ((CardView) Start.item(list(), 0)).getCardBackgroundColor().getDefaultColor();
        // Red and green must each be below 0x40 (64) for the card to count as dark; blue is not
        // checked. The hex colour is shown if the check fails.
        assertTrue(Integer.toHexString(colour), Color.red(colour) < 0x40 && Color.green(colour) < 0x40);
    }

    @Test
    public void theSaveFolderRowPicksAWritableFolderOrFallsBack() throws Exception {
        tap("SaveDirKey");
        Intent picker = shadowOf(settings).getNextStartedActivity();
        assertEquals(DirectoryPicker.class.getName(), picker.getComponent().getClassName());
        // The picker is expected to be given a folder to start in.
        assertTrue(picker.hasExtra("startDir"));

        // A fresh temporary folder exists and can be written, so it must be accepted as it is.
        String folder = Files.createTempDirectory("pictures").toString();
        shadowOf(settings).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("chosenDir", folder));
        assertEquals(folder, Constants.saveDirectory);
        assertEquals(folder, preference("SaveDirKey").getSummary().toString());

        tap("SaveDirKey");
        picker = shadowOf(settings).getNextStartedActivity();
        // A folder that does not exist is expected to raise the cant_write toast and fall back to
        // the external storage directory.
        shadowOf(settings).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("chosenDir", "/no/such/folder"));
        assertEquals(settings.getString(R.string.cant_write), ShadowToast.getTextOfLatestToast());
        assertEquals(Environment.getExternalStorageDirectory().toString(), Constants.saveDirectory);

        // After relaunch the fallback is still in place, so it was stored rather than only held in
        // Constants.
        launch();
        assertEquals(Environment.getExternalStorageDirectory().toString(), Constants.saveDirectory);
    }

    @Test
    public void premiumStaysUnpaidAndItsRowIsDisabledOncePaid() throws Exception {
        tap("premiumKey");
        // Unpaid is the default set by SiteTestBase: the purchase fails, PREMIUM_USER stays false
        // and turtle_power is not stored.
        assertFalse(MainActivity.PREMIUM_USER);
        assertFalse(settings.getSharedPreferences("PREFERENCE", Context.MODE_MULTI_PROCESS)
                .getBoolean("turtle_power", false));
        assertTrue(preference("premiumKey").isEnabled());

        IabHelper.setPaidForTest(true);
        tap("premiumKey");
        assertTrue(settings.getSharedPreferences("PREFERENCE", Context.MODE_MULTI_PROCESS)
                .getBoolean("turtle_power", false));
        MainActivity.PREMIUM_USER = false;
        // PREMIUM_USER was reset first, so this proves that launch reads turtle_power back from
        // the stored preferences.
        launch();
        assertTrue(MainActivity.PREMIUM_USER);
        settings = null;
        // The row is disabled only on a Settings screen created after the purchase.
        assertFalse(preference("premiumKey").isEnabled());

        // a result that billing does not take is handed on to the settings screen
        String folder = Files.createTempDirectory("pictures").toString();
        // The stub's handleActivityResult returns false for every call, so this result goes on to
        // the folder handling.
        settings.onActivityResult(43522432, Activity.RESULT_OK, new Intent().putExtra("chosenDir", folder));
        assertEquals(folder, Constants.saveDirectory);
    }
}
