/*
 * Robolectric tests that the two grid adapters build one view per entry and bind each entry's
 * title and drawable resource by index.
 */
package com.evbero.photocollege;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.shivdroid.instaframepiccollage.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final Integer[] icons = {android.R.drawable.ic_menu_camera, android.R.drawable.ic_menu_gallery};

    /**
     * Reads back, through Robolectric's drawable shadow, the resource id that a view's drawable
     * was created from, so the tests compare ids instead of pixels.
     */
    private static int shownRes(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void nameImageAdapterShowsTitleAndIconOfEachRow() {
        GridView grid = new GridView(context);
        // Titles and icons are parallel arrays: row i should show title i together with icons[i].
        NameImageAdapter adapter = new NameImageAdapter(context, new String[]{"PIP", "One Frame"}, icons);
        grid.setAdapter(adapter);
        assertEquals(2, adapter.getCount());
        for (int i = 0; i < 2; i++) {
            // A null convertView makes the adapter inflate a fresh row on each call.
            View row = adapter.getView(i, null, grid);
            assertEquals(i == 0 ? "PIP" : "One Frame", ((TextView) row.findViewById(R.id.text)).getText().toString());
            assertEquals((int) icons[i], shownRes(row.findViewById(R.id.image_orignal)));
        }
    }

    @Test
    public void themeGridAdapterShowsOneCellPerThumbnail() {
        GridView grid = new GridView(context);
        ThemeGridAdapter adapter = new ThemeGridAdapter(context, icons);
        assertEquals(2, adapter.getCount());
        // Checking position 1 proves the cell shows the second id rather than always the first.
        assertEquals((int) icons[1], shownRes(adapter.getView(1, null, grid).findViewById(R.id.img_theme)));
    }
}
