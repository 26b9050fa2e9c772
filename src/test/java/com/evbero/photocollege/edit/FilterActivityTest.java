/*
 * Robolectric tests of the filter editor: each applies sepia to a blue photo and saves from the
 * action bar. Without a "module" extra the editor returns an "ImageUri" result for a separate
 * copy. With "module" 1 it writes a timestamp-named JPEG beside the photo and opens the share
 * screen instead.
 */
package com.evbero.photocollege.edit;

import static com.evbero.photocollege.TestPhotos.saved;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;

import com.evbero.photocollege.ShareActivitySingle;
import com.shivdroid.instaframepiccollage.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FilterActivityTest {
    /**
     * Samples one fixed pixel; a file that cannot be decoded makes this throw, because decodeFile
     * gives null.
     */
    private static int centre(String path) {
        return BitmapFactory.decodeFile(path).getPixel(20, 15);
    }

    /**
     * Order matters: the sepia filter must be chosen before the save item, or the saved copy would
     * be unfiltered.
     */
    private FilterActivity sepiaSaved(Intent intent) {
        FilterActivity activity = Robolectric.buildActivity(FilterActivity.class, intent).setup().get();
        activity.findViewById(R.id.filter_sepia).performClick();
        shadowOf(activity).clickMenuItem(R.id.action_save);
        return activity;
    }

    @Test
    public void sepiaChangesThePixelsOfItsOwnCopy() throws Exception {
        File photo = saved("a.jpeg", Color.BLUE);
        int before = centre(photo.getPath());
        FilterActivity activity = sepiaSaved(new Intent(RuntimeEnvironment.getApplication(), FilterActivity.class)
                .putExtra("image", photo.getPath()));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result carries a URI string, and its path component is the file the editor wrote.
        String out = Uri.parse(shadowOf(activity).getResultIntent().getStringExtra("ImageUri")).getPath();
        assertNotEquals(photo.getPath(), out);
        int after = centre(out);
        // The photo started blue, so red now above blue shows that sepia was applied.
        assertTrue(Color.red(after) > Color.blue(after));
        // The input file is left untouched; only the editor's copy changed.
        assertEquals(before, centre(photo.getPath()));
    }

    @Test
    public void saveFromHomeWritesIntoPipCollageAndOpensTheShareScreen() throws Exception {
        File photo = saved("a.jpeg", Color.BLUE);
        // The "module" value 1 switches the save from returning a result to writing a file and
        // starting the share screen.
        FilterActivity activity = sepiaSaved(new Intent(RuntimeEnvironment.getApplication(), FilterActivity.class)
                .putExtra("image", photo.getPath()).putExtra("module", 1));
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivitySingle.class.getName(), share.getComponent().getClassName());
        File written = new File(share.getStringExtra("ImagePath"));
        // The written file goes in the same folder as the input photo.
        assertEquals(photo.getParentFile(), written.getParentFile());
        // The name is digits grouped 4-2-2, an underscore, digits grouped 2-2-2, then .jpeg; the
        // message shows the name on failure.
        assertTrue(written.getName(), written.getName().matches("\\d{4}-\\d\\d-\\d\\d_\\d\\d-\\d\\d-\\d\\d\\.jpeg"));
        assertTrue(Color.red(centre(written.getPath())) > Color.blue(centre(written.getPath())));
    }
}
