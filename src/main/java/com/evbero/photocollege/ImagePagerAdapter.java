package com.evbero.photocollege;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * One page per image file; each page reads its file when it is created, so a rewritten file shows
 * its new content once the pager is given the adapter again.
 */
public class ImagePagerAdapter extends PagerAdapter {
    private Context context;
    private List<String> paths;

    public ImagePagerAdapter(Context context, List<String> paths) {
        this.context = context;
        // The list is kept as passed in; a change to it shows only after notifyDataSetChanged.
        this.paths = paths;
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the page view itself as its key, so comparing identities is
        // enough.
        return view == object;
    }

    @NonNull @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        // A plain file path parses to a URI with no scheme, which ImageView loads as a file path.
        imageView.setImageURI(Uri.parse(paths.get(position)));
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Removes the view that instantiateItem added for this page.
        container.removeView((View) object);
    }
}
