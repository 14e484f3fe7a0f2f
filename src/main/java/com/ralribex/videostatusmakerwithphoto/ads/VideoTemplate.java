/*
 * Holds one video template's descriptive text and layout values, parsing the numeric fields from
 * strings.
 */
package com.ralribex.videostatusmakerwithphoto.ads;

public final class VideoTemplate {
    private String id;
    private String title;
    private String category;
    private String description;
    public String url;
    private int width;
    private int height;
    private String format;
    private int positionX;
    private int positionY;
    private int textSize;
    private int angle;
    public int duration;

    /**
     * Every numeric argument goes through Integer.parseInt, so a null, empty or non-integer value
     * such as "12.5" throws NumberFormatException and no object is created.
     */
    public VideoTemplate(String id, String title, String category, String description, String url, String width, String height, String format, String positionX, String positionY, String textSize, String angle, String duration) {
        this.id = id;
        this.title = title;
        this.category = category;
        this.description = description;
        this.url = url;
        this.width = Integer.parseInt(width);
        this.height = Integer.parseInt(height);
        this.format = format;
        this.positionX = Integer.parseInt(positionX);
        this.positionY = Integer.parseInt(positionY);
        this.textSize = Integer.parseInt(textSize);
        this.angle = Integer.parseInt(angle);
        this.duration = Integer.parseInt(duration);
    }
}
