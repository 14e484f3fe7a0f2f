/*
 * Simple mutable pair of a key and a string value.
 */
package com.ralribex.videostatusmakerwithphoto.model;

public final class KeyValue {
    public String value;
    public String key;
}
