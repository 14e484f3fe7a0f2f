/*
 * Backs a list of saved images from a path array, each row showing the image with delete and share
 * buttons. getView reuses rows through a tag-held holder, loads the image with Glide and rebinds
 * both buttons to the row's position. Delete removes the file and asks PhotoCreationFragment to
 * refresh; share hands the file to other apps through this app's FileProvider.
 */
package com.ralribex.videostatusmakerwithphoto.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.ralribex.videostatusmakerwithphoto.R;
import com.ralribex.videostatusmakerwithphoto.fragment.PhotoCreationFragment;

import java.io.File;

public final class GalleryAdapter extends BaseAdapter {
    /**
     * The inflater of this adapter's own activity.
     */
    LayoutInflater inflater = null;
    Activity activity;
    /**
     * paths sets both the row count and what each row loads.
     */
    String[] paths;
    String[] names;

    @SuppressLint("WrongConstant")
    public GalleryAdapter(Activity activity, String[] paths, String[] names) {
        this.activity = activity;
        this.paths = paths;
        this.names = names;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public final int getCount() {
        return paths.length;
    }

    @Override
    public final Object getItem(int position) {
        // Returns the position itself, boxed, rather than a data item.
        return position;
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        GalleryViewHolder holder;
        // A row is inflated only when there is no view to reuse; the holder stored as its tag
        // spares later findViewById calls.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.creation_item, parent, false);
            holder = new GalleryViewHolder();
            holder.item_image = convertView.findViewById(R.id.img_gallary);
            holder.img_del = convertView.findViewById(R.id.img_del);
            holder.img_share = convertView.findViewById(R.id.img_share);
            convertView.setTag(holder);
        } else {
            holder = (GalleryViewHolder) convertView.getTag();
        }
        Glide.with(activity).load(paths[position]).into(holder.item_image);
        // Both listeners are replaced on every bind so a reused row acts on its current position,
        // not the one it was first built for.
        holder.img_del.setTag(position);
        holder.img_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Only the file is removed; paths is not changed here, so the row stays until
                // refreshList rebuilds the list from disk. A file that stays shows no message.
                if (!new File(paths[position]).delete()) {
                    return;
                }
                PhotoCreationFragment.refreshList();
                Toast.makeText(activity, "File Delete Successfully ...", Toast.LENGTH_SHORT).show();
            }
        });
        holder.img_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                File file;
                file = new File(paths[position]);

                // The share target gets a content URI under authority package name plus
                // ".provider", the same scheme ChoosePhotoActivity uses to read its video.
                Uri uri = FileProvider.getUriForFile(
                        activity,
                        activity.getPackageName() + ".provider",
                        file);

                Intent share = new Intent(Intent.ACTION_SEND);
                share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                share.putExtra(Intent.EXTRA_STREAM, uri);
                share.setType("image/*");
                activity.startActivity(share);
            }
        });
        return convertView;
    }

    /**
     * Holds one row's image and button views, kept as the row view's tag.
     */
    static final class GalleryViewHolder  {
        ImageView item_image;
        ImageView img_share, img_del;

        GalleryViewHolder() {
        }
    }
}
