/*
 * Draws one image sticker from a StickerInfo and moves it with the finger. setComponentInfo
 * applies the info's size, position and rotation to the view, and onDraw stretches the bitmap over
 * the view's bounds. Drags write into the same info object. Of the StickerEditListener callbacks,
 * only touch-down, touch-move and touch-up are called here.
 */
package com.ralribex.videostatusmakerwithphoto.stickerview.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * An image sticker on the canvas. It draws its bitmap stretched into its box and can be dragged.
 */
public class StickerComponentView extends View {

    public interface StickerEditListener {
        void onTouchDown(View v);

        void onTouchMove(View v);

        void onTouchUp(View v);

        void onRotateDown(View v);

        void onRotateMove(View v);

        void onRotateUp(View v);

        void onScaleDown(View v);

        void onScaleMove(View v);

        void onScaleUp(View v);
    }

    public StickerEditListener editListener;
    /**
     * Starts with no bitmap, so until setComponentInfo only the border can be drawn.
     */
    private StickerInfo info = new StickerInfo();
    private boolean borderVisible = false;
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private float lastRawX, lastRawY;

    public StickerComponentView(Context context) {
        super(context);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(DensityUtils.dpToPx(context, 2));
    }

    public void setComponentInfo(StickerInfo info) {
        // Kept by reference: drags change x and y of the caller's object.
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
        setX(info.x);
        setY(info.y);
        setRotation(info.rotation);
        invalidate();
    }

    public void setBorderVisibility(boolean visible) {
        borderVisible = visible;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawing a recycled bitmap throws, so such a bitmap is skipped and only the border shows.
        if (info.bitmap != null && !info.bitmap.isRecycled()) {
            rect.set(0, 0, getWidth(), getHeight());
            // A null source rectangle takes the whole bitmap, which fills the view without keeping
            // its aspect ratio: 100x50 drawn into 200x200 doubles the width and quadruples the
            // height.
            canvas.drawBitmap(info.bitmap, null, rect, bitmapPaint);
        }
        if (borderVisible) {
            // Inset by half the stroke so the line stays inside the view.
            float half = borderPaint.getStrokeWidth() / 2;
            canvas.drawRect(half, half, getWidth() - half, getHeight() - half, borderPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastRawX = event.getRawX();
                lastRawY = event.getRawY();
                // Puts this sticker above its siblings on the canvas.
                bringToFront();
                if (editListener != null) {
                    editListener.onTouchDown(this);
                }
                // Shown after the listener runs, so a listener that clears every border leaves
                // this one on.
                setBorderVisibility(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                // Raw coordinates, because the view itself moves under the finger.
                float dx = event.getRawX() - lastRawX;
                float dy = event.getRawY() - lastRawY;
                lastRawX = event.getRawX();
                lastRawY = event.getRawY();
                // Unlike the text sticker, every move, even one of zero, updates the position and
                // notifies the listener.
                info.x += dx;
                info.y += dy;
                setX(info.x);
                setY(info.y);
                if (editListener != null) {
                    editListener.onTouchMove(this);
                }
                return true;
            case MotionEvent.ACTION_UP:
            // A cancel ends the gesture exactly like a lift.
            case MotionEvent.ACTION_CANCEL:
                if (editListener != null) {
                    editListener.onTouchUp(this);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}
