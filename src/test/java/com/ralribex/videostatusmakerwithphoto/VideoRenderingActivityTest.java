/*
 * Robolectric tests of VideoRenderingActivity that run the real ffmpeg and ffprobe found on PATH.
 * launch fills ChoosePhotoActivity's static folderPath and photoPaths and FileUtils.totalDuration,
 * then starts the activity with "intentfrom" set to "effect". awaitNext idles the main looper
 * until the activity starts another screen. renderTemplate builds a folder with a 2 s background
 * video and two single-frame photos. The tests cover a full render, stopping with Back, and
 * placeholder expansion with progress parsing.
 */
package com.ralribex.videostatusmakerwithphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import com.ralribex.videostatusmakerwithphoto.activity.ChoosePhotoActivity;
import com.ralribex.videostatusmakerwithphoto.activity.VideoRenderingActivity;
import com.ralribex.videostatusmakerwithphoto.activity.VideoSharingActivity;
import com.ralribex.videostatusmakerwithphoto.ads.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class VideoRenderingActivityTest {

    /**
     * stderr is merged into stdout so a failure message shows ffmpeg's own errors. The output is
     * read to the end before waiting, so a full pipe cannot block the process. A run longer than
     * 60 s or a non-zero exit fails the test.
     */
    private static String exec(String... cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(out, p.waitFor(60, TimeUnit.SECONDS) && p.exitValue() == 0);
        return out;
    }

    private static VideoRenderingActivity launch(File folder, String... photos) {
        ChoosePhotoActivity.folderPath = folder.getPath();
        // photoPaths is a static list that keeps entries from earlier tests, so it is emptied
        // first.
        ChoosePhotoActivity.photoPaths.clear();
        for (String photo : photos) {
            ChoosePhotoActivity.photoPaths.add(photo);
        }
        // The duration "02" means 2 s, the length the progress percentage is measured against.
        FileUtils.totalDuration = "02";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoRenderingActivity.class).putExtra("intentfrom", "effect");
        return Robolectric.buildActivity(VideoRenderingActivity.class, intent).setup().get();
    }

    /**
     * Waits at most 1200 × 50 ms = 60 s and returns null if nothing has started by then. The
     * placeholder test uses it only as a wait.
     */
    private static Intent awaitNext(Activity activity) throws Exception {
        Intent next = null;
        for (int i = 0; i < 1200 && next == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(activity).getNextStartedActivity();
        }
        return next;
    }

    /** Starts rendering a template folder with a 2 s background video and two photos. */
    private static VideoRenderingActivity renderTemplate() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        File folder = new File(root, "template1");
        folder.mkdirs();
        // Copies straight from the source assets folder rather than through the asset manager.
        Files.copy(new File("src/main/assets/system_log.json").toPath(), new File(folder, "system_log.json").toPath(), StandardCopyOption.REPLACE_EXISTING);
        // Creates a 320×568 test pattern at 25 fps lasting 2 s, matching totalDuration.
        exec("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "testsrc=s=320x568:r=25:d=2", "-pix_fmt", "yuv420p", new File(folder, "background_video.mp4").getPath());
        String p1 = new File(root, "slot1.png").getPath(), p2 = new File(root, "slot2.png").getPath();
        // One portrait red frame and one landscape blue frame give the render photos of both
        // orientations.
        exec("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "color=red:s=120x160", "-frames:v", "1", p1);
        exec("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "color=blue:s=160x120", "-frames:v", "1", p2);
        return launch(folder, p1, p2);
    }

    /** Renders the template with two photos, shows rising progress and opens the share screen on the video. */
    @Test
    public void rendersTemplateAndOpensSharing() throws Exception {
        VideoRenderingActivity activity = renderTemplate();
        File root = Environment.getExternalStorageDirectory();
        List<Integer> shown = new ArrayList<>();
        ((TextView) activity.findViewById(R.id.tv_progress)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int a, int b, int c) { }
            public void onTextChanged(CharSequence s, int a, int b, int c) { }
            // Records every progress text as an integer after stripping the " %" suffix.
            public void afterTextChanged(Editable s) { shown.add(Integer.parseInt(s.toString().replace(" %", ""))); }
        });
        Intent next = awaitNext(activity);

        assertEquals(VideoSharingActivity.class.getName(), next.getComponent().getClassName());
        File video = new File(next.getStringExtra("filepath"));
        File outputDir = new File(new File(root, activity.getString(R.string.app_name)), activity.getString(R.string.output));
        // The video must be written to the app's output folder under app_name.
        assertEquals(outputDir, video.getParentFile());
        assertTrue(video.getName(), video.getName().matches("Video_\\d+\\.mp4"));
        // ffprobe prints the stream's codec_type, then the container duration, one value per line
        // with no keys, so the split gives both in that order.
        String[] probe = exec("ffprobe", "-v", "error", "-select_streams", "v", "-show_entries", "stream=codec_type:format=duration", "-of", "default=nw=1:nk=1", video.getPath()).trim().split("\\s+");
        assertEquals("video", probe[0]);
        // The output must match the 2 s input within 0.3 s.
        assertEquals(2.0, Double.parseDouble(probe[1]), 0.3);
        // Progress must start at 0, never go down, never pass 100, and end at 90 or above.
        assertEquals(0, (int) shown.get(0));
        for (int i = 1; i < shown.size(); i++) {
            assertTrue(shown.toString(), shown.get(i) >= shown.get(i - 1) && shown.get(i) <= 100);
        }
        assertTrue(shown.toString(), shown.get(shown.size() - 1) >= 90);
    }

    /** Back during the render stops ffmpeg, so no share screen opens afterwards. */
    @Test
    public void backStopsRender() throws Exception {
        VideoRenderingActivity activity = renderTemplate();
        ((TextView) activity.findViewById(R.id.tv_progress)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int a, int b, int c) { }
            public void onTextChanged(CharSequence s, int a, int b, int c) { }
            // Back is pressed on the first progress update, which happens while ffmpeg is still
            // running.
            public void afterTextChanged(Editable s) { activity.onBackPressed(); }
        });
        // Idles the looper for about 4 s so any leftover completion callback would have the chance
        // to start the share screen.
        for (int i = 0; i < 80; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** Placeholder expansion, and the percentage from ffmpeg time= lines (held on other lines, hidden past 100). */
    @Test
    public void expandsPlaceholdersAndComputesProgress() throws Exception {
        // Each of the 13 placeholders expands, in order, to the ffmpeg option or filter name in
        // the expected string.
        assertEquals("-filter_complex alphamerge setsar zoompan fade concat overlay -map filter_complex alphamerge overlay zoom fade",
                VideoRenderingActivity.replacePlaceholders("{system} {systembeta} {sarlog} {alphaversion} {scancode} {syscon} {logdash} {dashcode} {pythoncomplex} {pythonmerge} {pythono} {pythonz} {pythonf}"));

        File empty = new File(Environment.getExternalStorageDirectory(), "emptytemplate");
        empty.mkdirs();
        // An empty folder with no photos is enough, since only the progress view is checked.
        VideoRenderingActivity activity = launch(empty);
        shadowOf(Looper.getMainLooper()).idle();
        // The metadata values carry "time=" text that appears in ffmpeg's debug log lines. With a
        // 2 s total, 00:00:01.00 gives 50 %, while 00:01:00.00 would give 3000 %, which is over
        // 100 and so not shown, leaving "50 %".
        activity.runFFmpeg(new String[]{"-hide_banner", "-v", "debug", "-metadata", "a time=00:00:01.00", "-metadata", "b time=00:01:00.00", "-x"});
        awaitNext(activity);
        assertEquals("50 %", ((TextView) activity.findViewById(R.id.tv_progress)).getText().toString());
    }
}
