/*
 * Runs the photo editor flow under Robolectric with native graphics, so bitmaps encode and decode
 * and views draw real pixels that the tests compare. Helpers write solid red images, start
 * activities with a cleared queue of started activities, and click and tap views. Results are
 * handed back by taking the result code and intent from one screen and passing them to the
 * editor's receiveResult, since Robolectric does not carry results between activities. Some work
 * finishes later, so until polls while idling the looper. The tests cover the full gallery, crop,
 * edit, save and share path, the colour seekbar mappings, text editing after a sticker, the crop
 * result branches and camera capture.
 */
package com.ralribex.videostatusmakerwithphoto;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.ralribex.videostatusmakerwithphoto.activity.CreatePhotoActivity;
import com.ralribex.videostatusmakerwithphoto.activity.MainActivity;
import com.ralribex.videostatusmakerwithphoto.activity.PhotoShareActivity;
import com.ralribex.videostatusmakerwithphoto.activity.TextActivity;
import com.ralribex.videostatusmakerwithphoto.ads.FileUtils;
import com.ralribex.videostatusmakerwithphoto.stickerview.TextStickerView;
import com.ralribex.videostatusmakerwithphoto.stickerview.component.StickerComponentView;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import it.chengdazhi.styleimageview.StyleImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoEditorTest {
    /**
     * The channels are unequal, so a greyed pixel can be told apart, and green 60 and blue 40 stay
     * far below the near-white threshold used later.
     */
    private static final int RED = Color.rgb(200, 60, 40);

    /**
     * Checks once, then up to 200 more times 50 ms apart, idling the main looper between checks so
     * that results posted back are delivered. That gives about 10 seconds in all before the
     * assertion fails.
     */
    private static void until(BooleanSupplier done) throws InterruptedException {
        boolean ok = done.getAsBoolean();
        for (int i = 0; i < 200 && !ok; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            ok = done.getAsBoolean();
        }
        assertTrue(ok);
    }

    /**
     * Writes a 120 by 80 bitmap filled with RED in the given format at quality 100, creating the
     * parent folders first; a PNG keeps the exact colour, which the centre-pixel checks rely on.
     */
    private static File image(File file, Bitmap.CompressFormat format) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(format, 100, out);
        }
        return file;
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Clearing the queue drops anything launched during startup, so the next get returns only
        // what the test triggers.
        shadowOf(activity).clearNextStartedActivities();
        return activity;
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Places the image under FileUtils.directoryPath with the given name, passes that name to the
     * editor as img, and waits until the photo view has a drawable.
     */
    private static CreatePhotoActivity editor(String name) throws Exception {
        image(new File(FileUtils.directoryPath, name), Bitmap.CompressFormat.PNG);
        CreatePhotoActivity editor = start(CreatePhotoActivity.class, new Intent().putExtra("img", name));
        until(() -> ((ImageView) editor.findViewById(R.id.ivimg)).getDrawable() != null);
        return editor;
    }

    /**
     * Drives the gallery button through to a finished crop, then returns the crop screen so
     * callers can read its result.
     */
    private static UCropActivity pickAndCrop(CreatePhotoActivity editor) throws Exception {
        click(editor, R.id.btn_gallery);
        IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(222, pick.requestCode);
        // The started request is a wrapper whose EXTRA_INTENT carries the ACTION_PICK, so the
        // action is read from the inner intent.
        assertEquals(Intent.ACTION_PICK, ((Intent) pick.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        File picked = image(new File(Environment.getExternalStorageDirectory(), "picked.png"), Bitmap.CompressFormat.PNG);
        // The picked image is handed back as a file Uri with RESULT_OK, as a gallery app would
        // reply.
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The crop launch may come after the result is handled, so the test waits for it with
        // until.
        until(() -> shadowOf(editor).peekNextStartedActivityForResult() != null);
        IntentForResult crop = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(69, crop.requestCode);
        UCropActivity cropper = start(UCropActivity.class, crop.intent);
        ((ViewGroup) ((ViewGroup) cropper.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1).performClick();
        // Passes the crop outcome back to the editor under the crop's request intent; this works
        // only if the preceding click on the crop screen ended the crop and set a result.
        shadowOf(editor).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        return cropper;
    }

    /**
     * Draws the view into a bitmap of the view's size and returns the middle pixel; the view must
     * be laid out, because a zero size makes createBitmap fail.
     */
    private static int centre(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }

    /**
     * Sends a down and an up at the same time and point, in the view's own coordinates, which the
     * view handles as a tap.
     */
    private static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
        }
    }

    private static void addSticker(CreatePhotoActivity editor) {
        click(editor, R.id.btn_sticker);
        View sticker = ((RecyclerView) editor.findViewById(R.id.stickerrecycler)).getChildAt(0);
        // The tap goes to the RecyclerView at 5 pixels inside its first child, because the child's
        // left and top are relative to that parent; the list then routes the tap to the first
        // sticker.
        tap((View) sticker.getParent(), sticker.getLeft() + 5, sticker.getTop() + 5);
    }

    /**
     * Runs the add-text round trip: request 909, then the text screen with the typed text and
     * done, then its result handed back and the looper idled so the new text view is added.
     */
    private static void addText(CreatePhotoActivity editor, String typed) {
        click(editor, R.id.btn_addtext);
        IntentForResult text = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(909, text.requestCode);
        TextActivity textScreen = start(TextActivity.class, text.intent);
        ((EditText) textScreen.findViewById(R.id.edt_text)).setText(typed);
        textScreen.findViewById(R.id.btn_done).performClick();
        shadowOf(editor).receiveResult(text.intent, shadowOf(textScreen).getResultCode(), shadowOf(textScreen).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Gallery, crop, editor again; overlay, colours, rotate, sticker, text, back dialog; save and share. */
    @Test
    public void editsAndSavesPhoto() throws Exception {
        MainActivity main = start(MainActivity.class, null);
        main.findViewById(R.id.btn_createphoto).performClick();
        // This first editor is built from the intent that MainActivity started.
        CreatePhotoActivity first = start(CreatePhotoActivity.class, shadowOf(main).getNextStartedActivity());
        pickAndCrop(first);
        // After the crop result, the first editor opens another editor for result, and the test
        // continues on that one.
        CreatePhotoActivity editor = start(CreatePhotoActivity.class, shadowOf(first).getNextStartedActivityForResult().intent);
        StyleImageView photo = editor.findViewById(R.id.ivimg);
        until(() -> photo.getDrawable() != null);
        assertEquals(RED, centre(photo));
        click(editor, R.id.btn_overlay);
        ((RecyclerView) editor.findViewById(R.id.overlayrecycler)).findViewHolderForAdapterPosition(0).itemView.performClick();
        ImageView overlay = editor.findViewById(R.id.imageoverlay);
        // The overlay drawable is 120 wide and starts at alpha 120; setting the overlay seekbar to
        // 100 brings the alpha to 255.
        assertEquals(120, overlay.getDrawable().getIntrinsicWidth());
        assertEquals(120, overlay.getImageAlpha());
        ((SeekBar) editor.findViewById(R.id.overlayseekbar)).setProgress(100);
        assertEquals(255, overlay.getImageAlpha());
        // Each pair is a seekbar id and a progress value; every change must alter the centre
        // pixel, which proves each control reaches the drawing.
        for (int[] control : new int[][]{{R.id.seekbarBrightness, 300}, {R.id.seekbarContrast, 150}, {R.id.seekbarSaturation, 50}}) {
            int before = centre(photo);
            ((SeekBar) editor.findViewById(control[0])).setProgress(control[1]);
            assertNotEquals(before, centre(photo));
        }
        click(editor, R.id.btn_rotate);
        assertEquals(90f, photo.getRotation(), 0f);
        assertEquals(90f, overlay.getRotation(), 0f);

        addSticker(editor);
        ViewGroup canvas = editor.findViewById(R.id.Rl_Layout);
        // Indexes 2 and 3 mean that two children come before the first added sticker and that each
        // addition goes to the end.
        assertTrue(canvas.getChildAt(2) instanceof StickerComponentView);
        addText(editor, "Hello");
        assertEquals("Hello", ((TextStickerView) canvas.getChildAt(3)).getTextInfo().text);

        // Back shows a confirm dialog: no closes it and keeps the editor open, while yes starts
        // MainActivity.
        click(editor, R.id.img_back);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.txt_no).performClick();
        assertFalse(dialog.isShowing() || editor.isFinishing());
        click(editor, R.id.img_back);
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_yes).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());

        click(editor, R.id.img_next);
        // Saving finishes later, so the test waits for the share screen to launch.
        until(() -> shadowOf(editor).peekNextStartedActivity() != null);
        Intent share = shadowOf(editor).getNextStartedActivity();
        File saved = new File(share.getStringExtra("FinalURI"));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "MVStatusMaker-Photo"), saved.getParentFile());
        // The file name is photox_ followed by digits and .jpg, the same form the main grid test
        // writes.
        assertTrue(saved.getName().matches("photox_\\d+\\.jpg"));
        Bitmap jpeg = BitmapFactory.decodeFile(saved.getPath());
        Bitmap composed = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
        canvas.draw(new Canvas(composed));
        // Only the heights are asserted, and the loop below indexes both bitmaps with the JPEG's
        // width.
        assertEquals(composed.getHeight(), jpeg.getHeight());
        long diff = 0, white = 0, size = jpeg.getWidth() * jpeg.getHeight();
        for (int i = 0; i < size; i++) {
            // Pixel i maps to x = i % width and y = i / width; with a width of 120, i = 250 gives
            // (10, 2).
            int a = jpeg.getPixel(i % jpeg.getWidth(), i / jpeg.getWidth()), b = composed.getPixel(i % jpeg.getWidth(), i / jpeg.getWidth());
            // Sums the absolute red, green and blue differences, so each pixel adds between 0 and
            // 765.
            diff += Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b)) + Math.abs(Color.blue(a) - Color.blue(b));
            white += Color.blue(a) > 220 && Color.green(a) > 220 ? 1 : 0;
        }
        // An average difference below 6 per pixel allows for JPEG loss. Over 500 pixels with green
        // and blue above 220 shows that content far from the red photo (green 60, blue 40) reached
        // the saved file.
        assertTrue(diff / size < 6 && white > 500);

        PhotoShareActivity shareScreen = start(PhotoShareActivity.class, share);
        // The share screen shows the saved file at its full width.
        assertEquals(jpeg.getWidth(), ((ImageView) shareScreen.findViewById(R.id.img_photo)).getDrawable().getIntrinsicWidth());
        click(shareScreen, R.id.btn_share);
        Intent send = shadowOf(shareScreen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The stream Uri's authority is the package name plus .provider, the same authority the
        // camera test passes to FileProvider.
        assertEquals(main.getPackageName() + ".provider", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());
    }

    /** Brightness maps progress to progress-255, contrast to progress/100, saturation to progress/100 (0 = grey). */
    @Test
    public void colourSeekBarMappings() throws Exception {
        CreatePhotoActivity editor = editor("colours.png");
        StyleImageView photo = editor.findViewById(R.id.ivimg);
        SeekBar saturation = editor.findViewById(R.id.seekbarSaturation);
        // With saturation 0, the centre pixel has equal red, green and blue; progress 100 restores
        // the exact RED, so 100 leaves the colour unchanged.
        saturation.setProgress(0);
        int grey = centre(photo);
        assertTrue(Color.red(grey) == Color.green(grey) && Color.red(grey) == Color.blue(grey));
        saturation.setProgress(100);
        assertEquals(RED, centre(photo));
        // Progress values 0, 255 and 510 give brightness -255, 0 and 255, which means brightness =
        // progress - 255.
        for (int[] pair : new int[][]{{0, -255}, {255, 0}, {510, 255}}) {
            ((SeekBar) editor.findViewById(R.id.seekbarBrightness)).setProgress(pair[0]);
            assertEquals(pair[1], photo.getBrightness());
        }
        ((SeekBar) editor.findViewById(R.id.seekbarContrast)).setProgress(150);
        // Progress 150 gives a contrast of 150 / 100 = 1.5.
        assertEquals(1.5f, photo.getContrast(), 0f);
    }

    /** Text added before a sticker is edited by tapping it; after that edit is cancelled, the next text is a new one. */
    @Test
    public void cancelledEditLeavesNextTextNew() throws Exception {
        CreatePhotoActivity editor = editor("texts.png");
        ViewGroup canvas = editor.findViewById(R.id.Rl_Layout);
        addText(editor, "Hello");
        // The text just added is the last child of the canvas.
        TextStickerView text = (TextStickerView) canvas.getChildAt(canvas.getChildCount() - 1);
        // A sticker is added after the text, so the text is no longer the latest item when it is
        // tapped.
        addSticker(editor);
        tap(text, 5, 5);
        tap(text, 5, 5);
        // The two taps open the edit screen for result, carrying the current text under the key
        // text.
        IntentForResult edit = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals("Hello", edit.intent.getStringExtra("text"));
        // The edit is cancelled with null data, and the text must still read Hello afterwards.
        shadowOf(editor).receiveResult(edit.intent, Activity.RESULT_CANCELED, null);
        int children = canvas.getChildCount();
        addText(editor, "World");
        // One more child proves that World was added as new text rather than written into the
        // target of the cancelled edit.
        assertEquals(children + 1, canvas.getChildCount());
        assertEquals("Hello", text.getTextInfo().text);
    }

    /** Crop results: a failed crop shows the error's message; no output shows "Crop"; a non-file output shows "Error". */
    @Test
    public void cropResultBranches() throws Exception {
        CreatePhotoActivity editor = editor("crop.png");
        // A directory is created at the cache path SampleCropImage.png before the crop runs, and
        // the next assertion expects the crop to end with an error.
        new File(editor.getCacheDir(), "SampleCropImage.png").mkdirs();
        UCropActivity cropper = pickAndCrop(editor);
        String message = UCrop.getError(shadowOf(cropper).getResultIntent()).getMessage();
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        // An OK result with no output Uri gives the Crop toast.
        shadowOf(editor).receiveResult(cropper.getIntent(), Activity.RESULT_OK, new Intent());
        assertEquals("Crop", ShadowToast.getTextOfLatestToast());
        // An OK result whose destination is a content Uri rather than a file gives the Error
        // toast.
        shadowOf(editor).receiveResult(cropper.getIntent(), Activity.RESULT_OK, new Intent().putExtra("destination", Uri.parse("content://x/y.png")));
        assertEquals("Error", ShadowToast.getTextOfLatestToast());
        // None of these three branches opens another screen.
        assertNull(shadowOf(editor).getNextStartedActivity());
    }

    /** Camera: IMAGE_CAPTURE only when resolvable, into a provider Uri; the photo is scaled to width 500, turned by EXIF, cropped. */
    @Test
    public void cameraCapture() throws Exception {
        CreatePhotoActivity editor = editor("camera.png");
        click(editor, R.id.btn_camera);
        // No activity handles image capture yet, so the click starts nothing.
        assertNull(shadowOf(editor).getNextStartedActivity());
        // Registers a made-up camera activity for IMAGE_CAPTURE; CATEGORY_DEFAULT is added because
        // implicit activity intents only match filters that declare it.
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        shadowOf(editor.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter filter = new IntentFilter("android.media.action.IMAGE_CAPTURE");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(editor.getPackageManager()).addIntentFilterForActivity(camera, filter);
        click(editor, R.id.btn_camera);
        IntentForResult capture = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(111, capture.requestCode);
        Uri output = capture.intent.getParcelableExtra("output");

        // The camera's output is written as temp.jpg at the external storage root, and the next
        // assertion confirms that this file is the one behind the output Uri.
        File temp = image(new File(Environment.getExternalStorageDirectory(), "temp.jpg"), Bitmap.CompressFormat.JPEG);
        assertEquals(output, FileProvider.getUriForFile(editor, editor.getPackageName() + ".provider", temp));
        ExifInterface exif = new ExifInterface(temp.getPath());
        // EXIF orientation 6 marks the image as needing a 90 degree clockwise turn.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
        exif.saveAttributes();
        shadowOf(editor).receiveResult(capture.intent, Activity.RESULT_OK, null);
        Bitmap placeholder = ((mApplication) editor.getApplication()).placeholderBitmap;
        // Worked numbers: the 120 by 80 photo scaled to width 500 becomes 500 by 333 (80 × 500 /
        // 120 = 333.3). Turned 90 degrees, it is 333 wide and 500 high.
        assertEquals(333, placeholder.getWidth());
        assertEquals(500, placeholder.getHeight());
        IntentForResult crop = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(69, crop.requestCode);
        // The crop reads the temp file through a file Uri, not through the provider Uri given to
        // the camera.
        assertEquals(Uri.fromFile(temp), crop.intent.getParcelableExtra("source"));
    }
}
