/*
 * Drives MainActivity under Robolectric and checks what its buttons, lists, share actions and
 * delete actions start, show or remove, using real files written to the emulated external storage.
 * Each test writes its files before calling start, because the expected list counts depend on the
 * files being there when the activity is created. click and start idle the main looper after
 * acting, so work posted by the app has finished before the assertions run. One test feeds
 * mApplication a fake media store through MediaProvider, and another round-trips
 * ExtendableSavedState through a Parcel.
 */
package com.ralribex.videostatusmakerwithphoto;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.state.ExtendableSavedState;
import com.ralribex.videostatusmakerwithphoto.activity.ChooseVideoActivity;
import com.ralribex.videostatusmakerwithphoto.activity.CreatePhotoActivity;
import com.ralribex.videostatusmakerwithphoto.activity.DownloadedVideoPlayActivity;
import com.ralribex.videostatusmakerwithphoto.activity.MainActivity;
import com.ralribex.videostatusmakerwithphoto.activity.VideoSharingActivity;
import com.ralribex.videostatusmakerwithphoto.ads.InterstitialAdManager;
import com.ralribex.videostatusmakerwithphoto.custom.AppConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Creates the folder if it is missing and writes the three bytes 1, 2 and 3, so the file
     * exists with known content; the downloaded-video test reads these bytes back through a
     * content Uri.
     */
    private static File file(File folder, String name) throws IOException {
        folder.mkdirs();
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3});
        }
        return file;
    }

    /**
     * setup runs create, start and resume, and visible attaches the window so views get measured
     * and laid out, which lets the RecyclerView have children to fetch; idling then runs anything
     * posted during startup.
     */
    private static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Clicks the view with that id found under parent, then idles the main looper so handlers and
     * toasts posted by the click are done when the caller asserts.
     */
    private static void click(View parent, int id) {
        parent.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The start creates the interstitial once, and its entries open the two makers. */
    @Test
    public void startOpensBothMakersAndAdsNeverBlock() {
        MainActivity activity = start();
        InterstitialAdManager ads = InterstitialAdManager.getInstance();
        assertNotNull(ads.interstitialAd);
        // Cleared here so that a true value seen after showAd can only come from that call.
        ads.adLoadRequested = false;
        click(activity.getWindow().getDecorView(), R.id.btn_createvideo);
        // getNextStartedActivity pops the oldest recorded start, so each assertion sees the
        // activity launched by the click just before it.
        assertEquals(ChooseVideoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        click(activity.getWindow().getDecorView(), R.id.btn_createphoto);
        assertEquals(CreatePhotoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // A one-element array lets the lambda record that the callback ran.
        boolean[] finished = new boolean[1];
        ads.showAd(activity, () -> finished[0] = true);
        assertTrue("the caller goes on at once while the ad loads", finished[0]);
        assertTrue(ads.adLoadRequested);
        // Idling delivers the ad load's outcome; the assertion below expects an error, and that
        // error clears the flag so a later showAd can request again.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse("the ad's error lets the next showAd load again", ads.adLoadRequested);
    }

    /** With storage granted, mApplication indexes the device's images by bucket, skipping GIFs and rows without a path. */
    @Test
    public void applicationIndexesImagesByBucket() {
        // Registers MediaProvider under the authority media, which MediaStore content Uris use, so
        // the application's image query reaches this fake store.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        Application app = RuntimeEnvironment.getApplication();
        // The permission is granted before onCreate is called again, because indexing is expected
        // only when storage access is held.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        mApplication application = (mApplication) app;
        application.onCreate();
        // Worked count: bucket b1 gets a.jpg, b.gif, c.png and a row with a null path. Dropping
        // the GIF and the null row leaves 2 images, and b2 keeps its single d.jpg, which gives two
        // buckets.
        assertEquals(2, application.bucketIds.size());
        assertEquals(2, application.imagesByBucket.get("b1").size());
        assertEquals("Camera", application.imagesByBucket.get("b1").get(0).folderName);
        assertEquals(1, application.imagesByBucket.get("b2").size());
    }

    /** The saved photos show in the grid; share sends one, delete removes it and the grid shows one. */
    @Test
    public void savedPhotosShareAndDelete() throws IOException {
        // The photo editor's saved files are later expected in this same folder.
        File folder = new File(Environment.getExternalStorageDirectory(), "MVStatusMaker-Photo");
        File first = file(folder, "photox_1.jpg");
        file(folder, "photox_2.jpg");
        MainActivity activity = start();
        GridView grid = activity.findViewById(R.id.grid_creations);
        assertEquals(2, grid.getAdapter().getCount());
        // getView with a null convertView builds a fresh row bound to the first file, so clicks on
        // its buttons reach the adapter's listeners without the grid being laid out.
        View row = grid.getAdapter().getView(0, null, grid);
        click(row, R.id.img_share);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // A content scheme shows the file is shared through a provider Uri rather than a file Uri.
        assertEquals("content", ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
        click(row, R.id.img_del);
        // This passes only if position 0 is photox_1.jpg and the delete removed that file from
        // disk.
        assertFalse(first.exists());
        // The grid is looked up again after the delete, and its count has dropped to one.
        assertEquals(1, ((GridView) activity.findViewById(R.id.grid_creations)).getAdapter().getCount());
    }

    /** A rendered video opens its share screen, shares as a video, and its delete removes file and row. */
    @Test
    public void renderedVideosOpenAndDelete() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        // Builds the path external storage / app_name string / output string / Video_1.mp4, which
        // is where the rendered-video list is expected to read.
        File video = file(new File(new File(Environment.getExternalStorageDirectory(), app.getString(R.string.app_name)), app.getString(R.string.output)), "Video_1.mp4");
        MainActivity activity = start();
        RecyclerView list = activity.findViewById(R.id.rcv_videos);
        assertEquals(1, list.getAdapter().getItemCount());
        // getChildAt returns a row only because start made the activity visible and the
        // RecyclerView was laid out.
        View row = list.getChildAt(0);
        // A click on the row itself opens VideoSharingActivity with the file's absolute path under
        // the key filepath.
        row.performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoSharingActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(video.getAbsolutePath(), open.getStringExtra("filepath"));
        click(row, R.id.ivBtnshare);
        assertEquals("video/*", shadowOf(activity).getNextStartedActivity().getType());
        click(row, R.id.ivBtnDelete);
        assertFalse(video.exists());
        assertEquals(0, list.getAdapter().getItemCount());
        // The delete is checked three ways: the file on disk, the adapter count and the toast
        // text.
        assertEquals("File Delete Successfully ...", ShadowToast.getTextOfLatestToast());
    }

    /** A downloaded video plays in DownloadedVideoPlayActivity, its buttons share a readable content Uri (or say the app is missing), and it is deleted. */
    @Test
    public void downloadedVideosPlayShareAndDelete() throws IOException {
        // Written into the downloaded-status folder before start so the list picks it up.
        File video = file(new File(AppConstants.STATUS_FOLDER_PATH), "status.mp4");
        MainActivity activity = start();
        ListView list = activity.findViewById(R.id.lv_downloaded);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        click(row, R.id.rel_mainlayout);
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(video.getAbsolutePath(), play.getStringExtra(AppConstants.VIDEO_PATH_KEY));
        // The captured play intent is used to build the player directly, because Robolectric
        // records started activities but does not launch them.
        DownloadedVideoPlayActivity player = Robolectric.buildActivity(DownloadedVideoPlayActivity.class, play).setup().get();
        assertEquals(video.getAbsolutePath(), ((JCVideoPlayerStandard) player.findViewById(R.id.videoplayer)).url);
        click(player.getWindow().getDecorView(), R.id.img_moreshare);
        Intent more = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, more.getAction());
        assertEquals("video/*", more.getType());
        Uri shared = more.getParcelableExtra(Intent.EXTRA_STREAM);
        // Reading through the player's content resolver proves that the shared Uri resolves to the
        // three bytes written by file.
        try (InputStream in = player.getContentResolver().openInputStream(shared)) {
            assertArrayEquals(new byte[]{1, 2, 3}, in.readAllBytes());
        }
        // These are parallel arrays: buttons[i] must send to the package apps[i], each with the
        // same stream Uri as the generic share.
        int[] buttons = {R.id.img_fbshare, R.id.img_whatshare, R.id.img_instashare};
        String[] apps = {"com.facebook.katana", "com.whatsapp", "com.instagram.android"};
        for (int i = 0; i < 3; i++) {
            click(player.getWindow().getDecorView(), buttons[i]);
            Intent share = shadowOf(player).getNextStartedActivity();
            assertEquals(apps[i], share.getPackage());
            assertEquals(shared, share.getParcelableExtra(Intent.EXTRA_STREAM));
        }
        click(row, R.id.ivBtnshare);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals("video/*", share.getType());
        assertEquals("content", ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
        click(row, R.id.ivBtnDelete);
        assertFalse(video.exists());
        assertEquals(0, list.getAdapter().getCount());
        // Until now, activity starts were only recorded. From here, starting an activity that no
        // installed package handles fails, as it would on a device without that app, so the
        // Instagram button reaches its not-installed toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(player.getWindow().getDecorView(), R.id.img_instashare);
        assertEquals("Instagram not installed !", ShadowToast.getTextOfLatestToast());
    }

    /** The saved view state's bundles come back from a Parcel under the same keys. */
    @Test
    public void savedStateBundlesSurviveParcel() {
        // Using EMPTY_STATE as the super state limits the parcel to this class's own bundles.
        ExtendableSavedState state = new ExtendableSavedState(View.BaseSavedState.EMPTY_STATE);
        Bundle first = new Bundle();
        first.putInt("x", 1);
        Bundle second = new Bundle();
        second.putString("y", "two");
        state.extendableStates.put("one", first);
        state.extendableStates.put("two", second);
        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        // Rewinds to the start of the parcel; without this, reading would begin after the written
        // data.
        parcel.setDataPosition(0);
        ExtendableSavedState read = ExtendableSavedState.CREATOR.createFromParcel(parcel);
        assertEquals(2, read.extendableStates.size());
        assertEquals(1, read.extendableStates.get("one").getInt("x"));
        assertEquals("two", read.extendableStates.get("two").getString("y"));
    }

    /** A media store with three images in two buckets, one a GIF, and a row with no file path. */
    public static final class MediaProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The columns come from the caller's projection, and each row gives five positional
            // values. The query's projection must therefore list five columns in a matching order,
            // because MatrixCursor rejects rows of another length. uri, selection and sort are
            // ignored, so every query sees these five rows.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{"/p/a.jpg", 1, "Camera", "b1", 0});
            cursor.addRow(new Object[]{"/p/b.gif", 2, "Camera", "b1", 0});
            cursor.addRow(new Object[]{"/p/c.png", 3, "Camera", "b1", 0});
            cursor.addRow(new Object[]{"/q/d.jpg", 4, "Shots", "b2", 0});
            // The first value is null here, which gives indexing a row with no path to skip.
            cursor.addRow(new Object[]{null, 5, "Camera", "b1", 0});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        /**
         * The write methods change nothing; the tests only query this provider.
         */
        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
