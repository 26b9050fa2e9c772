/*
 * Shows a grid of picture-in-picture layout thumbnails. When one is tapped, it configures the
 * GalleryFinal picker and opens it. The tapped grid position is held in a field between the tap
 * and the picker's result. The success callback then hands that position and the first picked
 * photo's path to PIPFrame. A picker failure shows the library's message as a toast, and the
 * toolbar's up arrow closes the screen.
 */
package com.evbero.photocollege.pip;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import cn.finalteam.galleryfinal.CoreConfig;
import cn.finalteam.galleryfinal.FunctionConfig;
import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.ImageLoader;
import cn.finalteam.galleryfinal.ThemeConfig;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.evbero.photocollege.ThemeGridAdapter;
import com.evbero.photocollege.items.CollageResources;
import com.evbero.photocollege.pick.GalleryImageLoader;
import com.evbero.photocollege.pick.PickOptions;
import com.shivdroid.instaframepiccollage.R;

import java.util.List;

/**
 * Lists the ten PIP layouts. Tapping one starts a single-photo pick, then opens PIPFrame.
 */
public class PIPGrid extends AppCompatActivity {
    Toolbar toolbar;
    ImageView blurBackground;
    /**
     * selectedPosition is written on each grid tap and read later in the picker callback;
     * requestCode is set to 1000 in onCreate and passed to the picker call.
     */
    int selectedPosition, requestCode;
    /**
     * themeConfig, imageLoader and functionConfig are built once in onCreate and reused on every
     * tap; coreConfig is rebuilt from them on each tap.
     */
    ThemeConfig themeConfig;
    ImageLoader imageLoader;
    FunctionConfig functionConfig;
    CoreConfig coreConfig;
    @Override protected void onCreate(Bundle savedInstanceState) {
        // The window feature and full-screen flag are set before super.onCreate and
        // setContentView, because window features cannot be requested once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pip_grid);
        toolbar = findViewById(R.id.tool_bar);
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        // This relies on setSupportActionBar having run on the line above, so the action bar here
        // is the toolbar.
        getSupportActionBar().setTitle("PIP");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        blurBackground = (ImageView) findViewById(R.id.BackgroundBlurLayer);
        // The blur layer's image comes from a shared static field in CollageResources.
        blurBackground.setImageResource(CollageResources.blurBackgroundRes);
        GridView gridView = (GridView) findViewById(R.id.art_grid_view);
        requestCode = 1000;
        themeConfig = new ThemeConfig.Builder()
                .y(getApplicationContext().getResources().getDrawable(R.drawable.background_image))
                .L(getApplicationContext().getResources()
                        .getDrawable(R.drawable.background_image)).O(R.color.transpent)
                .x(R.color.transpent).M(R.color.transpent)
                .O(R.color.white).I(R.color.transpent).w(Color.BLACK).build();
        imageLoader = new GalleryImageLoader();
        functionConfig = new FunctionConfig.Builder().v(true).x(true).w(true).
                z(true).y(true).s(false).G(false).C(false).build();
        // thumbnailIds is filled by its field initializer while the object is constructed, so it
        // is ready here even though it is declared further down; the adapter makes one cell per
        // entry.
        gridView.setAdapter(new ThemeGridAdapter(getApplicationContext(), thumbnailIds));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Kept so the callback can tell PIPFrame which layout was tapped.
                selectedPosition = position;
                // A new CoreConfig is built and passed to GalleryFinal.init on every tap, before
                // the picker is opened on the following line, so the picker runs with this
                // screen's loader, theme and function settings.
                coreConfig = new CoreConfig.Builder(
                        getApplicationContext(), imageLoader, themeConfig).setFunctionConfig(functionConfig).
                        setPauseOnScrollListener(new PickOptions(false, true)).build();
                GalleryFinal.init(coreConfig);
                // The same request code is passed on every tap; the callback ignores the code it
                // gets back and relies on selectedPosition instead.
                GalleryFinal.s(requestCode, photoCallback);
            }
        });
    }
    @Override public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the toolbar's up arrow, enabled in onCreate; it closes this screen,
        // and super still runs for every item.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * There are ten thumbnails, and the tapped cell's index, 0 to 9, becomes the "position" extra
     * that PIPFrame receives.
     */
    public Integer [] thumbnailIds = {
            R.drawable.thumb_pip_1,
            R.drawable.thumb_pip_2,
            R.drawable.thumb_pip_3,
            R.drawable.thumb_pip_4,
            R.drawable.thumb_pip_5,
            R.drawable.thumb_pip_6,
            R.drawable.thumb_pip_7,
            R.drawable.thumb_pip_8,
            R.drawable.thumb_pip_9,
            R.drawable.thumb_pip_10,
    };
    /**
     * This is kept as a field so the same callback instance is handed to each picker call.
     */
    private GalleryFinal.OnHanlderResultCallback photoCallback = new GalleryFinal.OnHanlderResultCallback() {
        @Override
        public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
            // Only a non-null result list opens PIPFrame; the tapped layout and the first photo's
            // path travel as the "position" and "Path" extras.
            if (resultList != null) {
                Intent intent = new Intent(getApplicationContext(), PIPFrame.class);
                intent.putExtra("position", selectedPosition);
                intent.putExtra("Path", resultList.get(0).getPhotoPath());
                startActivity(intent);
            }
        }
        @Override
        public void onHanlderFailure(int reqeustCode, String msg) {
            // msg comes from the picker library and is shown unchanged.
            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
        }
    };
}
