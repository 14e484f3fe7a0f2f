/*
 * Shows stickers in a RecyclerView, one image per StickerAsset, decoding each bitmap from an asset
 * path built from its folder and fileName. The bitmap is loaded inside onBindViewHolder on every
 * bind, so a row scrolled back into view loads it again.
 */
package com.ralribex.videostatusmakerwithphoto.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralribex.videostatusmakerwithphoto.R;
import com.ralribex.videostatusmakerwithphoto.ads.AssetBitmapLoader;
import com.ralribex.videostatusmakerwithphoto.stickerview.StickerAsset;

import java.util.ArrayList;

public class StickerAdapter extends RecyclerView.Adapter {

    Context context;
    ArrayList<StickerAsset> stickers;

    public final class StickerViewHolder extends RecyclerView.ViewHolder {
        ImageView image;

        public StickerViewHolder(View view) {
            super(view);
            this.image = view.findViewById(R.id.image);
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        StickerViewHolder vh = (StickerViewHolder) holder;
        try {
            // The path is folder + fileName with no separator added, e.g. "stickers/" and "a.png"
            // give "stickers/a.png", so the folder value has to end in one.
            vh.image.setImageBitmap(AssetBitmapLoader.loadAssetBitmap(this.stickers.get(position).folder + this.stickers.get(position).fileName, this.context));
        } catch (Exception e) {
            // Leave the image empty if the sticker can't be loaded
        }
    }

    public StickerAdapter(Context context, ArrayList<StickerAsset> stickers) {
        this.context = context;
        this.stickers = stickers;
    }

    @Override
    public final int getItemCount() {
        return this.stickers.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The single view type inflates sticker_item, whose image view the holder looks up once.
        return new StickerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.sticker_item, parent, false));
    }
}
