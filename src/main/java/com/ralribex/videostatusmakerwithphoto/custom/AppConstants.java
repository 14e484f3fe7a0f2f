/*
 * Shared intent keys and the status output folder path.
 */
package com.ralribex.videostatusmakerwithphoto.custom;

import android.os.Environment;

public final class AppConstants {
    public static String VIDEO_PATH_KEY = "VIDEOPATH";
    public static String MEDIA_TYPE_KEY = "MediaTypeVideo";
    /**
     * Computed once at class initialisation from the external storage root.
     */
    public static String STATUS_FOLDER_PATH = Environment.getExternalStorageDirectory().getPath() + "/MVVideoMaster-Status";
}
