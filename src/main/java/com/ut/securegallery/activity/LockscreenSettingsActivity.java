/*
 * Hosts a preference fragment for lock-screen settings under a toolbar with a back arrow, plus a
 * banner ad. Tapping a nested PreferenceScreen opens a new LockscreenSettingsFragment rooted at
 * that screen's key and pushes it on the back stack, so system back returns to the parent screen.
 */
package com.ut.securegallery.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

import com.ut.securegallery.MyApplication;
import com.ut.securegallery.R;

public class LockscreenSettingsActivity extends AppCompatActivity implements PreferenceFragmentCompat.OnPreferenceStartScreenCallback {

    Toolbar toolbar;

    @Override
    public boolean onPreferenceStartScreen(PreferenceFragmentCompat preferenceFragment, PreferenceScreen pref) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Fragment fragment = new LockscreenSettingsFragment();
        Bundle args = new Bundle();
        args.putString(PreferenceFragmentCompat.ARG_PREFERENCE_ROOT, pref.getKey());
        fragment.setArguments(args);
        transaction.replace(R.id.content_frame, fragment, pref.getKey());
        transaction.addToBackStack(pref.getKey());
        transaction.commit();
        return true;
    }

    @SuppressLint({"WrongViewCast", "ResourceAsColor"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {


        // Window features must be requested before any content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lockscreen_settings);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The toolbar was just set as the action bar, so these calls find a non-null bar.
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // After a recreation the FragmentManager restores the fragment itself, so adding it again
        // would stack a duplicate.
        if (savedInstanceState == null) {
            // Reuses a fragment already registered under this tag instead of building a new one.
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("my_lockscreen_preference_fragment");
            if (fragment == null) {
                fragment = new LockscreenSettingsFragment();
            }
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.content_frame, fragment, "my_lockscreen_preference_fragment");
            transaction.commit();
        }

        TextView tvBanner = findViewById(R.id.tv_banner_loading);
        FrameLayout frameLayout = findViewById(R.id.ad_view_container);
        MyApplication.getInstance().loadBannerAd(this, frameLayout, tvBanner);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // The up arrow closes the whole activity, even when a nested screen is on the back
                // stack; system back pops one screen at a time.
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
