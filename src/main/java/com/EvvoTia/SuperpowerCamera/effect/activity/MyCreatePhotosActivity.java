/*
 * Shows the files in the app's output folder on external storage, newest first, in a three-column
 * grid. loadPhotos builds the list, and setupAdapter binds it to a PhotoAdapter and switches
 * between the grid and the notFoundPhotos view. Tapping a photo opens CreatePhotoViewBeardActivity
 * with its path under request code 1, and an OK result reloads the list and rebuilds the adapter.
 * onResume reloads the folder and refills the existing list whenever the file count has changed.
 */
package com.EvvoTia.SuperpowerCamera.effect.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter.PhotoAdapter;
import ads.BaseActivity;
import listener.OnPhotoClickListener;

import com.EvvoTia.SuperpowerCamera.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class MyCreatePhotosActivity extends BaseActivity {
    RecyclerView photoList;
    /**
     * Shared with the adapter; whenever it is replaced by a new list, setupAdapter must run so the
     * adapter sees the new one.
     */
    ArrayList<File> photoFiles;
    PhotoAdapter photoAdapter = null;

    /**
     * The grid is shown only when there is at least one file; otherwise the notFoundPhotos view is
     * shown instead.
     */
    private void updateEmptyState() {
        if (photoFiles.size() > 0) {
            photoList.setVisibility(View.VISIBLE);
            findViewById(R.id.notFoundPhotos).setVisibility(View.GONE);
        } else {
            photoList.setVisibility(View.GONE);
            findViewById(R.id.notFoundPhotos).setVisibility(View.VISIBLE);
        }
    }

    private void refreshAdapter() {
        photoAdapter.notifyDataSetChanged();
        updateEmptyState();
    }

    private void setupAdapter() {
        photoAdapter = new PhotoAdapter(this, photoFiles, new OnPhotoClickListener() {
            @Override
            public void onPhotoClick(String path) {
                Intent singleGallery = new Intent(MyCreatePhotosActivity.this, CreatePhotoViewBeardActivity.class);
                singleGallery.putExtra("uriImage", path);
                startActivityForResult(singleGallery, 1);
                overridePendingTransition(R.anim.slide_in_righttt, R.anim.slide_out_lefttt);
            }
        });
        photoList.setAdapter(photoAdapter);
        updateEmptyState();
    }

    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        if (reqCode == 1 && resultCode == RESULT_OK) {
            photoFiles = loadPhotos();
            setupAdapter();
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.slide_in_lef,R.anim.slide_back_out_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_photos);

        loadBannerAd(findViewById(R.id.webLoad));
        findViewById(R.id.notFoundPhotos).setVisibility(View.GONE);
        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        photoList = findViewById(R.id.photo_list);
        photoList.setLayoutManager(new GridLayoutManager(this, 3));
        photoFiles = loadPhotos();
        setupAdapter();
    }

    @Override
    protected void onResume() {

        ArrayList<File> photos = loadPhotos();
        // Only the counts are compared, so a change that keeps the number of files the same, such
        // as one file replaced by another, is not picked up here.
        if (photoFiles.size() != photos.size()) {
            // Refilled in place, because the adapter holds this same list.
            photoFiles.clear();
            photoFiles.addAll(photos);
            refreshAdapter();
        }
        super.onResume();
    }


    public ArrayList<File> loadPhotos() {
        ArrayList<File> arrayList = new ArrayList<>();
        // Folder is the external storage root plus the app_folder_name string. listFiles returns
        // null when the folder is missing or unreadable, which leaves the list empty.
        File file = new File(Environment.getExternalStorageDirectory().toString() + getString(R.string.app_folder_name));
        File[] listFiles = file.listFiles();
        if (listFiles != null) {
            for (File file2 : listFiles) {
                arrayList.add(file2);
            }
        }
        // Newest files first
        Collections.sort(arrayList, new Comparator<File>() {

            @Override
            public int compare(File file, File file2) {
                // Sorting uses the sign of the difference, so the long is never cut down to an
                // int. Example: file modified at 100 and file2 at 200 gives 100, which returns 1
                // and puts file2 first.
                long lastModified = file2.lastModified() - file.lastModified();
                if (lastModified > 0) {
                    return 1;
                }
                return lastModified == 0 ? 0 : -1;
            }
        });
        // Asks the media scanner to scan the folder on every load.
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        return arrayList;
    }
}
