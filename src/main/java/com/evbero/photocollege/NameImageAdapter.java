/*
 * Supplies rows of icon plus label from two parallel arrays, reusing recycled row views. The names
 * array sets the count, so images must be at least as long.
 */
package com.evbero.photocollege;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.shivdroid.instaframepiccollage.R;

public class NameImageAdapter extends BaseAdapter {
	Context context;
	private Integer[] images ;
	private String[] names ;
	LayoutInflater inflater;
	ImageView imageView;
	TextView textView;

	public NameImageAdapter(Context context, String [] item_name, Integer[] item_image) {
		this.context = context;
		this.names = item_name;
		this.images = item_image;
	}

	@Override
	public int getCount() {
		return names.length;
	}

	/**
	 * Returns the label at the position, not the icon.
	 */
	@Override
	public Object getItem(int position) {
		return names[position];
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// A recycled view is reused as is and only its image and text are reset; inflating with
		// the parent but without attaching applies the parent's layout params.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.items, parent, false);
		}

		imageView = (ImageView) convertView.findViewById(R.id.image_orignal);
		textView = (TextView) convertView.findViewById(R.id.text);
		imageView.setImageResource(images[position]);
		textView.setText(names[position]);

		return convertView;

	}

}
