/*
 * Fetches a list of video posts from a server and shows them in a one-column grid. onCreate resets
 * the shared static selection fields and lists, then starts VideoListTask with a token string, but
 * only when the network check passes. The task reads the folder resource on the UI thread and
 * posts a form from a worker thread. Back on the UI thread, it parses the response body four times
 * into parallel lists of video, thumbnail, thumbnail-video and blend paths. Those lists are
 * reversed together and three of them are handed to VideoAdapter; a null response only shows a
 * toast.
 */
package com.ralribex.videostatusmakerwithphoto.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.ContextWrapper;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.ralribex.videostatusmakerwithphoto.R;
import com.ralribex.videostatusmakerwithphoto.adapter.VideoAdapter;
import com.ralribex.videostatusmakerwithphoto.custom.CustomTextView;
import com.ralribex.videostatusmakerwithphoto.model.SelectableItem;
import com.ralribex.videostatusmakerwithphoto.ads.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseVideoActivity extends AppCompatActivity {
    public static String downloadPath;
    public static String saveDirectory;
    /**
     * selectedUrl and selectedVideo are reset to null in each onCreate, so a selection from an
     * earlier visit does not carry over; nothing else in this class assigns them.
     */
    public static String selectedUrl;
    public static String selectedVideo;
    /**
     * These lists are static, so they outlive this activity; onCreate clears them before each
     * fetch, and each fetch's result replaces them, so entries do not pile up across visits or
     * when two screens fetch at once.
     */
    public static ArrayList<SelectableItem> blendList = new ArrayList();
    /**
     * The four lists are parallel. Each is built from the same posts with the same extension test
     * and reversed together, so index i in each list refers to the same post.
     */
    public static ArrayList<SelectableItem> videoList = new ArrayList();
    public static ArrayList<SelectableItem> thumbVideoList = new ArrayList();
    public static ArrayList<SelectableItem> thumbList = new ArrayList();
    RecyclerView recyclerView;
    VideoAdapter videoAdapter;
    LinearLayout loaderLayout;
    PowerManager powerManager;
    CustomTextView noInternetText;
    /**
     * Sent as the password form field with every request made by VideoListTask.
     */
    public String serverPassword = "SERVER_PASSWORD_PLACEHOLDER";

    @Override
    @SuppressLint({"WrongConstant"})
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choosevideo_activity);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The banner uses the ID from the Fb_banner_id string, is added to banner_container, and
        // is then loaded; the view is not kept in a field.
        AdView adView = new AdView(this, getString(R.string.Fb_banner_id), AdSize.BANNER_HEIGHT_50);
        ((LinearLayout) findViewById(R.id.banner_container)).addView(adView);
        adView.loadAd();
        this.noInternetText = (CustomTextView) findViewById(R.id.txt_nointernet);
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no active network, so the null check
        // comes first. The result only toggles the no-internet text and does not decide whether
        // the fetch runs.
        boolean isConnected = networkInfo != null && networkInfo.isConnected();
        if (isConnected) {
            this.noInternetText.setVisibility(View.GONE);
        } else {
            this.noInternetText.setVisibility(View.VISIBLE);
        }
        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ChooseVideoActivity.this.onBackPressed();
            }
        });
        // The earlier selection is dropped here, before any new fetch starts.
        selectedVideo = null;
        videoList.clear();
        thumbList.clear();
        thumbVideoList.clear();
        blendList.clear();
        this.loaderLayout = (LinearLayout) findViewById(R.id.loaderlayout);
        this.recyclerView = (RecyclerView) findViewById(R.id.list1);
        this.powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        this.recyclerView.setHasFixedSize(true);
        // A GridLayoutManager with span count 1 lays the items out as a single column.
        this.recyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        File directory = new ContextWrapper(getApplicationContext()).getDir("myvideo", Context.MODE_PRIVATE);
        if (!directory.exists()) {
            directory.mkdir();
        }
        // Both fields get the same path: the external storage root, a slash, the app_name string
        // and a trailing slash, so a file name can be appended directly.
        saveDirectory = Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_name) + "/";
        downloadPath = Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_name) + "/";
        selectedUrl = null;
        // Whether the fetch runs depends only on FileUtils.isNetworkAvailable. When it returns
        // false, no request is made and no adapter is attached to the grid.
        if (FileUtils.isNetworkAvailable(this)) {
            this.loaderLayout.setVisibility(View.VISIBLE);
            // The single argument becomes params[0] in doInBackground and is sent as the token
            // form field.
            new VideoListTask().execute("FCM_TOKEN_PLACEHOLDER");
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Raw AsyncTask: onPreExecute and onPostExecute run on the UI thread and doInBackground on a
     * worker thread. The String body, or null, passes between them typed as Object.
     */
    final class VideoListTask extends AsyncTask {
        /**
         * Read in onPreExecute on the UI thread, then sent as the package form field from the
         * worker thread.
         */
        String onlineFolder;

        private VideoListTask() {
        }

        @Override
        public final void onPreExecute() {
            super.onPreExecute();
            this.onlineFolder = ChooseVideoActivity.this.getString(R.string.onlinefolder);
        }

        @Override
        public final Object doInBackground(Object[] params) {
            return requestVideoData(params);
        }

        @Override
        public final void onPostExecute(Object object) {
            // The cast holds because requestVideoData returns only a String or null.
            String str = (String) object;
            super.onPostExecute(str);
            // A non-null body may still fail to parse. Each parser then toasts and returns what it
            // collected, possibly nothing, and the adapter is still built from those lists.
            if (str != null) {
                // Clearing again here makes the lists hold only this response, even if something
                // filled them after onCreate cleared them.
                ChooseVideoActivity.videoList.clear();
                ChooseVideoActivity.thumbList.clear();
                ChooseVideoActivity.thumbVideoList.clear();
                ChooseVideoActivity.blendList.clear();
                ChooseVideoActivity.videoList.addAll(parseVideoList(str));
                ChooseVideoActivity.thumbList.addAll(parseThumbList(str));
                ChooseVideoActivity.thumbVideoList.addAll(parseThumbVideoList(str));
                ChooseVideoActivity.blendList.addAll(parseBlendList(str));
                if (ChooseVideoActivity.videoList != null) {
                    // All four lists are reversed together so their indices stay aligned, and the
                    // last post in the response ends up first. Example: posts a.mp4, b.mp4 give
                    // videoList [b.mp4, a.mp4] and thumbList [thumbs/b.png, thumbs/a.png].
                    Collections.reverse(ChooseVideoActivity.videoList);
                    Collections.reverse(ChooseVideoActivity.thumbList);
                    Collections.reverse(ChooseVideoActivity.thumbVideoList);
                    Collections.reverse(ChooseVideoActivity.blendList);
                    // The adapter gets the video, thumbnail-video and thumbnail lists; blendList
                    // is filled above but not passed here.
                    ChooseVideoActivity.this.videoAdapter = new VideoAdapter(ChooseVideoActivity.this.getApplicationContext(), ChooseVideoActivity.videoList, ChooseVideoActivity.thumbVideoList, ChooseVideoActivity.thumbList);
                    ChooseVideoActivity.this.recyclerView.setAdapter(ChooseVideoActivity.this.videoAdapter);
                }
                ChooseVideoActivity.this.loaderLayout.setVisibility(View.GONE);
                return;
            }
            // Reached when the body is null, either from a failed call or from a non-2xx status.
            Toast.makeText(ChooseVideoActivity.this, "Something is wrong ! try again", Toast.LENGTH_SHORT).show();
            ChooseVideoActivity.this.loaderLayout.setVisibility(View.GONE);
        }

        // Posts package folder, password and token to the server and returns the response body
        private String requestVideoData(Object... params) {
            try {
                OkHttpClient client = new OkHttpClient();
                // The server address is a setting whose default is the address written here.
                Request.Builder requestBuilder = new Request.Builder().url(PreferenceManager.getDefaultSharedPreferences(ChooseVideoActivity.this).getString("server_url", "https://videostatus.example/getvideostatusfortest.php"));
                // toString is called on params[0], so the token argument must not be null.
                FormBody.Builder formBuilder = new FormBody.Builder().add("package", this.onlineFolder).add("password", ChooseVideoActivity.this.serverPassword).add("token", params[0].toString());
                // execute blocks this worker thread until a response arrives or an IOException is
                // thrown.
                Response response = client.newCall(requestBuilder.method("POST", formBuilder.build()).build()).execute();
                // Only codes 200 to 299 count as success; for example, 404 takes the throw path
                // below.
                boolean isSuccessful = response.code() >= 200 && response.code() < 300;
                if (isSuccessful) {
                    // string() reads the whole body into memory as text.
                    return response.body().string();
                }
                String obj = response.toString();
                response.close();
                // The exception is caught just below, so a bad status and a network error both end
                // in a null result.
                throw new IOException("Unexpected code " + obj);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }

        /**
         * Builds the video list from data.posts[i].file_name, keeping only names that end in .mp4
         * or .MP4. Other case mixes such as .Mp4 are skipped by all four parsers alike.
         */
        private ArrayList<SelectableItem> parseVideoList(String str) {
            ArrayList<SelectableItem> arrayList = new ArrayList();
            try {
                // Text that is not JSON, a missing data or posts key, or a post without file_name
                // throws JSONException. The toast below handles it, and any items already added
                // are kept.
                JSONObject jsonObject = new JSONObject(str).getJSONObject("data");
                if (jsonObject != null) {
                    arrayList.clear();
                    JSONArray j = jsonObject.getJSONArray("posts");
                    for (int i = 0; i < j.length(); i++) {
                        String videopath = j.getJSONObject(i).getString("file_name");
                        if (videopath.endsWith(".mp4") || videopath.endsWith(".MP4")) {
                            arrayList.add(new SelectableItem(videopath));
                        }
                    }
                } else {
                    Toast.makeText(ChooseVideoActivity.this, "Network Error ! Try Again", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                Toast.makeText(ChooseVideoActivity.this, "Network Error ! Try Again", Toast.LENGTH_SHORT).show();
            }
            return arrayList;
        }

        /**
         * Maps each video path to a PNG in a thumbs folder beside it. Example: clips/a.MP4 gives
         * file name a.MP4 and folder clips/, so the result is clips/thumbs/a.png.
         */
        private ArrayList<SelectableItem> parseThumbList(String str) {
            ArrayList<SelectableItem> thumbList = new ArrayList<>();
            try {
                JSONObject jsonObject = new JSONObject(str).getJSONObject("data");
                if (jsonObject != null) {
                    thumbList.clear();
                    JSONArray j = jsonObject.getJSONArray("posts");
                    for (int i = 0; i < j.length(); i++) {
                        String thumbpath = j.getJSONObject(i).getString("file_name");
                        if (thumbpath.endsWith(".mp4") || thumbpath.endsWith(".MP4")) {

                            // lastIndexOf returns -1 when there is no slash, so adding 1 gives 0
                            // and the whole path becomes the file name with an empty folder; a.mp4
                            // becomes thumbs/a.png.
                            String filename = thumbpath.substring(thumbpath.lastIndexOf("/") + 1);
                            String path = thumbpath.replace(filename, "");
                            String thumbname = null;
                            // These branches match the suffix test above, so thumbname is set for
                            // every post that reaches this point.
                            if (thumbpath.endsWith(".mp4")) {
                                thumbname = filename.replace(".mp4", ".png");
                            } else if (thumbpath.endsWith(".MP4")) {
                                thumbname = filename.replace(".MP4", ".png");
                            }
                            thumbList.add(new SelectableItem(path.toString() + "thumbs/" + thumbname));
                        }
                    }
                } else {
                    Toast.makeText(ChooseVideoActivity.this, "Network Error ! Try Again", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                Toast.makeText(ChooseVideoActivity.this, "Network Error ! Try Again", Toast.LENGTH_SHORT).show();
            }
            return thumbList;
        }

        /**
         * Same mapping as parseThumbList, but into a blend folder: clips/a.mp4 becomes
         * clips/blend/a.png.
         */
        private ArrayList<SelectableItem> parseBlendList(String str) {
            ArrayList<SelectableItem> blendlist = new ArrayList<>();
            try {
                JSONObject jsonObject = new JSONObject(str).getJSONObject("data");
                if (jsonObject != null) {
                    blendlist.clear();
                    JSONArray j = jsonObject.getJSONArray("posts");
                    for (int i = 0; i < j.length(); i++) {
                        String blendpath = j.getJSONObject(i).getString("file_name");
                        if (blendpath.endsWith(".mp4") || blendpath.endsWith(".MP4")) {

                            String filename = blendpath.substring(blendpath.lastIndexOf("/") + 1);
                            String path = blendpath.replace(filename, "");
                            String blendname = null;
                            if (blendpath.endsWith(".mp4")) {
                                blendname = filename.replace(".mp4", ".png");
                            } else if (blendpath.endsWith(".MP4")) {
                                blendname = filename.replace(".MP4", ".png");
                            }
                            blendlist.add(new SelectableItem(path.toString() + "blend/" + blendname));
                        }
                    }
                } else {
                    Toast.makeText(ChooseVideoActivity.this, "Network Error ! Try Again", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                Toast.makeText(ChooseVideoActivity.this, "Network Error ! Try Again", Toast.LENGTH_SHORT).show();
            }
            return blendlist;
        }

        /**
         * Maps each video to the same file name inside a thumbvideo folder, keeping its extension:
         * clips/a.mp4 becomes clips/thumbvideo/a.mp4.
         */
        private ArrayList<SelectableItem> parseThumbVideoList(String str) {
            ArrayList<SelectableItem> thumbVideoList = new ArrayList<>();
            try {
                JSONObject jsonObject = new JSONObject(str).getJSONObject("data");
                if (jsonObject != null) {
                    thumbVideoList.clear();
                    JSONArray j = jsonObject.getJSONArray("posts");
                    for (int i = 0; i < j.length(); i++) {
                        String videopath = j.getJSONObject(i).getString("file_name");
                        if (videopath.endsWith(".mp4") || videopath.endsWith(".MP4")) {

                            String filename = videopath.substring(videopath.lastIndexOf("/") + 1);
                            String path = videopath.replace(filename, "");
                            String videoname = null;
                            if (videopath.endsWith(".mp4")) {
                                videoname = filename.replace(".mp4", ".mp4");
                            } else if (videopath.endsWith(".MP4")) {
                                videoname = filename.replace(".MP4", ".MP4");
                            }
                            thumbVideoList.add(new SelectableItem(path.toString() + "thumbvideo/" + videoname));
                        }
                    }
                } else {
                    Toast.makeText(ChooseVideoActivity.this, "Network Error ... Please Try Again !", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                Toast.makeText(ChooseVideoActivity.this, "Network Error ... Please Try Again !", Toast.LENGTH_SHORT).show();
            }
            return thumbVideoList;
        }
    }
}
