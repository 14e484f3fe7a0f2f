package com.ralribex.videostatusmakerwithphoto.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.ralribex.videostatusmakerwithphoto.R;
import com.ralribex.videostatusmakerwithphoto.ads.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shows the photo picked for a template slot (ChoosePhotoActivity.photoBitmap); confirming saves it
 * as that slot's image and returns its path and the slot.
 */
public class PhotoCropActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photocrop_activity);
        // A missing position defaults to slot 0.
        final int position = getIntent().getIntExtra("position", 0);
        ((ImageView) findViewById(R.id.img_crop)).setImageBitmap(ChoosePhotoActivity.photoBitmap);
        findViewById(R.id.btn_crop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Slot images share the folder where PhotoStickerTextActivity writes its result.
                File folder = new File(new File(Environment.getExternalStorageDirectory(), getString(R.string.app_name)), getString(R.string.temp_images));
                // The result of mkdirs is ignored. If the folder is absent, the stream below
                // throws and the screen closes without a result.
                folder.mkdirs();
                // Each slot has one file, for example IMG_2.png for position 2, and saving the
                // slot again overwrites it.
                File file = new File(folder, "IMG_" + position + ".png");
                try (FileOutputStream out = new FileOutputStream(file)) {
                    // PNG is lossless, so the quality value 100 has no effect.
                    ChoosePhotoActivity.photoBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                } catch (IOException e) {
                    e.printStackTrace();
                    // No result is set here, so the caller receives RESULT_CANCELED.
                    finish();
                    return;
                }
                // The sticker screen decorates the first slot's photo and saves it back as IMG_0.
                FileUtils.photoPath = new File(folder, "IMG_0.png").getAbsolutePath();
                Intent result = new Intent();
                result.putExtra("crop_image", file.getAbsolutePath());
                result.putExtra("position", position);
                setResult(RESULT_OK, result);
                finish();
            }
        });
    }
}
