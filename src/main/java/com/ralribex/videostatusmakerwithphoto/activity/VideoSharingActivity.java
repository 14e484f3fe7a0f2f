/*
 * Plays the rendered video whose path arrives in the "filepath" extra and offers buttons to send
 * it as a video stream. Three buttons first check that one specific app is installed and target it
 * alone; the fourth sends to any app that accepts video. Each share wraps the file in a
 * FileProvider content URI under the package name plus ".provider". onCreate also cancels
 * notification 1001 and deletes the folder stored under the "path" preference, and a full wake
 * lock is held between onResume and onPause.
 */
package com.ralribex.videostatusmakerwithphoto.activity;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.ralribex.videostatusmakerwithphoto.R;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.io.File;

public class VideoSharingActivity extends AppCompatActivity {

    @SuppressLint({"WrongConstant", "InvalidWakeLockTag"})
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.savedsharevideo_activity);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // A 50dp-high banner ad, added to its container and loaded once per creation.
        AdView adView = new AdView(this, getString(R.string.Fb_banner_id), AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainer = (LinearLayout) findViewById(R.id.banner_container);
        adContainer.addView(adView);
        adView.loadAd();
        displayMetrics = getResources().getDisplayMetrics();
        screenHeight = displayMetrics.heightPixels;
        screenWidth = displayMetrics.widthPixels;

        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A full wake lock keeps the screen on; it is only created here, and onResume and onPause
        // acquire and release it.
        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "DoNjfdhotDimScreen");
        // Requires the "filepath" extra that VideoRenderingActivity puts in before starting this
        // screen.
        filePath = getIntent().getExtras().getString("filepath");
        NotificationManager nMgr = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
        nMgr.cancel(1001);
        videoFile = new File(filePath);

        JCVideoPlayerStandard videoView = (JCVideoPlayerStandard) findViewById(R.id.videoplayer);
        videoView.setUp(filePath, 0, "");
        videoView.startVideo();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String path = prefs.getString("path", "defaultStringIfNothingFound");
        if (path != null) {
            // Drops the stored path's last character, as VideoRenderingActivity.trimLastChar does,
            // before deleting that folder.
            File outputFile = new File(path.substring(0, path.length() - 1));
            if (outputFile.exists()) {
                deleteRecursively(outputFile);
            }
        }
        findViewById(R.id.img_fbshare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setPackage below makes the intent go only to that app, so the install check
                // comes first and a toast replaces the share when the package is absent.
                if (isAppInstalled("com.facebook.katana"))
                {
                    File shareFile = new File(filePath);
                    // getUriForFile needs the authority to match a provider declared by the app
                    // and the file to lie under one of its configured paths, or it throws.
                    Uri imageUri = FileProvider.getUriForFile(getApplicationContext(),
                            getApplicationContext().getPackageName() + ".provider", shareFile);
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    // NEW_TASK starts the receiving app in its own task.
                    shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                    shareIntent.setPackage("com.facebook.katana");
                    shareIntent.setType("video/*");
                    startActivity(shareIntent);
                }
                else
                {
                    Toast.makeText(VideoSharingActivity.this, "Facebook not installed !", Toast.LENGTH_SHORT).show();
                }
            }
        });
        findViewById(R.id.img_whatshare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAppInstalled("com.whatsapp")) {
                    File shareFile = new File(filePath);
                    Uri imageUri = FileProvider.getUriForFile(getApplicationContext(),
                            getApplicationContext().getPackageName() + ".provider", shareFile);
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                    shareIntent.setPackage("com.whatsapp");
                    shareIntent.setType("video/*");
                    startActivity(shareIntent);
                } else {
                    Toast.makeText(VideoSharingActivity.this, "WhatsApp not installed !", Toast.LENGTH_SHORT).show();
                }
            }
        });
        findViewById(R.id.img_instashare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAppInstalled("com.instagram.android")) {
                    File shareFile = new File(filePath);
                    Uri imageUri = FileProvider.getUriForFile(getApplicationContext(),
                            getApplicationContext().getPackageName() + ".provider", shareFile);
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                    shareIntent.setPackage("com.instagram.android");
                    shareIntent.setType("video/*");
                    startActivity(shareIntent);
                } else {
                    Toast.makeText(VideoSharingActivity.this, "Instagram not installed !", Toast.LENGTH_SHORT).show();
                }
            }
        });
        findViewById(R.id.img_moreshare).setOnClickListener(new View.OnClickListener() {
            // With no package set, the system lets the user choose among all apps that accept
            // video.
            @Override
            public void onClick(View v) {
                File shareFile = new File(filePath);
                Uri imageUri = FileProvider.getUriForFile(getApplicationContext(),
                        getApplicationContext().getPackageName() + ".provider", shareFile);
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                shareIntent.setType("video/*");
                startActivity(shareIntent);
            }
        });
    }

    /**
     * Reports whether the package is known to the package manager; a NameNotFoundException means
     * it is not installed.
     */
    private boolean isAppInstalled(String packageName) {
        PackageManager pm = getPackageManager();
        boolean installed = false;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops and releases any playing video when the screen leaves the foreground.
        JCVideoPlayer.releaseAllVideos();
        // Each resume acquires the wake lock, so each pause releases it.
        wakeLock.release();
    }

    @Override
    public void onResume() {
        super.onResume();
        wakeLock.acquire();
    }

    @Override
    public void onBackPressed() {
        // When the video player consumes the back press, the activity stays; otherwise it closes.
        if (JCVideoPlayer.backPress()) {
            return;
        } else {
            finish();
        }
    }

    DisplayMetrics displayMetrics;
    int screenHeight, screenWidth;
    String filePath;
    File videoFile;
    PowerManager powerManager;
    PowerManager.WakeLock wakeLock;

    /**
     * Deletes children before the folder itself, since only empty directories can be deleted;
     * unlike the version in VideoRenderingActivity, it does not check that the file exists first.
     */
    private void deleteRecursively(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles())
                deleteRecursively(child);
        }
        fileOrDirectory.delete();
    }
}
