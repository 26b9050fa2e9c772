/*
 * Decodes one photo from a file path, shows it, and lets buttons swap between the unfiltered
 * bitmap and grey or sepia copies; the save menu item writes whichever bitmap is shown as a JPEG.
 * onCreate fills original and builds both colour matrices, each listener rebuilds filtered from
 * original, and onOptionsItemSelected compresses filtered, so those two fields are the state the
 * three parts share.
 */
package com.evbero.photocollege.edit;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.evbero.photocollege.ShareActivitySingle;
import com.evbero.photocollege.items.CollageResources;
import com.shivdroid.instaframepiccollage.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Colour filters for one photo, given as a path under "image" or a file uri under "ImageUri".
 * Save returns the filtered copy's uri under "ImageUri"; with "module" 1 (home) it saves into
 * PIPCollage and opens the share screen instead.
 */
public class FilterActivity extends AppCompatActivity {
    /**
     * Displays filtered; onCreate and every filter click put their bitmap here, so the screen and
     * the saved file always match.
     */
    ImageView imageView;
    /**
     * original is the decoded photo and is never drawn over; filtered is either that same object
     * or a new bitmap drawn from it.
     */
    Bitmap original, filtered;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before super.onCreate and setContentView add content,
        // or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Photo Edit");
        ((ImageView) findViewById(R.id.BackgroundBlurLayer)).setImageResource(CollageResources.blurBackgroundRes);

        String path = getIntent().hasExtra("image") ? getIntent().getStringExtra("image")
                : Uri.parse(getIntent().getStringExtra("ImageUri")).getPath();
        original = BitmapFactory.decodeFile(path);
        // Starts unfiltered, so saving without pressing a filter writes the original pixels.
        filtered = original;
        imageView = (ImageView) findViewById(R.id.img_filter);
        imageView.setImageBitmap(filtered);

        ColorMatrix grey = new ColorMatrix();
        // Saturation 0 maps each pixel to its grey luminance.
        grey.setSaturation(0);
        ColorMatrix sepia = new ColorMatrix();
        sepia.setScale(1f, 0.95f, 0.82f, 1f);
        // preConcat applies grey before the scale, so a pixel that greys to 200 ends as red 200,
        // green 190, blue 164.
        sepia.preConcat(grey);
        // A null matrix makes the listener show original unchanged.
        findViewById(R.id.filter_original).setOnClickListener(filterClick(null));
        findViewById(R.id.filter_grey).setOnClickListener(filterClick(grey));
        findViewById(R.id.filter_sepia).setOnClickListener(filterClick(sepia));
    }

    private View.OnClickListener filterClick(final ColorMatrix matrix) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resetting first means each filter starts from the photo, so pressing grey then
                // sepia gives sepia of the original, not of the grey copy.
                filtered = original;
                if (matrix != null) {
                    // A fresh ARGB_8888 bitmap of the same size leaves original untouched for
                    // later filters and for the reset button.
                    filtered = Bitmap.createBitmap(original.getWidth(), original.getHeight(), Bitmap.Config.ARGB_8888);
                    Paint paint = new Paint();
                    paint.setColorFilter(new ColorMatrixColorFilter(matrix));
                    new Canvas(filtered).drawBitmap(original, 0, 0, paint);
                }
                imageView.setImageBitmap(filtered);
            }
        };
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.filter, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_save) {
            // Any value other than 1, including a missing extra which reads as 0, takes the
            // caller-result path.
            boolean fromHome = getIntent().getIntExtra("module", 0) == 1;
            // Home saves get a name from the current time to the second; other saves reuse one
            // cache file, overwriting the previous result.
            File file = fromHome
                    ? new File(Environment.getExternalStorageDirectory() + "/PIPCollage/"
                            + new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(new Date()) + ".jpeg")
                    : new File(getCacheDir(), "filtered.jpeg");
            try {
                FileOutputStream fos = new FileOutputStream(file);
                filtered.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
                // On a write failure the screen stays open and neither a result nor the share
                // screen follows.
                return true;
            }
            if (fromHome) {
                Intent shareIntent = new Intent(getApplicationContext(), ShareActivitySingle.class);
                shareIntent.putExtra("ImagePath", file.getAbsolutePath());
                startActivity(shareIntent);
            } else {
                setResult(RESULT_OK, new Intent().putExtra("ImageUri", Uri.fromFile(file).toString()));
            }
            // Finishes in both branches; in the home branch the share screen has already been
            // started.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
