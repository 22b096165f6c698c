/*
 * Stand-in for the photo-picker library's image engine: how the gallery shows a picture in an
 * ImageView.
 */
package com.luck.picture.lib.engine;

import android.content.Context;
import android.widget.ImageView;

/**
 * Only this loader is declared, while the library's engine also has methods for folder covers,
 * grid thumbnails and GIFs.
 */
public interface ImageEngine {
    void loadImage(Context context, String url, ImageView imageView);
}
