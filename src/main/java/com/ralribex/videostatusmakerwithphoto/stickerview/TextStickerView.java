/*
 * Draws one text sticker from a TextStickerInfo and moves it with the finger. setTextInfo applies
 * the info's size, position, rotation, font and colours to the view and its paint. onDraw then
 * builds a centred StaticLayout once per text and size, through buildLayout. Drags write straight
 * into the same info object, so getTextInfo returns the moved position.
 */
package com.ralribex.videostatusmakerwithphoto.stickerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ralribex.videostatusmakerwithphoto.stickerview.component.DensityUtils;


/**
 * A text sticker on the canvas. It draws the text of its TextStickerInfo centred in its box,
 * shrinking the text size until it fits, and can be dragged. A tap on an already selected sticker
 * asks the listener to edit it.
 */
public class TextStickerView extends View {

    public interface StickerEventListener {
        void onTouchDown(View v);

        void onTouchMove(View v);

        void onTouchUp(View v);

        void onStickerReleased();

        void editTextSticker();
    }

    public StickerEventListener eventListener;
    /**
     * Starts empty, so drawing before setTextInfo shows no text and no background.
     */
    private TextStickerInfo info = new TextStickerInfo();
    private boolean borderVisible = false;
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Paint backgroundPaint = new Paint();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int padding;
    /**
     * Cache for onDraw, where null means rebuild; it is cleared whenever the text, the style or
     * the view size changes.
     */
    private StaticLayout textLayout;
    private float lastRawX, lastRawY;
    /**
     * moved and wasSelected decide, on finger up, whether the gesture was a tap on an already
     * selected sticker.
     */
    private boolean moved, wasSelected;

    public TextStickerView(Context context) {
        super(context);
        padding = DensityUtils.dpToPx(context, 6);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(DensityUtils.dpToPx(context, 2));
    }

    public void setTextInfo(TextStickerInfo info) {
        // The reference is kept, not copied, so drags also change the caller's object.
        this.info = info;
        // Left/top stay 0 in the RelativeLayout and the position is the translation, so a sticker
        // partly outside the canvas keeps its size.
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp == null) {
            lp = new RelativeLayout.LayoutParams(info.width, info.height);
        } else {
            lp.width = info.width;
            lp.height = info.height;
        }
        setLayoutParams(lp);
        setX(info.positionX);
        setY(info.positionY);
        setRotation(info.rotation);
        textPaint.setTypeface(loadTypeface(info.fontName));
        textPaint.setColor(info.textColor);
        // Set after setColor, which also sets the alpha. textAlpha is a percentage clamped to
        // 0..100, so 50 gives 50*255/100 = 127.
        textPaint.setAlpha(Math.max(0, Math.min(100, info.textAlpha)) * 255 / 100);
        if (info.shadowProgress > 0) {
            // The shadow radius is shadowProgress with no offset, so the shadow surrounds the text
            // evenly.
            textPaint.setShadowLayer(info.shadowProgress, 0, 0, info.shadowColor);
        } else {
            textPaint.clearShadowLayer();
        }
        textLayout = null;
        invalidate();
    }

    public TextStickerInfo getTextInfo() {
        return info;
    }

    public void setBorderVisibility(boolean visible) {
        borderVisible = visible;
        invalidate();
    }

    private Typeface loadTypeface(String fontName) {
        if (fontName == null || fontName.isEmpty()) {
            return Typeface.DEFAULT;
        }
        try {
            // Fonts are read from the assets' font folder; a missing or unreadable font falls back
            // to the default typeface.
            return Typeface.createFromAsset(getContext().getAssets(), "font/" + fontName);
        } catch (RuntimeException e) {
            return Typeface.DEFAULT;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The text box size comes from the view size, so a cached layout is stale after a resize.
        textLayout = null;
    }

    /**
     * Builds a wrapped, centred layout with the largest text size (up to the box height) at which
     * every line fits the box and no single word is wider than it.
     */
    private StaticLayout buildLayout(String text, int boxWidth, int boxHeight) {
        // Words are checked one by one because StaticLayout would otherwise break a word wider
        // than the box across lines.
        String[] words = text.split("\\s+");
        // Starts at the box height, at least 1, and shrinks by 10% per pass: 100, 90, 81, 72.9 and
        // so on.
        float size = Math.max(boxHeight, 1);
        // At 6dp it stops shrinking and returns the last layout, even if that layout overflows; a
        // box no taller than 6dp returns on the first pass.
        float minSize = DensityUtils.dpToPx(getContext(), 6);
        StaticLayout layout;
        while (true) {
            textPaint.setTextSize(size);
            layout = StaticLayout.Builder.obtain(text, 0, text.length(), textPaint, boxWidth)
                    .setAlignment(Layout.Alignment.ALIGN_CENTER)
                    .setIncludePad(false)
                    .build();
            boolean fits = layout.getHeight() <= boxHeight;
            for (int i = 0; fits && i < words.length; i++) {
                fits = textPaint.measureText(words[i]) <= boxWidth;
            }
            if (fits || size <= minSize) {
                return layout;
            }
            // Math.max lands exactly on minSize, so the size <= minSize test always ends the loop.
            size = Math.max(minSize, size * 0.9f);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        if (info.backgroundColor != 0) {
            backgroundPaint.setColor(info.backgroundColor);
            // backgroundAlpha, clamped to 0..255, replaces the colour's own alpha.
            backgroundPaint.setAlpha(Math.max(0, Math.min(255, info.backgroundAlpha)));
            canvas.drawRect(0, 0, w, h, backgroundPaint);
        }
        // A 200x120 px view with 12 px padding gives a 176x96 text box.
        int boxWidth = w - 2 * padding;
        int boxHeight = h - 2 * padding;
        if (info.text != null && !info.text.isEmpty() && boxWidth > 0 && boxHeight > 0) {
            if (textLayout == null) {
                textLayout = buildLayout(info.text, boxWidth, boxHeight);
            }
            canvas.save();
            // ALIGN_CENTER centres the lines across the box width, and this shift centres them
            // vertically: a 96-pixel box with a 60-pixel layout moves down by padding plus 18.
            canvas.translate(padding, padding + (boxHeight - textLayout.getHeight()) / 2f);
            textLayout.draw(canvas);
            canvas.restore();
        }
        if (borderVisible) {
            // The stroke is centred on its rectangle, so insetting by half keeps the whole line
            // inside the view.
            float half = borderPaint.getStrokeWidth() / 2;
            canvas.drawRect(half, half, w - half, h - half, borderPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Remembered before the listener runs, since the listener may clear all borders.
                wasSelected = borderVisible;
                moved = false;
                lastRawX = event.getRawX();
                lastRawY = event.getRawY();
                // Makes this the canvas's last child, which the activities' edit code reads.
                bringToFront();
                if (eventListener != null) {
                    eventListener.onTouchDown(this);
                }
                // Shown after the listener runs, so a listener that clears every border cannot
                // hide this one.
                setBorderVisibility(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                // Raw coordinates, because the view itself moves under the finger.
                float dx = event.getRawX() - lastRawX;
                float dy = event.getRawY() - lastRawY;
                lastRawX = event.getRawX();
                lastRawY = event.getRawY();
                // A move event with no change does not count as a drag, so a finger held still
                // still counts as a tap.
                if (dx != 0 || dy != 0) {
                    moved = true;
                    info.positionX += dx;
                    info.positionY += dy;
                    setX(info.positionX);
                    setY(info.positionY);
                }
                if (eventListener != null) {
                    eventListener.onTouchMove(this);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (eventListener != null) {
                    eventListener.onTouchUp(this);
                    eventListener.onStickerReleased();
                    // Edit only for a tap without a drag, on a sticker whose border was already
                    // showing when the finger went down.
                    if (!moved && wasSelected) {
                        eventListener.editTextSticker();
                    }
                }
                return true;
            // A cancelled gesture is released but never opens the editor.
            case MotionEvent.ACTION_CANCEL:
                if (eventListener != null) {
                    eventListener.onTouchUp(this);
                    eventListener.onStickerReleased();
                }
                return true;
        }
        // Other actions, such as extra pointers, go to View's default handling.
        return super.onTouchEvent(event);
    }
}
