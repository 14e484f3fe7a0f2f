/*
 * Backs a list of saved videos, where each item is a KeyValue whose value is a file path. getView
 * inflates a row or reuses one, loads a thumbnail of the file with Glide and sets up three taps.
 * The row opens DownloadedVideoPlayActivity with the path. The share icon sends the file through a
 * FileProvider content URI. The delete icon removes the file and, only if that succeeds, removes
 * the list entry. The adapter keeps the caller's list object itself, so a removal here changes
 * that list too.
 */
package com.ralribex.videostatusmakerwithphoto.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.ralribex.videostatusmakerwithphoto.R;
import com.ralribex.videostatusmakerwithphoto.activity.DownloadedVideoPlayActivity;
import com.ralribex.videostatusmakerwithphoto.custom.AppConstants;
import com.ralribex.videostatusmakerwithphoto.model.KeyValue;

import java.io.File;
import java.util.ArrayList;

public final class DownloadedVideoAdapter extends BaseAdapter {
    public Activity activity;
    private LayoutInflater inflater;
    /**
     * This is the same list object the caller passed in, so removing an entry on delete shrinks it
     * for the caller as well.
     */
    public ArrayList<KeyValue> videos;

    @SuppressLint({"WrongConstant"})
    public DownloadedVideoAdapter(Activity a, ArrayList<KeyValue> d) {
        this.inflater = (LayoutInflater) a.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.activity = a;
        this.videos = d;
    }

    public final int getCount() {
        return this.videos.size();
    }

    public final Object getItem(int i) {
        return this.videos.get(i);
    }

    public final long getItemId(int i) {
        // The id is the row index, so the ids of later rows shift down when an earlier entry is
        // deleted.
        return i;
    }

    public final View getView(final int position, View convertView, ViewGroup parent) {
        // A reused row keeps its views, but below it gets a new thumbnail request and new
        // listeners, which replace the ones bound for its old position.
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.downloadedvideo_adapter, null);
        }
        RelativeLayout rellayout = (RelativeLayout) convertView.findViewById(R.id.rel_mainlayout);
        ImageView btnshare = (ImageView) convertView.findViewById(R.id.ivBtnshare);
        ImageView btndelete = (ImageView) convertView.findViewById(R.id.ivBtnDelete);
        RequestBuilder<Drawable> request = Glide.with(this.activity).load(this.videos.get(position).value);
        // CENTER_OUTSIDE decodes the file at a size that covers the view on both sides, so
        // CenterCrop fills the view by cropping the overflow.
        request.downsample(DownsampleStrategy.CENTER_OUTSIDE).transform(new CenterCrop()).into((ImageView) convertView.findViewById(R.id.videoThumb));

        rellayout.setOnClickListener(new View.OnClickListener() {

            public final void onClick(View view) {
                Intent intent = new Intent(DownloadedVideoAdapter.this.activity, DownloadedVideoPlayActivity.class);
                intent.putExtra(AppConstants.VIDEO_PATH_KEY, DownloadedVideoAdapter.this.videos.get(position).value.toString());
                DownloadedVideoAdapter.this.activity.startActivity(intent);
            }
        });


        btnshare.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                Intent sharingIntent = new Intent("android.intent.action.SEND");
                Uri uri;
                // The authority is the package name plus ".provider", which has to match a
                // FileProvider the app declares. getUriForFile throws if the path is not under one
                // of that provider's configured roots.
                uri = FileProvider.getUriForFile(activity, activity
                        .getPackageName()+".provider",new File(videos.get(position).value));
                // NEW_TASK lets the share chooser start outside the current task.
                sharingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                sharingIntent.putExtra("android.intent.extra.STREAM", uri);
                sharingIntent.setType("video/*");
                activity.startActivity(sharingIntent);
            }
        });
        btndelete.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                File file = new File(videos.get(position).value);
                // If the file is missing or the delete fails, the list and screen stay unchanged
                // and no message is shown.
                if (file.exists()) {
                    boolean deleted = file.delete();
                    if (deleted) {
                        // The list entry is removed before notifyDataSetChanged, so the redraw
                        // sees the shorter list and later rows bind with their new positions.
                        videos.remove(position);
                        notifyDataSetChanged();
                        Toast.makeText(activity, "File Delete Successfully ...", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        return convertView;
    }
}
