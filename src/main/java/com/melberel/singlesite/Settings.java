/*
 * Hosts the app's settings screen: the activity loads saved preferences into the static fields of
 * Constants, shows a preference fragment, and sets up an in-app billing helper for a premium
 * purchase. The fragment keeps Constants and the preference titles in step with changes while it
 * is visible, and stores the save directory chosen in a directory picker. The activity, fragment
 * and static helpers share the static context, preference editors and billing helper, so the
 * activity's onCreate must run first. Activity results go to the billing helper first and
 * otherwise to the fragment.
 */
package com.melberel.singlesite;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.melberel.singlesite.util.IabHelper;
import com.melberel.singlesite.util.IabResult;
import com.melberel.singlesite.util.Purchase;
import com.melberel.singlesite.util.Utils;

import java.io.File;
import java.util.Locale;

import net.bgreco.DirectoryPicker;

public class Settings extends AppCompatActivity {
	
	/**
	 * Only used when the base_url site check in setupBilling selects it.
	 */
	private final static String LLG_BILLING = "YOUR_GOOGLE_PLAY_LICENSE_KEY";
	private final static String PREMIUM_SKU = "premium";
	/**
	 * Shared by the activity and fragment: setupBilling creates it, purchasePremium and
	 * onActivityResult use it, and the fragment's onDestroy disposes it and clears it to null.
	 */
	private static IabHelper mBillingHelper;

	/**
	 * Set in onCreate before anything else runs, because the fragment and the static billing
	 * methods read resources and launch flows through it.
	 */
	private static Activity mContext;
	private static SharedPreferences sharedPref;
	private static SharedPreferences.Editor sharedPrefEdit;
	/**
	 * Writes to the separate "PREFERENCE" file rather than the default preferences, so the premium
	 * flag it stores never reaches the fragment's change listener.
	 */
	private static SharedPreferences.Editor spe;

    @Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		mContext = this;
		spe = getSharedPreferences("PREFERENCE", MODE_MULTI_PROCESS).edit();
		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		// The commit is scheduled rather than run at once, so the Constants loads below still
		// finish before the fragment's onCreate reads slideshowTimer and saveDirectory for its
		// summaries.
		getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();

		sharedPrefEdit = PreferenceManager.getDefaultSharedPreferences(this).edit();
		// Defaults such as external storage, a 3-second slideshow and a 20-unit notification timer
		// apply until the user saves other values.
		Constants.saveDirectory = sharedPref.getString("SaveDirKey", Environment.getExternalStorageDirectory().toString());
		Constants.slideshowTimer = sharedPref.getInt("ssTimerKey", 3);
		Constants.NOTIFICATIONS = sharedPref.getBoolean("notifs", false);
		Constants.notificationTimer = sharedPref.getInt("notifTimerKey", 20);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setupBilling();
	}
	
	/* Preference Menu */
	public static class SettingsFragment extends PreferenceFragment
    	implements SharedPreferences.OnSharedPreferenceChangeListener{
		
		@Override
        public void onCreate(Bundle savedInstanceState){
			super.onCreate(savedInstanceState);
            // Lollipop and later get their own preference layout.
            if (Utils.hasLollipop())
                addPreferencesFromResource(R.xml.prefs_l);
            else
                addPreferencesFromResource(R.xml.prefs);

            // The manual/auto colour title only applies when the app name contains this string,
            // and the fragment's change listener writes the same two texts when the value changes.
            if (MainActivity.APP_NAME.toLowerCase(Locale.US).contains("galleryhub")) {
                Constants.theme_manual_color = sharedPref.getBoolean("pref_theme_manual", false);
                if (Constants.theme_manual_color) {
                    getPreferenceManager().findPreference("pref_theme_manual").setTitle("Color Chooser: Manual");
                    getPreferenceManager().findPreference("pref_theme_manual").setSummary("Choose your color below");
                }else{
                    getPreferenceManager().findPreference("pref_theme_manual").setTitle("Color Chooser: Auto");
                    getPreferenceManager().findPreference("pref_theme_manual").setSummary("Color theme will change automatically for each website");
                }
            }

			Constants.themeColor = sharedPref.getString("pref_theme_color", "Vibrant Color");
            getPreferenceManager().findPreference("pref_theme_color").setSummary(Constants.themeColor);
			getPreferenceManager().findPreference("ssTimerKey").setSummary(Constants.slideshowTimer+" seconds");
			getPreferenceManager().findPreference("SaveDirKey").setSummary(Constants.saveDirectory);
            getPreferenceManager().findPreference("SaveDirKey").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					// Starts the picker two levels above external storage when that path is at
					// least three characters long. For example "/storage/emulated/0" gives one
					// level up "/storage/emulated" and two levels up "/storage".
					Intent pickerIntent = new Intent(getActivity().getApplicationContext(), DirectoryPicker.class);
					String startDirectory = Environment.getExternalStorageDirectory().toString();
					int endDirectory = startDirectory.lastIndexOf("/");
					String upOneDirectory = startDirectory.substring(0, endDirectory);
					endDirectory = upOneDirectory.lastIndexOf("/");
					// If the second lastIndexOf finds no slash it returns -1, substring then
					// throws, and the catch falls back to the one-level-up path.
					try {
						String upTwoDirectory = upOneDirectory.substring(0, endDirectory);
						if (upTwoDirectory.length() >= 3) {
							pickerIntent.putExtra("startDir", upTwoDirectory);
						} else {
							pickerIntent.putExtra("startDir", upOneDirectory);
						}
					} catch (Exception ex) {
						pickerIntent.putExtra("startDir", upOneDirectory);
					}
					// The same request code is checked in this fragment's onActivityResult.
					startActivityForResult(pickerIntent, 43522432);
					return true;
				}
			});

            // premium purchase is only offered for one site
            if (mContext.getResources().getString(R.string.base_url).contains("lastlaugh")){
                // Disabled for users who are already premium, so the purchase flow is only offered
                // once.
                getPreferenceManager().findPreference("premiumKey").setEnabled(!MainActivity.PREMIUM_USER);
                getPreferenceManager().findPreference("premiumKey").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        purchasePremium();
                        return true;
                    }
                });
            }

		}
		
		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
			// Only fires between onResume and onPause, when the listener is registered. Each
			// branch rereads its value from sharedPref with the same default onCreate uses and
			// copies it into Constants.
			if(key.equals("ssTimerKey")) {
				Constants.slideshowTimer = sharedPref.getInt("ssTimerKey", 3);
				getPreferenceManager().findPreference("ssTimerKey").setTitle("Slideshow Timer: "+Constants.slideshowTimer + " sec.");
			} else if(key.equals("pref_fullscreen")) {
				Constants.autoFullscreen = sharedPref.getBoolean("pref_fullscreen", false);
			} else if (key.equals("pref_theme_manual")){
				Constants.theme_manual_color = sharedPref.getBoolean("pref_theme_manual", false);
				// Tells MainActivity to reapply its theme. Only the manual switch and the two
				// colour keys set this flag.
				MainActivity.flag_updateTheme = true;
                if (Constants.theme_manual_color) {
                    getPreferenceManager().findPreference(key).setTitle("Color Chooser: Manual");
                    getPreferenceManager().findPreference(key).setSummary("Choose your color below");
                }else{
                    getPreferenceManager().findPreference(key).setTitle("Color Chooser: Auto");
                    getPreferenceManager().findPreference(key).setSummary("Color theme will change automatically for each website");
                }
			} else if (key.equals("toolbar_colorkey")){
				Constants.theme_base_color = sharedPref.getInt("toolbar_colorkey", getResources().getInteger(R.integer.default_base_color));
				// The flag is raised only when the new colour differs from the start value, which
				// is 0.
				if (Constants.theme_base_color != THEME_BASE_START) {
					MainActivity.flag_updateTheme = true;
				}
			} else if (key.equals("accent_colorkey")){
				Constants.theme_accent_color = sharedPref.getInt("accent_colorkey", getResources().getInteger(R.integer.default_accent_color));
				if (Constants.theme_accent_color != THEME_ACCENT_START) {
					MainActivity.flag_updateTheme = true;
				}

			} else if(key.equals("pref_theme_color")) {
				Constants.themeColor = sharedPref.getString("pref_theme_color", "Vibrant Color");
				getPreferenceManager().findPreference(key).setSummary(Constants.themeColor);
			} else if(key.equals("notifs")) {
				Constants.NOTIFICATIONS = sharedPref.getBoolean("notifs", false);
			} else if(key.equals("notifTimerKey")) {
				Constants.notificationTimer = sharedPref.getInt("notifTimerKey", 20);
			} else if(key.equals("pref_vertSwipe")) {
				Constants.verticalSwipe = sharedPref.getBoolean("pref_vertSwipe", false);
			}
		}

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data){
            // Any other request code or a cancelled picker leaves the saved directory unchanged.
            if (requestCode == 43522432 && resultCode == RESULT_OK){
                String path = (String) data.getExtras().get("chosenDir");
                boolean canWrite = true;

                try {
                    File base = new File(path);
                    // If the chosen directory is not writable, or checking it throws, the save
                    // location resets to the external storage root, so Constants always holds
                    // either a writable choice or that root.
                    canWrite = base.canWrite();
                    if (!canWrite) {
                        Toast.makeText(getActivity().getApplication(), R.string.cant_write, Toast.LENGTH_LONG).show();
                        path = Environment.getExternalStorageDirectory().toString();
                    }
                }catch(Exception e) {
                    e.printStackTrace();
                    path = Environment.getExternalStorageDirectory().toString();
                }

                Constants.saveDirectory = path;
                getPreferenceManager().findPreference("SaveDirKey").setSummary(Constants.saveDirectory);
                // Saved under the same key that the activity's onCreate reads back on its next
                // start.
                sharedPrefEdit.putString("SaveDirKey", Constants.saveDirectory);
                sharedPrefEdit.apply();
            }
        }

		@Override
        public void onResume(){
            super.onResume();
            // Paired with the unregister in onPause so that changes are only handled while the
            // screen is shown.
            getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        }

		@Override
		public void onPause() {
			getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
			super.onPause();
		}

        @Override
        public void onDestroy(){
            super.onDestroy();
            // Disposing here leaves the static helper null, so a later purchasePremium call runs
            // setupBilling again instead of using a disposed helper.
            if (mBillingHelper != null)
                mBillingHelper.dispose();
            mBillingHelper = null;
        }

	}

    /**
     * Builds the helper only when a real key was chosen. The fallback "null" is 4 characters and
     * fails the length check, so other sites never get a helper. The setup result is only logged.
     */
    private static void setupBilling(){
        String LL_URL = mContext.getResources().getString(R.string.base_url);
        String billingKey = "null";

        if (LL_URL.contains("lastlaugh"))
            billingKey = LLG_BILLING;

        if (billingKey.length() > 10){
            mBillingHelper = new IabHelper(mContext, billingKey);
            mBillingHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                @Override
                public void onIabSetupFinished(IabResult result) {
                    if (!result.isSuccess())
                        Log.d(MainActivity.APP_NAME, "In-app Billing Setup Failed: "+result);
                    else
                        Log.d(MainActivity.APP_NAME, "In-app Billing Setup Successful");
                }
            });
        }
    }

    /**
     * With no helper it only runs setup, so the user has to tap again once setup is done. On
     * success with the matching SKU it marks the user premium in memory and in the "PREFERENCE"
     * file.
     */
    private static void purchasePremium(){
        if (mBillingHelper != null){
            // 10001 is the request code that the billing helper later recognises in
            // handleActivityResult.
            mBillingHelper.launchPurchaseFlow(mContext, PREMIUM_SKU, 10001, new IabHelper.OnIabPurchaseFinishedListener() {
                @Override
                public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                    if (!result.isSuccess()) {
                        Log.d(MainActivity.APP_NAME, "Purchase Failed: " + result);
                    } else {
                        String item = purchase.getSku();
                        // A successful result for any other SKU is ignored.
                        if (item.equals(PREMIUM_SKU)){
                            Log.d(MainActivity.APP_NAME, "Purchase Successful");
                            MainActivity.PREMIUM_USER = true;
                            spe.putBoolean("turtle_power", MainActivity.PREMIUM_USER);
                            spe.apply();
                        }
                    }
                }
            }, "mypurchasetoken");
        }else{
            setupBilling();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        // The fragment hosted in the content view gets every result the billing helper does not
        // claim, including the directory picker's result.
        Fragment f = getFragmentManager().findFragmentById(android.R.id.content);
        if (mBillingHelper == null)
            f.onActivityResult(requestCode, resultCode, data);
        else{
            if (!mBillingHelper.handleActivityResult(requestCode, resultCode, data))
                f.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Baselines for the colour comparisons in onSharedPreferenceChanged. Nothing in this class
     * changes them from 0.
     */
    static int THEME_BASE_START = 0;
	static int THEME_ACCENT_START = 0;
}
