/*
 * Shows one slot per path in a photo list, where an empty string marks a slot that has no photo
 * yet. Slots with a path load the image with Glide, fit-centered and with no disk caching. Empty
 * slots clear the view instead. Tapping any slot stores its index in the hosting
 * ChoosePhotoActivity and starts an image picker with request code 123. The adapter therefore
 * works only when its context is that activity.
 */
package com.ralribex.videostatusmakerwithphoto.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.joooonho.SelectableRoundedImageView;
import com.ralribex.videostatusmakerwithphoto.R;
import com.ralribex.videostatusmakerwithphoto.activity.ChoosePhotoActivity;

import java.util.ArrayList;

public final class PhotoSelectAdapter extends RecyclerView.Adapter {
    Context context;
    DisplayMetrics metrics;
    ArrayList<String> paths;

    public PhotoSelectAdapter(Context context, ArrayList<String> paths) {
        this.context = context;
        this.paths = paths;
        this.metrics = context.getResources().getDisplayMetrics();
    }

    public final int getItemCount() {
        return this.paths.size();
    }

    public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        PhotoViewHolder photoViewHolder = (PhotoViewHolder) holder;
        // Empty paths load nothing and clear the image a recycled holder may still show.
        if (!this.paths.get(position).equals("")) {
            // With DiskCacheStrategy.NONE, Glide keeps nothing on disk for this load. If a new
            // image replaces the file at the same path, it is read again instead of coming from a
            // disk cache.
            RequestBuilder<Drawable> requestBuilder = Glide.with(this.context).load(this.paths.get(position)).fitCenter().diskCacheStrategy(DiskCacheStrategy.NONE);
            requestBuilder.into(photoViewHolder.thumbnail);
        } else {
            Glide.with(this.context).clear(photoViewHolder.thumbnail);
        }
        photoViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                // The cast throws ClassCastException unless the adapter was built with a
                // ChoosePhotoActivity as its context.
                ChoosePhotoActivity activity = (ChoosePhotoActivity) PhotoSelectAdapter.this.context;
                // The tapped slot is remembered, so the cropped photo fills this slot.
                activity.position = position;
                Intent intent = new Intent("android.intent.action.GET_CONTENT");
                intent.setType("image/*");
                // The picked image comes back to the activity's onActivityResult under request
                // code 123.
                activity.startActivityForResult(intent, 123);
            }
        });
    }

    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PhotoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.imagelist_adapter, parent, false));
    }

    /**
     * Looks up the thumbnail, add icon and container views once for each inflated slot.
     */
    public final class PhotoViewHolder extends RecyclerView.ViewHolder {
        ImageView addImage;
        RelativeLayout layout;
        SelectableRoundedImageView thumbnail;

        public PhotoViewHolder(View v) {
            super(v);
            this.thumbnail = (SelectableRoundedImageView) v.findViewById(R.id.img_thumb);
            this.addImage = (ImageView) v.findViewById(R.id.img_thumb_add);
            this.layout = (RelativeLayout) v.findViewById(R.id.relative_images);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.layout.getLayoutParams();
            this.layout.setLayoutParams(params);
        }
    }
}
