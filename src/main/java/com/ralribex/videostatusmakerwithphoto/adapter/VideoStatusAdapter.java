/*
 * Binds MediaItem entries to rows showing each item's name and a Glide thumbnail loaded from its
 * path, and opens the player screen with that path and name on tap. Each holder is marked
 * non-recyclable, so rows scrolled away are not reused and new holders are created as rows come
 * back into view.
 */
package com.ralribex.videostatusmakerwithphoto.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ralribex.videostatusmakerwithphoto.R;
import com.ralribex.videostatusmakerwithphoto.activity.DownloadedVideoPlayActivity;
import com.ralribex.videostatusmakerwithphoto.custom.AppConstants;
import com.ralribex.videostatusmakerwithphoto.custom.CustomTextView;
import com.ralribex.videostatusmakerwithphoto.model.MediaItem;

import java.util.ArrayList;

/**
 * Lists videos; tapping a row opens DownloadedVideoPlayActivity for that item.
 */
public final class VideoStatusAdapter extends RecyclerView.Adapter {
    Activity activity;
    ArrayList<MediaItem> videos;

    public final class VideoViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout mainLayout;
        ImageView thumbnail;
        CustomTextView title;

        public VideoViewHolder(View view) {
            super(view);
            this.mainLayout = (RelativeLayout) view.findViewById(R.id.rel_mainlayout);
            this.thumbnail = (ImageView) view.findViewById(R.id.img_videothumb);
            this.title = (CustomTextView) view.findViewById(R.id.txt_videotitle);
        }
    }

    public VideoStatusAdapter(ArrayList<MediaItem> videos, Activity activity) {
        this.videos = videos;
        this.activity = activity;
    }

    @Override
    public final int getItemCount() {
        return this.videos.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VideoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.videostatus_adapter, parent, false));
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof VideoViewHolder) {
            final VideoViewHolder vh = (VideoViewHolder) holder;
            // Keeping the holder out of the view pool costs a fresh inflate whenever a row scrolls
            // back into view.
            vh.setIsRecyclable(false);
            try {
                // Glide.with throws IllegalArgumentException when the activity is already
                // destroyed; the catch logs it and the row stays without a thumbnail.
                vh.title.setText(this.videos.get(position).name);
                Glide.with(this.activity).load(this.videos.get(position).path).into(vh.thumbnail);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            vh.mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // Path and name are read from the list when the row is tapped, not copied at
                    // bind time.
                    String videourl = VideoStatusAdapter.this.videos.get(position).path;
                    String videoname = VideoStatusAdapter.this.videos.get(position).name;

                    Intent intent = new Intent(VideoStatusAdapter.this.activity, DownloadedVideoPlayActivity.class);
                    // DownloadedVideoPlayActivity reads the path under this key.
                    intent.putExtra(AppConstants.VIDEO_PATH_KEY, videourl);
                    intent.putExtra("videoname", videoname);
                    VideoStatusAdapter.this.activity.startActivity(intent);

                }
            });
        }
    }
}
