// Stand-in for GalleryFinal's picker screens: a grid of the photos in Pictures and DCIM; a tap picks
// one photo, or in a multi pick toggles it (up to max); Done hands the chosen ones on in tap order,
// and does nothing while none is chosen.
package cn.finalteam.galleryfinal;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.finalteam.galleryfinal.model.PhotoInfo;

public class PhotoPickerActivity extends Activity {
    private final List<String> photos = new ArrayList<>();
    private final List<PhotoInfo> chosen = new ArrayList<>();
    private BaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
        final CoreConfig config = GalleryFinal.coreConfig;
        final int size = getResources().getDisplayMetrics().widthPixels / 3;

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText(GalleryFinal.multi ? "Choose up to " + GalleryFinal.max + " photos" : "Choose a photo");
        title.setPadding(24, 24, 24, 24);
        title.setBackgroundColor(config.themeConfig.titleBarColor);
        title.setTextColor(config.themeConfig.titleTextColor);
        root.addView(title);

        GridView grid = new GridView(this);
        grid.setId(android.R.id.list);
        grid.setNumColumns(3);
        grid.setOnScrollListener(config.pauseOnScrollListener);
        adapter = new BaseAdapter() {
            @Override public int getCount() { return photos.size(); }

            @Override public Object getItem(int position) { return photos.get(position); }

            @Override public long getItemId(int position) { return position; }

            @Override public View getView(int position, View convertView, ViewGroup parent) {
                ImageView cell = (ImageView) convertView;
                if (cell == null) {
                    cell = new ImageView(PhotoPickerActivity.this);
                    cell.setLayoutParams(new AbsListView.LayoutParams(size, size));
                    cell.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    cell.setPadding(6, 6, 6, 6);
                }
                cell.setBackgroundColor(indexOf(photos.get(position)) >= 0 ? config.themeConfig.checkedColor : Color.TRANSPARENT);
                config.imageLoader.displayImage(PhotoPickerActivity.this, photos.get(position), cell, size, size);
                return cell;
            }
        };
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int index = indexOf(photos.get(position));
                if (!GalleryFinal.multi) {
                    chosen.add(new PhotoInfo(photos.get(position)));
                    done();
                } else if (index >= 0) {
                    chosen.remove(index);
                } else if (chosen.size() < GalleryFinal.max) {
                    chosen.add(new PhotoInfo(photos.get(position)));
                }
                adapter.notifyDataSetChanged();
            }
        });
        root.addView(grid, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        if (GalleryFinal.multi) {
            Button doneButton = new Button(this);
            doneButton.setId(android.R.id.button1);
            doneButton.setText("Done");
            doneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!chosen.isEmpty()) {
                        done();
                    }
                }
            });
            root.addView(doneButton);
        }
        setContentView(root);
    }

    private void collect(File folder) {
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files);
        for (File file : files) {
            String name = file.getName().toLowerCase();
            if (file.isDirectory()) {
                collect(file);
            } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
                photos.add(file.getAbsolutePath());
            }
        }
    }

    private int indexOf(String path) {
        for (int i = 0; i < chosen.size(); i++) {
            if (chosen.get(i).getPhotoPath().equals(path)) {
                return i;
            }
        }
        return -1;
    }

    private void done() {
        GalleryFinal.callback.onHanlderSuccess(GalleryFinal.requestCode, chosen);
        finish();
    }
}
