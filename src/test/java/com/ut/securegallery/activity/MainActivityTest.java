/*
 * Runs MainActivity against a local HTTP server fed from a tab-separated temp file. It checks that
 * tiles and drawer items start the expected intents, and that the privacy policy, the more apps
 * list and the update offer follow what the server returns. The server starts once per class, on
 * the port of the vendor.base.url system property. A test changes the server's answers by
 * rewriting the file before the next start. Static fields of MainActivity carry values from one
 * start to the next, so tests reset them before building.
 */
package com.ut.securegallery.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.sun.net.httpserver.HttpServer;
import com.ut.securegallery.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;
import java.time.Duration;
import java.nio.file.Files;
import java.nio.file.Path;

import vendor.VendorServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static Path data;
    private static HttpServer server;

    /** Starts the vendor server stand-in where the build's vendor.base.url setting points. */
    @BeforeClass
    public static void startServer() throws Exception {
        // One temp file serves the whole class; serve and the empty write in the first test
        // replace its contents.
        data = Files.createTempFile("apps", ".tsv");
        server = VendorServer.start(URI.create(System.getProperty("vendor.base.url")).getPort(), data);
    }

    @AfterClass
    public static void stopServer() {
        // A zero delay stops the server at once, without waiting for open exchanges.
        server.stop(0);
    }

    /**
     * Writes two rows: the app's own package with the given privacy link and version name, and one
     * other app. Only the other app reaches the more apps grid, which is why its count is 1.
     */
    private static void serve(String version, String privacyPolicy) throws Exception {
        Files.writeString(data, "com.ut.securegallery\tSecure Gallery\ticon\tlink\tUT Apps\tmail@vendor.test\t" + privacyPolicy + "\t" + version + "\n"
                + "com.ut.notes\tPrivate Notes\ticon\tmarket://details?id=com.ut.notes\tUT Apps\tmail@vendor.test\tpolicy\t1.0\n");
    }

    /** Starts the main screen and waits for its fetch from the vendor server to answer. */
    private static MainActivity start() throws Exception {
        // Cleared so the privacy item reflects this start's fetch, not a value left in the static
        // field by an earlier start.
        MainActivity.privacyPolicyUrl = null;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Polls up to 200 times at 25 ms, about 5 s, idling the main looper so the fetch's posted
        // result can land. It returns after the limit even if the list never fills.
        for (int i = 0; i < 200 && main.moreApps.isEmpty(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return main;
    }

    private static Intent select(MainActivity main, int id) {
        NavigationView nav = main.findViewById(R.id.nav_view);
        // Calls the drawer listener directly with the menu item, then returns the intent it
        // started, or null when it only showed a toast.
        main.onNavigationItemSelected(nav.getMenu().findItem(id));
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void tilesAndDrawerItemsOpenTheirScreens() throws Exception {
        // The server doesn't know this package: the privacy policy never becomes known.
        Files.writeString(data, "");
        // Both statics are cleared, so with no matching row neither the policy nor the publisher
        // becomes known.
        MainActivity.privacyPolicyUrl = null;
        MainActivity.developerName = null;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(select(main, R.id.nav_privacy_policy));
        assertNull(select(main, R.id.nav_more_app));
        // Both items showed a toast instead of starting anything; the later toast is the loading
        // message.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("Loading...", ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.rl_photos).performClick();
        assertEquals(PhotosActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.rl_videos).performClick();
        assertEquals(VideosActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.rl_documents).performClick();
        assertEquals(DocumentsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        assertEquals(LockscreenSettingsActivity.class.getName(), select(main, R.id.nav_setting).getComponent().getClassName());
        assertEquals("market://details?id=com.ut.securegallery", select(main, R.id.nav_rate_us).getDataString());
        // Feedback and share are wrapped in a chooser, so the real intent is the EXTRA_INTENT
        // inside it. The mail text carries a "Device : " line.
        Intent mail = select(main, R.id.nav_feedback).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Device : "));
        Intent share = select(main, R.id.nav_share).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.ut.securegallery"));

        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        // With the drawer open, back closes the drawer instead of finishing the activity.
        main.onBackPressed();
        // Nothing draws under Robolectric: computeScroll runs the closing slide as drawing would.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            drawer.computeScroll();
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(main.isFinishing());
    }

    @Test
    public void moreAppsPrivacyPolicyAndUpdateFollowTheVendorServer() throws Exception {
        serve("4.3", "https://vendor.test/privacy-1");
        MainActivity first = start();
        // Nothing is cached from an earlier answer, so the first start shows no update dialog.
        assertEquals(0, ShadowDialog.getShownDialogs().size());
        // A first launch, nothing cached: the privacy item opens the policy the server sent.
        assertEquals("https://vendor.test/privacy-1", select(first, R.id.nav_privacy_policy).getDataString());
        // The more app item searches the store by the publisher name taken from the app's own row.
        assertEquals("http://play.google.com/store/search?q=pub:UT Apps", select(first, R.id.nav_more_app).getDataString());

        select(first, R.id.nav_appstore);
        Dialog moreApps = ShadowDialog.getLatestDialog();
        RecyclerView grid = moreApps.findViewById(R.id.recyclerview);
        // The dialog's grid is measured and laid out by hand so that its row view holders exist
        // before the click.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        assertEquals(1, grid.getAdapter().getItemCount());
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("market://details?id=com.ut.notes", shadowOf(first).getNextStartedActivity().getDataString());

        // The next start knows version 4.3 > 4.2 and offers the update; its privacy item opens
        // the policy of this start's answer.
        serve("4.2", "https://vendor.test/privacy-2");
        MainActivity second = start();
        Dialog update = ShadowDialog.getLatestDialog();
        assertTrue(update.isShowing());
        // Confirming the update opens the app's own store page.
        update.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        assertEquals("market://details?id=com.ut.securegallery", shadowOf(second).getNextStartedActivity().getDataString());
        assertEquals("https://vendor.test/privacy-2", select(second, R.id.nav_privacy_policy).getDataString());

        // 4.2 is not above the running version: no update dialog on the start after.
        int dialogs = ShadowDialog.getShownDialogs().size();
        // The count was taken before this third start; its cached 4.2 must add no dialog.
        start();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

        // Version names compare part by part: 4.10.1 is above 4.2.
        second.getSharedPreferences("version", 0).edit().putString("versionname", "4.10.1").commit();
        // Writes 4.10.1 straight into the prefs file that MainActivity caches versions in, then
        // builds without waiting, so the dialog comes from that cached value before any fetch
        // answers. As text, "4.10.1" sorts below "4.2", so the one extra dialog shows that each
        // part is compared as a number: 10 > 2.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
    }
}
