/*
 * Lists the JPEG collages in the PIPCollage folder of external storage as a grid, and a tap opens
 * ShareActivity with the tapped one. onCreate reads the folder once, sorts the files and fills two
 * arrays, one of paths and one of names, that share one index. The grid adapter and the click
 * handler both read those same arrays, so a grid position is also a position in each array. The
 * toolbar's up arrow finishes the screen.
 */
package com.evbero.photocollege;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.evbero.photocollege.items.CollageResources;
import com.shivdroid.instaframepiccollage.R;

import java.io.File;
import java.util.Arrays;

/**
 * Grid of the collages saved in PIPCollage; tapping one opens ShareActivity on that file.
 */
public class GalleryActivity extends AppCompatActivity {
    /**
     * Filled in onCreate in sorted order, so index i of both arrays describes the same file.
     */
    String[] filePaths, fileNames;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature and fullscreen flags are set before super.onCreate and
        // setContentView, because a window feature has to be requested before any content is
        // added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Gallery");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((ImageView) findViewById(R.id.BackgroundBlurLayer)).setImageResource(CollageResources.blurBackgroundRes);

        // Saved collages are named by date, so sorting by name lists them oldest first.
        File[] files = new File(Environment.getExternalStorageDirectory() + "/PIPCollage")
                .listFiles((dir, name) -> name.endsWith(".jpeg") || name.endsWith(".jpg"));
        // listFiles returns null when the folder is missing or can't be read; an empty array then
        // gives an empty grid instead of failing in the loop below.
        if (files == null) files = new File[0];
        Arrays.sort(files);
        filePaths = new String[files.length];
        fileNames = new String[files.length];
        for (int i = 0; i < files.length; i++) {
            filePaths[i] = files[i].getAbsolutePath();
            fileNames[i] = files[i].getName();
        }

        GridView gridView = (GridView) findViewById(R.id.art_grid_view);
        gridView.setAdapter(new FileGridAdapter(this, filePaths, fileNames));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(GalleryActivity.this, ShareActivity.class);
                // The whole list goes with the tapped index, so the share screen gets every saved
                // collage and the one to start from.
                intent.putExtra("FilePathStrings", filePaths);
                intent.putExtra("FileNameStrings", fileNames);
                intent.putExtra("current", position);
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the up arrow finishes the screen; every item is still passed on to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
