/*
 * Checks the four-photo collage screen. The main flow picks layout 3 and four photos through the
 * grid and picker, adds a picture background and a sticker from the strips, and saves from the
 * menu, which leads to the share screen. Two smaller tests send a replacement pick or a filter
 * result to one slot and check that only that slot's working copy changes. Colours come from
 * Frames.photos, so slot i is expected to show COLORS[i-1].
 */
package com.evbero.photocollege.collage;

import static com.evbero.photocollege.collage.Frames.COLORS;
import static com.evbero.photocollege.collage.Frames.assertColor;
import static com.evbero.photocollege.collage.Frames.colorAt;
import static com.evbero.photocollege.collage.Frames.colorOf;
import static com.evbero.photocollege.collage.Frames.workingCopy;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.GridView;

import com.evbero.photocollege.ShareActivitySingle;
import com.evbero.photocollege.TestPhotos;
import com.evbero.photocollege.edit.FilterActivity;
import com.shivdroid.instaframepiccollage.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FourCollageTest {
    /**
     * Slot view ids in order, matched to COLORS by index.
     */
    private final int[] slots = {R.id.img_main1, R.id.img_main2, R.id.img_main3, R.id.img_main4};

    /**
     * Opens the frame at layout 0 from the given paths and waits for its photos to load; unused
     * slots stay empty.
     */
    private FourCollageFrame open(String... paths) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FourCollageFrame.class)
                .putExtra("Position", 0).putExtra("Path", paths);
        FourCollageFrame frame = Robolectric.buildActivity(FourCollageFrame.class, intent).setup().get();
        Frames.loaded(frame);
        return frame;
    }

    @Test
    public void picksALayoutAndFourPhotosAddsBackgroundAndStickerAndSavesTheCollage() throws Exception {
        Frames.photos(4);
        FourCollageGrid grid = Robolectric.buildActivity(FourCollageGrid.class).setup().get();
        GridView layouts = grid.findViewById(R.id.art_grid_view);
        // Layout 3, clicked with a real adapter view.
        layouts.performItemClick(layouts.getAdapter().getView(3, null, layouts), 3, 3);
        Frames.pick(0, 1, 2, 3);
        Intent intent = shadowOf(grid).getNextStartedActivity();
        FourCollageFrame frame = Robolectric.buildActivity(FourCollageFrame.class, intent).setup().get();
        Frames.loaded(frame);

        // Card 1 opens the backgrounds. Category 2, item 0 is expected to give background_1_1, the
        // resource the saved corner pixel is compared with.
        frame.findViewById(R.id.card_view_unselect1).performClick();
        Frames.tapStrip(frame, R.id.gridviewForBOSTCatagory, 2);
        Frames.tapStrip(frame, R.id.gridviewForBOSTItem, 0);
        // Card 3 opens the stickers. Category 0, item 0 is expected to give sticker_1_1, whose
        // centre pixel is compared with the saved picture's centre.
        frame.findViewById(R.id.card_view_unselect3).performClick();
        Frames.tapStrip(frame, R.id.gridviewForBOSTCatagory, 0);
        Frames.tapStrip(frame, R.id.gridviewForBOSTItem, 0);
        // Waiting again lets the new background and sticker settle before the save.
        Frames.loaded(frame);
        // Unlike the five-photo test, this saves through the menu; the frame is still expected to
        // be finishing afterwards.
        shadowOf(frame).clickMenuItem(R.id.save);

        Intent share = shadowOf(frame).getNextStartedActivity();
        assertEquals(ShareActivitySingle.class.getName(), share.getComponent().getClassName());
        Bitmap saved = BitmapFactory.decodeFile(share.getStringExtra("ImagePath"));
        View collage = frame.findViewById(R.id.rlout_full_img);
        for (int i = 0; i < 4; i++) {
            assertColor(COLORS[i], colorAt(saved, collage, frame.findViewById(slots[i])));
        }
        // The background picture's top-left pixel is compared with pixel (3,3) of the save, which
        // falls in the frame's corner, outside the photos.
        int background = BitmapFactory.decodeResource(frame.getResources(), R.drawable.background_1_1).getPixel(0, 0);
        assertColor(background, saved.getPixel(3, 3));
        Bitmap sticker = BitmapFactory.decodeResource(frame.getResources(), R.drawable.sticker_1_1);
        // The sticker covers the centre of the collage, so the saved centre pixel must match the
        // sticker's own centre pixel.
        assertColor(sticker.getPixel(sticker.getWidth() / 2, sticker.getHeight() / 2),
                saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2));
        assertTrue(frame.isFinishing());
    }

    @Test
    public void aPhotoPickedThroughChangeLandsInTheSlotOfItsRequestCode() throws Exception {
        String[] photos = Frames.photos(4);
        // Only three photos, so slot 4 starts empty.
        FourCollageFrame frame = open(photos[0], photos[1], photos[2]);
        // A long press on slot 3 with menu item 1 starts a new pick; pick(3) gives the yellow
        // p4.jpg.
        Frames.photoMenu(frame.findViewById(R.id.img_main3), 1);
        Frames.pick(3);

        // Slot 3 now holds yellow and slot 2 keeps green. The new photo did not fill the empty
        // slot 4, which still shows its select button.
        assertColor(COLORS[3], colorOf(workingCopy(3)));
        assertColor(COLORS[1], colorOf(workingCopy(2)));
        assertFalse(workingCopy(4).exists());
        assertEquals(View.VISIBLE, frame.findViewById(R.id.img_main_select4).getVisibility());
    }

    @Test
    public void editOfASlotCopiesTheFilterResultOverThatSlotsWorkingCopy() throws Exception {
        FourCollageFrame frame = open(Frames.photos(4));
        // Menu item 0 of slot 2 starts FilterActivity for a result.
        Frames.photoMenu(frame.findViewById(R.id.img_main2), 0);

        ShadowActivity.IntentForResult edit = shadowOf(frame).getNextStartedActivityForResult();
        assertEquals(FilterActivity.class.getName(), edit.intent.getComponent().getClassName());
        assertEquals(workingCopy(2).getPath(), edit.intent.getStringExtra("image"));
        // The grey result must overwrite IMG2 only; slots 1 and 3 keep their colours.
        shadowOf(frame).receiveResult(edit.intent, Activity.RESULT_OK, TestPhotos.filterGrey(edit.intent));

        assertTrue(TestPhotos.isGrey(workingCopy(2).getPath()));
        assertColor(COLORS[0], colorOf(workingCopy(1)));
        assertColor(COLORS[2], colorOf(workingCopy(3)));
    }
}
