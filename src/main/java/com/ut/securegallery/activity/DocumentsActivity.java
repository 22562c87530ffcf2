/*
 * Lists the documents kept in a hidden folder ".<show_folder_name>/.Documents" on external
 * storage, and lets the user import new files with a file picker, export selected ones to the
 * visible "<show_folder_name>/Documents/" folder, or delete them. LoadFilesTask rebuilds the
 * static PhotoCache.photos list from the folder and then attaches a fresh DocumentsAdapter.
 * ActionTask turns the adapter's selected positions into paths from that same list. Imports and
 * exports move files with File.renameTo. Every task ends by running LoadFilesTask again so the
 * list matches the disk. Activity fields such as sourceFile, destFile, folder, exportFailed and
 * triggerSource are shared between the tasks and the permission callback.
 */
package com.ut.securegallery.activity;

import android.Manifest;
import android.annotation.SuppressLint;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.github.clans.fab.FloatingActionButton;
import com.ut.securegallery.MyApplication;
import com.ut.securegallery.R;
import com.ut.securegallery.adapter.DocumentsAdapter;
import com.ut.securegallery.data.PhotoCache;
import com.ut.securegallery.model.Photo;
import com.vincent.filepicker.activity.NormalFilePickActivity;
import com.vincent.filepicker.filter.entity.NormalFile;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class DocumentsActivity extends AppCompatActivity {
    FloatingActionButton addButton;
    RecyclerView recyclerView;
    TextView emptyPicText, emptyText, emptyTextSecond;
    DocumentsAdapter adapter;
    Toolbar toolbar;
    /**
     * Holds the folder listing from the last LoadFilesTask run.
     */
    File[] files;

    /**
     * Set in onCreate, so it holds the most recently created activity.
     */
    public static DocumentsActivity instance;
    MenuItem exportItem, deleteItem, selectItem;
    MyApplication app;
    ArrayList<String> selectedPaths;
    // Tells onRequestPermissionsResult whether the request came from loading or from the add button
    String triggerSource;
    /**
     * Set in onActivityResult and read by MoveFilesTask, so the picker result must arrive before
     * the task starts.
     */
    ArrayList<NormalFile> pickedFiles;
    String targetFolder;

    @SuppressLint("WrongViewCast")
    private void initViews() {
        addButton = findViewById(R.id.float_doc);
        recyclerView = findViewById(R.id.doc_recyclerview);
        emptyPicText = findViewById(R.id.txt_pic);
        emptyText = findViewById(R.id.txt);
        emptyTextSecond = findViewById(R.id.txt1);
        toolbar=findViewById(R.id.toolbar);
    }

    /*
     * This loads all the files from the directory
     * */
    public class LoadFilesTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog progressDialog;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(DocumentsActivity.this);
            progressDialog.setMessage("Please Wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressDialog.dismiss();
            recyclerView.setLayoutManager(new LinearLayoutManager(DocumentsActivity.this));
            // The adapter is rebuilt on each load over the shared PhotoCache.photos list, so any
            // earlier selection is dropped.
            adapter = new DocumentsAdapter(DocumentsActivity.this, PhotoCache.photos);
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            if (PhotoCache.photos.size() == 0) {
                emptyTextSecond.setVisibility(View.VISIBLE);
                emptyPicText.setVisibility(View.VISIBLE);
                emptyText.setVisibility(View.VISIBLE);
                // Refreshes the menu so onCreateOptionsMenu hides the export, delete and select
                // items for an empty folder.
                invalidateOptionsMenu();
            } else {
                emptyTextSecond.setVisibility(View.GONE);
                emptyPicText.setVisibility(View.GONE);
                emptyText.setVisibility(View.GONE);
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Set before the permission check so that onRequestPermissionsResult knows a load, not
            // the add button, asked for permission.
            triggerSource = "asynctask";
            // If permission is missing, a request is sent and the list is left unchanged, so
            // onPostExecute shows whatever PhotoCache.photos already held.
            if (checkStoragePermission()) {
                PhotoCache.photos = new ArrayList<>();
                File folder = new File(Environment.getExternalStorageDirectory(), "." + getString(R.string.show_folder_name) + "/.Documents");
                if (folder.isDirectory()) {
                    files = folder.listFiles();
                    // Every entry returned by listFiles becomes a Photo, with no filter on name or
                    // type.
                    for (int i = 0; i < files.length; i++) {
                        Photo photo = new Photo(files[i].getAbsolutePath());
                        PhotoCache.photos.add(photo);
                    }
                }
            }
            return null;
        }
    }

    private void scanMedia(String path) {
        // The scan runs asynchronously, and the listener only logs when it finishes.
        MediaScannerConnection.scanFile(this, new String[]{path}, null, new MediaScannerConnection.OnScanCompletedListener() {

            @Override
            public void onScanCompleted(String path, Uri uri) {
                Log.i("TAG", "Finished scanning " + path);
            }
        });
    }

    public void openFilePicker() {
        Intent intent = new Intent(this, NormalFilePickActivity.class);
        // Lets the user pick up to 9 files. The request code 1024 is matched in onActivityResult.
        intent.putExtra("MaxNumber", 9);
        intent.putExtra("isNeedFolderList", true);
        intent.putExtra("Suffix", new String[]{"xlsx", "xls", "doc", "dOcX", "ppt", ".pptx", "pdf", "txt"});
        startActivityForResult(intent, 1024);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1024) {
            if (resultCode == RESULT_OK) {
                // The leading dots in both path parts mark the destination as hidden. It ends with
                // "/" because MoveFilesTask appends file names directly.
                targetFolder = Environment.getExternalStorageDirectory() + "/." + getString(R.string.show_folder_name) + "/.Documents/";
                pickedFiles = data.getParcelableArrayListExtra("ResultPickFILE");
                folder = new File(targetFolder);
                if (!folder.isDirectory()) {
                    // The folder is created before the task starts, because renameTo cannot create
                    // missing parent directories.
                    folder.mkdirs();
                }
                new MoveFilesTask().execute();
            }
        }
    }

    /**
     * Shared across onActivityResult, MoveFilesTask and moveFile, so each holds whatever the last
     * of them assigned.
     */
    File sourceFile, destFile, folder;
    boolean exportFailed;

    public class MoveFilesTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(DocumentsActivity.this);
            progressDialog.setMessage("Please Wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            for (NormalFile p : pickedFiles) {
                String path = p.getPath();
                sourceFile = new File(path);
                // A picked file keeps its name, so picking "a.pdf" gives targetFolder + "a.pdf".
                destFile = new File(targetFolder + sourceFile.getName());
                // The boolean result is not checked, so a move that fails is silent, and the file
                // is simply missing from the reloaded list.
                sourceFile.renameTo(destFile);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // sourceFile is overwritten on each loop pass, so only the old path of the last picked
            // file is scanned.
            if (sourceFile != null) {
                scanMedia(sourceFile.getAbsolutePath());
            }
            progressDialog.dismiss();
            // Reloads the hidden folder so the moved files show up.
            new LoadFilesTask().execute();
        }
    }

    public void deleteDocument(String inputPath) {
        File file = new File(inputPath);
        // Tries the plain path first. If the file still exists, it retries through the canonical
        // path, which resolves links and relative parts.
        file.delete();
        if (file.exists()) {
            try {
                file.getCanonicalFile().delete();

                if (file.exists()) {
                    // Last fallback: Context.deleteFile removes a file with the same name from the
                    // app's private files directory, not from the original path.
                    getApplicationContext().deleteFile(file.getName());
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void showExportDialog() {
        final SweetAlertDialog dialog = new SweetAlertDialog(this, SweetAlertDialog.SUCCESS_TYPE);
        dialog.setTitleText("Export");
        dialog.setContentText("Export successful!");
        dialog.setConfirmText("Ok");
        dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                dialog.dismiss();
                // The interstitial ad is shown only after the user confirms the dialog.
                app.showInterstitialAd();
            }
        });
        dialog.show();
    }

    public class ActionTask extends AsyncTask<Void, String, String> {
        ProgressDialog progressDialog;
        String action;

        public ActionTask(String action) {
            // "move" exports the selected files. Any other value deletes them.
            this.action = action;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(DocumentsActivity.this);
            progressDialog.setMessage("Please Wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(Void... voids) {
            if (PhotoCache.photos != null && adapter != null) {
                // Every path is collected before any file is touched, so the positions still index
                // the list they were selected from. For example, selecting positions 0 and 2 of
                // three items yields those two paths in order.
                selectedPaths = new ArrayList<>();
                // Reset on each run. A single failed moveFile marks the whole export as failed,
                // even if other files did move.
                exportFailed = false;
                for (int position : adapter.getSelectedPositions()) {
                    selectedPaths.add(PhotoCache.photos.get(position).getPath());
                }
                for (int j = 0; j < selectedPaths.size(); j++) {
                    if (action.equals("move")) {
                        moveFile(selectedPaths.get(j));
                    } else {
                        deleteDocument(selectedPaths.get(j));
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progressDialog.dismiss();
            if (action.equals("move") && exportFailed) {
                Toast.makeText(DocumentsActivity.this, "Export failed", Toast.LENGTH_SHORT).show();
            } else if (action.equals("move")) {
                showExportDialog();
            } else {
                Toast.makeText(DocumentsActivity.this, "Delete", Toast.LENGTH_SHORT).show();
            }
            // Reloading rebuilds the adapter, which clears the selection. invalidateOptionsMenu
            // then redraws the menu items for the new state.
            new LoadFilesTask().execute();
            invalidateOptionsMenu();
        }
    }

    public boolean checkStoragePermission() {
        // Before API 23, permissions are granted at install time, so no runtime check is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // Only the read permission is checked, but both are requested. Request code 1 is
                // the one onRequestPermissionsResult handles. The method returns false at once,
                // and the answer arrives later through that callback.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    /* Moves a file to the visible Documents folder */
    public void moveFile(String inputPath) {
        // Unlike the hidden source folder, this path has no leading dots, so the exported file
        // becomes visible. For example, ".X/.Documents/a.pdf" is moved to "X/Documents/a.pdf".
        String outputPath = Environment.getExternalStorageDirectory() + "/" + getString(R.string.show_folder_name) + "/Documents/";
        folder = new File(outputPath);
        if (!folder.isDirectory()) {
            folder.mkdirs();
        }
        try {
            sourceFile = new File(inputPath);
            destFile = new File(outputPath + sourceFile.getName());
            // A file of that name already exported is left alone.
            if (destFile.exists() || !sourceFile.renameTo(destFile)) {
                exportFailed = true;
            } else {
                // Scanning the new path lets media-aware apps find the exported file.
                scanMedia(destFile.getAbsolutePath());
            }
        } catch (Exception e) {
            exportFailed = true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_documents);
        // Assigned before any task is started, so that other classes reading instance see this
        // activity.
        instance = this;
        initViews();
        app = (MyApplication) getApplication();
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back);
            toolbar.setOverflowIcon(getResources().getDrawable(R.drawable.ic_action_menu));
        }
        // Starts the first load. If storage permission is missing, this also triggers the
        // permission request.
        new LoadFilesTask().execute();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                window.setStatusBarColor(getColor(R.color.statusbar));
            }
            // The add button gets its click listener only inside the API 21 and above branch.
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marks the request as coming from the button, so a later grant also opens the
                    // picker.
                    triggerSource = "button";
                    if (checkStoragePermission()) {
                        openFilePicker();
                    }
                }
            });
        }
        TextView tvBanner=findViewById(R.id.tv_banner_loading);
        FrameLayout frameLayout=findViewById(R.id.ad_view_container);
        MyApplication.getInstance().loadBannerAd(this,frameLayout,tvBanner);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.export_menu, menu);
        exportItem = menu.findItem(R.id.export);
        deleteItem = menu.findItem(R.id.delete);
        selectItem = menu.findItem(R.id.select);
        try {
            // If adapter is still null because LoadFilesTask has not finished, this throws. The
            // empty catch then leaves the menu as inflated.
            if (adapter.getSelectedCount() == 0) {
                exportItem.setVisible(false);
                deleteItem.setVisible(false);
                selectItem.setTitle("Select All");
            } else {
                exportItem.setVisible(true);
                deleteItem.setVisible(true);
                selectItem.setTitle("Deselect All");
            }
            // Checked after the selection state so that an empty list overrides it and hides every
            // item.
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
                new ActionTask("move").execute();
                return true;

            case R.id.delete:
                new ActionTask("delete").execute();
                return true;

            case R.id.select:
                // The toggle direction depends on the title set in onCreateOptionsMenu, so that
                // title text and this comparison must stay identical.
                if (selectItem.getTitle().equals("Select All")) {
                    adapter.selectAll();
                } else {
                    adapter.deselectAll();
                }
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                // Only the first result, the read permission, is checked. A denial does nothing,
                // so the list stays as it was.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (triggerSource.equals("asynctask")) {
                        new LoadFilesTask().execute();
                    } else {
                        // The button path reloads the list as well, then continues to the picker
                        // the user asked for.
                        new LoadFilesTask().execute();
                        openFilePicker();
                    }
                }
        }

    }
}
