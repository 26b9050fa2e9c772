/*
 * Lets the user choose one of eight three-photo collage layouts from a grid, then picks photos and
 * opens ThreeCollageFrame with them. onCreate sets up the toolbar and background and prepares the
 * theme, function and image loader objects used by the picker. Tapping a thumbnail stores its
 * index, builds a CoreConfig, initializes GalleryFinal and passes it resultListener. A successful
 * result copies each photo path into an array and sends it with the stored index to
 * ThreeCollageFrame; a failure only shows a toast.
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

import cn.finalteam.galleryfinal.FunctionConfig;
import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.ImageLoader;
import cn.finalteam.galleryfinal.ThemeConfig;

import com.evbero.photocollege.ThemeGridAdapter;
import com.evbero.photocollege.items.CollageResources;
import com.evbero.photocollege.pick.GalleryImageLoader;
import com.evbero.photocollege.pick.PickOptions;
import com.shivdroid.instaframepiccollage.R;

import java.util.ArrayList;
import java.util.List;

public class ThreeCollageGrid extends AppCompatActivity {
    Toolbar toolbar;
    /**
     * Index of the tapped grid cell, 0 to 7. It stays null until a click and is read only when the
     * picker result arrives.
     */
    Integer selectedPosition;
    /**
     * Fixed at 1000 in onCreate; the callbacks receive a request code but never check it.
     */
    Integer requestCode;
    ImageView blurBackground;


    /**
     * Each entry's index is the grid position, so reordering these changes which "Position" value
     * ThreeCollageFrame gets for a given thumbnail.
     */
    public Integer[] thumbnailIds = new Integer[]{
            R.drawable.thumb_collage_3_1,
            R.drawable.thumb_collage_3_2,
            R.drawable.thumb_collage_3_3,
            R.drawable.thumb_collage_3_4,
            R.drawable.thumb_collage_3_5,
            R.drawable.thumb_collage_3_6,
            R.drawable.thumb_collage_3_7,
            R.drawable.thumb_collage_3_8,
    };

    // -------------------------------------------

    private List<cn.finalteam.galleryfinal.model.PhotoInfo> selectedPhotos;
    ThemeConfig themeConfig;
    FunctionConfig functionConfig;
    ImageLoader imageLoader;
    cn.finalteam.galleryfinal.CoreConfig coreConfig;
    PickOptions photoOptions;
    String[] imagePaths;
    LinearLayout rootLayout;

    /**
     * Picker callback: onHanlderSuccess gets the selected photos, onHanlderFailure gets an error message to show.
     */
    private GalleryFinal.OnHanlderResultCallback resultListener = new GalleryFinal.OnHanlderResultCallback() {

        @Override
        public void onHanlderSuccess(int reqeustCode, List<cn.finalteam.galleryfinal.model.PhotoInfo> resultList) {
            // Null results are ignored. An empty but non-null list still starts ThreeCollageFrame,
            // with a zero-length "Path" array.
            if(resultList != null){
                //The selectedPhotos list contains the new photos
                selectedPhotos.clear();
                // selectedPhotos is assigned in onCreate, which runs before any click can start
                // the picker, so it is non-null here. clear() drops the previous pick first.
                selectedPhotos.addAll(resultList);

                //Size the path array to the number of selected photos
                String[] paths = new String[selectedPhotos.size()];
                // Copies paths in picker order. Three photos give paths[0], [1] and [2], the same
                // length as selectedPhotos.
                for(int i = 0 ;i < paths.length ; i++){
                    //Adding the photos to the array
                    paths[i] = selectedPhotos.get(i).getPhotoPath();
                }

                // if selected any photos, put the paths to an array and pass to the intent
                Intent intent = new Intent(getApplicationContext(), ThreeCollageFrame.class);
                // As an Integer, selectedPosition goes through putExtra's Serializable overload,
                // not the int one.
                intent.putExtra("Position",selectedPosition);
                intent.putExtra("Path",paths);
                startActivity(intent);
            }
        }

        // The error text is shown as is; no state is reset, so a later success reuses the last
        // stored position.
        @Override
        public void onHanlderFailure(int requestCode, String errorMsg) {
            //catch any error and display it on a toast
            Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
        }

    };

    // -------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        /*Remove notification bar */
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requestWindowFeature must run before setContentView. FLAG_FULLSCREEN removes the status
        // bar.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.collage_grid_three);

        toolbar = findViewById(R.id.tool_bar);
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        // Safe to dereference only because setSupportActionBar has just installed the toolbar as
        // the action bar.
        getSupportActionBar().setTitle("Three Frame");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        blurBackground = (ImageView)findViewById(R.id.BackgroundBlurLayer);
        blurBackground.setImageResource(CollageResources.blurBackgroundRes);

        requestCode = 1000;
        GridView gridView = (GridView) findViewById(R.id.art_grid_view);

        // theme config
        themeConfig = new ThemeConfig.Builder()
                .y(getApplicationContext().getResources().getDrawable(R.drawable.background_image))
                .L(getApplicationContext().getResources().getDrawable(R.drawable.background_image))
                .O(R.color.transpent)
                .x(R.color.transpent)
                .M(R.color.transpent)
                .O(R.color.white)
                .I(R.color.transpent)
                .w(Color.BLACK)
                .build();

        // image loader
        imageLoader = new GalleryImageLoader();
        photoOptions = new PickOptions(false, true);

        // These config objects are created once per activity and shared by every tap in the
        // listener below.
        functionConfig = new FunctionConfig.Builder()
                .v(true)
                .x(true)
                .w(true)
                .z(true)
                .y(true)
                .s(false)
                .G(false)
                .C(false)
                .build();
        //-------------------------------
        selectedPhotos = new ArrayList<cn.finalteam.galleryfinal.model.PhotoInfo>();


        // Passing thumbnailIds ties each grid position to the same index in that array.
        gridView.setAdapter(new ThemeGridAdapter(getApplicationContext(), thumbnailIds));

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent,
                                    View v, int position, long id) {

                // Saved here because the activity is started later from onHanlderSuccess, which
                // has no access to this click's position.
                selectedPosition = position;

                // Every tap rebuilds the CoreConfig from the onCreate objects and re-runs
                // GalleryFinal.init before the call below.
                coreConfig = new cn.finalteam.galleryfinal.CoreConfig.Builder(getApplicationContext(), imageLoader, themeConfig).setFunctionConfig(functionConfig).setPauseOnScrollListener(new PickOptions(false, true)).build();
                GalleryFinal.init(coreConfig);
                // The call receives requestCode, the literal 3 and resultListener. Results reach
                // onHanlderSuccess or onHanlderFailure above.
                GalleryFinal.p(requestCode, 3, resultListener);

            }
        });

    }


    // Overriding onOptionsItemSelected to handle the back button click
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handling back button click
        switch (item.getItemId()) {
            // With no break, finish() is followed by the superclass call, whose result is
            // returned.
            case android.R.id.home:
                finish();//finishing the current activity

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true keeps an options menu active even though nothing is added to it.
        return true;
    }


}
