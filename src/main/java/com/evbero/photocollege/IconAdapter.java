/*
 * Supplies image-only rows from an array of drawable resource ids, loading each id into the row's
 * ImageView with Picasso.
 */
package com.evbero.photocollege;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.shivdroid.instaframepiccollage.R;
import com.squareup.picasso.Picasso;

public class IconAdapter extends ArrayAdapter<String> {
    private Activity activity;
    private Integer[] imageIds;
    public IconAdapter(Activity context, Integer[] iconIds) {
        super(context, R.layout.list_item);
        activity = context;
        imageIds = iconIds;
    }
    @Override
    public int getCount() {
        return imageIds.length;
    }
    @NonNull @Override public View getView(int index, View convertView, ViewGroup parent) {
        LayoutInflater layoutInflater = activity.getLayoutInflater();
        // A new row is inflated on every call, and the recycled convertView is ignored.
        View view = layoutInflater.inflate(R.layout.list_item, null, true);
        ImageView imageView = (ImageView) view.findViewById(R.id.text_item);
        // Picasso loads the resource id straight into the freshly inflated ImageView.
        Picasso.get().load(imageIds[index]).into(imageView);
        return view;
    }
}
