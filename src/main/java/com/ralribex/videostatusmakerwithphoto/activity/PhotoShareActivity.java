/*
 * Displays the image at the path in the FinalURI extra. The share button sends that file to
 * another app through a content Uri from FileProvider.
 */
package com.ralribex.videostatusmakerwithphoto.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.ralribex.videostatusmakerwithphoto.R;

import java.io.File;

/**
 * Shows the photo saved by CreatePhotoActivity (the FinalURI extra) and shares it.
 */
public class PhotoShareActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photoshare_activity);
        final String path = getIntent().getStringExtra("FinalURI");
        ((ImageView) findViewById(R.id.img_photo)).setImageBitmap(BitmapFactory.decodeFile(path));
        findViewById(R.id.btn_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The authority must equal a provider declared as the package name plus .provider,
                // and the file must lie under one of that provider's configured paths, or
                // getUriForFile throws.
                Uri uri = FileProvider.getUriForFile(PhotoShareActivity.this, getPackageName() + ".provider", new File(path));
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/*");
                share.putExtra(Intent.EXTRA_STREAM, uri);
                // Lets the receiving app read the content Uri, which it otherwise could not open.
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(share);
            }
        });
    }
}
