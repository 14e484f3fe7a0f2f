/*
 * Shows a RecyclerView of video files, given as path strings, where each row has a thumbnail and
 * share and delete icons. The constructor measures the default display once and fixes every
 * thumbnail at half the screen width by half the screen height minus 160 pixels. Tapping a row
 * starts VideoSharingActivity with the position and path. Share builds a SEND intent: on API 23
 * and later the URI comes from FileProvider, and before that it is a file URI. Delete removes the
 * file, triggers a media-store refresh, then drops the path and animates the removal. All rows
 * share the currentFile field, which is reset from the path before each use.
 */
package com.ralribex.videostatusmakerwithphoto.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ralribex.videostatusmakerwithphoto.R;
import com.ralribex.videostatusmakerwithphoto.activity.VideoSharingActivity;

import java.io.File;
import java.util.ArrayList;

public final class FileAdapter extends RecyclerView.Adapter {
    Context context;
    Display display;
    int height;
    File currentFile;
    /**
     * The empty list created here is replaced by the caller's list in the constructor, and
     * deletions remove entries from that same list.
     */
    ArrayList<String> paths = new ArrayList();
    DisplayMetrics metrics;
    int width;
    WindowManager windowManager;

    public FileAdapter(Context context, ArrayList<String> paths) {
        this.context = context;
        this.paths = paths;
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        this.display = this.windowManager.getDefaultDisplay();
        this.metrics = new DisplayMetrics();
        this.display.getMetrics(this.metrics);
        // On a 1080x1920 screen, width becomes 540 and height becomes 1920/2 - 160 = 800.
        this.width = this.metrics.widthPixels / 2;
        this.height = this.metrics.heightPixels / 2 - 160;
    }

    public final int getItemCount() {
        return this.paths.size();
    }

    @SuppressLint({"ResourceType"})
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        FileViewHolder fileViewHolder = (FileViewHolder) holder;

        this.currentFile = new File(this.paths.get(position));
        Uri destinationUri = Uri.parse("file://" + this.paths.get(position).toString());


        int widthMpx = this.width;
        int heightMpx = this.height;
        // New params are set on every bind, so each thumbnail takes the fixed size from the
        // constructor instead of the size in the layout, and is centered in its parent.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(widthMpx, heightMpx);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        fileViewHolder.thumbnail.setLayoutParams(layoutParams);


        Glide.with(this.context).load(destinationUri.toString()).centerCrop().into(fileViewHolder.thumbnail);
        fileViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                Intent intent = new Intent(context, VideoSharingActivity.class);
                intent.putExtra("position", String.valueOf(position));
                intent.putExtra("filepath", paths.get(position));
                // Required when starting from a non-activity context.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });

        fileViewHolder.shareButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                Intent shareIntent = new Intent("android.intent.action.SEND");
                // The path is read again at click time, because binding a different row may have
                // replaced the shared currentFile field since this row was bound.
                currentFile = new File(paths.get(position));
                if (currentFile.exists()) {
                    Uri path=null;
                    // From API 23 on, a content URI from FileProvider is shared. Older versions
                    // share a plain file URI.
                    if (Build.VERSION.SDK_INT >= 23) {
                        path = FileProvider.getUriForFile(context, context
                                .getPackageName()+ ".provider",currentFile);
                    }else {
                        path = Uri.fromFile(currentFile);
                    }
                    shareIntent.setType("video/*");
                    shareIntent.putExtra("android.intent.extra.STREAM", path);
                    shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(shareIntent);
                    return;
                }
                // This is reached only when the file does not exist, because the branch above
                // returns.
                Toast.makeText(context, "File Does Not Exist !", Toast.LENGTH_LONG).show();
            }
        });

        fileViewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                currentFile = new File(paths.get(position));
                // The row is removed and success shown only when the file was deleted; otherwise
                // nothing changes.
                if (!currentFile.delete()) {
                    return;
                }
                // On API 19 and later, only the deleted file's URI is sent to the media scanner.
                // Older versions broadcast MEDIA_MOUNTED for the whole external storage root so
                // the media store rescans it.
                if (Build.VERSION.SDK_INT >= 19) {
                    Intent mediaScanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                    mediaScanIntent.setData(Uri.fromFile(currentFile));
                    context.sendBroadcast(mediaScanIntent);
                } else {
                    context.sendBroadcast(new Intent("android.intent.action.MEDIA_MOUNTED", Uri.parse("file://" + String.valueOf(Environment.getExternalStorageDirectory()))));
                }
                paths.remove(position);
                // notifyItemRemoved animates the gap. notifyItemRangeChanged then rebinds the rows
                // from this position onward so their click listeners capture their new positions.
                notifyItemRemoved(position);
                notifyItemRangeChanged(position, paths.size());
                Toast.makeText(context, "File Delete Successfully ...", Toast.LENGTH_SHORT).show();
            }
        });
    }

    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FileViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.mbit_adapter, parent, false));
    }

    /**
     * Looks up the thumbnail, share and delete views once for each inflated row.
     */
    public final class FileViewHolder extends RecyclerView.ViewHolder {
        ImageView deleteButton;
        ImageView shareButton;
        ImageView thumbnail;

        public FileViewHolder(View v) {
            super(v);
            this.thumbnail = (ImageView) v.findViewById(R.id.ivVideoThumb);
            this.shareButton = (ImageView) v.findViewById(R.id.ivBtnshare);
            this.deleteButton = (ImageView) v.findViewById(R.id.ivBtnDelete);
        }
    }
}
