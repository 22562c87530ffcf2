/*
 * Shows the videos kept in a dot-prefixed folder on external storage as a two-column grid, and
 * moves videos in and out of that folder. Opening the activity or finishing any change runs
 * LoadVideosTask, which rebuilds the shared PhotoCache.photos list and a new adapter from the
 * folder's listing. The floating button opens a picker, and onActivityResult hands the picked
 * files to ImportVideosTask, which moves them into the folder. Menu actions run DeleteOrMoveTask
 * on the adapter's selected positions, either deleting those files or moving them to a visible
 * Videos folder. Storage permission is checked first, and lastRequestSource tells the permission
 * callback which work to resume.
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
import com.ut.securegallery.adapter.VideosAdapter;
import com.ut.securegallery.data.PhotoCache;
import com.ut.securegallery.model.Photo;
import com.vincent.filepicker.activity.VideoPickActivity;
import com.vincent.filepicker.filter.entity.VideoFile;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

public class VideosActivity extends AppCompatActivity {

    /**
     * Set in onCreate, so it holds the most recently created instance of this activity.
     */
    public static VideosActivity instance;
    RecyclerView recyclerView;
    TextView emptyText,emptyTextSecond,picEmptyText;
    FloatingActionButton floatingGalleryButton;
    VideosAdapter videoAdapter;
    Toolbar toolbar;
    MyApplication app;
    /**
     * Holds the paths of the selected videos, resolved before any file is moved or deleted so the
     * actions work on a fixed list.
     */
    ArrayList<String> selectedPaths;
    File sourceFile;
    File targetFile,folder;
    /**
     * Reset by DeleteOrMoveTask on the background thread, set by moveVideo on any failed move, and
     * read in onPostExecute to pick the message.
     */
    boolean exportFailed;
    File videoFiles[];
    ArrayList<VideoFile> pickedVideos;
    /**
     * lastRequestSource is "asynctask" when a load asked for permission and "button" when the
     * floating button did. onRequestPermissionsResult uses it to decide whether the picker must
     * also be reopened.
     */
    String videosFolderPath,lastRequestSource;
    MenuItem exportItem,deleteItem,selectItem;

    private void initViews() {
        picEmptyText=findViewById(R.id.txt_pic);
        emptyText= findViewById(R.id.txt);
        emptyTextSecond= findViewById(R.id.txt1);
        recyclerView = findViewById(R.id.vid_recyclerview);
        floatingGalleryButton = findViewById(R.id.float_gallery);
        toolbar = findViewById(R.id.toolbar);
    }

    /**
     * Asks the media scanner to update its record for one path; the callback only logs.
     */
    private void scanMediaFile(String paths) {
        MediaScannerConnection.scanFile(this, new String[]{paths},
                null, new MediaScannerConnection.OnScanCompletedListener() {

                    public void onScanCompleted(String path, Uri uri) {

                        Log.i("TAG", "Finished scanning " + path);

                    }

                });
    }

    /**
     * Rebuilds PhotoCache.photos with one Photo per entry in the dot-prefixed .Videos folder, then
     * binds a fresh adapter to the grid.
     */
    public class LoadVideosTask extends AsyncTask<Void,Void,Void>{

        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog= new ProgressDialog(VideosActivity.this);
            progressDialog.setMessage("Please Wait");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Marks this request so that, if permission is missing, a grant only reloads and does
            // not open the picker.
            lastRequestSource="asynctask";
            if (checkStoragePermission()){
                // The list is replaced only when permission is held, so a denied check leaves the
                // previous list in place for onPostExecute.
                PhotoCache.photos=new ArrayList<>();
                File fileFolder=new File(Environment.getExternalStorageDirectory(),"."+getString(R.string.show_folder_name)+"/.Videos");
                // A missing folder leaves the new list empty, which onPostExecute shows as the
                // empty state.
                if (fileFolder.isDirectory()){
                    videoFiles=fileFolder.listFiles();
                    for (int i=0;i<videoFiles.length;i++){
                        Photo photo = new Photo(videoFiles[i].getAbsolutePath());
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
            // A new layout manager and adapter are created on every load, so selection state from
            // the previous adapter is not carried over.
            recyclerView.setLayoutManager(new GridLayoutManager(VideosActivity.this,2));
            videoAdapter=new VideosAdapter(VideosActivity.this,PhotoCache.photos);
            recyclerView.setAdapter(videoAdapter);
            videoAdapter.notifyDataSetChanged();
            if (PhotoCache.photos.size()==0){
                emptyTextSecond.setVisibility(View.VISIBLE);
                picEmptyText.setVisibility(View.VISIBLE);
                emptyText.setVisibility(View.VISIBLE);
                // Only the empty case rebuilds the menu here, so the export, delete and select
                // items get hidden.
                invalidateOptionsMenu();
            }
            else {
                emptyTextSecond.setVisibility(View.GONE);
                picEmptyText.setVisibility(View.GONE);
                emptyText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Moves each picked video into videosFolderPath by renaming it, then reloads the grid once
     * every file has been handled.
     */
    public class ImportVideosTask extends AsyncTask<Void,Void,Void> {

        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog=new ProgressDialog(VideosActivity.this);
            progressDialog.setMessage("Please Wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {

            for(VideoFile media:pickedVideos) {
                String videoPath = media.getPath();
                sourceFile = new File(videoPath);
                // videosFolderPath ends with a slash, so appending the bare file name gives the
                // full target path.
                targetFile = new File(videosFolderPath + sourceFile.getName());
                // The rename result is not checked, so a file that fails to move simply stays
                // where it was and does not appear after the reload.
                sourceFile.renameTo(targetFile);
                // The scan is requested for the path the video was moved away from.
                scanMediaFile(sourceFile.getAbsolutePath());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressDialog.dismiss();
            new LoadVideosTask().execute();
        }
    }

    /**
     * Tries File.delete first. If the file is still there, it tries the canonical path, for
     * example when the path goes through a symbolic link. As a last step it calls
     * Context.deleteFile with the bare name, which only removes a file of that name in the app's
     * private files directory.
     */
    public void deleteVideo(String path) {
        File videoFile = new File(path);
        videoFile.delete();
        if (videoFile.exists()) {
            try {
                videoFile.getCanonicalFile().delete();
                if (videoFile.exists()) {
                    getApplicationContext().deleteFile(videoFile.getName());
                }
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * mode "move" exports the selected videos, and any other value deletes them. The same
     * selection gathering serves both actions.
     */
    public class DeleteOrMoveTask extends AsyncTask<Void,String,String> {

        ProgressDialog progressDialog;
        String mode;

        public DeleteOrMoveTask(String mode) {
            this.mode=mode;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog=new ProgressDialog(VideosActivity.this);
            progressDialog.setMessage("Please Wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            // Without a loaded list or adapter there is no selection to act on, and the task just
            // returns so onPostExecute still reloads.
            if (PhotoCache.photos != null && videoAdapter != null) {
                selectedPaths = new ArrayList<>();
                exportFailed = false;
                Set<Integer> selectedItemIds=videoAdapter.getSelectedPositions();
                for (Iterator<Integer> i = selectedItemIds.iterator(); i.hasNext(); ) {
                    int p=i.next();
                    // Selected positions index into PhotoCache.photos, which the adapter was built
                    // from in LoadVideosTask.
                    selectedPaths.add(PhotoCache.photos.get(p).getPath());
                }
                for (int k = 0; k<selectedPaths.size(); k++) {
                    if (mode.equals("move")) {
                        moveVideo(selectedPaths.get(k));
                    }
                    else {
                        deleteVideo(selectedPaths.get(k));
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progressDialog.dismiss();
            // Only a move reports failure. A delete always shows the "Delete" toast, because
            // deleteVideo does not report its result.
            if (mode.equals("move") && exportFailed){
                Toast.makeText(VideosActivity.this,"Export failed",Toast.LENGTH_SHORT).show();
            }
            else if (mode.equals("move")){
                showExportSuccess();
            }
            else {
                Toast.makeText(VideosActivity.this,"Delete",Toast.LENGTH_SHORT).show();
            }
            // Reloading clears the selection, since a new adapter is made, and
            // invalidateOptionsMenu then hides the actions that need a selection.
            new LoadVideosTask().execute();
            invalidateOptionsMenu();
        }
    }

    /**
     * Success dialog for an export. Confirming it dismisses the dialog and then asks the
     * application to show an interstitial ad.
     */
    public void showExportSuccess(){
        final SweetAlertDialog sweetAlertDialog=new SweetAlertDialog(this,SweetAlertDialog.SUCCESS_TYPE);
        sweetAlertDialog.setTitleText("Export");
        sweetAlertDialog.setContentText("Export successful!");
        sweetAlertDialog.setConfirmText("Ok");
        sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog dialog) {
                sweetAlertDialog.dismiss();
                app.showInterstitialAd();
            }
        });
        sweetAlertDialog.show();
    }

    /**
     * Only READ_EXTERNAL_STORAGE is checked, but both read and write are requested under request
     * code 1. A false return means a prompt is pending, and the work resumes in
     * onRequestPermissionsResult instead of in the caller.
     */
    public boolean checkStoragePermission(){
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)== PackageManager.PERMISSION_GRANTED){
                return true;
            }
            else {
                ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE},1);
                return false;
            }
        }
        else return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                // Only the first result, READ_EXTERNAL_STORAGE, decides whether the interrupted
                // work resumes.
                if (grantResults.length > 0 && grantResults[0] ==PackageManager.PERMISSION_GRANTED){
                    if (lastRequestSource.equals("asynctask")){
                        new LoadVideosTask().execute();
                    }
                    else {
                        // Permission asked from the button still reloads the grid, because the
                        // load at startup returned without data when permission was missing.
                        new LoadVideosTask().execute();
                        pickVideos();
                    }
                }
        }
    }

    /**
     * Opens the file picker for at most 9 videos with folder browsing. The result comes back to
     * onActivityResult under request code 512.
     */
    public void pickVideos(){
        Intent intent = new Intent(VideosActivity.this, VideoPickActivity.class);
        intent.putExtra("MaxNumber", 9);
        intent.putExtra("isNeedFolderList", true);
        startActivityForResult(intent, 512);
    }

    /**
     * The export target has no leading dots, unlike the storage folder, so exported files sit in a
     * visible Videos directory. Every failure only sets exportFailed, so one bad file does not
     * stop the rest of the batch.
     */
    public void moveVideo(String path){
        String pictureDirectory = Environment.getExternalStorageDirectory() + "/" + getString(R.string.show_folder_name)+"/Videos/";
        folder = new File(pictureDirectory);
        if(!folder.isDirectory()){
            folder.mkdirs();
        }
        try{
            sourceFile = new File(path);
            targetFile = new File(pictureDirectory+sourceFile.getName());
            // A video of that name already exported is left alone.
            if(targetFile.exists() || !sourceFile.renameTo(targetFile)){
                exportFailed = true;
            }
            else {
                // The new location is scanned so the exported video shows up in media listings.
                scanMediaFile(targetFile.getAbsolutePath());
            }
        }
        catch(Exception e){
            exportFailed = true;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker or any other request code is ignored.
        if (requestCode == 512 && resultCode == RESULT_OK) {
            app.showInterstitialAd();
            // This path must match the folder LoadVideosTask lists: the dot-prefixed name plus
            // /.Videos, with a trailing slash for ImportVideosTask's concatenation.
            videosFolderPath=Environment.getExternalStorageDirectory()+"/."+getString(R.string.show_folder_name)+"/.Videos/";
            pickedVideos = data.getParcelableArrayListExtra("ResultPickVideo");
            folder=new File(videosFolderPath);
            if (!folder.isDirectory()){
                // The folder is created before the import, because renaming into a missing
                // directory fails.
                folder.mkdirs();
            }
            new ImportVideosTask().execute();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videos);
        instance=this;
        initViews();
        setSupportActionBar(toolbar);
        app= (MyApplication) getApplication();
        if (getSupportActionBar()!=null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back);   //set this icon for back in toolbar
            toolbar.setOverflowIcon(getResources().getDrawable(R.drawable.ic_action_menu));
        }
        // The first load starts before any button press, so a missing permission is requested here
        // with lastRequestSource set to "asynctask".
        new LoadVideosTask().execute();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                window.setStatusBarColor(getColor(R.color.statusbar));
            }
        }
        floatingGalleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before the check, so a permission grant reloads the grid and also opens the
                // picker.
                lastRequestSource="button";
                if(checkStoragePermission()) {
                    pickVideos();
                }
            }
        });
        // Banner loading is handed to the application object, with the container and its
        // placeholder text from this layout.
        TextView tvBanner = findViewById(R.id.tv_banner_loading);
        FrameLayout frameLayout = findViewById(R.id.ad_view_container);
        MyApplication.getInstance().loadBannerAd(this, frameLayout, tvBanner);
    }

    /**
     * Export and delete are shown only while something is selected. The select item's title
     * switches between "Select All" and "Deselect All", and onOptionsItemSelected reads that title
     * to decide what to do. Everything is hidden when the list is empty.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.export_menu, menu);
        exportItem=menu.findItem(R.id.export);
        deleteItem=menu.findItem(R.id.delete);
        selectItem=menu.findItem(R.id.select);
        // Before the first load finishes, videoAdapter or PhotoCache.photos can be null. The
        // exception is then swallowed, and the items keep their inflated defaults.
        try {
            if (videoAdapter.getSelectedCount()==0){
                exportItem.setVisible(false);
                deleteItem.setVisible(false);
                selectItem.setTitle("Select All");
            }
            else {
                exportItem.setVisible(true);
                deleteItem.setVisible(true);
                selectItem.setTitle("Deselect All");
            }
            if (PhotoCache.photos.size()==0){
                exportItem.setVisible(false);
                deleteItem.setVisible(false);
                selectItem.setVisible(false);
                selectItem.setTitle("Select All");
            }
            else {
                selectItem.setVisible(true);
            }
        }
        catch (Exception e){}
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.export:
                new DeleteOrMoveTask("move").execute();
                return true;

            case R.id.delete:
                new DeleteOrMoveTask("delete").execute();
                return true;

            case R.id.select:
                // The title set in onCreateOptionsMenu is the only record of whether the next
                // press selects or clears everything.
                if (selectItem.getTitle().equals("Select All")){
                    videoAdapter.selectAll();
                }
                else {
                    videoAdapter.deselectAll();
                }
                return true;

            case android.R.id.home:
                // The toolbar's up arrow behaves like the back button.
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
