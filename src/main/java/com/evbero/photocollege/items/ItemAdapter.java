/*
 * Builds each item row from a recycled or new collage_item view and sets only its thumbnail; the
 * item's full image and availability are not shown.
 */
package com.evbero.photocollege.items;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.shivdroid.instaframepiccollage.R;

import java.util.List;

/**
 * A panel's item strip: each row shows the item's thumbnail.
 */
public class ItemAdapter extends ArrayAdapter<CollageItem> {

    public ItemAdapter(Context context, List<CollageItem> items) {
        super(context, R.layout.collage_item, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflating only when no view is recycled keeps scrolling from creating a new view per
        // row.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.collage_item, parent, false);
        }
        ((ImageView) convertView.findViewById(R.id.img_item)).setImageResource(getItem(position).getThumbnail());
        return convertView;
    }
}
