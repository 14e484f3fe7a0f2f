/*
 * Robolectric tests of browsing the template list in ChooseVideoActivity and of downloading one
 * template in VideoDownloadingActivity, against local HTTP servers. The app is pointed at a server
 * either through Templates.useServer() or by writing the server_url default preference. Background
 * work is awaited by polling with await, which sleeps and idles the main looper. browse opens the
 * list screen, and download taps a card and builds the download screen from the intent it started.
 * The static lists of ChooseVideoActivity and FileUtils.sourceFilePath are read back to check the
 * results.
 */
package com.ralribex.videostatusmakerwithphoto;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralribex.videostatusmakerwithphoto.activity.ChoosePhotoActivity;
import com.ralribex.videostatusmakerwithphoto.activity.ChooseVideoActivity;
import com.ralribex.videostatusmakerwithphoto.activity.VideoDownloadingActivity;
import com.ralribex.videostatusmakerwithphoto.ads.FileUtils;
import com.ralribex.videostatusmakerwithphoto.model.SelectableItem;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import templateserver.TemplateServer;

import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BrowseAndDownloadTemplateTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Polls up to 200 times with 50 ms sleeps, about 10 s, running the main looper's queued work
     * each time so that callbacks posted from background threads happen. A timeout returns
     * quietly, and the assertions that follow then fail.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private ChooseVideoActivity browse() throws InterruptedException {
        ChooseVideoActivity activity = Robolectric.buildActivity(ChooseVideoActivity.class).setup().visible().get();
        RecyclerView grid = activity.findViewById(R.id.list1);
        // Either outcome ends the wait: an adapter on success, a toast on failure.
        await(() -> grid.getAdapter() != null || ShadowToast.getLatestToast() != null);
        return activity;
    }

    private static VideoDownloadingActivity download(ChooseVideoActivity browser, int card) {
        RecyclerView grid = browser.findViewById(R.id.list1);
        // The card must be laid out, which is why browse makes the activity visible.
        grid.getChildAt(card).findViewById(R.id.rl_imagethumb).performClick();
        // Robolectric only records the started intent, so the download screen is built here from
        // it.
        Intent download = shadowOf(browser).getNextStartedActivity();
        assertEquals(VideoDownloadingActivity.class.getName(), download.getComponent().getClassName());
        return Robolectric.buildActivity(VideoDownloadingActivity.class, download).setup().get();
    }

    private static List<String> texts(List<SelectableItem> items) {
        List<String> out = new ArrayList<>();
        for (SelectableItem item : items) out.add(item.text);
        return out;
    }

    /** The grid lists the server's templates, newest first, each card showing its thumbnail, once even when a recreated screen fetched too. */
    @Test
    public void browseShowsServerTemplates() throws Exception {
        Templates.useServer();
        // A first screen, created but never shown, also fetches, and its grid is awaited too.
        RecyclerView recreated = Robolectric.buildActivity(ChooseVideoActivity.class).setup().get().findViewById(R.id.list1);
        ChooseVideoActivity activity = browse();
        await(() -> recreated.getAdapter() != null);
        // Two entries, not four, although both screens fetched into the shared static list.
        assertEquals(2, ChooseVideoActivity.videoList.size());
        RecyclerView grid = activity.findViewById(R.id.list1);
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals(View.GONE, activity.findViewById(R.id.txt_nointernet).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.loaderlayout).getVisibility());
        // Newest first: t2 comes before t1.
        assertTrue(ChooseVideoActivity.videoList.get(0).text.endsWith("/mvstatus/t2.mp4"));
        ImageView thumb = grid.getChildAt(0).findViewById(R.id.ivVideoThumb);
        // Thumbnails load asynchronously, so the image is awaited.
        await(() -> thumb.getDrawable() != null);
        assertNotNull(thumb.getDrawable());
    }

    /** No network shows txt_nointernet and fetches nothing; a failed request shows its toast. */
    @Test
    public void browseErrorPaths() throws Exception {
        Templates.useServer();
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // getActiveNetworkInfo then returns null, which FileUtils.isNetworkAvailable reports as no
        // network.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ChooseVideoActivity offline = Robolectric.buildActivity(ChooseVideoActivity.class).setup().visible().get();
        // A fixed wait, since nothing appears on screen to poll for.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, offline.findViewById(R.id.txt_nointernet).getVisibility());
        assertEquals(View.GONE, offline.findViewById(R.id.loaderlayout).getVisibility());
        assertNull(((RecyclerView) offline.findViewById(R.id.list1)).getAdapter());
        assertTrue(ChooseVideoActivity.videoList.isEmpty());
        assertNull(ShadowToast.getLatestToast());

        // The saved network is restored before the second case.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // Port 1 on the loopback address, where the request is expected to fail.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("server_url", "http://127.0.0.1:1/getvideostatusfortest.php").commit();
        ChooseVideoActivity failed = browse();
        assertEquals("Something is wrong ! try again", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, failed.findViewById(R.id.loaderlayout).getVisibility());
        assertNull(((RecyclerView) failed.findViewById(R.id.list1)).getAdapter());
    }

    /** Only .mp4/.MP4 names are kept, thumb/thumbvideo/blend URLs derive from them, and the four lists reverse together. */
    @Test
    public void listedNamesGiveAlignedLists() throws Exception {
        // Four posts: c.jpg is dropped, leaving three, which are listed in reverse as e, b, a.
        String body = "{\"data\":{\"posts\":[{\"file_name\":\"http://h/d/a.mp4\"},{\"file_name\":\"http://h/d/b.MP4\"},"
                + "{\"file_name\":\"http://h/d/c.jpg\"},{\"file_name\":\"http://h/d/e.mp4\"}]}}";
        // Port 0 lets the system choose a free port, which is read back below to build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every path gets the same JSON, with status 200 and the body's byte length.
        server.createContext("/", ex -> {
            byte[] data = body.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, data.length);
            ex.getResponseBody().write(data);
            ex.close();
        });
        server.start();
        try {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("server_url", "http://127.0.0.1:" + server.getAddress().getPort() + "/").commit();
            ChooseVideoActivity activity = browse();
            assertEquals(3, ((RecyclerView) activity.findViewById(R.id.list1)).getAdapter().getItemCount());
            assertEquals(List.of("http://h/d/e.mp4", "http://h/d/b.MP4", "http://h/d/a.mp4"), texts(ChooseVideoActivity.videoList));
            // thumbs and blend replace the extension with .png whatever its case, so b.MP4 gives
            // thumbs/b.png, while thumbvideo keeps the name as listed.
            assertEquals(List.of("http://h/d/thumbs/e.png", "http://h/d/thumbs/b.png", "http://h/d/thumbs/a.png"), texts(ChooseVideoActivity.thumbList));
            assertEquals(List.of("http://h/d/thumbvideo/e.mp4", "http://h/d/thumbvideo/b.MP4", "http://h/d/thumbvideo/a.mp4"), texts(ChooseVideoActivity.thumbVideoList));
            assertEquals(List.of("http://h/d/blend/e.png", "http://h/d/blend/b.png", "http://h/d/blend/a.png"), texts(ChooseVideoActivity.blendList));
        } finally {
            // Stopped in finally, so a failed assertion does not leave the server running.
            server.stop(0);
        }
    }

    /** Tapping a card downloads its background, thumb video and blend image, copies system_log.json and opens ChoosePhotoActivity. */
    @Test
    public void tappingCardDownloadsTemplate() throws Exception {
        Templates.useServer();
        // Card 1 is t1, since the list is newest first.
        VideoDownloadingActivity activity = download(browse(), 1);
        // A one-element array lets the lambda store the intent it finds.
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        // The template folder is named after the card's position, here video_1.
        String folder = ChooseVideoActivity.saveDirectory + "video_1";
        assertEquals(ChoosePhotoActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals(1, next[0].getIntExtra("position1", -1));
        assertEquals(folder, next[0].getStringExtra("folder_path1"));
        assertEquals(folder + "/t1.mp4", next[0].getStringExtra("videothumbpath"));
        assertEquals(folder + "/t1.png", FileUtils.sourceFilePath);
        assertTrue(activity.isFinishing());
        assertEquals("100%", ((TextView) activity.findViewById(R.id.txt_pro)).getText().toString());

        File templates = new File("target/templates/mvstatus");
        // Byte comparisons: background_video.mp4 is the template video, t1.mp4 is the thumb video
        // and t1.png is the blend image.
        assertSame(new File(templates, "t1.mp4"), new File(folder, "background_video.mp4"));
        assertSame(new File(templates, "thumbvideo/t1.mp4"), new File(folder, "t1.mp4"));
        assertSame(new File(templates, "blend/t1.png"), new File(folder, "t1.png"));
        // system_log.json must be an exact copy of the asset.
        try (InputStream asset = context.getAssets().open("system_log.json")) {
            assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(new File(folder, "system_log.json").toPath()));
        }
    }

    /** Back during the downloads stops them, so no photo screen opens afterwards. */
    @Test
    public void backStopsDownloads() throws Exception {
        Templates.useServer();
        VideoDownloadingActivity activity = download(browse(), 1);
        activity.onBackPressed();
        // Gives the downloads about 2 s of sleeping and idling, after which no screen may have
        // been started.
        for (int i = 0; i < 40; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** Error paths: a background video, or a thumb video, that the server lacks ends the download with the failure toast and no photo screen. */
    @Test
    public void failedDownloadSaysSoAndCloses() throws Exception {
        Templates.useServer();
        String folder = context.getString(R.string.onlinefolder);
        // Only the background video is placed in target/broken, with no thumbvideo or blend file
        // beside it.
        File background = new File("target/broken/" + folder + "/t1.mp4");
        background.getParentFile().mkdirs();
        HttpServer server = TemplateServer.start(new File("target/broken"), 0);
        try {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("server_url", "http://127.0.0.1:" + server.getAddress().getPort() + "/").commit();
            for (boolean backgroundMissing : new boolean[]{true, false}) {
                // Restored on each pass, since the first pass deletes it after listing.
                Files.copy(new File("target/templates/" + folder + "/t1.mp4").toPath(), background.toPath(), StandardCopyOption.REPLACE_EXISTING);
                // Cleared so the assertion sees only this pass's toast.
                ShadowToast.reset();
                ChooseVideoActivity browser = browse();
                // Deleted after the list was fetched, so t1 is still offered but its background
                // download fails; in the second pass the background exists and the thumb video is
                // the missing file.
                if (backgroundMissing) {
                    background.delete();
                }
                VideoDownloadingActivity activity = download(browser, 0);
                await(activity::isFinishing);
                assertEquals("Something is wrong ! try again", ShadowToast.getTextOfLatestToast());
                assertNull(shadowOf(activity).getNextStartedActivity());
            }
        } finally {
            server.stop(0);
        }
    }

    /**
     * Compares file contents byte for byte, naming the actual file's path in the failure message.
     */
    private static void assertSame(File expected, File actual) throws Exception {
        assertArrayEquals(actual.getPath(), Files.readAllBytes(expected.toPath()), Files.readAllBytes(actual.toPath()));
    }
}
