/*
 * Builds each category row from a recycled or new category_item view, setting its icon, its id
 * text and whether the row is enabled.
 */
package com.evbero.photocollege.items;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.shivdroid.instaframepiccollage.R;

import java.util.List;

/**
 * A panel's category strip: each row shows the category icon and its id in IDText.
 */
public class CategoryAdapter extends ArrayAdapter<CategoryItem> {

    public CategoryAdapter(Context context, List<CategoryItem> items) {
        super(context, R.layout.category_item, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is; every field below is overwritten, so values from its
        // previous item never show.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.category_item, parent, false);
        }
        CategoryItem item = getItem(position);
        ((ImageView) convertView.findViewById(R.id.img_category)).setImageResource(item.getIcon());
        ((TextView) convertView.findViewById(R.id.IDText)).setText(item.getId());
        // The row takes the item's enabled flag each time, so a recycled row drops the previous
        // item's state.
        convertView.setEnabled(item.isEnabled());
        return convertView;
    }
}
