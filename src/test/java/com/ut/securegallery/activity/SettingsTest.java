/*
 * Checks the lockscreen settings screen. It covers the root preference fragment, a fingerprint
 * switch that writes the key PasscodeUtils reads, a nested passcode screen pushed on the fragment
 * back stack, and a change item that starts PasscodeActivity in change mode. Back pops the nested
 * screen, while Up finishes the whole activity.
 */
package com.ut.securegallery.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceFragmentCompat;

import com.ut.securegallery.R;
import com.ut.securegallery.utility.PasscodeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Idles the main looper so pending fragment transactions commit, then returns whichever
     * preference fragment now fills the content frame.
     */
    private static PreferenceFragmentCompat shown(LockscreenSettingsActivity settings) {
        shadowOf(Looper.getMainLooper()).idle();
        return (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    @Test
    public void nestedScreenOpensOnItsKeyAndBackReturnsToTheRoot() {
        LockscreenSettingsActivity settings = Robolectric.buildActivity(LockscreenSettingsActivity.class).setup().get();
        PreferenceFragmentCompat root = shown(settings);
        assertTrue(root instanceof LockscreenSettingsFragment);

        // The switch starts off, so one click turns it on.
        root.findPreference("fingerprint_enabled").performClick();
        assertTrue(PasscodeUtils.isFingerprintEnabled(settings));

        root.findPreference("passcode_screen").performClick();
        PreferenceFragmentCompat nested = shown(settings);
        FragmentManager fragments = settings.getSupportFragmentManager();
        // Opening the nested screen adds exactly one back stack entry, which back pops later.
        assertEquals(1, fragments.getBackStackEntryCount());
        assertEquals("passcode_screen", nested.getPreferenceScreen().getKey());

        nested.findPreference("change_passcode").performClick();
        Intent change = shadowOf(settings).getNextStartedActivity();
        assertEquals(PasscodeActivity.class.getName(), change.getComponent().getClassName());
        assertTrue(change.getBooleanExtra("ChangePasscode", false));

        settings.onBackPressed();
        // The root screen is back when its first preference is the fingerprint switch again.
        assertEquals("fingerprint_enabled", shown(settings).getPreferenceScreen().getPreference(0).getKey());
        assertFalse(settings.isFinishing());

        // Up closes the whole settings screen.
        settings.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(settings.isFinishing());
    }
}
