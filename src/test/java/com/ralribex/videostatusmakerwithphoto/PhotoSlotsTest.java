package com.ralribex.videostatusmakerwithphoto;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoSlotsTest {
    private final Context app = RuntimeEnvironment.getApplication();

    private ChoosePhotoActivity launch(String durationMs) throws Exception {
        Templates.useServer();
        File folder = new File(Environment.getExternalStorageDirectory(), app.getString(R.string.app_name) + "/video_0");
        folder.mkdirs();
        try (InputStream in = app.getAssets().open("system_log.json")) {
            Files.copy(in, new File(folder, "system_log.json").toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        File video = new File(folder, "background_video.mp4");
        Files.copy(new File("target/templates/" + app.getString(R.string.onlinefolder) + "/t1.mp4").toPath(), video.toPath(), StandardCopyOption.REPLACE_EXISTING);
        ChooseVideoActivity.selectedUrl = folder.getPath() + "/";
        ChoosePhotoActivity.selectedPhotoPath = null;
        Uri uri = FileProvider.getUriForFile(app, app.getPackageName() + ".provider", video);
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(app, uri), MediaMetadataRetriever.METADATA_KEY_DURATION, durationMs);
        Intent intent = new Intent(app, ChoosePhotoActivity.class).putExtra("position1", 0)
                .putExtra("folder_path1", folder.getPath()).putExtra("videothumbpath", video.getPath());
        ChoosePhotoActivity activity = Robolectric.buildActivity(ChoosePhotoActivity.class, intent).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static File image(String name, int w, int h, Bitmap.CompressFormat format) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        File file = new File(Environment.getExternalStorageDirectory(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(format, 100, out);
        }
        return file;
    }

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

    private static Drawable thumb(ChoosePhotoActivity activity, int slot) {
        View item = ((RecyclerView) activity.findViewById(R.id.rcv_image)).getChildAt(slot);
        return item == null ? null : ((ImageView) item.findViewById(R.id.img_thumb)).getDrawable();
    }

    /** Job 4: two empty slots; picking and cropping for the second fills only it; Next needs a photo. */
    @Test
    public void fillsTappedSlotAndGoesOn() throws Exception {
        ChoosePhotoActivity activity = launch("2000");
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.rcv_image)).getChildCount());
        activity.findViewById(R.id.img_next).performClick();
        assertEquals("Please Select Photo !", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        Intent cropIntent = pick(activity, 1, image("pick.png", 40, 20, Bitmap.CompressFormat.PNG));
        PhotoCropActivity crop = Robolectric.buildActivity(PhotoCropActivity.class, cropIntent).setup().get();
        crop.findViewById(R.id.btn_crop).performClick();
        String saved = shadowOf(crop).getResultIntent().getStringExtra("crop_image");
        assertTrue(saved.endsWith(app.getString(R.string.temp_images) + "/IMG_1.png"));

        shadowOf(activity).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        for (int i = 0; i < 100 && thumb(activity, 1) == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(thumb(activity, 1));
        assertNull(thumb(activity, 0));

        activity.findViewById(R.id.img_next).performClick();
        assertEquals(PhotoStickerTextActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** Job 4 rule: a picked JPEG with EXIF orientation 6 is turned upright (90 degrees) before cropping. */
    @Test
    public void pickedPhotoFollowsExifRotation() throws Exception {
        ChoosePhotoActivity activity = launch("2000");
        File photo = image("rotated.jpg", 40, 20, Bitmap.CompressFormat.JPEG);
        ExifInterface exif = new ExifInterface(photo.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
        exif.saveAttributes();
        pick(activity, 0, photo);
        assertEquals(20, ChoosePhotoActivity.photoBitmap.getWidth());
        assertEquals(40, ChoosePhotoActivity.photoBitmap.getHeight());
    }

    /** Job 4 rule: the template's duration text is the seconds taken from the background video's metadata. */
    @Test
    public void durationTextComesFromVideoMetadata() throws Exception {
        launch("45000");
        assertEquals("45", FileUtils.totalDuration);
    }
}
