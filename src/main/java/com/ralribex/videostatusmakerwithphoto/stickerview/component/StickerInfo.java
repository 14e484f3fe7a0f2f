package com.ralribex.videostatusmakerwithphoto.stickerview.component;

import android.graphics.Bitmap;

/**
 * Position, size and image of one image sticker.
 */
public class StickerInfo {
    /**
     * Plain mutable holder: every field is public, and callers set and read them directly with no
     * checks.
     */
    public float x;
    public float y;
    public int width;
    public int height;
    public float rotation;
    public Bitmap bitmap;
    public String color;
    public String type;
}
