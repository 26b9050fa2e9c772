package com.evbero.photocollege.pick;

import android.app.Activity;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.io.File;

import cn.finalteam.galleryfinal.ImageLoader;

/**
 * Shows a picker thumbnail through Picasso.
 */
public class GalleryImageLoader implements ImageLoader {
    // Tag of every thumbnail request, so PickOptions can pause and resume them together.
    static final String TAG = "gallery";

    @Override public void displayImage(Activity activity, String path, ImageView imageView, int width, int height) {
        // Picasso accepts centerCrop only after resize. The photo fills the cell and its overflow
        // is cropped.
        Picasso.get().load(new File(path)).resize(width, height).centerCrop().tag(TAG).into(imageView);
    }
}
