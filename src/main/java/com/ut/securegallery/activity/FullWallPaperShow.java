/*
 * Shows the photos in the shared PhotoCache.photos list in a swipeable pager, starting at the
 * index passed as the POSITION extra, and lets the user export, share or delete the photo on
 * screen. Export and delete run in FileActionTask off the UI thread. Afterwards LoadPhotosTask
 * rebuilds PhotoCache.photos from the hidden photo folder, installs a fresh adapter and returns to
 * a nearby page, while PhotosActivity is told to reload. currentPosition carries the page index
 * from the action into that reload. Exports move the file from the hidden folder into a visible
 * Photos folder and then hand it to the media scanner.
 */
package com.ut.securegallery.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.ut.securegallery.MyApplication;
import com.ut.securegallery.R;
import com.ut.securegallery.adapter.ImagePagerAdapter;
import com.ut.securegallery.data.PhotoCache;
import com.ut.securegallery.model.Photo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class FullWallPaperShow  extends AppCompatActivity {
    /**
     * moveCount counts finished moves and drives the interstitial every third one; currentPosition
     * is set by sharePhoto and FileActionTask and read by LoadPhotosTask.
     */
    int startPosition,currentPosition,moveCount;
    /**
     * Written by movePhoto on the task's background thread and read in
     * FileActionTask.onPostExecute to pick the toast for a move.
     */
    boolean exportFailed;
    Toolbar toolbar;
    private ViewPager viewPager;
    ImageView exportButton,deleteButton,shareButton;
    ImagePagerAdapter pagerAdapter;
    /**
     * Reassigned by movePhoto on every export, so they describe only the latest attempt.
     */
    File photosDir,sourceFile,movedFile;
    /**
     * Holds the most recent listing of the hidden folder taken by LoadPhotosTask.
     */
    File[] photoFiles;
    TextView totalText,positionText;
    MyApplication app;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.full_wallpaper_show_activity);

        Window window =getWindow();
        // The status bar color and these flags exist only from API 21, so older devices keep the
        // default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            window.setStatusBarColor(Color.TRANSPARENT);
        }
        app = (MyApplication) getApplication();
        // Index into PhotoCache.photos; 0, the first photo, when the extra is absent.
        startPosition=getIntent().getIntExtra("POSITION",0);
        bindViews();
        // The counter is 1-based, so index 0 shows as 1.
        positionText.setText(""+(startPosition+1));
        totalText.setText(String.valueOf(PhotoCache.photos.size()));
        pagerAdapter = new ImagePagerAdapter(this, PhotoCache.photos,2);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(startPosition);

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back);
        }

        exportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // FileActionTask compares its action with "move"; any other string, such as
                // "delete", takes the delete path.
                new FileActionTask("move").execute();
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharePhoto();
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new FileActionTask("delete").execute();
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }

            @Override
            public void onPageSelected(int i) {

                // Reads the pager's selected item, which is the same page passed in as i, and
                // shows it 1-based.
                int currentPos = viewPager.getCurrentItem();


                positionText.setText(""+(currentPos+1));
            }
        });

        TextView tvBanner = findViewById(R.id.tv_banner_loading);
        FrameLayout frameLayout = findViewById(R.id.ad_view_container);
        MyApplication.getInstance().loadBannerAd(this, frameLayout, tvBanner);

    }


    /**
     * Reloads the photo list after an export or delete, blocking the screen with a non-cancelable
     * dialog while the folder is listed.
     */
    public class LoadPhotosTask extends AsyncTask<Void, Void, Void> {

        ProgressDialog progressDialog;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(FullWallPaperShow.this);
            progressDialog.setMessage("Please Wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // A new list replaces the old one before listing, so removed files never linger; if
            // the folder is not a directory the list stays empty.
            PhotoCache.photos = new ArrayList<>();
            File photosFolder = new File(Environment.getExternalStorageDirectory(), "." + getString(R.string.show_folder_name) + "/.Photos");
            if (photosFolder.isDirectory()) {
                photoFiles = photosFolder.listFiles();
                // listFiles returns null when the folder cannot be read; the screen then shows the
                // empty state and closes.
                if (photoFiles == null) {
                    // Views and activities may only be touched on the main thread, so this runs
                    // from doInBackground through runOnUiThread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            PhotosActivity.getInstance().showEmptyView();
                            finish();
                        }
                    });
                    return null;
                }
                for (int i = 0; i < photoFiles.length; i++) {
                    Photo photo = new Photo(photoFiles[i].getAbsolutePath());
                    PhotoCache.photos.add(photo);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            // No photos left: PhotosActivity shows its empty view and this screen closes.
            if (PhotoCache.photos != null && PhotoCache.photos.isEmpty()) {
                PhotosActivity.getInstance().showEmptyView();
                onBackPressed();
                finish();
            } else {
                try {
                    pagerAdapter = new ImagePagerAdapter(FullWallPaperShow.this, PhotoCache.photos,2);
                    viewPager.setAdapter(pagerAdapter);
                    totalText.setText(String.valueOf(PhotoCache.photos.size()));

                    // First step of restoring the page: below the last index it moves back one,
                    // otherwise it clamps to the last index. Example with 5 photos left and
                    // currentPosition 2: 2 < 4, so it becomes 1.
                    if(currentPosition< PhotoCache.photos.size()-1)
                    {
                        currentPosition--;
                        viewPager.setCurrentItem(currentPosition);
                    }
                    else {
                        currentPosition= PhotoCache.photos.size()-1;
                        viewPager.setCurrentItem(currentPosition);
                    }

                    // Second step: continuing the example, 1 < 4 gives 2 again, so the pager lands
                    // on index 2, the photo that followed the removed one. With currentPosition 4
                    // and 4 photos left, both steps clamp to index 3.
                    if(currentPosition< PhotoCache.photos.size()-1)
                    {
                        currentPosition++;
                        viewPager.setCurrentItem(currentPosition);
                    }
                    else {
                        currentPosition= PhotoCache.photos.size()-1;
                        viewPager.setCurrentItem(currentPosition);
                    }
                }
                catch (Exception e)
                {}
            }
        }
    }


    /**
     * Runs a move or delete on the photo now shown, then starts a reload of the list and asks
     * PhotosActivity to refresh.
     */
    public class FileActionTask extends AsyncTask<Void, String, String> {

        ProgressDialog progressDialog;
        String action;


        public FileActionTask(String action) {
            this.action = action;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(FullWallPaperShow.this);
            progressDialog.setMessage("Please Wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            // With no list or adapter yet nothing happens, but onPostExecute still runs and
            // reloads.
            if (PhotoCache.photos != null && pagerAdapter != null) {

                int currentPos = viewPager.getCurrentItem();
                // Stored so that LoadPhotosTask can return to the same index after the list
                // shrinks.
                currentPosition = currentPos;
                Photo photo = PhotoCache.photos.get(currentPos);
                if (action.equals("move"))
                {

                    movePhoto(photo.getPath());
                }
                else
                {
                    deletePhoto(photo.getPath());
                }

            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progressDialog.dismiss();
            // Failed exports show a toast and do not add to moveCount.
            if (action.equals("move") && exportFailed)
            {
                Toast.makeText(FullWallPaperShow.this,"Export failed",Toast.LENGTH_SHORT).show();
            }
            else if (action.equals("move"))
            {
                moveCount++;
               // Every third successful export shows the interstitial and restarts the count;
               // deletes do not count.
               if (moveCount==3)
               {
                   Toast.makeText(FullWallPaperShow.this,"Export",Toast.LENGTH_SHORT).show();
                   app.showInterstitialAd();
                   moveCount=0;
               }

            }
            else
            {
                Toast.makeText(FullWallPaperShow.this,"Delete",Toast.LENGTH_SHORT).show();
            }
            // The reload runs after every action, including a failed export, so the pager always
            // reflects the folder on disk.
            new LoadPhotosTask().execute();
            PhotosActivity.getInstance().reloadPhotos();
        }
    }


    @SuppressLint("WrongViewCast")
    private void bindViews() {

        viewPager = findViewById(R.id.viewPagerbackground);
        exportButton=findViewById(R.id.img_download);
        shareButton=findViewById(R.id.img_share);
        deleteButton=findViewById(R.id.img_wallpaper);
        toolbar=findViewById(R.id.toolbar);
        positionText=findViewById(R.id.txt_first);
        totalText=findViewById(R.id.txt_second);



    }

    /**
     * Asks the media scanner to index the exported file so other apps can see it; the callback
     * only logs the path.
     */
    private void scanFile(String imagePath) {

        MediaScannerConnection.scanFile(this, new String[]{imagePath}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {
                        Log.i("TAG", "Finished scanning " + path);
                    }
                });
    }


    /**
     * Tries a plain delete, then a delete through the canonical path, then Context.deleteFile with
     * only the file name, stopping once the file is gone. No result is returned, so callers cannot
     * tell whether it worked.
     */
    public void deletePhoto(String path){
        File fdelete = new File(path);
        fdelete.delete();
        if (fdelete.exists()) {
            try {
                fdelete.getCanonicalFile().delete();
                if (fdelete.exists()) {
                    getApplicationContext().deleteFile(fdelete.getName());
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    public void movePhoto(String path){
        // The target folder sits directly under external storage, without the leading dot and the
        // dot before Photos that the hidden source folder uses.
        String moveDir=Environment.getExternalStorageDirectory() + "/" + getString(R.string.show_folder_name)+"/Photos/";
        photosDir = new File(moveDir);
        if (!photosDir.isDirectory()) {
            // Creates any missing parent folders as well.
            photosDir.mkdirs();
        }
        try {
            sourceFile = new File(path);
            // The file keeps its name; a file of that name already in the target folder is left
            // alone and the export fails.
            movedFile = new File(moveDir + sourceFile.getName());
            exportFailed = movedFile.exists() || !sourceFile.renameTo(movedFile);
            if (!exportFailed) {
                scanFile(movedFile.getAbsolutePath());
            }

        } catch (Exception e) {
            exportFailed = true;
        }

    }

    /**
     * Decodes the shown photo to a bitmap, inserts a copy into MediaStore titled "temp" and offers
     * that content URI to a chooser. An exception at any of these steps shows "Share failed".
     */
    public void sharePhoto()
    {
        try {
            // Also updates currentPosition, which the next reload reads.
            currentPosition = viewPager.getCurrentItem();
            Photo photoToShare = PhotoCache.photos.get(currentPosition);
            BitmapFactory.Options options = new BitmapFactory.Options();

            Bitmap bm= BitmapFactory.decodeFile(photoToShare.getPath(), options);
            Uri bitmapUri =   Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), bm, "temp", null));
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/png");
            intent.putExtra(Intent.EXTRA_STREAM, bitmapUri);
            startActivity(Intent.createChooser(intent, "Share with"));
        }
        catch (Exception e)
        {
            Toast.makeText(this, "Share failed", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // The toolbar arrow behaves like the system back button.
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
