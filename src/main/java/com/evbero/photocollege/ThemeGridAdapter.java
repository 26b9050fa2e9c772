/*
 * Feeds a grid with one image per drawable resource ID, each sized to fill its cell. getView
 * builds every cell anew from item_grid_img and sets the image from thumbIds at that position,
 * while getItem and getItemId return null and 0 for every position.
 */
package com.evbero.photocollege;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.shivdroid.instaframepiccollage.R;

public class ThemeGridAdapter extends BaseAdapter {

	private final Integer[] thumbIds;
	private Context context;
	GridItemHolder holder;

	public ThemeGridAdapter(Context context, Integer[] mThumbIds) {
		this.context = context;
		this.thumbIds = mThumbIds;
	}

	@Override
	public int getCount() {
		return thumbIds.length;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	static class GridItemHolder {
		ImageView imageView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = new View(context);

		// A new holder replaces the shared field on each call, so it always refers to the last
		// cell built.
		holder = new GridItemHolder();

		rowView = inflater.inflate(R.layout.item_grid_img, null);
		holder.imageView = (ImageView) rowView.findViewById(R.id.img_theme);
		rowView.setTag(holder);

		holder.imageView.setImageResource(thumbIds[position]);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

		// The row was inflated without a parent, so it gets AbsListView params here to fill the
		// cell it is placed in.
		rowView.setLayoutParams(new AbsListView.LayoutParams(params));
		return rowView;
	}

}
