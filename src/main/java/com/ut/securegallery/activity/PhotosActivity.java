/*
 * Shows a two-column grid of photos kept in a dot-prefixed folder on external storage, and lets
 * the user import images into it, export selected ones to a visible folder, or delete them. Picked
 * images reach onActivityResult, which sets destinationPath and pickedImages before ImportTask
 * moves the files. FileActionTask sets exportFailed through moveToGallery and reads it afterwards.
 * Every import, export or delete ends by starting LoadPhotosTask, which refills the static
 * PhotoCache.photos list and builds a fresh PhotosAdapter. The options menu is rebuilt from that
 * list and the adapter's selection. Request code 256 is used for the picker and 1 for the storage
 * permission.
 */
package com.ut.securegallery.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.github.clans.fab.FloatingActionButton;
import com.ut.securegallery.MyApplication;
import com.ut.securegallery.R;
import com.ut.securegallery.adapter.PhotosAdapter;
import com.ut.securegallery.data.PhotoCache;
import com.ut.securegallery.model.Photo;
import com.vincent.filepicker.activity.ImagePickActivity;
import com.vincent.filepicker.filter.entity.ImageFile;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class PhotosActivity extends AppCompatActivity {
    Toolbar toolbar;
    /**
     * Captured in onCreateOptionsMenu; onOptionsItemSelected reads selectItem's title to choose
     * between selecting and deselecting all.
     */
    MenuItem exportItem, deleteItem, selectItem;
    MyApplication myApplication;
    FloatingActionButton floatGalleryButton;
    /**
     * lastTrigger records whether the permission check came from the load task or the gallery
     * button, so onRequestPermissionsResult knows whether to open the picker. destinationPath ends
     * in a slash so a file name can be appended directly.
     */
    String lastTrigger, destinationPath;
    ArrayList<String> selectedPaths;
    RecyclerView imageRecyclerView;
    PhotosAdapter photoAdapter;
    TextView firstCaption, picCaption, mainCaption;
    ArrayList<ImageFile> pickedImages;
    /**
     * Scratch fields overwritten by moveToGallery, ImportTask and onActivityResult rather than
     * locals.
     */
    File sourceFile, destinationFile, folder;
    /**
     * Reset at the start of each FileActionTask run and set by any failing moveToGallery call, so
     * one failure marks the whole batch as failed.
     */
    boolean exportFailed;
    private static PhotosActivity instance;
    File[] photoFiles;

    private void initViews() {
        floatGalleryButton = findViewById(R.id.float_gallery);
        imageRecyclerView = findViewById(R.id.image_recyclerview);
        picCaption = findViewById(R.id.txt_pic);
        mainCaption = findViewById(R.id.txt);
        firstCaption = findViewById(R.id.txt1);
        toolbar = findViewById(R.id.toolbar);
    }

    /**
     * Returns the activity last passed through onCreate, or null if none has been created yet.
     */
    public static PhotosActivity getInstance() {
        return instance;
    }

    /**
     * Scans the specified file for media
     */
    private void scanMedia(String path) {
        // The scan runs asynchronously and its completion is only logged, so callers continue
        // without waiting.
        MediaScannerConnection.scanFile(this, new String[]{path}, null,
                new MediaScannerConnection.OnScanCompletedListener() {

                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        Log.i("TAG", "Finished scanning " + path);
                    }
                });
    }

    public void openImagePicker() {
        Intent intent = new Intent(this, ImagePickActivity.class);
        // Selection is capped at 9 images, with the folder list shown. Results come back to
        // onActivityResult under request code 256.
        intent.putExtra("MaxNumber", 9);
        intent.putExtra("isNeedFolderList", true);
        startActivityForResult(intent, 256);

    }

    /**
     * Deletes the file at the given path
     */
    public void deletePhoto(String filePath) {
        File file = new File(filePath);
        // Each fallback runs only if the file still exists. Every failure is silent to the caller.
        file.delete();
        if (file.exists()) {
            try {
                // The canonical form resolves relative parts and symbolic links before retrying.
                file.getCanonicalFile().delete();
                if (file.exists()) {
                    // Context.deleteFile removes a file of that name in the app's private files
                    // directory, not the original path.
                    getApplicationContext().deleteFile(file.getName());
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Success dialog for export
     */
    public void showExportSuccess() {
        final SweetAlertDialog dialog = new SweetAlertDialog(this, SweetAlertDialog.SUCCESS_TYPE);
        dialog.setTitleText("Export");
        dialog.setContentText("Export successful!");
        dialog.setConfirmText("Ok");
        dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                dialog.dismiss();
                // The interstitial ad appears only after the user confirms the dialog.
                myApplication.showInterstitialAd();
            }
        });
        dialog.show();
    }

    /**
     * Loads photos from the visible export folder
     */
    public void loadPhotos() {
        // The shared list is replaced before reading. If the folder is missing, it stays empty
        // while the adapter and captions are left as they were.
        PhotoCache.photos = new ArrayList<>();
        File sdCardDir = new File(Environment.getExternalStorageDirectory(), "."+getString(R.string.show_folder_name)+"/Photos");
        if (sdCardDir.isDirectory()) {
            photoFiles = sdCardDir.listFiles();
            // listFiles returns every entry, subdirectories included, and each becomes a Photo.
            // The order is whatever the file system reports.
            for (int i = 0; i < photoFiles.length; i++) {
                Photo photo = new Photo(photoFiles[i].getAbsolutePath());
                PhotoCache.photos.add(photo);
            }
            // A new adapter is created each time, so any earlier selection is dropped.
            imageRecyclerView.setLayoutManager(new GridLayoutManager(this, 2));
            photoAdapter = new PhotosAdapter(this, PhotoCache.photos);
            imageRecyclerView.setAdapter(photoAdapter);
            photoAdapter.notifyDataSetChanged();

            // Rebuilding the menu on an empty list lets onCreateOptionsMenu hide the export,
            // delete and select items.
            if (PhotoCache.photos.size() == 0) {
                firstCaption.setVisibility(View.VISIBLE);
                picCaption.setVisibility(View.VISIBLE);
                mainCaption.setVisibility(View.VISIBLE);
                invalidateOptionsMenu();
            } else {
                firstCaption.setVisibility(View.GONE);
                picCaption.setVisibility(View.GONE);
                mainCaption.setVisibility(View.GONE);

            }
        }
    }

    /**
     * Checks the read permission on API 23 (Android 6.0) and above, requesting read/write permissions if missing
     */
    public boolean checkStoragePermission() {
        // Runtime permissions exist only from API 23; older versions grant them at install, so
        // true is returned directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!(checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
                // The request is asynchronous: false is returned at once and the answer arrives in
                // onRequestPermissionsResult under code 1.
                ActivityCompat.requestPermissions(PhotosActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
            return true;
        }
		else
		{
		 return true;
		}
    }

    /**
     * Moves the given photo to the visible export folder
     */
    public void moveToGallery(String filePath) {
        // The export folder name has no leading dot, unlike the import folder, and the path ends
        // with a slash for appending file names.
        String filesFolderPath = Environment.getExternalStorageDirectory() + "/" + getString(R.string.show_folder_name) + "/Photos/";
        folder = new File(filesFolderPath);
        // The mkdirs result is not checked. If the folder cannot be made, the rename below fails
        // and exportFailed is set.
        if (!folder.isDirectory())
            folder.mkdirs();
        try {
            sourceFile = new File(filePath);
            destinationFile = new File(filesFolderPath + sourceFile.getName());
            // renameTo reports failure only through its return value, not an exception, so a file
            // that cannot be moved stays where it was. A file of that name already exported is
            // left alone.
            if (destinationFile.exists() || !sourceFile.renameTo(destinationFile)) {
                exportFailed = true;
            } else {
                // Only the new location is scanned, so the exported file can be indexed where it
                // now is.
                scanMedia(destinationFile.getAbsolutePath());
            }


        } catch (Exception e) {
            // Any exception thrown while building or renaming the files, such as a
            // SecurityException, also counts as a failed export.
            exportFailed = true;
        }
    }

    public void reloadPhotos() {
        // Unlike loadPhotos, this reads the dot-prefixed .Photos folder on a background thread
        // behind a progress dialog.
        new LoadPhotosTask().execute();
    }

    /**
     * Shows the empty-state captions and rebuilds the menu, once the viewer has left no photo.
     */
    public void showEmptyView() {
        firstCaption.setVisibility(View.VISIBLE);
        picCaption.setVisibility(View.VISIBLE);
        mainCaption.setVisibility(View.VISIBLE);
        invalidateOptionsMenu();
    }

    /**
     * Loads the hidden photos in the background
     */
    public class LoadPhotosTask extends AsyncTask<Void, Void, Void> {
        /**
         * Created in onPreExecute and dismissed in onPostExecute. It is not cancelable, so the
         * screen is blocked until loading ends.
         */
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new  ProgressDialog(PhotosActivity.this);
            progressDialog.setMessage("Please Wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Marking the trigger lets a later permission grant restart only the load, without
            // opening the picker.
            lastTrigger = "asynctask";
            // If permission is missing, the list is not replaced and onPostExecute shows whatever
            // PhotoCache.photos already held.
            if (checkStoragePermission()) {
                PhotoCache.photos = new ArrayList<>();
                // This is the same folder that onActivityResult sets as the import destination, so
                // imported files show up here.
                File sdCardDir = new File(Environment.getExternalStorageDirectory(), "."+getString(R.string.show_folder_name)+"/.Photos");
                if (sdCardDir.isDirectory()) {
                    photoFiles = sdCardDir.listFiles();
                    for (int i = 0; i < photoFiles.length; i++) {
                        Photo photo = new Photo(photoFiles[i].getAbsolutePath());
                        PhotoCache.photos.add(photo);
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressDialog.dismiss();
            // The grid and adapter are rebuilt on the UI thread from the list filled in
            // doInBackground.
            imageRecyclerView.setLayoutManager(new GridLayoutManager(PhotosActivity.this, 2));
            photoAdapter = new PhotosAdapter(PhotosActivity.this, PhotoCache.photos);
            imageRecyclerView.setAdapter(photoAdapter);
            photoAdapter.notifyDataSetChanged();
            // Same empty-state handling as loadPhotos: captions shown and menu rebuilt when there
            // are no photos.
            if (PhotoCache.photos.size() == 0) {
                firstCaption.setVisibility(View.VISIBLE);
                picCaption.setVisibility(View.VISIBLE);
                mainCaption.setVisibility(View.VISIBLE);
                invalidateOptionsMenu();
            } else {
                firstCaption.setVisibility(View.GONE);
                picCaption.setVisibility(View.GONE);
                mainCaption.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Moves or deletes the selected photos
     */
    public class FileActionTask extends AsyncTask<Void, String, String> {

        ProgressDialog progressDialog;
        /**
         * "move" exports each selected photo; any other value deletes it.
         */
        String action;

        public FileActionTask(String action) {
            this.action = action;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(PhotosActivity.this);
            progressDialog.setMessage("Please Wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            // Nothing is done if no load has produced a list or adapter yet.
            if (PhotoCache.photos != null && photoAdapter != null) {
                selectedPaths = new ArrayList<>();
                exportFailed = false;
                // Selected positions index into PhotoCache.photos. For example, positions 0 and 3
                // give the paths of the first and fourth photo shown.
                for (Integer position : photoAdapter.getSelectedPositions()) {
                    selectedPaths.add(PhotoCache.photos.get(position).getPath());
                }
                for (int i = 0; i < selectedPaths.size(); i++) {
                    // The action string is compared for each file, so one task applies the same
                    // operation to the whole selection.
                    if (action.equals("move"))
                        moveToGallery(selectedPaths.get(i));
                    else deletePhoto(selectedPaths.get(i));
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String aVoid) {
            super.onPostExecute(aVoid);
            progressDialog.dismiss();
            // A move reports failure if any file failed, otherwise it shows the success dialog. A
            // delete always shows the same toast, whatever happened to the files.
            if (action.equals("move") && exportFailed)
                Toast.makeText(PhotosActivity.this, "Export failed", Toast.LENGTH_SHORT).show();
            else if (action.equals("move"))
                showExportSuccess();
            else Toast.makeText(PhotosActivity.this, "Delete", Toast.LENGTH_SHORT).show();
            // Reloading creates a new adapter, which clears the selection. Rebuilding the menu
            // then hides the export and delete items.
            new LoadPhotosTask().execute();
            invalidateOptionsMenu();
        }
    }

    /**
     * Moves the picked photos into the hidden folder
     */
    public class ImportTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(PhotosActivity.this);
            progressDialog.setMessage("Please Wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {

            // pickedImages and destinationPath must have been set by onActivityResult before
            // execute. The renameTo result is ignored, so a file that cannot be moved stays where
            // it was.
            for (ImageFile media : pickedImages) {
                String picPath = media.getPath();
                sourceFile = new File(picPath);
                // destinationPath ends with a slash, so the file keeps its original name in the
                // new folder.
                destinationFile = new File(destinationPath + sourceFile.getName());
                sourceFile.renameTo(destinationFile);
                // The original path is scanned, and after a successful rename it no longer holds
                // the file.
                scanMedia(sourceFile.getAbsolutePath());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressDialog.dismiss();
            // Reloading shows the newly imported files in the grid.
            new LoadPhotosTask().execute();
        }
    }

    /**
     * Handling the success result of gallery selection
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results from the picker started with code 256 are handled. Cancelled picks are
        // ignored.
        if (requestCode == 256 && resultCode == RESULT_OK) {
            myApplication.showInterstitialAd();
            destinationPath = Environment.getExternalStorageDirectory() + "/." + getString(R.string.show_folder_name) + "/.Photos/";
            // The picker returns its choice as a list of ImageFile under this key.
            pickedImages = data.getParcelableArrayListExtra("ResultPickImage");
            folder = new File(destinationPath);
            // The folder is created on the main thread before ImportTask runs, so the renames have
            // a target directory.
            if (!folder.isDirectory())
                folder.mkdirs();
            new ImportTask().execute();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photos);
        // Set before anything else uses getInstance.
        instance = this;
        initViews();
        setSupportActionBar(toolbar);
        myApplication = (MyApplication) getApplication();
        if (getSupportActionBar() != null) {

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back);
            toolbar.setOverflowIcon(getResources().getDrawable(R.drawable.ic_action_menu));
        }
        // The first load starts here and may trigger a permission request from its background
        // thread.
        new LoadPhotosTask().execute();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // getColor(int) needs API 23, hence the nested check inside the Lollipop branch.
                window.setStatusBarColor(getColor(R.color.statusbar));
            }

        }

        floatGalleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marking the trigger as the button lets a later permission grant open the picker
                // as well as reload.
                lastTrigger = "button";
                if (checkStoragePermission()) {
                    openImagePicker();
                }
            }
        });
        TextView tvBanner = findViewById(R.id.tv_banner_loading);
        FrameLayout frameLayout = findViewById(R.id.ad_view_container);
        // The application instance fills the banner container and receives the loading text view.
        MyApplication.getInstance().loadBannerAd(this, frameLayout, tvBanner);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.export_menu, menu);
        exportItem = menu.findItem(R.id.export);
        deleteItem = menu.findItem(R.id.delete);
        selectItem = menu.findItem(R.id.select);
        // Before the first load finishes, photoAdapter is null, so the call throws and the catch
        // leaves the items as inflated.
        try {
            // The exact titles set here are compared later in onOptionsItemSelected.
            if (photoAdapter.getSelectedCount() == 0) {
                exportItem.setVisible(false);
                deleteItem.setVisible(false);
                selectItem.setTitle("Select All");
            } else {
                exportItem.setVisible(true);
                deleteItem.setVisible(true);
                selectItem.setTitle("Deselect All");
            }
            // An empty list overrides the selection check and hides all three items.
            if (PhotoCache.photos.size() == 0) {
                exportItem.setVisible(false);
                deleteItem.setVisible(false);
                selectItem.setVisible(false);
                selectItem.setTitle("Select All");
            } else {
                selectItem.setVisible(true);
            }
        } catch (Exception e) {

        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.export:
                // Both actions run in the background, and each finishes with a reload and a menu
                // rebuild.
                new FileActionTask("move").execute();
                return true;


            case R.id.delete:
                new FileActionTask("delete").execute();
                return true;

            case R.id.select:
                // The literal title decides the toggle: "Select All" selects every photo, anything
                // else deselects.
                if (selectItem.getTitle().equals("Select All"))
                    photoAdapter.selectAll();
                else photoAdapter.deselectAll();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // Only the first result, the read permission, is checked before retrying.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Both branches reload the photos. When the request came from the button, the
                    // picker is opened as well.
                    if (lastTrigger.equals("asynctask")) {
                        new LoadPhotosTask().execute();
                    } else {
                        new LoadPhotosTask().execute();
                        openImagePicker();
                    }
                }
            }
        }
    }
}
