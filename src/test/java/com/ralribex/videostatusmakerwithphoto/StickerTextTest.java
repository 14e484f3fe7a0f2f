/*
 * Robolectric tests of PhotoStickerTextActivity: adding a sticker, adding and editing text through
 * TextActivity, saving the decorated photo, and the opacity bar. launch writes a blue photo and a
 * red blend image as 300×300 PNGs, stores their paths in FileUtils statics and starts the activity
 * visible. tap sends a down/up touch pair. type answers the pending text request by running the
 * real TextActivity and feeding its result back. near compares colours channel by channel, so the
 * pixel checks tolerate small drawing differences.
 */
package com.ralribex.videostatusmakerwithphoto;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.ralribex.videostatusmakerwithphoto.activity.PhotoStickerTextActivity;
import com.ralribex.videostatusmakerwithphoto.activity.TextActivity;
import com.ralribex.videostatusmakerwithphoto.activity.VideoRenderingActivity;
import com.ralribex.videostatusmakerwithphoto.ads.FileUtils;
import com.ralribex.videostatusmakerwithphoto.stickerview.TextStickerView;
import com.ralribex.videostatusmakerwithphoto.stickerview.component.StickerComponentView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics mode is needed so draw() and getPixel report real colours.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerTextTest {
    /**
     * Expected colour of the first sticker in the saved image. More than half of the sticker's
     * inset area must be close to it.
     */
    private static final int PINK = 0xffff1743;

    private static String png(String name, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(Environment.getExternalStorageDirectory(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    private static PhotoStickerTextActivity launch() throws Exception {
        // Both paths are static and read by the activity at startup, so they must be set before
        // the activity is built.
        FileUtils.photoPath = png("photo.png", Color.BLUE);
        FileUtils.sourceFilePath = png("blend.png", Color.RED);
        PhotoStickerTextActivity activity = Robolectric.buildActivity(PhotoStickerTextActivity.class).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Both events share a down time, and the up event comes 50 ms later, so the pair reads as a
     * short tap. Idling afterwards runs any click work the tap posted.
     */
    private static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The activity must have requested TextActivity with code 909. shown is the text the editor
     * opens with: empty for new text, the current text when editing.
     */
    private static void type(PhotoStickerTextActivity activity, String shown, String typed) {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(TextActivity.class.getName(), request.intent.getComponent().getClassName());
        assertEquals(909, request.requestCode);
        TextActivity editor = Robolectric.buildActivity(TextActivity.class, request.intent).setup().get();
        EditText input = editor.findViewById(R.id.edt_text);
        assertEquals(shown, input.getText().toString());
        input.setText(typed);
        editor.findViewById(R.id.btn_done).performClick();
        // The editor's own result is delivered back, so the activity sees exactly what Done
        // produced.
        shadowOf(activity).receiveResult(request.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Checks blue, green and red (shifts 0, 8 and 16) and ignores alpha. For example, 0xff6a0095
     * against 0xff660099 differs by at most 4 per channel, which is below 16, so it counts as
     * near.
     */
    private static boolean near(int color, int expected) {
        int d = 0;
        for (int shift = 0; shift < 24; shift += 8) {
            d = Math.max(d, Math.abs((color >> shift & 0xff) - (expected >> shift & 0xff)));
        }
        return d < 16;
    }

    /** Sticker and text added, text edited, and Next saves IMG_0.png with them drawn over the blended photo. */
    @Test
    public void decoratesAndSavesPhoto() throws Exception {
        PhotoStickerTextActivity activity = launch();
        RelativeLayout canvas = activity.findViewById(R.id.relsave);
        activity.findViewById(R.id.btn_sticker).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView stickers = activity.findViewById(R.id.stickerrecycler);
        View item = stickers.getChildAt(0);
        // Coordinates are relative to the RecyclerView, so the tap lands at the centre of the
        // first item and goes through the list's own touch handling.
        tap(stickers, item.getLeft() + item.getWidth() / 2f, item.getTop() + item.getHeight() / 2f);
        // New stickers are appended as the last child of the relsave layout.
        View sticker = canvas.getChildAt(canvas.getChildCount() - 1);
        assertTrue(sticker instanceof StickerComponentView);
        Bitmap drawn = Bitmap.createBitmap(sticker.getWidth(), sticker.getHeight(), Bitmap.Config.ARGB_8888);
        sticker.draw(new Canvas(drawn));
        // The sticker is drawn into its own bitmap. The pixel at its left edge, halfway down, must
        // be close to white.
        assertTrue(near(drawn.getPixel(0, sticker.getHeight() / 2), Color.WHITE));

        activity.findViewById(R.id.btn_addtext).performClick();
        // Adding text must open the editor empty.
        type(activity, "", "Hello");
        int children = canvas.getChildCount();
        TextStickerView text = (TextStickerView) canvas.getChildAt(children - 1);
        assertEquals("Hello", text.getTextInfo().text);
        // Tapping an existing text reopens the editor with its current text.
        tap(text, text.getWidth() / 2f, text.getHeight() / 2f);
        type(activity, "Hello", "World");
        // Editing updates the same view in place, so the child count stays the same.
        assertEquals(children, canvas.getChildCount());
        assertEquals("World", text.getTextInfo().text);

        activity.findViewById(R.id.img_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(VideoRenderingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The save lands in app_name/temp_images/IMG_0.png on external storage.
        File saved = new File(Environment.getExternalStorageDirectory(), activity.getString(R.string.app_name) + "/" + activity.getString(R.string.temp_images) + "/IMG_0.png");
        Bitmap image = BitmapFactory.decodeFile(saved.getPath());
        // Equal widths mean the image is the relsave layout captured at its size, so view
        // coordinates can be used as pixel coordinates below.
        assertEquals(canvas.getWidth(), image.getWidth());
        // 0xff660099 is red drawn at alpha 102 over blue: red is 255×102/255 = 102 (0x66), and
        // blue is 255×153/255 = 153 (0x99).
        assertTrue(near(image.getPixel(2, 2), 0xff660099));
        int pink = 0;
        int white = 0;
        // A 4-pixel inset on every side keeps the scan clear of the sticker's edge pixels.
        for (int x = (int) sticker.getX() + 4; x < sticker.getX() + sticker.getWidth() - 4; x++) {
            for (int y = (int) sticker.getY() + 4; y < sticker.getY() + sticker.getHeight() - 4; y++) {
                pink += near(image.getPixel(x, y), PINK) ? 1 : 0;
                white += near(image.getPixel(x, y), Color.WHITE) ? 1 : 0;
            }
        }
        assertTrue(pink > sticker.getWidth() * sticker.getHeight() / 2);
        // A small white count is enough, since only part of the sticker is expected to be white.
        assertTrue(white > 20);
    }

    /** After a text edit is cancelled, the next text is added as a new one. */
    @Test
    public void cancelledEditLeavesNextTextNew() throws Exception {
        PhotoStickerTextActivity activity = launch();
        RelativeLayout canvas = activity.findViewById(R.id.relsave);
        activity.findViewById(R.id.btn_addtext).performClick();
        type(activity, "", "Hello");
        TextStickerView text = (TextStickerView) canvas.getChildAt(canvas.getChildCount() - 1);
        tap(text, text.getWidth() / 2f, text.getHeight() / 2f);
        ShadowActivity.IntentForResult edit = shadowOf(activity).getNextStartedActivityForResult();
        // Cancelling passes no data, the same as leaving the editor without Done.
        shadowOf(activity).receiveResult(edit.intent, Activity.RESULT_CANCELED, null);
        int children = canvas.getChildCount();
        activity.findViewById(R.id.btn_addtext).performClick();
        type(activity, "", "World");
        // After the cancel, Add Text creates one more view instead of reusing the one that was
        // being edited.
        assertEquals(children + 1, canvas.getChildCount());
        // The text whose edit was cancelled keeps its old value.
        assertEquals("Hello", text.getTextInfo().text);
    }

    /** The opacity bar sets the overlay's alpha, ignoring values below 10. */
    @Test
    public void opacityBarSetsOverlayAlpha() throws Exception {
        PhotoStickerTextActivity activity = launch();
        ImageView overlay = activity.findViewById(R.id.imagemain);
        // The overlay starts at alpha 102.
        assertEquals(102, overlay.getImageAlpha());
        activity.findViewById(R.id.btn_opacity).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.opacityseekbarlayout).getVisibility());
        SeekBar bar = activity.findViewById(R.id.imageopacity);
        bar.setProgress(200);
        assertEquals(200, overlay.getImageAlpha());
        bar.setProgress(5);
        // Progress 5 is below 10, so the alpha stays at the earlier 200.
        assertEquals(200, overlay.getImageAlpha());
    }
}
