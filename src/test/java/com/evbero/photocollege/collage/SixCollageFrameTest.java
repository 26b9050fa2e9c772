/*
 * Robolectric tests of the six-photo collage: one runs the whole path from the layout grid through
 * the picker to a saved JPEG, and the other re-picks a single slot from its menu. Intents are
 * taken from the application's shadow queue in the order the screens start them. Colours in the
 * saved file and in the working copies are compared per channel with a tolerance.
 */
package com.evbero.photocollege.collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.GridView;

import com.evbero.photocollege.ShareActivitySingle;
import com.shivdroid.instaframepiccollage.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SixCollageFrameTest {
    /**
     * Slot view ids in photo order, so SLOTS[i] is expected to show Frames.COLORS[i].
     */
    private static final int[] SLOTS = {R.id.img_main1, R.id.img_main2, R.id.img_main3, R.id.img_main4, R.id.img_main5, R.id.img_main6};
    private final Application app = RuntimeEnvironment.getApplication();
    private String[] photos;

    @Before
    public void writePhotos() throws Exception {
        photos = Frames.photos(6);
    }

    /**
     * Passes when each of red, green and blue differs by less than 24, which lets JPEG shifts
     * through. For example, expected 0xFFFF0000 against actual 0xFFF00A05 gives differences of 15,
     * 10 and 5 and passes. A failure reports the actual colour in hex.
     */
    private static void assertColour(int expected, int actual) {
        assertTrue(Integer.toHexString(actual), Math.abs(Color.red(expected) - Color.red(actual)) < 24
                && Math.abs(Color.green(expected) - Color.green(actual)) < 24
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 24);
    }

    /**
     * Picks the given picker cells, then takes the next activity the app started off the shadow
     * queue, which is the frame the picker opened.
     */
    private Intent pick(int... cells) {
        Frames.pick(cells);
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void layoutSixPhotosAndSaveGiveAJpegOfTheCollage() throws Exception {
        SixCollageGrid grid = Robolectric.buildActivity(SixCollageGrid.class).setup().get();
        GridView layouts = grid.findViewById(R.id.art_grid_view);
        // Taps layout 2 with no view and id 0; that position reappears as the "Position" extra of
        // the frame intent.
        layouts.performItemClick(null, 2, 0);
        Intent intent = pick(0, 1, 2, 3, 4, 5);
        assertEquals(SixCollageFrame.class.getName(), intent.getComponent().getClassName());
        assertEquals(2, intent.getIntExtra("Position", -1));

        SixCollageFrame frame = Robolectric.buildActivity(SixCollageFrame.class, intent).setup().get();
        // Waits for the photos to load before saving, so the saved image is not taken from empty
        // slots.
        Frames.loaded(frame);
        shadowOf(frame).clickMenuItem(R.id.save);

        // Saving hands the written file's path to the share screen in "ImagePath".
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(ShareActivitySingle.class.getName(), share.getComponent().getClassName());
        Bitmap saved = BitmapFactory.decodeFile(share.getStringExtra("ImagePath"));
        ViewGroup collage = frame.findViewById(R.id.rlout_full_img);
        // The saved bitmap has the collage view's own width.
        assertEquals(collage.getWidth(), saved.getWidth());
        for (int i = 0; i < 6; i++) {
            // Frames.colorAt maps each slot view's place inside the collage onto the saved bitmap,
            // so every slot is checked at its own spot.
            assertColour(Frames.COLORS[i], Frames.colorAt(saved, collage, frame.findViewById(SLOTS[i])));
        }
        // Saving also finishes the frame.
        assertTrue(frame.isFinishing());
    }

    @Test
    public void changeFromTheSixthPhotosMenuRepicksOnlyThatSlot() throws Exception {
        Intent intent = new Intent(app, SixCollageFrame.class).putExtra("Position", 0).putExtra("Path", photos);
        SixCollageFrame frame = Robolectric.buildActivity(SixCollageFrame.class, intent).setup().get();
        Frames.loaded(frame);
        // Item 1 is Change, opened from the sixth slot.
        Frames.photoMenu(frame.findViewById(R.id.img_main6), 1);

        // Cell 0 is the first photo, which the next line expects to be red.
        pick(0);
        // Slot 6 now holds the picked photo, while slot 5 keeps its own colour, so only the
        // pressed slot was re-picked.
        assertColour(Color.RED, BitmapFactory.decodeFile(Frames.workingCopy(6).getPath()).getPixel(30, 30));
        assertColour(Frames.COLORS[4], BitmapFactory.decodeFile(Frames.workingCopy(5).getPath()).getPixel(30, 30));
    }
}
