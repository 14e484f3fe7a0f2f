/*
 * Serializable record of a media file's path, name and type.
 */
package com.ralribex.videostatusmakerwithphoto.model;

import java.io.Serializable;

public final class MediaItem implements Serializable {
    public String path;
    public String name;
    public String type;
}
