/*
 * Runs the app's home screen: a drawer menu, three tiles that open the photo, video and document
 * screens, a native ad and an update prompt. onCreate starts an asynchronous fetch of app-list
 * data. Its callback fills the static developer, version, email and privacy fields, saves the
 * version and privacy URL in the "version" preferences, and appends entries to moreApps. Because
 * that reply arrives after onCreate, the update check compares the hard-coded version with the
 * version saved by an earlier launch. The drawer handler reads the same static fields and list,
 * and shows a loading toast for the privacy and publisher items while their fields are still null.
 */
package com.ut.securegallery.activity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.material.navigation.NavigationView;
import com.ut.securegallery.R;
import com.ut.securegallery.adapter.AppListAdapter;
import com.ut.securegallery.api.ApiClient;
import com.ut.securegallery.api.ApiService;
import com.ut.securegallery.api.model.AppItem;
import com.ut.securegallery.api.model.AppListResponse;
import com.ut.securegallery.model.MoreAppItem;

import cn.pedant.SweetAlert.SweetAlertDialog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {


    /**
     * The three tiles open PhotosActivity, VideosActivity and DocumentsActivity on top of this
     * screen, so back returns here.
     */
    RelativeLayout photosLayout,videosLayout,documentsLayout;
    TextView titleText;

    /**
     * Both refer to the "version" preferences; the editor is created in onCreate and used later by
     * the fetch callback to save the reported version and privacy URL.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;

   /**
    * These are static, so they live as long as the process rather than this instance. They stay
    * null until a fetch in this process succeeds, and they are read by the drawer handler and
    * sendFeedbackEmail.
    */
   public static String appVersion=null;
    public static String privacyPolicyUrl = null;
    /**
     * Holds the privacy policy URL saved by an earlier launch, loaded in onCreate with "" as the
     * default.
     */
    public static String cachedPrivacyPolicyUrl = null;
    public static String supportEmail = null;
    public static String developerName = null;
    /**
     * The fetch callback fills this list and showMoreAppsDialog hands it to its adapter; it is
     * empty until a successful response arrives.
     */
    ArrayList<MoreAppItem> moreApps = new ArrayList<>();
    /**
     * Holds the ad currently on screen, so it can be destroyed when a newer ad replaces it or when
     * the activity is destroyed.
     */
    private UnifiedNativeAd nativeAd;
    /**
     * Holds the version named in the update dialog; onCreate sets it from the stored version
     * before showUpdateDialog can run.
     */
    String latestVersion;

    /**
     * Wires the drawer, toolbar and tiles, starts the app-list fetch and the ad load, and shows
     * the update prompt if the saved server version is newer. The fetch is only queued here; its
     * reply is handled after this method returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);

        // The toggle ties the toolbar's navigation button to the drawer; syncState makes the
        // button's icon match the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        //fetch more apps data for more apps

        fetchMoreApps();


        // The action bar's own title is hidden and the toolbar is styled directly; this block runs
        // only when setSupportActionBar has installed an action bar.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            toolbar.setTitleTextColor(getResources().getColor(R.color.icon_color));
            toolbar.setTitle("Secure Vault");
            toolbar.setOverflowIcon(getResources().getDrawable(R.drawable.ic_action_menu));
            toolbar.setNavigationIcon(R.drawable.ic_draware_menu);

        }


        // System-bar background drawing is enabled from API 21, but the status bar color is set
        // only from API 23 because Context.getColor(int) needs API 23.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                window.setStatusBarColor(
                        getColor(R.color.statusbar));
            }
        }


        photosLayout = findViewById(R.id.rl_photos);
        videosLayout = findViewById(R.id.rl_videos);
        documentsLayout = findViewById(R.id.rl_documents);
        titleText = findViewById(R.id.txt);
        titleText.setText(" Lock Your Important\nPhotos,Videos And Documents");



        photosLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent photo = new Intent(MainActivity.this,PhotosActivity.class);
                startActivity(photo);
            }
        });


        videosLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent videos = new Intent(MainActivity.this,VideosActivity.class);
                startActivity(videos);
            }
        });


        documentsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent documents = new Intent(MainActivity.this,DocumentsActivity.class);
                startActivity(documents);
            }
        });

        // The running version is hard-coded here and compared part by part against the last version
        // name the server reported.
        String currentVersion= "4.2";
        // The editor is assigned here, after fetchMoreApps was queued above. Retrofit delivers the
        // reply on the main thread, which cannot happen before onCreate returns, so the callback
        // always finds the editor set.
        prefs = getSharedPreferences("version", 0);
        prefsEditor = prefs.edit();
        // "1.0" is returned until a fetch has saved a version, and it never prompts because it is
        // older than 4.2.
        String storedVersion = prefs.getString("versionname", "1.0");
        cachedPrivacyPolicyUrl = prefs.getString("privacy_policy", "");

        // The stored value comes from an earlier launch's response, because this launch's fetch
        // has not answered yet. For example, a stored "4.3" or "4.10.1" is greater than 4.2, so the
        // dialog is shown.
        if (storedVersion != null) {
            //show update dialog when a newer version is known

            latestVersion = storedVersion;
            // A negative result means the running version is older, so the prompt appears each
            // time onCreate runs while a newer version is saved.
            if (compareVersions(currentVersion, latestVersion) < 0) {
                showUpdateDialog();
            }

        }


        // add native ads
        loadNativeAd();


    }





    /**
     * Compares dotted version names number by number; a missing part counts as 0.
     */
    static int compareVersions(String a, String b) {
        // split takes a regular expression, so the dot is escaped; "4.2" becomes ["4", "2"].
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            // The shorter list is padded with 0: "4.2" against "4.2.0" compares 4=4, 2=2 and 0=0,
            // giving 0. A part that is not a number makes parseInt throw NumberFormatException to
            // the caller.
            int diff = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (diff != 0) {
                // The first differing part decides the result, so "5.0" against "4.9.9" is
                // positive at the first part and the later parts are never read.
                return diff;
            }
        }
        return 0;
    }

    /**
     * Queues a request for the app list, keyed by this package name. On Android, Retrofit runs the
     * callback on the main thread, so it can update the static fields, the preferences and
     * moreApps without extra synchronization.
     */
    private void fetchMoreApps() {

        Call<AppListResponse> call = ApiClient.getClient().create(ApiService.class)
                .getAppList(getPackageName());

        call.enqueue(new Callback<AppListResponse>() {
            @Override
            public void onResponse(Call<AppListResponse> call, Response<AppListResponse> response) {



                // Any exception while reading the response, including a null body, stops
                // processing here and is ignored. Whatever was assigned before the exception stays
                // in place.
                try {
                    // Only status 1 counts as success; any other status leaves the fields,
                    // preferences and list unchanged.
                    if (response.body().getStatus() == 1) {

                        List<AppItem> apps = response.body().getData();
                        developerName = response.body().getDeveloper();

                        appVersion = response.body().getVersion();
                        supportEmail = response.body().getEmail();
                        privacyPolicyUrl = response.body().getPrivacyPolicy();


                        // commit writes the values synchronously. The next launch's onCreate reads
                        // "versionname" for the update check and "privacy_policy" into
                        // cachedPrivacyPolicyUrl.
                        prefsEditor.putString("versionname",appVersion);
                        prefsEditor.putString("privacy_policy", privacyPolicyUrl);
                        prefsEditor.commit();

                        // Each returned item is copied into a MoreAppItem of link, icon and name,
                        // keeping the server's order.
                        for (int i = 0; i < apps.size(); i++) {

                            String appLink = apps.get(i).getAppLink();
                            String icon = apps.get(i).getIcon();
                            String appName = apps.get(i).getName();

                            MoreAppItem appItem = new MoreAppItem(appLink, icon, appName);
                            moreApps.add(appItem);
                        }

                    }

                } catch (Exception ex) {

                }
            }

            @Override
            public void onFailure(Call<AppListResponse> call, Throwable t) {
                // Failures are only logged, so the static fields stay null and the drawer's
                // privacy and publisher items keep showing the loading toast.
                Log.e("", t.toString());
            }
        });
    }




    /**
     * Registers each asset view with the ad view, fills it from the ad, and binds the ad last,
     * after all views are registered and filled.
     */
    private void populateAdView(UnifiedNativeAd nativeAd,
                                UnifiedNativeAdView adView) {
        // Set the media view.
        adView.setMediaView(adView.findViewById(R.id.ad_media));

        // Set other ad assets.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setStoreView(adView.findViewById(R.id.ad_store));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        // The headline and media content are always shown.
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        adView.getMediaView().setMediaContent(nativeAd.getMediaContent());

        // The remaining assets are shown only when present.
        if (nativeAd.getBody() == null) {
            // INVISIBLE keeps a missing asset's space, so the layout does not shift; only the icon
            // below uses GONE and collapses.
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }



        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }

        // A missing icon is removed from the layout with GONE, unlike the other optional assets,
        // which keep their space.
        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
        }

        if (nativeAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
        }

        // The rating arrives as a Double and is converted with floatValue for the RatingBar.
        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }

        // Bind the native ad to the populated view.
        adView.setNativeAd(nativeAd);

        // Get the video controller for the ad.
        VideoController videoController = nativeAd.getVideoController();

        // Register video lifecycle callbacks when the ad has video content.
        if (videoController.hasVideoContent()) {
            // The callback only passes through to the base class, so nothing extra happens when
            // the video ends.
            videoController.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                @Override
                public void onVideoEnd() {

                    super.onVideoEnd();


                }

            });
        }
    }



    /**
     * It is static so it can be called with any Context. It first tries the store app's market:
     * URI for this package.
     */
    public static void openPlayStore(Context context) {
        Intent rateIntent = new Intent(Intent.ACTION_VIEW);
        rateIntent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
        try {
            context.startActivity(rateIntent);
        } catch (ActivityNotFoundException e) {
            // Without a store app the same page opens on the web.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName())));
        }
    }


    /**
     * Requests one unified native ad for the ad unit in R.string.natives and shows it in
     * fl_adplaceholder when it arrives.
     */
    private void loadNativeAd() {
        AdLoader.Builder builder = new AdLoader.Builder(this, getString(R.string.natives));

        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                // Show the ad.
                if (nativeAd != null) {
                    // The previous ad is destroyed before the new one replaces it, so the activity
                    // holds only one ad at a time.
                    nativeAd.destroy();
                }
                nativeAd = unifiedNativeAd;

                FrameLayout frameLayout =
                        findViewById(R.id.fl_adplaceholder);
                // The ad layout is inflated without a parent. removeAllViews then leaves only this
                // ad in the placeholder.
                UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater()
                        .inflate(R.layout.native_unified_view, null);
                populateAdView(unifiedNativeAd, adView);
                frameLayout.removeAllViews();
                frameLayout.addView(adView);
            }
        });


        // Video ads start with sound on.
        VideoOptions videoOptions
                = new VideoOptions.Builder()
                .setStartMuted(false).build();
        NativeAdOptions.Builder adOptionsBuilder =
                new NativeAdOptions.Builder();

        adOptionsBuilder.setVideoOptions(videoOptions);

        builder.withNativeAdOptions(adOptionsBuilder.build());


        // A failed load does nothing, so the placeholder keeps what it held, which is nothing when
        // no ad has loaded yet.
        AdListener adListener = new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {

            }



        };

        builder.withAdListener(adListener);


        AdLoader adLoader = builder.build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }




    /**
     * Shows moreApps in a three-column grid inside a titleless dialog. If the fetch has not
     * succeeded yet, the grid is empty. The dialog closes with back, a tap outside, or the cancel
     * image.
     */
    public void showMoreAppsDialog() {


        final Dialog dialog = new Dialog(this);
        dialog.setCancelable(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.more_app);


        RecyclerView recyclerView = dialog.findViewById(R.id.recyclerview);
        ImageView cancel = dialog.findViewById(R.id.img_cancel);
        AppListAdapter adapter = new AppListAdapter(this, moreApps);
        recyclerView.setLayoutManager( new GridLayoutManager(this, 3));
        recyclerView.setAdapter(adapter);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();


    }

    /**
     * Addresses the feedback mail to supportEmail, which is null until a fetch succeeds.
     * setPackage restricts the send to a single mail app package, and the body carries the device
     * model and SDK level.
     */
    public void sendFeedbackEmail() {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{supportEmail});
        emailIntent.setType("text/html");
        emailIntent.setPackage("com.google.android.gm");
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Help ");
        emailIntent.putExtra(Intent.EXTRA_TEXT, "Application Version : " + "\nDevice : " + DeviceInfo.getDeviceModel() + "\nSystemVersion : " + Build.VERSION.SDK_INT + "\n\n" + "How can we help you?" + "\n\n");
        startActivity(Intent.createChooser(emailIntent, "Send mail"));

    }



    /**
     * The dialog text uses latestVersion, so that field must be set before this runs, as onCreate
     * does. Confirm opens the store page and leaves the dialog open; cancel dismisses it.
     */
    public void showUpdateDialog() {

        final  SweetAlertDialog alertDialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
        alertDialog.setTitleText("Update Available");
        alertDialog.setContentText("A new version of\n"+getString(R.string.app_name)+" \n is available. Please update to version "+latestVersion);
        alertDialog.setConfirmText("Update");
        alertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog dialog) {
                openPlayStore(MainActivity.this);
            }
        });
        alertDialog.setCancelText("Cancel");
        alertDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog dialog) {
               alertDialog.dismiss();
            }
        });

        alertDialog.show();

    }



    /**
     * Dispatches on the menu item's id. An unmatched id does nothing beyond closing the drawer,
     * and returning true lets the navigation view show the item as selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {

        // Handle navigation view item clicks here.
        int id = menuItem.getItemId();


        if (id == R.id.nav_setting) {
            Intent intent = new Intent(MainActivity.this, LockscreenSettingsActivity.class);
            startActivity(intent);

        } else if (id == R.id.nav_rate_us) {
            openPlayStore(MainActivity.this);
        } else if (id == R.id.nav_appstore) {
            showMoreAppsDialog();

        } else if(id == R.id.nav_feedback){
            sendFeedbackEmail();

        }
        else if (id == R.id.nav_share) {
            // The share text is plain text with the app name and a store link built from this
            // package name, offered through a chooser.
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, "Check out " + getResources().getString(R.string.app_name) + ", the free app for hide you photo and video. https://play.google.com/store/apps/details?id=" + getPackageName());
            Intent shareIntent = Intent.createChooser(sendIntent, "Share "+getResources().getString(R.string.app_name));
            startActivity(shareIntent);
        }else if(id == R.id.nav_privacy_policy){

            // The toast is shown until this process's fetch sets privacyPolicyUrl. After that, the
            // URL opened is the one that fetch sent.
            if (privacyPolicyUrl==null){
                Toast.makeText(MainActivity.this, "Loading...", Toast.LENGTH_SHORT).show();
            }else {

                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(privacyPolicyUrl));
                startActivity(i);
            }
        }else if (id == R.id.nav_more_app) {

            // developerName is null until the fetch succeeds; until then the toast is shown.
            if (developerName == null) {
                Toast.makeText(MainActivity.this, "Loading...", Toast.LENGTH_SHORT).show();
            } else {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/search?q=pub:" + developerName));
                startActivity(i);
            }

        }

        // The drawer is closed after every item, including items that start another screen.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }


    @Override
    protected void onDestroy() {
        // The ad is released here; it is still null if no ad ever loaded.
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        super.onDestroy();
    }

    /**
     * Back closes an open drawer first; only a press with the drawer closed leaves the activity.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

}
