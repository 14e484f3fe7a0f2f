/*
 * Lists video templates as cards in a RecyclerView, with the card size taken from the screen. The
 * constructor copies the main list into its own items list, keeps the recent and downloaded lists
 * by reference, and reads the display size. Binding shows a thumbnail taken from the downloaded
 * list at the same index, but only when the main item is selected. It also sets a card click that
 * creates a per-position folder under ChooseVideoActivity.saveDirectory, records that folder as
 * ChooseVideoActivity.selectedUrl, and starts VideoDownloadingActivity with the position.
 */
package com.ralribex.videostatusmakerwithphoto.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ralribex.videostatusmakerwithphoto.R;
import com.ralribex.videostatusmakerwithphoto.activity.ChooseVideoActivity;
import com.ralribex.videostatusmakerwithphoto.activity.VideoDownloadingActivity;
import com.ralribex.videostatusmakerwithphoto.model.SelectableItem;

import java.io.File;
import java.util.ArrayList;

public final class VideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The field is static, so every instance shares the inflater from the most recently built
     * adapter. onCreateViewHolder inflates from the parent's context instead.
     */
    static LayoutInflater inflater = null;
    public Context context;
    ArrayList<SelectableItem> downloadedItems;
    int height;
    ArrayList<SelectableItem> items;
    ArrayList<SelectableItem> recentItems;
    int width;

    public final class VideoViewHolder extends RecyclerView.ViewHolder {
        CardView card;
        RelativeLayout bottom;
        ImageView thumbnail;

        public VideoViewHolder(View v) {
            super(v);
            this.card = (CardView) v.findViewById(R.id.rl_imagethumb);
            this.thumbnail = (ImageView) v.findViewById(R.id.ivVideoThumb);
            this.bottom = (RelativeLayout) v.findViewById(R.id.bottom);
            // Thumbnail and card are screen width minus 40 by half screen height minus 150; on
            // 1080x1920 that is 1040 by 810.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(VideoAdapter.this.width - 40, VideoAdapter.this.height / 2 - 150);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            this.thumbnail.setLayoutParams(params);
            params = new RelativeLayout.LayoutParams(VideoAdapter.this.width - 40, VideoAdapter.this.height / 2 - 150);
            params.setMargins(10, 10, 10, 10);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            this.card.setLayoutParams(params);
        }
    }

    @SuppressLint({"WrongConstant"})
    public VideoAdapter(Context c, ArrayList<SelectableItem> list, ArrayList<SelectableItem> recentList, ArrayList<SelectableItem> downloadedList) {
        // These empty lists are replaced or filled below. items gets its own copy through addAll,
        // so adding to the caller's list later does not change the count.
        this.downloadedItems = new ArrayList();
        this.recentItems = new ArrayList();
        this.items = new ArrayList();
        this.width = 0;
        this.height = 0;
        this.context = c;
        this.downloadedItems = downloadedList;
        this.recentItems = recentList;
        this.items.addAll(list);
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
        // The screen size has to be set here before any VideoViewHolder is created, because the
        // holder sizes its views from these fields.
        this.height = displayMetrics.heightPixels;
        this.width = displayMetrics.widthPixels;
    }

    public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Any exception during binding is caught and printed, and the row keeps whatever it
        // already had.
        try {
            VideoViewHolder videoViewHolder = (VideoViewHolder) holder;
            String thumbImage = this.downloadedItems.get(position).text.toString();

            // Items that are not selected get no Glide request and keep the image from the layout.
            if (this.items.get(position).selected) {
                Glide
                        .with(this.context).load(thumbImage)
                        .into(videoViewHolder.thumbnail);
            }
            videoViewHolder.card.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View v) {
                    // For position 3, selectedUrl becomes saveDirectory + "video_3/" and the
                    // folder video_3 is created if it is missing. mkdir creates only the last
                    // level, so saveDirectory itself must already exist.
                    ChooseVideoActivity.selectedUrl = ChooseVideoActivity.saveDirectory + "video_" + position + "/";
                    File f = new File(ChooseVideoActivity.saveDirectory + "video_" + position);
                    if (!f.exists()) {
                        f.mkdir();
                    }
                    Intent intent = new Intent(VideoAdapter.this.context, VideoDownloadingActivity.class);
                    // NEW_TASK lets the start work when the context is not an Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("position", position);
                    VideoAdapter.this.context.startActivity(intent);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final long getItemId(int position) {
        return position;
    }

    public final int getItemCount() {
        return this.items.size();
    }

    public final int getItemViewType(int position) {
        // Using the position as the view type gives every row its own type, so a holder is only
        // ever reused for the same position.
        return position;
    }

    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VideoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.musicbit_adapter, parent, false));
    }
}
