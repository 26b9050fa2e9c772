/*
 * Robolectric tests that drive the home screen's two-page pager, tap its grid entries and check
 * what each tap starts. Every tap goes through a helper that switches page and lets the main
 * looper settle. Each started intent is then popped in order from the application's shadow queue.
 * The tests cover the folders created at launch, which screen or intent each position opens, the
 * web fallback for rating, and the photo-edit path through the picker.
 */
package com.evbero.photocollege;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.GridView;

import androidx.viewpager.widget.ViewPager;

import com.evbero.caramel.ActivityTracker;
import com.evbero.photocollege.collage.FiveCollageGrid;
import com.evbero.photocollege.collage.FourCollageGrid;
import com.evbero.photocollege.collage.OneCollageGrid;
import com.evbero.photocollege.collage.SixCollageGrid;
import com.evbero.photocollege.collage.ThreeCollageGrid;
import com.evbero.photocollege.collage.TwoCollageGrid;
import com.evbero.photocollege.edit.FilterActivity;
import com.evbero.photocollege.pip.PIPGrid;
import com.shivdroid.instaframepiccollage.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import cn.finalteam.galleryfinal.PhotoPickerActivity;

/**
 * Starts the app as its launcher does and walks each home entry to the screen it opens.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * Switching page and idling the main looper first lets the pager create and lay out that page,
     * so the grid and its child at position exist before the click.
     */
    private static GridView tap(HomeActivity home, int page, int gridId, int position) {
        ((ViewPager) home.findViewById(R.id.home_pager)).setCurrentItem(page);
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = home.findViewById(gridId);
        grid.performItemClick(grid.getChildAt(position), position, 0);
        return grid;
    }

    /**
     * Each call removes the oldest recorded activity intent, so calls must follow the taps one for
     * one.
     */
    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void startShowsBothPagesCreatesFoldersAndEachEntryStartsItsScreen() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        File ext = Environment.getExternalStorageDirectory();
        // Both folders must exist once setup has run, before any tap.
        assertTrue(new File(ext, "PIPCollage").isDirectory());
        assertTrue(new File(ext, ".pipcollagetemp").isDirectory());
        // The launch count is read before the taps, so only the launches caused here are counted.
        int launched = ActivityTracker.getLaunchCount();
        Class<?>[] firstPage = {PIPGrid.class, OneCollageGrid.class, TwoCollageGrid.class,
                ThreeCollageGrid.class, FourCollageGrid.class, FiveCollageGrid.class};
        for (int i = 0; i < firstPage.length; i++) {
            tap(home, 0, R.id.gridViewOfOne, i);
            assertEquals(firstPage[i].getName(), next().getComponent().getClassName());
        }
        tap(home, 1, R.id.gridViewOfTwo, 0);
        assertEquals(SixCollageGrid.class.getName(), next().getComponent().getClassName());
        tap(home, 1, R.id.gridViewOfTwo, 2);
        assertEquals(GalleryActivity.class.getName(), next().getComponent().getClassName());
        // The six first-page screens plus SixCollageGrid and GalleryActivity make eight launches;
        // the taps after this line fall outside this count.
        assertEquals(launched + 8, ActivityTracker.getLaunchCount());
        tap(home, 1, R.id.gridViewOfTwo, 4);
        // Position 4 opens a store URL that contains the developer path.
        assertTrue(next().getData().toString().contains("/store/apps/dev"));
        tap(home, 1, R.id.gridViewOfTwo, 5);
        // Position 5 starts a chooser; the share intent it wraps carries the app's store details
        // link as its text.
        Intent share = next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=" + home.getPackageName()));
    }

    @Test
    public void rateUsFallsBackToTheWebPageWhenNoStoreAppTakesIt() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // With activity checking on, only intents the package manager can resolve are started, so
        // a store-app intent fails and the web intent registered below is the one expected to
        // start.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://play.google.com/store/apps/details?id=" + home.getPackageName()));
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(web, new ResolveInfo());
        tap(home, 1, R.id.gridViewOfTwo, 3);
        assertEquals(web.getData(), next().getData());
    }

    @Test
    public void photoEditPicksAPhotoAndOpensTheFilterEditorWithIt() throws Exception {
        // Picasso is set up before any screen loads images, then an 8x8 JPEG is written into
        // Pictures so the picker has one photo at position 0.
        TestPhotos.picasso();
        File photo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "a.jpg");
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        tap(home, 1, R.id.gridViewOfTwo, 1);
        // The picker is built from the intent the home tap started, so it runs with the options
        // that screen gave it.
        PhotoPickerActivity picker = Robolectric.buildActivity(PhotoPickerActivity.class, next()).setup().get();
        GridView photos = picker.findViewById(android.R.id.list);
        photos.performItemClick(photos.getChildAt(0), 0, 0);
        Intent edit = next();
        assertEquals(FilterActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(photo.getPath(), edit.getStringExtra("image"));
        // FilterActivity must receive the picked file's path under "image" and a "module" value of
        // 1.
        assertEquals(1, edit.getIntExtra("module", 0));
    }
}
