/*
 * Sets up the start screen. Two buttons open ChooseVideoActivity and CreatePhotoActivity, and
 * PhotoCreationFragment fills the fragment container. Each onResume refills the two-column video
 * grid and the downloaded-video list from storage. Both lists come from listFiles, which returns
 * the sorted absolute paths of a folder's regular files.
 */
package com.ralribex.videostatusmakerwithphoto.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralribex.videostatusmakerwithphoto.R;
import com.ralribex.videostatusmakerwithphoto.adapter.DownloadedVideoAdapter;
import com.ralribex.videostatusmakerwithphoto.adapter.FileAdapter;
import com.ralribex.videostatusmakerwithphoto.ads.InterstitialAdManager;
import com.ralribex.videostatusmakerwithphoto.custom.AppConstants;
import com.ralribex.videostatusmakerwithphoto.fragment.PhotoCreationFragment;
import com.ralribex.videostatusmakerwithphoto.model.KeyValue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The launcher: entries to create a video and a photo, and the lists of rendered videos, saved
 * photos and downloaded videos.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        InterstitialAdManager.getInstance().createAd(getApplicationContext());
        findViewById(R.id.btn_createvideo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, ChooseVideoActivity.class));
            }
        });
        findViewById(R.id.btn_createphoto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, CreatePhotoActivity.class));
            }
        });
        // Only on first creation: after a recreation the fragment manager restores the fragment
        // itself, and replacing it here would throw that restored instance away.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new PhotoCreationFragment()).commit();
        }
    }

    /**
     * The video lists are rebuilt on every return, so what was made meanwhile shows.
     */
    @Override
    public void onResume() {
        super.onResume();
        RecyclerView videos = (RecyclerView) findViewById(R.id.rcv_videos);
        videos.setLayoutManager(new GridLayoutManager(this, 2));
        // The folder is the output subfolder of the app-name folder on external storage, both
        // names taken from string resources.
        videos.setAdapter(new FileAdapter(this, listFiles(new File(new File(Environment.getExternalStorageDirectory(), getString(R.string.app_name)), getString(R.string.output)))));
        ArrayList<KeyValue> downloaded = new ArrayList<>();
        // Each downloaded file becomes a pair of its name and its path: /x/a.mp4 gives key a.mp4
        // and value /x/a.mp4.
        for (String path : listFiles(new File(AppConstants.STATUS_FOLDER_PATH))) {
            KeyValue item = new KeyValue();
            item.key = new File(path).getName();
            item.value = path;
            downloaded.add(item);
        }
        ((ListView) findViewById(R.id.lv_downloaded)).setAdapter(new DownloadedVideoAdapter(this, downloaded));
    }

    /**
     * The paths of a folder's files, sorted by name; none when the folder does not exist.
     */
    public static ArrayList<String> listFiles(File folder) {
        ArrayList<String> paths = new ArrayList<>();
        // listFiles gives null when the folder is missing, is not a directory or cannot be read,
        // and each of these ends as an empty list.
        File[] files = folder.listFiles();
        if (files != null) {
            // Files compare by their full path strings, and all of them share one parent, so this
            // orders them by file name.
            Arrays.sort(files);
            for (File file : files) {
                // Subfolders are skipped; only regular files are listed.
                if (file.isFile()) {
                    paths.add(file.getAbsolutePath());
                }
            }
        }
        return paths;
    }
}
