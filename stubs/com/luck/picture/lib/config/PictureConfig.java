/*
 * Stand-in for the photo-picker library's constants (the library is not served in the API the
 * code calls).
 */
package com.luck.picture.lib.config;

public final class PictureConfig {
    public static final int SINGLE = 1;
    public static final int MULTIPLE = 2;
    public static final int CHOOSE_REQUEST = 188;
}
