package com.evbero.photocollege.pick;

import android.app.Activity;
import android.widget.ImageView;

import cn.finalteam.galleryfinal.ImageLoader;

/**
 * Shows a picker thumbnail through Picasso.
 */
public class GalleryImageLoader implements ImageLoader {
    // SKELETON: the picker helper fills this in.
    @Override public void displayImage(Activity activity, String path, ImageView imageView, int width, int height) {
    }
}
