package com.ralribex.videostatusmakerwithphoto.stickerview;

/**
 * Position, size and style of one text sticker, as exchanged with the text editor.
 */
public class TextStickerInfo {
    /**
     * These are the view's translation in canvas pixels, updated by dragging.
     */
    public float positionX;
    public float positionY;
    /**
     * The layout size of the view, in pixels.
     */
    public int width;
    public int height;
    public String text;
    public String fontName;
    public int textColor;
    // Percentage, 0..100.
    public int textAlpha;
    public int shadowColor;
    /**
     * Used as the shadow radius in pixels. A value of 0 or less means no shadow.
     */
    public int shadowProgress;
    /**
     * A value of 0 means no background is drawn.
     */
    public int backgroundColor;
    public String backgroundDrawable;
    // 0..255.
    public int backgroundAlpha;
    public float rotation;
    public String fieldTwo;
}
