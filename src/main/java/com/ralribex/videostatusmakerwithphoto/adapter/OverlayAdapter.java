/*
 * Lists overlay images given as drawable resource ids and reports taps to a listener by index.
 * Each bound row loads its resource into the image view with Glide and sets a click listener on
 * the container that calls onItemClick with the row's position. Only the index is passed back, not
 * the resource id.
 */
package com.ralribex.videostatusmakerwithphoto.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ralribex.videostatusmakerwithphoto.R;

public final class OverlayAdapter extends RecyclerView.Adapter {
    Context context;
    OverlayClickListener listener;
    /**
     * The item count is the length of this array, and each entry is loaded as a drawable resource
     * id.
     */
    private int[] overlayIds;

    public OverlayAdapter(int[] overlayIds, OverlayClickListener listener, Context applicationContext) {
        this.overlayIds = overlayIds;
        this.listener = listener;
        this.context = applicationContext;
    }

    public final int getItemCount() {
        return this.overlayIds.length;
    }

    public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        OverlayViewHolder overlayHolder = (OverlayViewHolder) holder;

        // Boxing the int to Integer makes Glide treat it as a resource id rather than a string or
        // URI.
        Glide.with(this.context).load(Integer.valueOf(this.overlayIds[position])).into(overlayHolder.image);
        overlayHolder.container.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                OverlayAdapter.this.listener.onItemClick(position);
            }
        });
    }

    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new OverlayViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.overlaylist_item, parent, false));
    }
    /**
     * Receives the index of the tapped row.
     */
    public interface OverlayClickListener {
        void onItemClick(int position);
    }


    public static final class OverlayViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout container;
        public ImageView image;

        public OverlayViewHolder(View itemView) {
            super(itemView);
            this.image = (ImageView) itemView.findViewById(R.id.imageView);
            this.container = (RelativeLayout) itemView.findViewById(R.id.relativeLayout);
        }
    }
}
