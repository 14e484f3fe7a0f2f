/*
 * Singleton that shows a non-cancelable loading dialog with a transparent window and keeps the
 * latest Dialog in a package-visible field, so InterstitialAdManager can dismiss it.
 */
package com.ralribex.videostatusmakerwithphoto.ads;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;

import androidx.cardview.widget.CardView;

import com.ralribex.videostatusmakerwithphoto.R;

public final class LoaderDialog {
    private static LoaderDialog instance;
    Dialog dialog;

    public static LoaderDialog getInstance() {
        if (instance == null) {
            instance = new LoaderDialog();
        }
        return instance;
    }

    /**
     * Each call builds a new Dialog and overwrites the field, so only the most recent one stays
     * reachable for dismissal.
     */
    public final void show(Activity context) {
        dialog = new Dialog(context);
        CardView content = (CardView) LayoutInflater.from(context).inflate(R.layout.loader_dialog, null);
        dialog.setContentView(content);
        dialog.setCancelable(false);
        // Transparent window background leaves only the inflated card visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }
}
