/*
 * Stand-in for the photo-picker library's media types: only images are offered.
 */
package com.luck.picture.lib.config;

public final class PictureMimeType {
    public static int ofImage() {
        return 1;
    }
}
