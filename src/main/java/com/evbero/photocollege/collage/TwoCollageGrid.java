/*
 * Presents eight two-photo collage thumbnails and, after photos are picked for the tapped one,
 * opens TwoCollageFrame. onCreate builds the screen and the picker's theme, function and image
 * loader objects. The grid listener saves the tapped index, initializes GalleryFinal with a fresh
 * CoreConfig and passes it resultListener. On success the callback collects the photo paths and
 * starts TwoCollageFrame with them and the saved index. The index must therefore be set by a click
 * before a result comes back.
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

public class TwoCollageGrid extends AppCompatActivity {

    Toolbar toolbar;

    /**
     * Position of the last tapped thumbnail, 0 to 7. It is null until a click and is consumed in
     * onHanlderSuccess.
     */
    Integer selectedPosition;
    /**
     * Assigned 1000 in onCreate and sent with each picker call; the callbacks ignore the code they
     * get back.
     */
    Integer requestCode;
    ImageView blurBackground;
    LinearLayout rootLayout;

    /**
     * Array index equals grid position. Tapping the first thumbnail sends "Position" 0 to
     * TwoCollageFrame, the last sends 7.
     */
    public Integer[] thumbnailIds = new Integer[]{
            R.drawable.thumb_collage_2_1,
            R.drawable.thumb_collage_2_2,
            R.drawable.thumb_collage_2_3,
            R.drawable.thumb_collage_2_4,
            R.drawable.thumb_collage_2_5,
            R.drawable.thumb_collage_2_6,
            R.drawable.thumb_collage_2_7,
            R.drawable.thumb_collage_2_8,

    };


    // -------------------------------------------

    private List<cn.finalteam.galleryfinal.model.PhotoInfo> selectedPhotos;
    ThemeConfig themeConfig;
    FunctionConfig functionConfig;
    ImageLoader imageLoader;
    cn.finalteam.galleryfinal.CoreConfig coreConfig;
    PickOptions photoOptions;

    /**
     * onHanlderSuccess handles picked photos; onHanlderFailure shows the picker's error text in a toast.
     */
    private GalleryFinal.OnHanlderResultCallback resultListener = new GalleryFinal.OnHanlderResultCallback() {
        @Override
        public void onHanlderSuccess(int reqeustCode, List<cn.finalteam.galleryfinal.model.PhotoInfo> resultList) {
            // Only a null list is skipped. An empty list still launches TwoCollageFrame with an
            // empty path array.
            if (resultList != null) {
                //The selectedPhotos list contains the new photos
                selectedPhotos.clear();
                // Replacing rather than appending keeps just the newest selection in
                // selectedPhotos.
                selectedPhotos.addAll(resultList);

                //Size the path array to the number of selected photos
                String[] imagePaths = new String[selectedPhotos.size()];
                // Fills one slot per photo in the picker's order. Two photos give imagePaths[0]
                // and imagePaths[1].
                for (int i = 0; i < imagePaths.length; i++) {
                    //Adding the photos to the array
                    imagePaths[i] = selectedPhotos.get(i).getPhotoPath();
                }

                // if selected any photos, put the paths to an array and pass to the intent
                Intent intent = new Intent(getApplicationContext(), TwoCollageFrame.class);
                // Extras are keyed by name, so putting "Path" before "Position" has no effect on
                // the receiver.
                intent.putExtra("Path", imagePaths);
                // selectedPosition is an Integer, so this call uses the Serializable overload of
                // putExtra.
                intent.putExtra("Position", selectedPosition);
                startActivity(intent);
            }
        }

        // Reports the picker's error text and leaves selectedPhotos and selectedPosition
        // unchanged.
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
        // Both window calls precede setContentView, as requestWindowFeature requires. The
        // fullscreen flag hides the status bar.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.collage_grid_two);
        toolbar = findViewById(R.id.tool_bar);
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        // getSupportActionBar() returns the toolbar set just above, so it is not null here.
        getSupportActionBar().setTitle("Two Frame");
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

        imageLoader = new GalleryImageLoader();
        photoOptions = new PickOptions(false, true);

        // Built once per activity. The click listener reuses this, themeConfig and imageLoader for
        // every tap.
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

        // The adapter gets thumbnailIds, so grid positions match that array's indices.
        gridView.setAdapter(new ThemeGridAdapter(getApplicationContext(), thumbnailIds));

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent,
                                    View v, int position, long id) {

                // Kept in a field because the frame activity is started later from the result
                // callback, which needs this index.
                selectedPosition = position;
                // A new CoreConfig from the onCreate objects is built and passed to
                // GalleryFinal.init on each tap.
                coreConfig = new cn.finalteam.galleryfinal.CoreConfig.Builder(getApplicationContext(), imageLoader, themeConfig).setFunctionConfig(functionConfig).setPauseOnScrollListener(new PickOptions(false, true)).build();
                GalleryFinal.init(coreConfig);
                // Called with requestCode, the literal 2 and resultListener. TwoCollageFrame is
                // started only from that listener's success callback.
                GalleryFinal.p(requestCode, 2, resultListener);

            }
        });

    }


    // Overriding onOptionsItemSelected to handle the back button click
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handling back button click
        switch (item.getItemId()) {
            // finish() has no break after it, so the superclass handler still runs and its result
            // is returned.
            case android.R.id.home:
                finish();//finishing the current activity

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true with no items inflated, so the menu is enabled but empty.
        return true;
    }


}
