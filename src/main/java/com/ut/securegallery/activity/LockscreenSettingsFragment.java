package com.ut.securegallery.activity;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

import com.ut.securegallery.R;

/**
 * Shows the lockscreen preferences from the screen whose key it is given, or from the root.
 */
public class LockscreenSettingsFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.lockscreen_preferences, rootKey);
    }
}
