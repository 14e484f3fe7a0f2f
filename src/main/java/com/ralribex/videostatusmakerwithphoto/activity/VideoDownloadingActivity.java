package com.ralribex.videostatusmakerwithphoto.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.ralribex.videostatusmakerwithphoto.R;
import com.ralribex.videostatusmakerwithphoto.ads.FileUtils;
import com.ralribex.videostatusmakerwithphoto.ads.InterstitialAdManager;
import com.ralribex.videostatusmakerwithphoto.custom.CustomTextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class VideoDownloadingActivity extends Activity {

    private BackgroundVideoDownloadTask backgroundDownloadTask;

    public SourceVideoDownloadTask sourceDownloadTask;
    public OverlayVideoDownloadTask overlayDownloadTask;
    boolean taskIdle = true;
    public static String selectedVideoUrl;

    public static String selectedVideoName;
    int progressPercent;


    CustomTextView progressText;
    String sourceUrl = null;

    int position;


    String[] backgroundNameParts;
    String[] overlayNameParts;
    String[] sourceNameParts;


    String backgroundOutputPath;
    String overlayOutputPath;
    String sourceOutputPath;


    String folderPath = null;


    NativeAd nativeAd;
    NativeAdLayout nativeAdLayout;
    RelativeLayout adView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.videodownloading_activity);
        Bundle extras = getIntent().getExtras();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        LinearLayout adLoaderLayout = (LinearLayout) findViewById(R.id.adloaderlayout);
        nativeAd = new NativeAd(getApplicationContext(), getString(R.string.Fb_native_id));
        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {


            }

            @Override
            public void onAdLoaded(Ad ad) {


                nativeAd.unregisterView();

                nativeAdLayout = findViewById(R.id.native_ad_container);

                LayoutInflater inflater = LayoutInflater.from(getApplicationContext());

                adView = (RelativeLayout) inflater.inflate(R.layout.fbnative_adlayout, nativeAdLayout, false);

                nativeAdLayout.addView(adView);


                LinearLayout adChoicesContainer = findViewById(R.id.ad_choices_container);
                AdOptionsView adOptionsView = new AdOptionsView(getApplicationContext(), nativeAd, nativeAdLayout);
                adChoicesContainer.removeAllViews();
                adChoicesContainer.addView(adOptionsView, 0);

                AdIconView nativeAdIcon = adView.findViewById(R.id.native_ad_icon);
                TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
                MediaView nativeAdMedia = adView.findViewById(R.id.native_ad_media);
                TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
                TextView nativeAdBody = adView.findViewById(R.id.native_ad_body);
                TextView sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
                Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);

                nativeAdTitle.setText(nativeAd.getAdvertiserName());
                nativeAdBody.setText(nativeAd.getAdBodyText());
                nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
                nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
                nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
                sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(nativeAdTitle);
                clickableViews.add(nativeAdCallToAction);
                nativeAd.registerViewForInteraction(
                        adView,
                        nativeAdMedia,
                        nativeAdIcon,
                        clickableViews);
                adLoaderLayout.setVisibility(View.GONE);

            }

            @Override
            public void onAdClicked(Ad ad) {


            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        nativeAd.loadAd();


        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        if (extras != null) {

            position = extras.getInt("position");


        }
        AssetManager assetManager = getAssets();


        progressText = (CustomTextView) findViewById(R.id.txt_pro);

        // The same position is used to index videoList, thumbVideoList and blendList, so the three
        // lists must be the same length and kept in matching order.
        if (ChooseVideoActivity.videoList.get(position) != null) {
            // Only the text after the last "/" of each URL is kept. It becomes the local file name
            // for that download.
            backgroundNameParts = ChooseVideoActivity.videoList.get(position).text.split("/");
            overlayNameParts = ChooseVideoActivity.thumbVideoList.get(position).text.split("/");
            sourceNameParts = ChooseVideoActivity.blendList.get(position).text.split("/");

            // selectedUrl ends with a trailing slash, which is removed here to get the folder
            // path. For example, ".../videos/" becomes ".../videos".
            folderPath = stripTrailingSlash(ChooseVideoActivity.selectedUrl);

            new File(folderPath).mkdirs();
            sourceUrl = ChooseVideoActivity.blendList.get(position).text;
            selectedVideoUrl = ChooseVideoActivity.thumbVideoList.get(position).text;

            //Create a new directory
            File direct = new File(folderPath);
            direct.mkdirs();
            File f = new File(folderPath);
            f.mkdir();


            try {
                // This stream is opened only as a check that the "json" asset folder has at least
                // one entry. An empty folder throws ArrayIndexOutOfBoundsException here, which the
                // IOException handler does not catch.
                InputStream input = assetManager.open("json/" + assetManager.list("json")[0]);
                input.close();
                // The asset is copied into folderPath, so the folder must already exist. It is
                // created just above.
                copyAssetFile("system_log.json");
            } catch (IOException e) {
                e.printStackTrace();
            }

            // For a URL ".../clip.mp4", the output path is the folder path plus "/clip.mp4".
            backgroundOutputPath = direct.getAbsolutePath() + File.separator + backgroundNameParts[backgroundNameParts.length - 1];
            // selectedVideoName is a static field, so it keeps the last chosen name across
            // instances of this activity.
            selectedVideoName = backgroundNameParts[backgroundNameParts.length - 1];

            overlayOutputPath = direct.getAbsolutePath() + File.separator + overlayNameParts[overlayNameParts.length - 1];

            sourceOutputPath = direct.getAbsolutePath() + File.separator + sourceNameParts[sourceNameParts.length - 1];

            backgroundDownloadTask = new BackgroundVideoDownloadTask();
            overlayDownloadTask = new OverlayVideoDownloadTask();
            sourceDownloadTask = new SourceVideoDownloadTask();


            if (backgroundDownloadTask.getStatus() != AsyncTask.Status.RUNNING) {
                // The background video is saved as "background_video.mp4" directly under
                // ChooseVideoActivity.selectedUrl, not at backgroundOutputPath. selectedUrl is
                // expected to end with a separator.
                backgroundDownloadTask.execute(ChooseVideoActivity.videoList.get(position).text,
                        ChooseVideoActivity.selectedUrl + "background_video.mp4");
            }


        }

    }

    /**
     * Drops exactly one final character without checking it, so the input must be non-empty and
     * end with the separator. An empty string throws StringIndexOutOfBoundsException.
     */
    private static String stripTrailingSlash(String folderPath) {

        return folderPath.substring(0, folderPath.length() - 1);

    }

    @Override
    public void onBackPressed() {
        // Leaving stops the downloads, so they neither write into the folder removed below nor
        // open the next screen.
        backgroundDownloadTask.cancel(true);
        overlayDownloadTask.cancel(true);
        sourceDownloadTask.cancel(true);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // The fallback string is returned when no "path" entry is stored, so data is never null
        // here. The fallback then goes through stripTrailingSlash like a real path.
        String data = prefs.getString("path", "defaultStringIfNothingFound");

        if (data != null) {

            // The stored path is assumed to end with a slash, like selectedUrl. The folder it
            // names, with everything inside it, is removed when the user leaves this screen.
            File fileOrDirectory = new File(stripTrailingSlash(data));
            if (fileOrDirectory.exists()) {
                deleteRecursive(fileOrDirectory);
            }
        }

        // finish() is called before super.onBackPressed(), so the activity closes even if the
        // default back handling does nothing more.
        finish();
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        nativeAd.destroy();
        super.onDestroy();
    }

    /**
     * Deletes children before the directory itself, because File.delete() does not remove a
     * directory that still has contents.
     */
    private void deleteRecursive(File fileOrDirectory) {

        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);

        fileOrDirectory.delete();

    }

    /**
     * Copies one asset into folderPath using a 1 KB buffer. Any failure is caught and ignored, so
     * a missing asset leaves no file and raises no error.
     */
    private void copyAssetFile(String filename) {
        AssetManager assetManager = this.getAssets();

        InputStream in = null;
        OutputStream out = null;

        try {
            in = assetManager.open(filename);
            String newFileName = null;
            // a ".jpg" suffix is dropped from the copied file's name
            if (filename.endsWith(".jpg"))
                newFileName = folderPath + "/" + filename.substring(0, filename.length() - 4);
            else
                newFileName = folderPath + "/" + filename;
            out = new FileOutputStream(newFileName);

            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();

            out.flush();
            out.close();

        } catch (Exception e) {
        }
    }

    /**
     * Downloads the background video and reports progress as a percentage. The next download in
     * the chain starts from onPostExecute.
     */
    final class BackgroundVideoDownloadTask extends AsyncTask<String, Long, Boolean> {

        // Output file

        private File outputFile;


        @Override
        public void onPreExecute() {
            super.onPreExecute();


            // taskIdle stays false while any download in the chain is running. Each task sets it
            // back to true when it completes.
            taskIdle = false;


        }

        @Override
        protected Boolean doInBackground(String... params) {

            // params[0] is the URL to fetch and params[1] is the local file path to write.
            return downloadFile(params);


        }

        // Post execute the result
        @Override
        public void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            taskIdle = true;


            if (result) {

                // The overlay download starts only once this task has downloaded its whole file,
                // so the three downloads run strictly one after another: background, then overlay,
                // then source.
                overlayDownloadTask.execute(selectedVideoUrl, overlayOutputPath);

            } else {
                Toast.makeText(VideoDownloadingActivity.this, "Something is wrong ! try again", Toast.LENGTH_SHORT).show();
                finish();
            }

        }


        // While downloading if we get the progress
        // of the downloading publish the progress
        @Override
        public void onProgressUpdate(Long... progress) {
            super.onProgressUpdate(progress);

            // calculate the downloaded data percentage using file size f file
            // and bytes downloaded
            progressPercent = (int) (progress[0] * 100 / progress[1]);

            progressText.setText(progressPercent + " %");


        }

        // The actual download will be taking place inside this
        // function
        private Boolean downloadFile(String... data) {

            //Initialize the OkHttpClient
            OkHttpClient client = new OkHttpClient();


            //setup a Request Object
            Request request = new Request.Builder()
                    .url(data[0])
                    .build();

            try {


                //Prepare a call to download the file
                Call call = client.newCall(request);

                //Get Response from Sever
                Response response = call.execute();

                // Only 200 and 201 are treated as success. Any other status skips the file write,
                // closes the response and returns false.
                if (response.code() == 200 || response.code() == 201) {
                    InputStream inputStream = null;
                    OutputStream outputStream = null;
                    try {
                        //Get Input Stream from the response using byteStream()
                        inputStream = response.body().byteStream();

                        //Buffer of 4KB
                        byte[] buffer = new byte[4096];
                        int bufferLength = 0;

                        //Get the total  length of the file to download.
                        long fileLength = response.body().contentLength();

                        //Create the output file
                        outputFile = new File(data[1]);

                        //Get OutputStream for NewFile Location
                        outputStream = new FileOutputStream(outputFile);

                        //Set the initial value as 0
                        long total = 0;

                        //Finally, The Core downloading Part
                        while ((bufferLength = inputStream.read(buffer)) != -1) {
                            outputStream.write(buffer, 0, bufferLength);
                            //Call to show progress
                            publishProgress(total, fileLength);
                            // total counts only bytes actually read, so the check below compares
                            // the received size with the size the server announced.
                            total += bufferLength;
                            // Cancellation is checked only after each chunk. Returning here leaves
                            // the partial file on disk.
                            if (isCancelled()) {
                                return false;
                            }
                        }
                        outputStream.flush();
                        outputStream.close();
                        // true means the number of bytes received matches the announced length
                        // exactly, or that no length was announced.
                        if (total == fileLength || fileLength == -1) {
                            return true;
                        } else {
                            return false;
                        }
                    } finally {
                        try {
                            //close the inputStream when   complete
                            if (inputStream != null) {
                                inputStream.close();
                            }
                            if (outputStream != null) {
                                outputStream.close();
                            }
                        } catch (final IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                response.close();

            } catch (IOException e) {
                e.printStackTrace();
            }

            //Return False if download Unsuccessful
            return false;
        }
    }


    /**
     * Downloads the overlay (thumb) video to overlayOutputPath. It is started from the background
     * task and then starts the source task itself.
     */
    final class OverlayVideoDownloadTask extends AsyncTask<String, Long, Boolean> {

        // Output file

        private File outputFile;


        @Override
        public void onPreExecute() {
            super.onPreExecute();


        }

        @Override
        protected Boolean doInBackground(String... params) {

            return downloadFile(params);


        }

        // Post execute the result
        @Override
        public void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // The overlay task chains to the source task only when its file is complete.
            taskIdle = true;
            if (!result) {
                Toast.makeText(VideoDownloadingActivity.this, "Something is wrong ! try again", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }


            if (outputFile != null) {
                if (outputFile.exists()) {


                }
            }


            // FileUtils.sourceFilePath is set before the source download starts, so other screens
            // can read the path as soon as the last download begins.
            FileUtils.sourceFilePath = sourceOutputPath;
            sourceDownloadTask.execute(sourceUrl, sourceOutputPath);

        }


        // While downloading if we get the progress
        // of the downloading publish the progress
        @Override
        public void onProgressUpdate(Long... progress) {
            super.onProgressUpdate(progress);

            // calculate the downloaded data percentage using file size f file
            // and bytes downloaded
            progressPercent = (int) (progress[0] * 100 / progress[1]);

            // This screen shows a fixed "100%" during the overlay download. The computed
            // percentage is not displayed.
            progressText.setText(100 + "%");


        }

        // The actual download will be taking place inside this
        // function
        private Boolean downloadFile(String... data) {

            //Initialize the OkHttpClient
            OkHttpClient client = new OkHttpClient();


            //setup a Request Object
            Request request = new Request.Builder()
                    .url(data[0])
                    .build();

            try {


                //Prepare a call to download the file
                Call call = client.newCall(request);

                //Get Response from Sever
                Response response = call.execute();

                if (response.code() == 200 || response.code() == 201) {
                    InputStream inputStream = null;
                    OutputStream outputStream = null;
                    try {
                        //Get Input Stream from the response using byteStream()
                        inputStream = response.body().byteStream();

                        //Buffer of 4KB
                        byte[] buffer = new byte[4096];
                        int bufferLength = 0;

                        //Get the total  length of the file to download.
                        long fileLength = response.body().contentLength();

                        //Create the output file
                        outputFile = new File(data[1]);

                        //Get OutputStream for NewFile Location
                        outputStream = new FileOutputStream(outputFile);

                        //Set the initial value as 0
                        long total = 0;

                        //Initial call to show Progress as Zero
                        publishProgress(0L, fileLength);

                        //Finally, The Core downloading Part
                        while ((bufferLength = inputStream.read(buffer)) != -1) {
                            outputStream.write(buffer, 0, bufferLength);
                            // Unlike the background task, this loop publishes no progress per
                            // chunk. Only the initial zero update is sent.
                            total += bufferLength;


                            if (isCancelled()) {
                                return false;
                            }
                        }
                        outputStream.flush();
                        outputStream.close();

                        if (total == fileLength || fileLength == -1) {
                            return true;
                        } else {
                            return false;
                        }
                    } finally {
                        try {
                            //close the inputStream when   complete
                            if (inputStream != null) {
                                inputStream.close();
                            }
                            if (outputStream != null) {
                                outputStream.close();
                            }
                        } catch (final IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                response.close();

            } catch (IOException e) {
                e.printStackTrace();
            }

            //Return False if download Unsuccessful
            return false;
        }
    }

    /**
     * Downloads the blend/source video, the last step of the chain. It then shows the interstitial
     * ad and moves to the photo screen.
     */
    final class SourceVideoDownloadTask extends AsyncTask<String, Long, Boolean> {

        // Output file

        private File outputFile;


        @Override
        public void onPreExecute() {
            super.onPreExecute();


        }

        @Override
        protected Boolean doInBackground(String... params) {

            return downloadFile(params);


        }

        // Post execute the result
        @Override
        public void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            taskIdle = true;
            if (!result) {
                Toast.makeText(VideoDownloadingActivity.this, "Something is wrong ! try again", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }


            if (outputFile != null) {
                if (outputFile.exists()) {


                }
            }
            // The next screen opens only after the interstitial ad reports it has finished. The
            // folder and overlay path passed on are the ones built in onCreate, so the receiving
            // activity finds the files under the same folder.
            InterstitialAdManager.getInstance().showAd(VideoDownloadingActivity.this, new InterstitialAdManager.OnAdFinishedListener() {
                @Override
                public void onFinished() {
                    Intent intent = new Intent(VideoDownloadingActivity.this, ChoosePhotoActivity.class);
                    intent.putExtra("position1", position);
                    intent.putExtra("folder_path1", folderPath);
                    intent.putExtra("videothumbpath", overlayOutputPath);
                    startActivity(intent);
                    // This activity is closed after starting the photo screen, so pressing back
                    // there does not return to the download progress view.
                    finish();
                }
            });

        }


        // While downloading if we get the progress
        // of the downloading publish the progress
        @Override
        public void onProgressUpdate(Long... progress) {
            super.onProgressUpdate(progress);

            // calculate the downloaded data percentage using file size f file
            // and bytes downloaded
            progressPercent = (int) (progress[0] * 100 / progress[1]);

            // Like the overlay task, it displays a fixed "100%" rather than the computed value.
            progressText.setText(100 + "%");


        }

        // The actual download will be taking place inside this
        // function
        private Boolean downloadFile(String... data) {

            //Initialize the OkHttpClient
            OkHttpClient client = new OkHttpClient();


            //setup a Request Object
            Request request = new Request.Builder()
                    .url(data[0])
                    .build();

            try {


                //Prepare a call to download the file
                Call call = client.newCall(request);

                //Get Response from Sever
                Response response = call.execute();

                if (response.code() == 200 || response.code() == 201) {
                    InputStream inputStream = null;
                    OutputStream outputStream = null;
                    try {
                        //Get Input Stream from the response using byteStream()
                        inputStream = response.body().byteStream();

                        //Buffer of 4KB
                        byte[] buffer = new byte[4096];
                        int bufferLength = 0;

                        //Get the total  length of the file to download.
                        long fileLength = response.body().contentLength();

                        //Create the output file
                        outputFile = new File(data[1]);

                        //Get OutputStream for NewFile Location
                        outputStream = new FileOutputStream(outputFile);

                        //Set the initial value as 0
                        long total = 0;

                        //Initial call to show Progress as Zero
                        publishProgress(0L, fileLength);

                        //Finally, The Core downloading Part
                        while ((bufferLength = inputStream.read(buffer)) != -1) {
                            outputStream.write(buffer, 0, bufferLength);
                            total += bufferLength;


                            if (isCancelled()) {
                                return false;
                            }
                        }
                        outputStream.flush();
                        outputStream.close();

                        // The result is false when the download stopped early; an unknown length
                        // (-1) counts as complete.
                        if (total == fileLength || fileLength == -1) {
                            return true;
                        } else {
                            return false;
                        }
                    } finally {
                        try {
                            //close the inputStream when   complete
                            if (inputStream != null) {
                                inputStream.close();
                            }
                            if (outputStream != null) {
                                outputStream.close();
                            }
                        } catch (final IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                response.close();

            } catch (IOException e) {
                e.printStackTrace();
            }

            //Return False if download Unsuccessful
            return false;
        }
    }
}
