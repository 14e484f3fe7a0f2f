/*
 * Robolectric tests that drive ChoosePhotoActivity through its photo slots, the crop step, the
 * Next button, EXIF rotation and the duration read from video metadata. launch builds a template
 * folder on emulated external storage, copies in a JSON asset and a video produced by
 * Templates.useServer, registers a fake duration for the video's content Uri and starts the
 * activity. pick taps a slot and answers the gallery request with a file Uri, then returns the
 * crop intent. fill runs PhotoCropActivity on that intent and passes its result back. Static
 * fields on ChoosePhotoActivity, ChooseVideoActivity and FileUtils outlive a single test, so
 * launch sets the ones it depends on every time.
 */
package com.ralribex.videostatusmakerwithphoto;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.ralribex.videostatusmakerwithphoto.activity.ChoosePhotoActivity;
import com.ralribex.videostatusmakerwithphoto.activity.ChooseVideoActivity;
import com.ralribex.videostatusmakerwithphoto.activity.PhotoCropActivity;
import com.ralribex.videostatusmakerwithphoto.activity.PhotoStickerTextActivity;
import com.ralribex.videostatusmakerwithphoto.ads.BitmapDecoder;
import com.ralribex.videostatusmakerwithphoto.ads.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics mode gives real bitmap encoding, decoding and pixel reads, which the size and
 * colour assertions below depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoSlotsTest {
    /**
     * Fill colour for the first slot's photo. The Next check reads it back at the centre of the
     * decorated image to tell it apart from the second slot's green.
     */
    private static final int ORANGE = 0xffff8800;
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * durationMs is the string registered as the video's METADATA_KEY_DURATION, in milliseconds.
     * For example, "45000" is expected to appear as "45" in FileUtils.totalDuration.
     */
    private ChoosePhotoActivity launch(String durationMs) throws Exception {
        // This must run before the copy of t1.mp4 below, because the first call generates the
        // files under target/templates.
        Templates.useServer();
        File folder = new File(Environment.getExternalStorageDirectory(), app.getString(R.string.app_name) + "/video_0");
        folder.mkdirs();
        // REPLACE_EXISTING lets a second launch in the same run overwrite the files copied earlier
        // instead of failing.
        try (InputStream in = app.getAssets().open("system_log.json")) {
            Files.copy(in, new File(folder, "system_log.json").toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        File video = new File(folder, "background_video.mp4");
        Files.copy(new File("target/templates/" + app.getString(R.string.onlinefolder) + "/t1.mp4").toPath(), video.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // Both statics persist across tests, so they are set here. The stale photo path lets the
        // first test check that Next still asks for a photo.
        ChooseVideoActivity.selectedUrl = folder.getPath() + "/";
        ChoosePhotoActivity.selectedPhotoPath = "/sdcard/chosen-for-an-earlier-template.png";
        // Fake metadata is keyed by this content Uri. The duration is returned only when the
        // retriever is opened on the same Uri under the app's ".provider" authority.
        Uri uri = FileProvider.getUriForFile(app, app.getPackageName() + ".provider", video);
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(app, uri), MediaMetadataRetriever.METADATA_KEY_DURATION, durationMs);
        Intent intent = new Intent(app, ChoosePhotoActivity.class).putExtra("position1", 0)
                .putExtra("folder_path1", folder.getPath()).putExtra("videothumbpath", video.getPath());
        // visible() attaches the window so the RecyclerView lays out its slot children; without
        // it, getChildAt in pick and thumb would find no items.
        ChoosePhotoActivity activity = Robolectric.buildActivity(ChoosePhotoActivity.class, intent).setup().visible().get();
        // Runs work posted to the main looper during startup before any assertion looks at the
        // slots.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Writes a solid w×h bitmap at quality 100 to the root of external storage. JPEG output lets
     * the rotation test add EXIF tags afterwards.
     */
    private static File image(String name, int w, int h, Bitmap.CompressFormat format, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(Environment.getExternalStorageDirectory(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(format, 100, out);
        }
        return file;
    }

    /**
     * The ordering matters because getNextStartedActivityForResult consumes the queued request.
     * The slot click must queue the picker with request code 123, and only the picked result makes
     * the activity queue PhotoCropActivity.
     */
    private static Intent pick(ChoosePhotoActivity activity, int slot, File photo) {
        RecyclerView slots = activity.findViewById(R.id.rcv_image);
        slots.getChildAt(slot).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(123, picker.requestCode);
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PhotoCropActivity.class.getName(), crop.intent.getComponent().getClassName());
        return crop.intent;
    }

    /** Picks the photo for the slot, confirms the crop and hands its result back; returns the saved path. */
    private String fill(ChoosePhotoActivity activity, int slot, File photo) throws Exception {
        Intent cropIntent = pick(activity, slot, photo);
        PhotoCropActivity crop = Robolectric.buildActivity(PhotoCropActivity.class, cropIntent).setup().get();
        crop.findViewById(R.id.btn_crop).performClick();
        // Hands the crop activity's own result code and intent back to the chooser, as the system
        // would on return.
        shadowOf(activity).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        // Polls at most 100 times at 50 ms, about 5 s, idling the main looper so the thumbnail
        // update can land. On timeout it falls through and the caller's thumbnail assertion fails.
        for (int i = 0; i < 100 && thumb(activity, slot) == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The saved path is taken from the crop result's "crop_image" extra, not from the chooser.
        return shadowOf(crop).getResultIntent().getStringExtra("crop_image");
    }

    /**
     * Returns null both when the slot view does not exist and when its ImageView has no drawable
     * yet.
     */
    private static Drawable thumb(ChoosePhotoActivity activity, int slot) {
        View item = ((RecyclerView) activity.findViewById(R.id.rcv_image)).getChildAt(slot);
        return item == null ? null : ((ImageView) item.findViewById(R.id.img_thumb)).getDrawable();
    }

    /** Two empty slots; picking and cropping fills only the tapped slot; Next needs a photo and decorates the first slot's. */
    @Test
    public void fillsTappedSlotAndGoesOn() throws Exception {
        ChoosePhotoActivity activity = launch("2000");
        // The test expects exactly two slot views for this template.
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.rcv_image)).getChildCount());
        activity.findViewById(R.id.img_next).performClick();
        assertEquals("Please Select Photo !", ShadowToast.getTextOfLatestToast());
        // Nothing may start while no slot is filled, even though selectedPhotoPath still holds a
        // path from an earlier template.
        assertNull(shadowOf(activity).getNextStartedActivity());

        fill(activity, 0, image("a.png", 40, 20, Bitmap.CompressFormat.PNG, ORANGE));
        assertNotNull(thumb(activity, 0));
        // Filling slot 0 must leave slot 1 empty.
        assertNull(thumb(activity, 1));
        String saved = fill(activity, 1, image("b.png", 40, 20, Bitmap.CompressFormat.PNG, Color.GREEN));
        // The saved file is named after the slot index, so slot 1 gives IMG_1.png under the
        // temp_images folder.
        assertTrue(saved.endsWith(app.getString(R.string.temp_images) + "/IMG_1.png"));
        assertNotNull(thumb(activity, 1));

        activity.findViewById(R.id.img_next).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoStickerTextActivity.class.getName(), next.getComponent().getClassName());
        PhotoStickerTextActivity stickers = Robolectric.buildActivity(PhotoStickerTextActivity.class, next).setup().get();
        Bitmap shown = ((BitmapDrawable) ((ImageView) stickers.findViewById(R.id.simpleeffect)).getDrawable()).getBitmap();
        // The centre pixel being orange, not green, shows the stickers screen receives slot 0's
        // photo.
        assertEquals(ORANGE, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
    }

    /** A picked JPEG with EXIF orientation 6 is turned upright (90 degrees) before cropping; decoding closes the file. */
    @Test
    public void pickedPhotoFollowsExifRotation() throws Exception {
        ChoosePhotoActivity activity = launch("2000");
        File photo = image("rotated.jpg", 40, 20, Bitmap.CompressFormat.JPEG, ORANGE);
        ExifInterface exif = new ExifInterface(photo.getPath());
        // EXIF orientation 6 means the image must be rotated 90 degrees clockwise to display
        // upright.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
        exif.saveAttributes();
        pick(activity, 0, photo);
        // Rotation swaps the sides, so the 40×20 file becomes a 20×40 bitmap.
        assertEquals(20, ChoosePhotoActivity.photoBitmap.getWidth());
        assertEquals(40, ChoosePhotoActivity.photoBitmap.getHeight());
        // Counts this process's open file descriptors through Linux's /proc/self/fd.
        int open = new File("/proc/self/fd").list().length;
        for (int i = 0; i < 50; i++) {
            BitmapDecoder.decodeSampledBitmap(photo, 10, 10);
        }
        // If each of the 50 decodes left its file open, the count would rise by at least 50, so
        // staying below that shows the streams are closed.
        assertTrue(new File("/proc/self/fd").list().length < open + 50);
    }

    /** The template's duration text is the seconds taken from the background video's metadata. */
    @Test
    public void durationTextComesFromVideoMetadata() throws Exception {
        // 45000 ms becomes 45 whole seconds.
        launch("45000");
        assertEquals("45", FileUtils.totalDuration);
    }
}
