package com.ralribex.videostatusmakerwithphoto.stickerview;

/**
 * One sticker image in the assets. The folder ends in "/", so folder + fileName is the asset path.
 */
public class StickerAsset {
    public String folder;
    public String fileName;

    /**
     * No separator is added, so folder must already end in "/".
     */
    public StickerAsset(String folder, String fileName) {
        this.folder = folder;
        this.fileName = fileName;
    }
}
