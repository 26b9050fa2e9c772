/*
 * Lists eight collage layout thumbnails full-screen; a tap records the grid position, rebuilds the
 * GalleryFinal core config and opens the picker. Once photos are chosen, photoCallback collects
 * their paths into an array and launches FourCollageFrame with that array and the recorded
 * position. onCreate prepares the shared theme, loader and function configs once, so every tap
 * reads the same settings.
 */
package com.evbero.photocollege.collage;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import cn.finalteam.galleryfinal.GalleryFinal;

import com.evbero.photocollege.ThemeGridAdapter;
import com.evbero.photocollege.items.CollageResources;
import com.evbero.photocollege.pick.GalleryImageLoader;
import com.evbero.photocollege.pick.PickOptions;
import com.shivdroid.instaframepiccollage.R;

import java.util.ArrayList;
import java.util.List;

public class FourCollageGrid extends AppCompatActivity {
    Toolbar toolbar;
    LinearLayout rootLayout;
    ImageView blurBackground;
    Integer selectedPosition;
    Integer requestCode;
    cn.finalteam.galleryfinal.ThemeConfig themeConfig;
    cn.finalteam.galleryfinal.ImageLoader imageLoader;
    cn.finalteam.galleryfinal.FunctionConfig galleryConfig;
    PickOptions defaultOptions;
    private List<cn.finalteam.galleryfinal.model.PhotoInfo> selectedPhotos;
    cn.finalteam.galleryfinal.CoreConfig coreConfig;
    @Override protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature and fullscreen flag are set before setContentView, since window
        // features cannot be requested after content exists.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.collage_grid_four);
        toolbar = findViewById(R.id.tool_bar);
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        // The support action bar here is the toolbar just passed to setSupportActionBar, so the
        // title and Up arrow land on it.
        getSupportActionBar().setTitle("Four Frame");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        blurBackground = (ImageView) findViewById(R.id.BackgroundBlurLayer);
        blurBackground.setImageResource(CollageResources.blurBackgroundRes);
        GridView gridView = (GridView) findViewById(R.id.art_grid_view);
        requestCode = 1000;
        themeConfig = new cn.finalteam.galleryfinal.ThemeConfig.Builder()
                .y(getApplicationContext().getResources().getDrawable(R.drawable.background_image))
                .L(getApplicationContext().getResources()
                        .getDrawable(R.drawable.background_image)).O(R.color.transpent)
                .x(R.color.transpent).M(R.color.transpent)
                .O(R.color.white).I(R.color.transpent).w(Color.BLACK).build();
        imageLoader = new GalleryImageLoader();
        defaultOptions = new PickOptions(false,true);
        // Built once and reused by all taps; an edit here changes the picker for every layout on
        // this screen.
        galleryConfig = new cn.finalteam.galleryfinal.FunctionConfig.Builder().v(true).x(true).w(true).
                z(true).y(true).s(false).G(false).C(false).build();
        selectedPhotos = new ArrayList<>();
        // thumbnailIds is declared lower in the class but is set by its field initialiser at
        // construction, so the adapter sees all eight ids.
        ThemeGridAdapter adapter = new ThemeGridAdapter(getApplicationContext(),thumbnailIds);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stored because photoCallback runs after the picker closes and must still know
                // which thumbnail started it.
                selectedPosition = position;
                // A fresh CoreConfig and init call on each tap keep this screen's settings in
                // place even after another screen has called GalleryFinal.init.
                coreConfig = new cn.finalteam.galleryfinal.CoreConfig.Builder(
                        getApplicationContext(),imageLoader,themeConfig).setFunctionConfig(galleryConfig).
                        setPauseOnScrollListener(new PickOptions(false,true)).build();
                cn.finalteam.galleryfinal.GalleryFinal.init(coreConfig);
                // This screen passes 4 after requestCode, where FiveCollageGrid passes 5.
                cn.finalteam.galleryfinal.GalleryFinal.p(requestCode,4,
                        FourCollageGrid.this.photoCallback);
            }
        });
    }
    //Below method Handeles the ActionBar Back Button Clicks
    @Override public boolean onOptionsItemSelected(MenuItem item) {
        // The Up button closes this activity; all items, including Up, still go to super.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
    @Override public boolean onCreateOptionsMenu(Menu menu) {
        // No menu resource is inflated, so the toolbar offers nothing beyond Up.
        return true;
    }
    /**
     * Grid position n selects entry n of these eight ids and is sent as the Position extra;
     * tapping the first cell sends 0.
     */
    public Integer [] thumbnailIds = {
            R.drawable.thumb_collage_4_1,
            R.drawable.thumb_collage_4_2,
            R.drawable.thumb_collage_4_3,
            R.drawable.thumb_collage_4_4,
            R.drawable.thumb_collage_4_5,
            R.drawable.thumb_collage_4_6,
            R.drawable.thumb_collage_4_7,
            R.drawable.thumb_collage_4_8,
    };
    private GalleryFinal.OnHanlderResultCallback photoCallback = new  GalleryFinal.OnHanlderResultCallback(){
        @Override
        public void onHanlderSuccess(int reqeustCode, List<cn.finalteam.galleryfinal.model.PhotoInfo> resultList) {
            // When the result list is null nothing happens and no message appears.
            if(resultList != null){
                selectedPhotos.clear();
                selectedPhotos.addAll(resultList);
                // One slot per returned photo, filled in the picker's order; if three photos come
                // back, the array holds three paths.
                String[] imagePaths = new String[selectedPhotos.size()];
                for(int counter = 0; counter < selectedPhotos.size(); counter++)
                    imagePaths[counter] = selectedPhotos.get(counter).getPhotoPath();
                Intent intent = new Intent(getApplicationContext(), FourCollageFrame.class);
                intent.putExtra("Position", selectedPosition);
                // The key Path holds a String array on this screen, unlike the single String
                // OneCollageGrid puts under it.
                intent.putExtra("Path", imagePaths);
                startActivity(intent);
            }
        }
        @Override
        public void onHanlderFailure(int reqeustCode, String msg) {
            // On failure the picker's message appears as a short toast and the screen stays as it
            // is.
            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
        }
    };
}
