/*
 * Lets the user fill a template's photo slots while its preview video plays. onCreate reads the
 * template folder's system_log JSON to size the slot list, starts the player and stores part of
 * the background video's length in FileUtils.totalDuration. A picked image comes back through
 * onActivityResult, where it is decoded, turned upright from its EXIF tag and kept in the static
 * photoBitmap before the crop screen opens. The crop result then replaces one slot in photoPaths
 * and rebuilds the strip. Shared state lives in public static fields that onCreate resets, and
 * Back, when the player does not consume it, deletes the folder named by the saved "path"
 * preference.
 */
package com.ralribex.videostatusmakerwithphoto.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralribex.videostatusmakerwithphoto.R;
import com.ralribex.videostatusmakerwithphoto.adapter.PhotoSelectAdapter;
import com.ralribex.videostatusmakerwithphoto.ads.BitmapDecoder;
import com.ralribex.videostatusmakerwithphoto.ads.FileUtils;
import com.ralribex.videostatusmakerwithphoto.ads.TextFileReader;
import com.ralribex.videostatusmakerwithphoto.ads.VideoTemplate;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChoosePhotoActivity extends AppCompatActivity {
    /**
     * Static, so the decoded image outlives this instance and can be read without an intent; each
     * new pick overwrites it.
     */
    public static Bitmap photoBitmap = null;
    public static String selectedPhotoPath = null;
    public static String videoThumbPath = null;
    /**
     * One entry per template image slot, "" while empty and the cropped image's path once filled;
     * static, so it is cleared at the start of onCreate.
     */
    public static ArrayList<String> photoPaths = new ArrayList<>();
    String configValue = "";
    File folder;
    public static String folderPath = null;
    PhotoSelectAdapter adapter;
    public ArrayList<String> placeholders = new ArrayList<>();
    DisplayMetrics displayMetrics;

    VideoTemplate exportConfig;
    JSONObject templateJson;
    JCVideoPlayerStandard videoPlayer;
    public int position;
    RecyclerView recyclerView;
    LinearLayout recyclerContainer;
    int screenWidth;
    int screenHeight;
    /**
     * Returns a new bitmap rotated clockwise by degrees; createBitmap sizes the result to the
     * rotated bounds, so 90 or 270 swaps width and height (100x200 becomes 200x100), and filter
     * true smooths the resampled pixels.
     */
    private static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Matrix m = new Matrix();
        m.setRotate((float) degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, w, h, m, true);
    }

    /**
     * Maps the EXIF orientation tag to the clockwise degrees that show the image upright; a
     * normal, mirrored or missing tag, or any read error, gives 0, so the image is used as stored.
     */
    private static int getExifRotation(String path) {
        int rotate = 0;
        try {
            ExifInterface exif = new ExifInterface(new File(path).getAbsolutePath());
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                rotate = 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                rotate = 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                rotate = 270;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return rotate;
    }

    @Override
    @SuppressLint("WrongConstant")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choosephoto_activity);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                ChoosePhotoActivity.this.onBackPressed();
            }
        });
        // The static selection state is reset first so values from an earlier visit can't enable
        // Next or leave old slots in the strip.
        photoPaths.clear();
        videoThumbPath = null;
        selectedPhotoPath = null;
        displayMetrics = getResources().getDisplayMetrics();
        this.screenHeight = displayMetrics.heightPixels;
        this.screenWidth = displayMetrics.widthPixels;

        this.recyclerContainer = (LinearLayout) findViewById(R.id.layout_recyclerview);
        this.recyclerView = (RecyclerView) findViewById(R.id.rcv_image);
        this.position = getIntent().getExtras().getInt("position1");
        videoThumbPath = getIntent().getExtras().getString("videothumbpath");
        this.exportConfig = new VideoTemplate("{pythoncomplex}", "{pythonmerge}", "{pythono}", "{pythonz}", "{pythonf}", "0", "0", "0", "0", "0", "0", "0", "0");
        this.configValue = this.exportConfig.url;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            this.position = extras.getInt("position1");
            folderPath = extras.getString("folder_path1");
            this.folder = new File(folderPath);
            // Slots are built only when the folder exists; otherwise no adapter is set and the
            // strip stays empty.
            if (!(folderPath == null || !this.folder.exists())) {
                // Every file whose name contains system_log is parsed; if several match, each
                // appends its own slots and replaces the adapter.
                for (File file : this.folder.listFiles()) {
                    if (file.getName().contains("system_log")) {

                        try {
                            // One empty slot per image listed in the template's system_log file
                            this.templateJson = new JSONObject(TextFileReader.readFileToString(file.getAbsolutePath()));
                            // getJSONArray throws when "images" is missing; the catch below then
                            // leaves that file with no slots added and no adapter set.
                            JSONArray jsonArray = templateJson.getJSONArray("images");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                photoPaths.add("");
                            }

                            this.adapter = new PhotoSelectAdapter(ChoosePhotoActivity.this, photoPaths);
                            this.recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
                            this.recyclerView.setAdapter(adapter);

                        } catch (Throwable th) {
                            th.printStackTrace();
                        }

                    }
                }
                // The loop runs exportConfig.duration times, adding one empty entry each pass.
                for (int i2 = 0; i2 < this.exportConfig.duration; i2++) {
                    this.placeholders.add("");
                }
            }
        }
        // The player plays the video at videoThumbPath from the intent right away; onPause
        // releases it and a crop or 678 result restarts it.
        this.videoPlayer = (JCVideoPlayerStandard) findViewById(R.id.videoplayer);
        this.videoPlayer.setUp(videoThumbPath, 0, "");
        this.videoPlayer.startVideo();

        File file1;
        if (ChooseVideoActivity.selectedUrl == null) {
            file1 = new File(ChooseVideoActivity.selectedUrl + "background_video.mp4");
        } else {
            file1 = new File(ChooseVideoActivity.selectedUrl + "background_video.mp4");
        }
        // The length is read from background_video.mp4, whose path is
        // ChooseVideoActivity.selectedUrl with the file name appended directly.
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        Uri path = null;
        // From API 23 the file is opened through this app's FileProvider, authority package name
        // plus ".provider"; older releases take a plain file URI.
        if (Build.VERSION.SDK_INT >= 23) {
            path = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".provider", file1);
        } else {
            path = Uri.fromFile(file1);
        }

        mediaMetadataRetriever.setDataSource(getApplicationContext(), path);
        // The duration is in milliseconds; a missing value makes parseLong throw and ends
        // onCreate.
        long durationMs = Long.parseLong(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        try {
            // release() declares IOException, so it is wrapped; a failure here is only logged.
            mediaMetadataRetriever.release();
        } catch (java.io.IOException e) {
            e.printStackTrace();
        }
        // Example: 125000 ms gives 125 s, so 0 hours, 2 minutes and 5 seconds, formatted "02:05";
        // with an hour or more, as 3725000 ms, the text is "01:02:05".
        long totalSeconds = durationMs / 1000;
        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = (totalSeconds / 3600) % 24;
        String format = hours > 0 ? String.format("%02d:%02d:%02d", hours, minutes, seconds) : String.format("%02d:%02d", minutes, seconds);
        // Index 1 of the split is the seconds field in the mm:ss form ("02:05" gives "05") but the
        // minutes field in the hh:mm:ss form ("01:02:05" gives "02").
        FileUtils.totalDuration = format.split(":")[1];
        findViewById(R.id.img_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {

                // Next moves on only once selectedPhotoPath is set, which the 123 result branch
                // does; this screen then finishes so Back from the next one does not land here.
                if (ChoosePhotoActivity.selectedPhotoPath != null) {
                    Intent intent = new Intent(ChoosePhotoActivity.this, PhotoStickerTextActivity.class);
                    ChoosePhotoActivity.this.startActivity(intent);
                    ChoosePhotoActivity.this.finish();
                    return;
                }
                Toast.makeText(ChoosePhotoActivity.this, "Please Select Photo !", Toast.LENGTH_SHORT).show();
            }
        });

    }

    @Override
    @SuppressLint("WrongConstant")
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 123 returns the chosen image as a URI in data; it is turned into a file path so
        // the EXIF reader and the file decoder can open it.
        if (requestCode == 123) {
            if (resultCode == RESULT_OK && data.getData() != null) {
                Uri selctedImg = data.getData();
                if (selctedImg != null) {
                    selectedPhotoPath = FileUtils.getPathFromUri(this, selctedImg);

                    int rotation = getExifRotation(selectedPhotoPath);


                    // A GC hint before decoding; the bitmap, decoded with the screen size as
                    // arguments, is rotated upright and stored in photoBitmap before the crop
                    // screen opens.
                    System.gc();
                    photoBitmap = rotateBitmap(BitmapDecoder.decodeSampledBitmap(new File(selectedPhotoPath), screenWidth, screenHeight), rotation);

                    Intent crop = new Intent(this, PhotoCropActivity.class);
                    // The 456 branch reads the slot back from the result's "position" extra,
                    // defaulting to 0.
                    crop.putExtra("position", position);
                    startActivityForResult(crop, 456);
                }
            }
        } else if (requestCode == 456) {
            if (resultCode == RESULT_OK) {
                videoPlayer.startVideo();
                String crop_image = data.getStringExtra("crop_image");
                int position = data.getIntExtra("position", 0);

                // Remove then add at the same index replaces one slot and keeps the length, e.g.
                // ["", ""] with position 1 becomes ["", path]; a position outside the list throws.
                photoPaths.remove(position);
                photoPaths.add(position, crop_image);
                // A new adapter over the same static list is built instead of notifying the old
                // one, which also covers onCreate having set none.
                adapter = new PhotoSelectAdapter(ChoosePhotoActivity.this, photoPaths);
                recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();

            }
        } else if (requestCode == 678 && resultCode == RESULT_OK) {
            videoPlayer.startVideo();
            String image_path = data.getStringExtra("image_path");
            int position = data.getIntExtra("position", 0);


            int rotation1 = getExifRotation(image_path);
            System.gc();
            photoBitmap = rotateBitmap(BitmapDecoder.decodeSampledBitmap(new File(image_path), screenWidth, screenHeight), rotation1);


            Intent crop = new Intent(ChoosePhotoActivity.this, PhotoCropActivity.class);

            crop.putExtra("image_path", image_path);
            crop.putExtra("position", position);

            startActivityForResult(crop, 456);
        }
    }

    /**
     * Children are deleted before their directory because File.delete fails on a non-empty
     * directory; failed deletes are ignored.
     */
    private void deleteRecursively(File file) {
        if (file.exists()) {
            if (file.isDirectory()) {
                for (File child : file.listFiles()) {
                    deleteRecursively(child);
                }
            }
            file.delete();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops every player whenever the screen leaves the foreground.
        JCVideoPlayer.releaseAllVideos();
    }

    @Override
    public void onBackPressed() {
        // backPress() is checked first; when it returns true, none of the exit and cleanup below runs.
        if (!JCVideoPlayer.backPress()) {
            super.onBackPressed();
            // The last character of the stored path is cut off before deleting, e.g. "a/b/"
            // becomes "a/b".
            String string = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("path", "defaultStringIfNothingFound");
            if (string != null) {
                File file = new File(string.substring(0, string.length() - 1));
                if (file.exists()) {
                    deleteRecursively(file);
                }
            }
            finish();
        }
    }
}
