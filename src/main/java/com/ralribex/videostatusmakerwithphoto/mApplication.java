/*
 * Keeps a process-wide Application instance and, at startup, builds an index of the device's
 * images grouped by media bucket. The constructor stores the instance for getInstance. onCreate
 * builds the index only when the platform is older than Marshmallow or write access to external
 * storage is granted. It queries MediaStore for path, id, bucket name, bucket id and date taken,
 * sorted by bucket name descending, and skips rows with no path or a .gif path. Remaining images
 * fill bucketIds in the order their buckets are first seen and go into imagesByBucket under their
 * bucket id. Without permission, both collections stay null.
 */
package com.ralribex.videostatusmakerwithphoto;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Build;
import android.provider.MediaStore;

import com.android.volley.toolbox.ImageLoader;
import com.ralribex.videostatusmakerwithphoto.gallery.ImageData;

import java.util.ArrayList;
import java.util.HashMap;

public class mApplication extends Application {

    public mApplication() {
        // The instance is set at construction, before onCreate, so getInstance returns this object
        // as soon as the platform has created the application.
        mApplication.instance = this;
    }
    public String tag = mApplication.class.getSimpleName();
    private Cursor mediaCursor;

    public ImageLoader imageLoader;

    public ArrayList<String> bucketIds;
    public HashMap<String, ArrayList<ImageData>> imagesByBucket;
    public Bitmap placeholderBitmap;

    public static synchronized mApplication getInstance() {
        return mApplication.instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mApplication.appContext = getApplicationContext();
        boolean mIsAllGranted;
        // Below API 23 the check counts as passed, because permissions are granted at install.
        // From API 23 on, it depends on the runtime grant.
        mIsAllGranted = !(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && appContext.checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED);

        if (mIsAllGranted) {
            bucketIds = new ArrayList<String>();
            imagesByBucket = new HashMap<String, ArrayList<ImageData>>();

            // Sorting by bucket display name groups rows that share a folder name, while bucketIds
            // still records buckets in the order they are first met.
            mediaCursor = this.getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.ImageColumns.DATA,
                            MediaStore.Images.Media._ID,
                            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                            MediaStore.Images.Media.BUCKET_ID,
                            MediaStore.Images.Media.DATE_TAKEN}, null, null,
                    MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " DESC");

            if (mediaCursor.moveToFirst()) {
                int currentindex = mediaCursor
                        .getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                int bucketIdIndex = mediaCursor
                        .getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
                // bucketId holds the bucket of the first row only, even if that row is skipped
                // later.
                bucketId = mediaCursor.getString(bucketIdIndex);

                do {
                    ImageData mediaInfo = new ImageData();

                    mediaInfo.imagePath = mediaCursor
                            .getString(mediaCursor
                                    .getColumnIndex(MediaStore.Images.ImageColumns.DATA));

                    // Rows without a file path and GIFs are skipped; continue in a do-while still
                    // reaches moveToNext, so the loop advances.
                    if (mediaInfo.imagePath == null || mediaInfo.imagePath.endsWith(".gif")) {
                        continue;
                    }else {

                        String folderName = mediaCursor.getString(currentindex);
                        String bucket = mediaCursor.getString(bucketIdIndex);
                        // contains scans the list, which keeps bucketIds free of duplicates at a
                        // cost that grows with the number of buckets.
                        if (!bucketIds.contains(bucket)) {
                            bucketIds.add(bucket);
                        }

                        ArrayList<ImageData> mediaItems = imagesByBucket
                                .get(bucket);
                        // The first image of a bucket creates that bucket's list. For later
                        // images, put stores the same list object again, so nothing is lost.
                        if (mediaItems == null) {
                            mediaItems = new ArrayList<ImageData>();
                        }
                        mediaInfo.folderName = folderName;
                        mediaItems.add(mediaInfo);
                        imagesByBucket.put(bucket, mediaItems);
                    }
                } while (mediaCursor.moveToNext());
            }
            // The cursor is closed only after the whole loop, since every row is read through it.
            mediaCursor.close();
        }
    }

    String bucketId = "";
    private static mApplication instance;
    private static Context appContext;
}
