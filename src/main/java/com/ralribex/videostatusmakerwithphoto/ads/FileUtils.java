package com.ralribex.videostatusmakerwithphoto.ads;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

/**
 * Paths and values shared between the screens, and helpers for the network state and picked
 * files.
 */
public final class FileUtils {
    /**
     * The photo editor's own image folder; it ends with a separator so a file name can be appended.
     */
    public static String directoryPath = Environment.getExternalStorageDirectory().getPath() + "/MVStatusMaker-Edit/";
    /** The blend image downloaded with the chosen template. */
    public static String sourceFilePath;
    /** The first template slot's photo, which the sticker screen decorates. */
    public static String photoPath;
    /** The template's duration in seconds, as text. */
    public static String totalDuration;

    /**
     * This reads the active network only. Calling it requires the network-state permission.
     */
    public static boolean isNetworkAvailable(Context context) {
        // getActiveNetworkInfo returns null when there is no active network. isConnected stays
        // false while a connection is still being set up.
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The file path behind a picked file Uri or MediaStore content Uri, or null when it has none.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        // A file Uri carries its path directly, so no query is needed.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Only the DATA column of the first row is read. A cursor with no rows gives null.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            // The cursor is closed even when getString throws.
            cursor.close();
        }
    }

    public static File getFileFromUri(Context context, Uri uri) {
        // When no path is found, new File(null) throws NullPointerException.
        return new File(getPathFromUri(context, uri));
    }
}
