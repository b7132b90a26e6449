/*
 * Bare public fields with no checks; unset ones stay null or zero.
 */
package com.calbeto.pdk.smil.api.shared.data;

/**
 * An image track of a clip, such as thumbnails.
 */
public class ImageTrack {
    public String URL;
    public String MIMEtype;
    public int height;
    public int width;
}
