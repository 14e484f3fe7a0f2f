/*
 * Label with a selection flag; new items start selected.
 */
package com.ralribex.videostatusmakerwithphoto.model;

public final class SelectableItem {
    public String text;
    public boolean selected;

    public SelectableItem(String str) {
        text = str;
        selected = true;
    }
}
