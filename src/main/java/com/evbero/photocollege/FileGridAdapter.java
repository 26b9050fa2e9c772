/*
 * Feeds a grid with one row per file path, showing a thumbnail loaded from that file, a name and
 * the path itself. The paths array sets the row count and each position indexes both arrays, so
 * names must be at least as long as paths or getView throws.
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
import android.widget.TextView;

import com.shivdroid.instaframepiccollage.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class FileGridAdapter extends BaseAdapter {

	private String[] paths;
	private String[] names;
	private Context context;
	FileItemHolder holder;

	public FileGridAdapter(Context context, String[] fpath, String[] fname) {
		this.context = context;
		this.paths = fpath;
		this.names = fname;
	}

	@Override
	public int getCount() {
		return paths.length;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	static class FileItemHolder {
		ImageView imageView;
		TextView nameView;
		TextView pathView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = new View(context);

		// Each call inflates a fresh row and a new holder without reusing convertView, so the
		// shared holder field always points at the most recently built row.
		holder = new FileItemHolder();

		rowView = inflater.inflate(R.layout.art_grid_item, null);
		holder.imageView = (ImageView) rowView.findViewById(R.id.img_theme);
		holder.nameView = (TextView) rowView.findViewById(R.id.txt_name);
		holder.pathView = (TextView) rowView.findViewById(R.id.txt_path);

		rowView.setTag(holder);

		// Load the thumbnail from the file path
		Glide.with(context)
				.load( "file://"+paths[position])
				.diskCacheStrategy(DiskCacheStrategy.NONE)
				.skipMemoryCache(true)
				.into(holder.imageView);

		holder.nameView.setText(names[position]);
		holder.pathView.setText(paths[position]);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

		// The row was inflated with no parent, so it gets AbsListView params here to fill the grid
		// cell it is placed in.
		rowView.setLayoutParams(new AbsListView.LayoutParams(params));
		return rowView;
	}
}
