/*
 * Supplies the picture picker with a shared ImageEngine that draws pictures through Picasso.
 */
package org.cocos2dx.javascript.pictureutils;

import android.content.Context;
import android.widget.ImageView;

import com.luck.picture.lib.engine.ImageEngine;
import com.squareup.picasso.Picasso;

import java.io.File;

/**
 * The picker's ImageEngine: pictures are shown with Picasso.
 */
public class PicassoEngine implements ImageEngine {
    private static PicassoEngine instance;

    public static PicassoEngine createPicassoEngine() {
        // Created on the first call and reused afterwards.
        if (instance == null) {
            instance = new PicassoEngine();
        }
        return instance;
    }

    @Override
    public void loadImage(Context context, String url, ImageView imageView) {
        // The url is taken as a local file path, not a web address.
        Picasso.with(context).load(new File(url)).into(imageView);
    }
}
