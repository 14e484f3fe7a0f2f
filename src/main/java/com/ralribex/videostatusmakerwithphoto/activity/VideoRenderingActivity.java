/*
 * Builds an FFmpeg command from a JSON render config and renders the chosen photos into an MP4,
 * showing a percentage and a native ad while it runs. onCreate prepares the output folder, copies
 * the chosen photo paths from ChoosePhotoActivity and starts PrepareRenderTask. The task's
 * background step reads the config file from the template folder, and its main-thread step
 * assembles the argument list and passes it to runFFmpeg. Progress lines from the FFmpeg library
 * feed progress(), which updates the percentage text. When the run finishes, the activity clears
 * the shared photo list, shows an interstitial and then opens VideoSharingActivity with the output
 * path.
 */
package com.ralribex.videostatusmakerwithphoto.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.google.gson.Gson;
import com.ralribex.videostatusmakerwithphoto.R;
import com.ralribex.videostatusmakerwithphoto.ads.FileUtils;
import com.ralribex.videostatusmakerwithphoto.ads.InterstitialAdManager;
import com.ralribex.videostatusmakerwithphoto.ads.TextFileReader;

import java.io.File;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoRenderingActivity extends AppCompatActivity {

    File appDir;
    File outputDir;
    File inputDir;
    DisplayMetrics displayMetrics;
    int screenHeight, screenWidth;
    File workDir;
    JSONObject renderConfig;
    FFmpeg ffmpegRunner;

    String backgroundVideoPath = "";
    public boolean hasAudioInput = false;
    int duration = 23;
    int imageCount = 0;
    int imageWidth;
    /**
     * Holds the chosen photo paths first, then one empty string per config image, so get(i) in
     * onPostExecute reads the photos in order and gives an empty string instead of failing when
     * fewer photos were chosen than the config lists.
     */
    public ArrayList<String> imagePaths = new ArrayList<>();

    /**
     * Set by the FFmpeg finish callback; PrepareRenderTask builds and starts a command only while
     * this is still false.
     */
    public boolean renderFinished = false;
    public boolean hasWatermark = false;
    /**
     * Last percentage shown, reused for FFmpeg output lines that carry no time value.
     */
    int progress = 0;
    String outputPath = "";
    TextView progressText;
    String startTime = "", audioPath;
    /**
     * Matches "time=" followed by HH:MM:SS, any one character (the dot is unescaped) and two
     * digits, e.g. "time=00:01:05.40".
     */
    String timePattern = "\\btime=\\b\\d\\d:\\d\\d:\\d\\d.\\d\\d";
    String inputPath;

    NativeAd nativeAd;
    NativeAdLayout nativeAdContainer;
    RelativeLayout adLayout;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.videorendering_activity);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        LinearLayout adLoaderLayout = findViewById(R.id.adloaderlayout);

        nativeAd = new NativeAd(getApplicationContext(), getString(R.string.Fb_native_id));
        nativeAd.setAdListener(new NativeAdListener() {

            // Empty, so on a failed load the loader layout simply stays visible.
            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Unregister last ad
                nativeAd.unregisterView();
                nativeAdContainer = (NativeAdLayout) findViewById(R.id.native_ad_container);
                LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
                adLayout = (RelativeLayout) inflater.inflate(R.layout.fbnative_adlayout, nativeAdContainer, false);
                nativeAdContainer.addView(adLayout);
                LinearLayout adChoicesContainer = (LinearLayout) findViewById(R.id.ad_choices_container);
                AdOptionsView adOptionsView = new AdOptionsView(getApplicationContext(), nativeAd, nativeAdContainer);
                adChoicesContainer.removeAllViews();
                adChoicesContainer.addView(adOptionsView, 0);
                AdIconView nativeAdIcon = adLayout.findViewById(R.id.native_ad_icon);
                TextView nativeAdTitle = adLayout.findViewById(R.id.native_ad_title);
                MediaView nativeAdMedia = adLayout.findViewById(R.id.native_ad_media);
                TextView nativeAdSocialContext = adLayout.findViewById(R.id.native_ad_social_context);
                TextView nativeAdBody = adLayout.findViewById(R.id.native_ad_body);
                TextView sponsoredLabel = adLayout.findViewById(R.id.native_ad_sponsored_label);
                Button nativeAdCallToAction = adLayout.findViewById(R.id.native_ad_call_to_action);
                nativeAdTitle.setText(nativeAd.getAdvertiserName());
                nativeAdBody.setText(nativeAd.getAdBodyText());
                nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
                // INVISIBLE rather than GONE keeps the button's space in the layout when the ad
                // has no call to action.
                nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
                nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
                sponsoredLabel.setText(nativeAd.getSponsoredTranslation());
                // Only the title and the call-to-action button react to clicks; the media and icon
                // views are passed separately to the registration.
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(nativeAdTitle);
                clickableViews.add(nativeAdCallToAction);
                nativeAd.registerViewForInteraction(adLayout, nativeAdMedia, nativeAdIcon, clickableViews);
                // The loader placeholder is hidden only once a loaded ad has been placed.
                adLoaderLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }

            @Override
            public void onMediaDownloaded(Ad ad) {

            }
        });
        // Request an ad
        nativeAd.loadAd();
        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        displayMetrics = getResources().getDisplayMetrics();
        screenHeight = displayMetrics.heightPixels;
        screenWidth = displayMetrics.widthPixels;

        // The app folder on external storage is named after the app; the rendered videos go into
        // its output subfolder.
        appDir = new File(Environment.getExternalStorageDirectory(), getResources().getString(R.string.app_name));

        if (!appDir.exists()) {
            appDir.mkdirs();
        }
        outputDir = new File(appDir, getResources().getString(R.string.output));
        if (!outputDir.exists()) {
            outputDir.mkdirs();
        }
        // Copies the shared list, so clearing ChoosePhotoActivity.photoPaths in onFinish does not
        // empty the paths this activity uses.
        imagePaths.addAll(ChoosePhotoActivity.photoPaths);
        if (getIntent().getExtras() != null) {
            {
                // inputDir is set only when the intent has extras and the shared folder path is
                // non-null; PrepareRenderTask reads it.
                inputPath = ChoosePhotoActivity.folderPath;
                if (inputPath != null)
                    inputDir = new File(inputPath);
            }
        }
        // The runner must be set before the task starts, since onPostExecute calls runFFmpeg,
        // which uses it.
        ffmpegRunner = FFmpeg.getInstance(this);
        // The binary load is started with a plain handler; nothing here waits on its result.
        FFmpeg.getInstance(this).loadBinary(new LoadBinaryResponseHandler());
        new PrepareRenderTask().execute();
        // Assigning this after execute() still works because onPostExecute runs on the main thread
        // only after onCreate returns, and the render, with its progress updates, starts from
        // there.
        progressText = (TextView) findViewById(R.id.tv_progress);
    }

    final class PrepareRenderTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Scans the template folder off the main thread and loads the render config into
         * renderConfig, imageCount and the padded imagePaths.
         */
        @Override
        protected Void doInBackground(Void... args) {
            String jsonString;
            if (inputDir.exists()) {
                // If several names contain "background_video", the last one listed wins.
                for (File file : inputDir.listFiles()) {
                    String fileName = file.getName();
                    if (fileName.contains("background_video")) {
                        backgroundVideoPath = file.getAbsolutePath();
                    }
                }
            }
            // A default of 30 seconds, replaced by the third entry of the config's "d" array when
            // a config file parses.
            duration = 30;
            workDir = new File(inputDir.getAbsolutePath());

            if (workDir.exists()) {
                for (File file : workDir.listFiles()) {
                    String fileName = file.getName();
                    // Each file whose name contains "system_log" is parsed as the JSON config;
                    // with more than one, renderConfig keeps the last parse while imagePaths gains
                    // padding for each.
                    if (fileName.contains("system_log")) {

                        try {
                            jsonString = TextFileReader.readFileToString(file.getAbsolutePath());
                            renderConfig = new JSONObject(jsonString);
                            if (renderConfig != null) {
                                JSONArray imageNames = renderConfig.getJSONArray("images");

                                duration = renderConfig.getJSONArray("d").getInt(2);
                                imageCount = imageNames.length();

                                for (int i = 0; i < imageNames.length(); i++) {
                                    // One empty string per config image pads imagePaths so
                                    // onPostExecute can index it by image number.
                                    imagePaths.add("");
                                    JSONObject singleImage = imageNames.getJSONObject(i);
                                    imageWidth = singleImage.getInt("w");
                                    Log.e("img_width", "" + imageWidth);
                                }
                            }
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (!renderFinished) {
                hasWatermark = false;

                List<String> cmd = new ArrayList<>();

                // The millisecond timestamp in the name makes each output distinct, so the delete
                // below matters only on a clash.
                File outputFile = new File(outputDir, "Video_" + System.currentTimeMillis() + ".mp4");
                if (outputFile.exists()) {
                    outputFile.delete();
                }
                outputPath = outputFile.getAbsolutePath();
                try {

                    // With no config loaded, renderConfig is null and this throws, which the catch
                    // below turns into a toast and finish().
                    JSONArray imageNames = renderConfig.getJSONArray("images");
                    // Each config image adds its prefix arguments, the matching photo path and its
                    // postfix arguments; a photo past the chosen ones comes out as an empty
                    // string.
                    for (int i = 0; i < imageNames.length(); i++) {
                        JSONObject singleImage = imageNames.getJSONObject(i);
                        JSONArray prefixArgs = singleImage.getJSONArray("prefix");
                        if (prefixArgs.length() > 0) {
                            for (int j = 0; j < prefixArgs.length(); j++) {
                                cmd.add(prefixArgs.getString(j));
                            }
                        }
                        cmd.add(imagePaths.get(i));
                        JSONArray postfixArgs = singleImage.getJSONArray("postfix");
                        if (postfixArgs.length() > 0) {
                            for (int j = 0; j < postfixArgs.length(); j++) {
                                cmd.add(postfixArgs.getString(j));
                            }
                        }
                    }

                    JSONArray inputs = renderConfig.getJSONArray("initial_inputs");
                    for (int i = 0; i < inputs.length(); i++) {
                        JSONObject inputArray = inputs.getJSONObject(i);
                        JSONArray prefixArgs = inputArray.getJSONArray("prefix");
                        if (prefixArgs.length() > 0) {
                            for (int j = 0; j < prefixArgs.length(); j++) {
                                cmd.add(prefixArgs.getString(j));
                            }
                        }
                        // Template inputs are named relative to the template folder, so each name
                        // is joined onto inputDir.
                        cmd.add(inputDir.getAbsolutePath() + File.separator + inputArray.getString("name"));
                        JSONArray postfixArgs = inputArray.getJSONArray("postfix");
                        if (postfixArgs.length() > 0) {
                            for (int j = 0; j < postfixArgs.length(); j++) {
                                cmd.add(postfixArgs.getString(j));
                            }
                        }
                    }
                    if (audioPath != null && startTime != null) {
                        hasAudioInput = true;
                        cmd.add("-ss");
                        cmd.add(startTime);
                        cmd.add("-i");
                        cmd.add(audioPath);
                    }
                    if (hasWatermark) {
                        cmd.add("-i");
                        File watermark = new File(appDir, getResources().getString(R.string.watermark));
                        if (!watermark.exists()) {
                            watermark.mkdirs();
                        }
                        File watermarkFile = new File(watermark, "watermark.png");
                        if (watermarkFile.exists()) {
                            cmd.add(watermarkFile.getAbsolutePath());
                        }
                    }
                    // The a, b or b1, c and d groups go through replacePlaceholders, so only these
                    // groups may use the placeholder tokens; input arguments are added as written.
                    JSONArray aParams = renderConfig.getJSONArray("a");
                    if (aParams.length() > 0) {
                        for (int i = 0; i < aParams.length(); i++) {
                            cmd.add(replacePlaceholders(aParams.getString(i)));
                        }
                    }
                    if (hasWatermark) {
                        JSONArray b1Params = renderConfig.getJSONArray("b1");
                        if (b1Params.length() > 0) {
                            for (int i = 0; i < b1Params.length(); i++) {
                                cmd.add(replacePlaceholders(b1Params.getString(i)));
                            }
                        }
                    } else {
                        JSONArray bParams = renderConfig.getJSONArray("b");
                        if (bParams.length() > 0) {
                            for (int i = 0; i < bParams.length(); i++) {
                                cmd.add(replacePlaceholders(bParams.getString(i)));
                            }
                        }
                    }
                    JSONArray cParams = renderConfig.getJSONArray("c");
                    if (cParams.length() > 0) {
                        for (int i = 0; i < cParams.length(); i++) {
                            cmd.add(replacePlaceholders(cParams.getString(i)));
                        }
                    }

                    JSONArray dParams = renderConfig.getJSONArray("d");
                    if (dParams.length() > 0) {
                        for (int i = 0; i < dParams.length(); i++) {
                            cmd.add(replacePlaceholders(dParams.getString(i)));
                        }
                    }
                    // The fastest x264 encoding preset, trading larger output files for a shorter
                    // render.
                    cmd.add("-preset");
                    cmd.add("ultrafast");

                    cmd.add(outputPath);

                    // Logs the whole argument list as a JSON array, e.g.
                    // ["-i","/path/a.jpg",...,"/path/out.mp4"].
                    Gson gson = new Gson();

                    final StringWriter stringWriter = new StringWriter();
                    gson.toJson(cmd, cmd.getClass(), stringWriter);
                    final String json = stringWriter.toString();
                    Log.e("#DEBUG", "  FFMPEG  " + json);
                    runFFmpeg(cmd.toArray(new String[cmd.size()]));

                } catch (Throwable t) {
                    Log.e("JSONParser>>>", Log.getStackTraceString(t));
                    // Without a command there is no video to wait for.
                    Toast.makeText(VideoRenderingActivity.this, "Something is wrong ! try again", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        }
    }

    // Expands the placeholder tokens of the render config into FFmpeg keywords.
    public static String replacePlaceholders(final String command) {
        // Plain text replacement in a fixed order; no replacement emits braces, so one step cannot
        // create a token for a later one. Example: "[0:v]{pythono}[1:v]" becomes
        // "[0:v]overlay[1:v]", and "{system}" becomes "-filter_complex". "{system}" does not match
        // inside "{systembeta}", since the closing brace must follow directly.
        return command.replace("{pythoncomplex}", "filter_complex")
                .replace("{pythonmerge}", "alphamerge")
                .replace("{pythono}", "overlay")
                .replace("{pythonz}", "zoom")
                .replace("{pythonf}", "fade")
                .replace("{system}", "-filter_complex")
                .replace("{systembeta}", "alphamerge")
                .replace("{sarlog}", "setsar")
                .replace("{alphaversion}", "zoompan")
                .replace("{scancode}", "fade")
                .replace("{syscon}", "concat")
                .replace("{logdash}", "overlay")
                .replace("{dashcode}", "-map");
    }

    /**
     * Logs each argument, then hands the array to the FFmpeg library with a handler that reports
     * progress and, once the run ends, cleans up and moves on to sharing.
     */
    public final void runFFmpeg(final String[] command) {
        for (String cmd : command) {
            Log.e("execFFmpegBinary: ", cmd + "");
        }
        try {
            ExecuteBinaryResponseHandler responseHandler = new ExecuteBinaryResponseHandler() {
                @Override
                public void onProgress(String outputLline) {
                    progress(outputLline);
                }

                @Override
                public void onFinish() {

                    renderFinished = true;
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    String path = prefs.getString("path", "defaultStringIfNothingFound");
                    if (path != null) {
                        // The stored path loses its last character before use; e.g. "/x/temp/"
                        // becomes "/x/temp".
                        File outputFile = new File(trimLastChar(path));
                        if (outputFile.exists()) {
                            deleteRecursively(outputFile);
                        }
                    }
                    ChoosePhotoActivity.photoPaths.clear();
                    InterstitialAdManager.getInstance().showAd(VideoRenderingActivity.this, new InterstitialAdManager.OnAdFinishedListener() {
                        @Override
                        public void onFinished() {
                            // The share screen is opened only after the interstitial reports it is
                            // done, and this activity then finishes so back does not return here.
                            Intent intent = new Intent(VideoRenderingActivity.this, VideoSharingActivity.class);
                            intent.putExtra("filepath", outputPath);
                            startActivity(intent);
                            finish();
                        }
                    });
                }
            };

            // Thrown inside the try, so an empty command is only printed and nothing runs.
            if (command.length == 0) {
                throw new IllegalArgumentException("shell command cannot be empty");
            }
            // The library runs the FFmpeg binary with this command in the background.
            ffmpegRunner.execute(command, responseHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops the last character, e.g. "abc/" gives "abc"; an empty string makes substring(0, -1)
     * throw.
     */
    public static String trimLastChar(String originalString) {
        return originalString.substring(0, originalString.length() - 1);
    }

    /**
     * Turns one FFmpeg output line into a percentage of FileUtils.totalDuration. Example:
     * "time=00:00:12.50" gives 0*3600 + 0*60 + 12.5 = 12.5 seconds; with a total of "25" that is
     * 50. With several matches in one line the last wins; a line without "time=" reuses the last
     * percentage. Values above 100 are not shown.
     */
    private void progress(String outputMessage) {
        int percentage = 0;
        Pattern pattern = Pattern.compile(timePattern);
        final Matcher matcher = pattern.matcher(outputMessage);
        if (!TextUtils.isEmpty(outputMessage) && outputMessage.contains("time=")) {
            while (matcher.find()) {
                String value = matcher.group();
                String substring = value.substring(value.lastIndexOf('=') + 1);
                String[] split = substring.split(":");
                float second = Float
                        .valueOf(split[0]) * 60 * 60 + Float
                        .valueOf(split[1]) * 60 + Float
                        .valueOf(split[2]);
                Log.e("time", "totalSecond:" + second);
                int total = Integer.parseInt(FileUtils.totalDuration);
                percentage = (int) (second * 100 / total);
            }
            progress = percentage;
        } else {
            percentage = progress;
            Log.e("time", "not contain time " + outputMessage);
        }

        if (percentage <= 100) {
            progressText.setText(percentage + " %");
        }
    }

    /**
     * Children are deleted before their folder, because File.delete removes only empty
     * directories.
     */
    public final void deleteRecursively(File fileOrDirectory) {
        if (fileOrDirectory.exists()) {
            if (fileOrDirectory.isDirectory()) {
                for (File child : fileOrDirectory.listFiles()) {
                    deleteRecursively(child);
                }
            }
            fileOrDirectory.delete();
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving stops the render, so it opens no share screen afterwards.
        ffmpegRunner.killRunningProcesses();
        finish();
    }

    @Override
    public void onDestroy() {
        // Releases the native ad before the activity goes away.
        nativeAd.destroy();
        super.onDestroy();
    }

}
