/*
 * Opens the named file from the app's assets and decodes it into a Bitmap, closing the stream
 * afterwards; if opening fails, the error is printed and decoding is still attempted on a null
 * stream.
 */
package com.ralribex.videostatusmakerwithphoto.ads;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public final class AssetBitmapLoader {
    public static Bitmap loadAssetBitmap(String filename, Context context) {
        InputStream istr = null;
        try {
            AssetManager mngr = context.getAssets();
            istr = mngr.open(filename);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Runs even when open failed, so the result depends on how decodeStream treats a null
        // stream.
        Bitmap bitmap = BitmapFactory.decodeStream(istr);
        if (istr != null) {
            try {
                istr.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }
}
