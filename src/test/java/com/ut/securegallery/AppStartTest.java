/*
 * Launches the app the way the launcher does, through the launch intent the manifest declares
 * rather than a named activity class, so the check follows whatever the manifest marks as the
 * entry point. It prints the visible texts of the started screen and of the newest dialog, then
 * checks that the application and launcher activity are the expected classes.
 */
package com.ut.securegallery;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ut.securegallery.activity.PasscodeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as Android does, from the manifest's launcher activity, and prints what it shows
 * (the README's start command runs this alone).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startsTheLauncherActivity() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Class.forName loads the launcher component by name; asSubclass throws ClassCastException
        // if that class is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        System.out.println(app.getClass().getSimpleName() + " started " + launcher.getSimpleName() + ":");
        print(activity.getWindow().getDecorView());
        // getLatestDialog must be non-null here, because on a fresh start with no passcode the
        // lock screen shows a dialog; otherwise this line throws NullPointerException.
        print(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(app instanceof MyApplication);
        assertTrue(activity instanceof PasscodeActivity);
    }

    /**
     * Walks the view tree depth-first and skips any subtree that is not VISIBLE. A TextView with
     * text, buttons included, prints one indented line; an empty one prints nothing.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
