/*
 * Shows a grid of eight six-photo collage thumbnails and hands off to SixCollageFrame once photos
 * have been picked for the tapped layout. onCreate builds the toolbar, the blurred background and
 * the picker configuration objects. The grid click listener records the tapped index in
 * selectedPosition, initializes GalleryFinal with those objects and passes it resultListener. When
 * photos come back, onHanlderSuccess turns them into a path array and starts SixCollageFrame with
 * the paths and the stored index, so a click must set selectedPosition before any result arrives.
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

public class SixCollageGrid extends AppCompatActivity {
    Toolbar toolbar;

    /**
     * Grid index of the last tapped thumbnail, 0 to 7 for the eight entries below. It is null
     * until the first click and is read later by onHanlderSuccess.
     */
    Integer selectedPosition;
    /**
     * Set to 1000 in onCreate and passed with each picker call; neither callback compares the code
     * it receives against it.
     */
    Integer requestCode;
    ImageView blurBackground;
    LinearLayout rootLayout;


    /**
     * The array order fixes the positions: tapping the third thumbnail gives position 2, which is
     * what SixCollageFrame receives as "Position".
     */
    public Integer[] thumbnailIds = new Integer[]{
            R.drawable.thumb_collage_6_1,
            R.drawable.thumb_collage_6_2,
            R.drawable.thumb_collage_6_3,
            R.drawable.thumb_collage_6_4,
            R.drawable.thumb_collage_6_5,
            R.drawable.thumb_collage_6_6,
            R.drawable.thumb_collage_6_7,
            R.drawable.thumb_collage_6_8,

    };
   // -------------------------------------------

    private List<cn.finalteam.galleryfinal.model.PhotoInfo> selectedPhotos;
    ThemeConfig themeConfig;
    FunctionConfig functionConfig;
    ImageLoader imageLoader;
    cn.finalteam.galleryfinal.CoreConfig coreConfig;
    PickOptions photoOptions;

    /**
     * Callback for the picker; onHanlderSuccess receives the chosen photos and onHanlderFailure an
     * error message.
     */
    private GalleryFinal.OnHanlderResultCallback resultListener = new GalleryFinal.OnHanlderResultCallback() {

        @Override
        public void onHanlderSuccess(int reqeustCode, List<cn.finalteam.galleryfinal.model.PhotoInfo> resultList) {
            // A null result does nothing. An empty list still passes this check and opens the
            // frame activity with a zero-length path array.
            if(resultList != null){
                //The selectedPhotos list contains the new photos
                selectedPhotos.clear();
                // Clearing before addAll makes each result replace the previous pick instead of
                // adding to it, so selectedPhotos holds only the latest selection.
                selectedPhotos.addAll(resultList);

                //Size the path array to the number of selected photos
                String[] imagePaths = new String[selectedPhotos.size()];
                // One path per photo, in list order. For example, three returned photos fill
                // imagePaths[0], [1] and [2] in the order the picker gave them.
                for(int i = 0 ;i < imagePaths.length ; i++){
                    //Adding the photos to the array
                    imagePaths[i] = selectedPhotos.get(i).getPhotoPath();
                }

                // if selected any photos, put the paths to an array and pass to the intent
                Intent intent = new Intent(getApplicationContext(), SixCollageFrame.class);
                // selectedPosition is an Integer, so Java resolves this to the Serializable
                // overload of putExtra rather than the int one.
                intent.putExtra("Position",selectedPosition);
                intent.putExtra("Path",imagePaths);
                startActivity(intent);
            }
        }

        // Only shows the message; selectedPhotos and selectedPosition keep their earlier values.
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
        // Both window calls come before setContentView, which requestWindowFeature requires.
        // FLAG_FULLSCREEN hides the status bar for this screen.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.collage_grid_six);
        toolbar = findViewById(R.id.tool_bar);
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        // getSupportActionBar() returns the toolbar only because setSupportActionBar ran just
        // above; called earlier it could be null.
        getSupportActionBar().setTitle("Six Frame");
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

        // functionConfig, themeConfig and imageLoader are built once here and reused by every grid
        // click below.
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


        // The adapter is given thumbnailIds, so the grid's positions match that array's indices.
        gridView.setAdapter(new ThemeGridAdapter(getApplicationContext(), thumbnailIds));

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent,
                                    View v, int position, long id) {


                // Stored before the picker call because the result callback, not this listener,
                // launches the frame activity and needs the index.
                selectedPosition = position;

                // A fresh CoreConfig is built and passed to GalleryFinal.init on every tap, from
                // the objects prepared in onCreate.
                coreConfig = new cn.finalteam.galleryfinal.CoreConfig.Builder(getApplicationContext(), imageLoader, themeConfig).setFunctionConfig(functionConfig).setPauseOnScrollListener(new PickOptions(false, true)).build();
                GalleryFinal.init(coreConfig);
                // resultListener is handed over here with requestCode and the literal 6. Its
                // onHanlderSuccess is the only place that starts SixCollageFrame.
                GalleryFinal.p(requestCode, 6, resultListener);

            }
        });

    }


    // Overriding onOptionsItemSelected to handle the back button click
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handling back button click
        switch (item.getItemId()) {
            // There is no break, so after finish() control leaves the switch and the superclass
            // result is still returned.
            case android.R.id.home:
                finish();//finishing the current activity

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the options menu is enabled but has no
        // items.
        return true;
    }



}
