/*
 * Describes one gallery image with its folder name and count.
 */
package com.ralribex.videostatusmakerwithphoto.gallery;

import android.text.TextUtils;

public final class ImageData {
    public String imagePath;
    public String folderName;
    public int imageCount = 0;
    public boolean enabled = true;

    @Override
    public final String toString() {
        // With no image path the default Object string is returned instead of the field summary.
        if (TextUtils.isEmpty(imagePath)) {
            return super.toString();
        }
        return "ImageData { imagePath=" + imagePath + ",folderName=" + folderName + ",imageCount=" + imageCount + " }";
    }
}
