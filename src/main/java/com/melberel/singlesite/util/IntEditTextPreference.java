/*
 * Converts between the edit box's text and an int in SharedPreferences: reads go through
 * getPersistedInt, writes parse the trimmed text, and text that is not a whole number is not
 * stored.
 */
package com.melberel.singlesite.util;

import android.content.Context;
import android.preference.EditTextPreference;
import android.util.AttributeSet;

/**
 * An EditTextPreference whose value is stored as an int, for the keys read with getInt.
 */
public class IntEditTextPreference extends EditTextPreference {

    public IntEditTextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected String getPersistedString(String defaultReturnValue) {
        // A null default falls back to 0, and the stored int is turned back into text for the edit
        // box.
        int fallback = defaultReturnValue == null ? 0 : Integer.parseInt(defaultReturnValue);
        return String.valueOf(getPersistedInt(fallback));
    }

    @Override
    protected boolean persistString(String value) {
        try {
            // Trimming lets " 15 " store 15; returning false leaves the earlier value untouched.
            return persistInt(Integer.parseInt(value.trim()));
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
