/*
 * Exercises the three vault screens on real files in Robolectric's external storage. Import
 * through the file pickers moves a file into a hidden folder, export moves it into a visible one,
 * and delete removes it. The grid, the toolbar menu and the empty-state captions follow the file
 * count. PhotosActivity fills the static PhotoCache, which the full-screen viewer also reads, so
 * the viewer test builds the list first and both screens see each change. AsyncTasks run inline
 * and the main looper is idled after each action. Lists are laid out by hand before their rows are
 * touched.
 */
package com.ut.securegallery.activity;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.davidecirillo.multichoicerecyclerview.MultiChoiceAdapter;
import com.ut.securegallery.R;
import com.ut.securegallery.data.PhotoCache;
import com.vincent.filepicker.activity.ImagePickActivity;
import com.vincent.filepicker.activity.NormalFilePickActivity;
import com.vincent.filepicker.activity.VideoPickActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import cn.pedant.SweetAlert.SweetAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class VaultTest {

    private Application app;
    private File ext;

    @Before
    public void setUp() throws Exception {
        // AsyncTask work runs on the calling thread, so an import, export or delete has finished
        // once idle() returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        ext = Environment.getExternalStorageDirectory();
        // PhotoCache.photos is static, so a fresh list keeps one test's photos out of the next.
        PhotoCache.photos = new ArrayList<>();
        // FileProvider caches its roots statically, but each test has its own storage folder.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @Test
    public void photosEmptyStateThenImportThroughImagePicker() throws Exception {
        // Two files sit outside the vault; only the ticked one should move.
        File a = file("DCIM/a.jpg");
        file("DCIM/b.jpg");
        PhotosActivity activity = Robolectric.buildActivity(PhotosActivity.class).setup().get();
        grid(activity, R.id.image_recyclerview);
        assertCaptions(activity, View.VISIBLE);
        // An empty vault shows all captions and hides every toolbar item, select included.
        assertMenu(activity, false, false, false);

        pick(activity, R.id.float_gallery, ImagePickActivity.class, "a.jpg");

        // Import moves the file: the source is gone and the file now sits in the hidden
        // .SecureGallery/.Photos folder.
        assertFalse(a.exists());
        assertTrue(new File(ext, ".SecureGallery/.Photos/a.jpg").exists());
        assertTrue(new File(ext, "DCIM/b.jpg").exists());
        assertEquals(1, grid(activity, R.id.image_recyclerview).getAdapter().getItemCount());
        assertCaptions(activity, View.GONE);
        // With one photo and nothing selected, only select is visible.
        assertMenu(activity, false, false, true);
    }

    @Test
    public void photosSelectionExportDeleteAndOpen() throws Exception {
        file(".SecureGallery/.Photos/a.jpg");
        file(".SecureGallery/.Photos/b.jpg");
        PhotosActivity activity = Robolectric.buildActivity(PhotosActivity.class).setup().get();
        RecyclerView grid = grid(activity, R.id.image_recyclerview);

        // The select item toggles by its own title.
        shadowOf(activity).clickMenuItem(R.id.select);
        grid(activity, R.id.image_recyclerview);
        // One click selects every row; the item's title then names what the next click will do.
        assertEquals(2, selected(grid));
        assertEquals("Deselect All", toolbarMenu(activity).findItem(R.id.select).getTitle().toString());
        assertMenu(activity, true, true, true);
        // Each selected row shows its tick.
        assertEquals(View.VISIBLE, row(grid, 1).findViewById(R.id.tick_image).getVisibility());
        shadowOf(activity).clickMenuItem(R.id.select);
        grid(activity, R.id.image_recyclerview);
        assertEquals(0, selected(grid));
        assertEquals("Select All", toolbarMenu(activity).findItem(R.id.select).getTitle().toString());
        assertMenu(activity, false, false, true);

        // A tap with nothing selected opens the viewer at that position.
        row(grid, 1).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(FullWallPaperShow.class.getName(), open.getComponent().getClassName());
        // POSITION is the zero-based adapter position of the tapped row.
        assertEquals(1, open.getIntExtra("POSITION", -1));

        // Long press selects one; export moves it to the visible folder.
        File first = new File(PhotoCache.photos.get(0).getPath());
        // The paths are read before the long press, because export shrinks PhotoCache.
        File second = new File(PhotoCache.photos.get(1).getPath());
        row(grid, 0).performLongClick();
        grid(activity, R.id.image_recyclerview);
        assertEquals(1, selected(grid));
        assertMenu(activity, true, true, true);
        // Export moves only the selected file into the visible SecureGallery/Photos folder.
        shadowOf(activity).clickMenuItem(R.id.export);
        grid = grid(activity, R.id.image_recyclerview);
        assertFalse(first.exists());
        assertTrue(new File(ext, "SecureGallery/Photos/" + first.getName()).exists());
        assertTrue(second.exists());
        // A successful export shows a SweetAlert dialog.
        assertTrue(sweetAlertShowing());
        assertEquals(1, grid.getAdapter().getItemCount());

        row(grid, 0).performLongClick();
        // Delete removes the file without keeping a copy anywhere.
        shadowOf(activity).clickMenuItem(R.id.delete);
        grid = grid(activity, R.id.image_recyclerview);
        assertFalse(second.exists());
        assertEquals("Delete", ShadowToast.getTextOfLatestToast());
        assertEquals(0, grid.getAdapter().getItemCount());
        // With the vault empty again, the captions return and the menu hides.
        assertCaptions(activity, View.VISIBLE);
        assertMenu(activity, false, false, false);
    }

    @Test
    public void viewerLabelsSwipesExportsDeletesAndClosesOnLast() throws Exception {
        for (String name : new String[]{"a.jpg", "b.jpg", "c.jpg", "d.jpg"}) {
            file(".SecureGallery/.Photos/" + name);
        }
        // Built and idled first, so PhotoCache holds the four photos the viewer reads.
        PhotosActivity list = Robolectric.buildActivity(PhotosActivity.class).setup().get();
        idle();
        assertEquals(4, PhotoCache.photos.size());
        // Position 1 is shown as "2" of "4", because the label is one-based.
        Intent intent = new Intent(app, FullWallPaperShow.class).putExtra("POSITION", 1);
        FullWallPaperShow viewer = Robolectric.buildActivity(FullWallPaperShow.class, intent).setup().get();
        TextView position = viewer.findViewById(R.id.txt_first);
        TextView total = viewer.findViewById(R.id.txt_second);
        ViewPager pager = viewer.findViewById(R.id.viewPagerbackground);
        assertEquals("2", position.getText().toString());
        assertEquals("4", total.getText().toString());
        // Moving the pager updates the position label.
        pager.setCurrentItem(3);
        assertEquals("4", position.getText().toString());

        // A photo of the same name already exported is kept, and the export says it failed.
        File current = new File(PhotoCache.photos.get(3).getPath());
        // A file of the same name in the export folder makes the move fail; a toast reports it and
        // the pager keeps all four photos.
        File exported = file("SecureGallery/Photos/" + current.getName());
        viewer.findViewById(R.id.img_download).performClick();
        idle();
        assertEquals("Export failed", ShadowToast.getTextOfLatestToast());
        assertTrue(current.exists());
        assertEquals(4, pager.getAdapter().getCount());

        exported.delete();
        viewer.findViewById(R.id.img_download).performClick();
        idle();
        assertFalse(current.exists());
        assertTrue(exported.exists());
        assertEquals(3, PhotoCache.photos.size());
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("3", total.getText().toString());
        // The exported photo was the last of four, so with three left the pager sits at the new
        // last place, index 2.
        assertEquals(2, pager.getCurrentItem());

        // Deleting the first photo stays at the first place, which the next photo now holds.
        pager.setCurrentItem(0);
        current = new File(PhotoCache.photos.get(0).getPath());
        // img_wallpaper deletes the photo the pager shows.
        viewer.findViewById(R.id.img_wallpaper).performClick();
        idle();
        assertFalse(current.exists());
        assertEquals(0, pager.getCurrentItem());
        assertEquals("2", total.getText().toString());

        current = new File(PhotoCache.photos.get(pager.getCurrentItem()).getPath());
        viewer.findViewById(R.id.img_wallpaper).performClick();
        idle();
        assertFalse(current.exists());
        // Delete does not export, so nothing appears in the visible folder.
        assertFalse(new File(ext, "SecureGallery/Photos/" + current.getName()).exists());
        assertEquals(1, pager.getAdapter().getCount());
        // The list screen shares PhotoCache and shows the same single photo.
        assertEquals(1, grid(list, R.id.image_recyclerview).getAdapter().getItemCount());
        assertFalse(viewer.isFinishing());

        // Deleting the only remaining photo finishes the viewer and leaves the hidden folder
        // empty.
        viewer.findViewById(R.id.img_wallpaper).performClick();
        idle();
        assertTrue(viewer.isFinishing());
        assertEquals(0, new File(ext, ".SecureGallery/.Photos").list().length);
        // After the viewer's last delete, the list screen is empty and shows its captions.
        assertCaptions(list, View.VISIBLE);
    }

    @Test
    public void videosImportThroughVideoPickerAndTapPlaysThePath() throws Exception {
        file("Movies/clip.mp4");
        VideosActivity activity = Robolectric.buildActivity(VideosActivity.class).setup().get();
        pick(activity, R.id.float_gallery, VideoPickActivity.class, "clip.mp4");

        // Videos go to their own hidden .Videos folder.
        File vaulted = new File(ext, ".SecureGallery/.Videos/clip.mp4");
        assertTrue(vaulted.exists());
        assertFalse(new File(ext, "Movies/clip.mp4").exists());
        RecyclerView grid = grid(activity, R.id.vid_recyclerview);
        assertEquals(1, grid.getAdapter().getItemCount());
        row(grid, 0).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/mp4", play.getType());
        // The play intent's data is the plain absolute path, not a content URI, and its type is
        // video/mp4.
        assertEquals(vaulted.getAbsolutePath(), play.getData().toString());
    }

    @Test
    public void documentsPickerFiltersBySuffixImportsOpensPdfAndExports() throws Exception {
        file("Download/report.pdf");
        file("Download/deck.pptx");
        file("Download/memo.DOCX");
        file("Download/photo.jpg");
        DocumentsActivity activity = Robolectric.buildActivity(DocumentsActivity.class).setup().get();
        // Done with nothing ticked moves nothing.
        List<String> listed = pick(activity, R.id.float_doc, NormalFilePickActivity.class);
        // The picker lists the pdf, pptx and DOCX files but not the jpg, so its suffix check
        // ignores case.
        assertEquals(Arrays.asList("deck.pptx", "memo.DOCX", "report.pdf"), listed);
        // Done with nothing ticked still returns RESULT_OK, but imports nothing.
        assertEquals(0, grid(activity, R.id.doc_recyclerview).getAdapter().getItemCount());
        pick(activity, R.id.float_doc, NormalFilePickActivity.class, "report.pdf");

        File vaulted = new File(ext, ".SecureGallery/.Documents/report.pdf");
        assertTrue(vaulted.exists());
        RecyclerView rows = grid(activity, R.id.doc_recyclerview);
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals("report.pdf", ((TextView) row(rows, 0).findViewById(R.id.tv_file_title)).getText().toString());
        // The row icon is chosen by the file's extension.
        assertEquals(R.drawable.vw_ic_pdf, iconRes(row(rows, 0)));

        row(rows, 0).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // Documents open as a content URI from the app's FileProvider with a read grant, unlike
        // videos, which pass a raw path.
        assertEquals("content", open.getData().getScheme());
        assertEquals("com.ut.securegallery.provider", open.getData().getAuthority());
        assertTrue(open.getData().getPath().endsWith("/.SecureGallery/.Documents/report.pdf"));
        assertEquals("application/pdf", open.getType());
        assertTrue((open.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // A file of the same name already exported is kept, and the export says it failed.
        File exported = file("SecureGallery/Documents/report.pdf");
        row(rows, 0).performLongClick();
        shadowOf(activity).clickMenuItem(R.id.export);
        idle();
        assertTrue(vaulted.exists());
        assertEquals("Export failed", ShadowToast.getTextOfLatestToast());
        // A failed export shows no success alert.
        assertFalse(sweetAlertShowing());

        exported.delete();
        pick(activity, R.id.float_doc, NormalFilePickActivity.class, "deck.pptx");
        // Select marks both rows, so a single export moves deck.pptx and report.pdf together.
        shadowOf(activity).clickMenuItem(R.id.select);
        shadowOf(activity).clickMenuItem(R.id.export);
        // Both files moved out of the vault, so the list is empty.
        assertEquals(0, grid(activity, R.id.doc_recyclerview).getAdapter().getItemCount());
        assertTrue(exported.exists());
        assertTrue(new File(ext, "SecureGallery/Documents/deck.pptx").exists());
        assertTrue(sweetAlertShowing());
    }

    @Test
    public void documentRowsPickIconAndMimeTypeByExtension() throws Exception {
        // Pairs each file name with the MIME type its tap should use. icons holds the matching
        // drawables in the same order, with zip using the generic file icon.
        String[][] cases = {
                {"letter.docx", "application/msword"},
                {"deck.pptx", "application/vnd.ms-powerpoint"},
                {"book.xlsx", "application/vnd.ms-excel"},
                {"notes.txt", "text/plain"},
                {"backup.zip", "application/zip"},
        };
        int[] icons = {R.drawable.vw_ic_word, R.drawable.vw_ic_ppt, R.drawable.vw_ic_excel, R.drawable.vw_ic_txt, R.drawable.vw_ic_file};
        for (String[] c : cases) {
            file(".SecureGallery/.Documents/" + c[0]);
        }
        DocumentsActivity activity = Robolectric.buildActivity(DocumentsActivity.class).setup().get();
        RecyclerView rows = grid(activity, R.id.doc_recyclerview);
        assertEquals(cases.length, rows.getAdapter().getItemCount());
        for (int i = 0; i < cases.length; i++) {
            String title = ((TextView) row(rows, i).findViewById(R.id.tv_file_title)).getText().toString();
            // Rows may come in any order, so each case is found by its title. A title missing from
            // the cases would run k past the end and throw.
            int k = 0;
            while (!cases[k][0].equals(title)) {
                k++;
            }
            assertEquals(title, icons[k], iconRes(row(rows, i)));
            row(rows, i).performClick();
            assertEquals(title, cases[k][1], shadowOf(activity).getNextStartedActivity().getType());
        }
        // With no app for the type, the tap opens nothing and the list stays.
        shadowOf(app).checkActivities(true);
        // From here on, startActivity throws when no activity resolves the intent, as on a device
        // without a viewer for the type.
        row(rows, 0).performClick();
        // The tap deals with the missing viewer itself, so no exception escapes and the activity
        // stays open.
        assertFalse(activity.isFinishing());
    }

    // --- helpers ---

    /** Presses the add button, runs the picker it starts, ticks the named files, presses Done and
     * hands the result back; returns the names the picker listed. */
    private List<String> pick(Activity host, int addButton, Class<? extends Activity> pickerClass,
                              String... names) {
        host.findViewById(addButton).performClick();
        // The add button starts the picker for a result; the same intent starts the picker below
        // and is matched when the result is handed back.
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertNotNull(started);
        assertEquals(pickerClass.getName(), started.intent.getComponent().getClassName());
        // Cleared so that later getNextStartedActivity checks do not see the picker's start.
        shadowOf(app).clearNextStartedActivities();

        Activity picker = Robolectric.buildActivity(pickerClass, started.intent).setup().get();
        // The picker's content root holds the file list at child 0 and the Done button at child 1.
        ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ListView list = (ListView) root.getChildAt(0);
        List<String> listed = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each adapter item is a path string; only its file name is compared and returned.
            String name = new File((String) list.getAdapter().getItem(i)).getName();
            listed.add(name);
            if (Arrays.asList(names).contains(name)) {
                // A row click toggles that file; names the picker does not list are skipped
                // without failing.
                list.performItemClick(null, i, i);
            }
        }
        root.getChildAt(1).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // Hands the picker's result intent to the host's onActivityResult; the idle that follows
        // lets the import finish.
        shadowOf(host).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        idle();
        return listed;
    }

    /**
     * Creates a three-byte file at the given path under external storage, making its parent
     * folders first; an existing file is overwritten.
     */
    private File file(String path) throws Exception {
        File f = new File(ext, path);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[]{1, 2, 3});
        }
        return f;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles, then lays the list out so its rows are bound. */
    private static RecyclerView grid(Activity activity, int id) {
        idle();
        RecyclerView rv = activity.findViewById(id);
        // Nothing draws under Robolectric, so a fixed 1080 by 1920 layout is what binds the rows.
        rv.measure(makeMeasureSpec(1080, EXACTLY), makeMeasureSpec(1920, EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        idle();
        return rv;
    }

    /**
     * Call grid first: a row that was never laid out has no view holder, and reading itemView then
     * throws NullPointerException.
     */
    private static View row(RecyclerView rv, int position) {
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static int iconRes(View row) {
        // Returns the resource id the row icon's drawable was created from, so icons are compared
        // by id.
        return shadowOf(((ImageView) row.findViewById(R.id.ic_file)).getDrawable()).getCreatedFromResId();
    }

    private static Menu toolbarMenu(Activity activity) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    private static void assertMenu(Activity activity, boolean export, boolean delete, boolean select) {
        Menu menu = toolbarMenu(activity);
        // Each check names its menu item as the failure message.
        assertEquals("export", export, menu.findItem(R.id.export).isVisible());
        assertEquals("delete", delete, menu.findItem(R.id.delete).isVisible());
        assertEquals("select", select, menu.findItem(R.id.select).isVisible());
    }

    private static void assertCaptions(Activity activity, int visibility) {
        // The three empty-state captions always share one visibility.
        for (int id : new int[]{R.id.txt, R.id.txt1, R.id.txt_pic}) {
            assertEquals(visibility, activity.findViewById(id).getVisibility());
        }
    }

    private static boolean sweetAlertShowing() {
        // Any shown SweetAlert dialog that is still showing counts, including one opened by an
        // earlier step.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof SweetAlertDialog && d.isShowing()) {
                return true;
            }
        }
        return false;
    }

    private static int selected(RecyclerView rv) {
        // The grid's adapter is a MultiChoiceAdapter; its selected count reflects both select all
        // and long presses.
        return ((MultiChoiceAdapter<?>) rv.getAdapter()).getSelectedCount();
    }
}
