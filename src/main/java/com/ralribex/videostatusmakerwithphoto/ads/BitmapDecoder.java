/*
 * Decodes an image file at reduced resolution in two passes: the first reads only the dimensions,
 * the second decodes pixels with a power-of-two sample size chosen from them.
 */
package com.ralribex.videostatusmakerwithphoto.ads;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public final class BitmapDecoder {
    /**
     * Note the argument order is height before width. Any IOException, such as a missing file,
     * returns null.
     */
    public static Bitmap decodeSampledBitmap(File file, int reqHeight, int reqWidth) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try (FileInputStream in = new FileInputStream(file)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            int sampleSize = 1;
            // Doubles the sample size while halving again would still meet both requested sizes;
            // e.g. 4000x3000 with 1000x750 requested goes 1 to 2 to 4, then stops because
            // 4000/4/2=500 is below 1000.
            while (options.outWidth / sampleSize / 2 >= reqWidth && options.outHeight / sampleSize / 2 >= reqHeight) {
                sampleSize *= 2;
            }
            BitmapFactory.Options options2 = new BitmapFactory.Options();
            options2.inSampleSize = sampleSize;
            try (FileInputStream in = new FileInputStream(file)) {
                return BitmapFactory.decodeStream(in, null, options2);
            }
        } catch (IOException e) {
            return null;
        }
    }
}
