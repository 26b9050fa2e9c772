/*
 * Robolectric tests of the menu that a long press opens on one photo slot of a collage frame, run
 * with native graphics so bitmaps hold real pixels. Each test writes solid-colour photos through
 * Frames.photos and opens a frame with their paths. It then calls Frames.photoMenu with the slot's
 * view and a menu item index, and where a picker opens it chooses a cell with Frames.pick. Results
 * are read back from the slot's working copy under .pipcollagetemp, from view state such as
 * orientation and visibility, or from captured pixels, using Frames.centre and Frames.near.
 */
package com.evbero.photocollege.collage;

import static com.evbero.photocollege.collage.Frames.near;
import static com.evbero.photocollege.collage.Frames.photoMenu;
import static com.evbero.photocollege.collage.Frames.pick;
import static com.evbero.photocollege.collage.Frames.settle;
import static com.evbero.photocollege.collage.Frames.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.evbero.photocollege.TestPhotos;
import com.evbero.photocollege.edit.FilterActivity;
import com.shivdroid.instaframepiccollage.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** The menu a long press on a photo opens, on the photo it was opened for. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoMenuTest {
    /**
     * Paths of the three photos, in the order Frames.photos returns them; the picker cell indices
     * used below follow the same order, so pick(1) gives the green photo and pick(2) the blue one.
     */
    private String red, green, blue;

    /**
     * Runs before every test, so each test starts from newly written photo files.
     */
    @Before
    public void photos() throws Exception {
        String[] paths = Frames.photos(3);
        red = paths[0];
        green = paths[1];
        blue = paths[2];
    }

    /** The frame the grid opens for layout `position` with these photos. */
    private <T extends Activity> T frame(Class<T> frame, int position, String... paths) throws Exception {
        // The layout number goes in the int extra "Position" and the photos go in "Path" as a
        // String array, the same pair the grid screens send.
        return shown(frame, new Intent(RuntimeEnvironment.getApplication(), frame).putExtra("Position", position)
                .putExtra("Path", paths));
    }

    /**
     * Path of the working copy the frame keeps for a 1-based slot; slot 2, for example, gives
     * .pipcollagetemp/IMG2.jpeg under external storage. The tests read these files to see which
     * photo a slot now holds.
     */
    private static String temp(int slot) {
        return new File(Environment.getExternalStorageDirectory(), ".pipcollagetemp/IMG" + slot + ".jpeg").getPath();
    }

    /**
     * Decodes the JPEG and samples it with Frames.centre; a file that cannot be decoded gives a
     * null bitmap here.
     */
    private static int centre(String jpeg) {
        return Frames.centre(BitmapFactory.decodeFile(jpeg));
    }

    @Test
    public void rotateTurnsThatPhotoByNinetyDegrees() throws Exception {
        ThreeCollageFrame frame = frame(ThreeCollageFrame.class, 0, red, green, blue);
        SubsamplingScaleImageView third = frame.findViewById(R.id.img_main3);
        photoMenu(third, 3);
        // Each rotate adds 90 degrees to the pressed view, so a second press goes from 90 to 180.
        assertEquals(90, third.getOrientation());
        photoMenu(third, 3);
        assertEquals(180, third.getOrientation());
        // Slot 1 still reads 0, which shows that the menu turns only the view it was opened on.
        assertEquals(0, ((SubsamplingScaleImageView) frame.findViewById(R.id.img_main1)).getOrientation());
    }

    @Test
    public void deleteShowsTheEmptySlotAndTappingItPicksAgain() throws Exception {
        TwoCollageFrame frame = frame(TwoCollageFrame.class, 3, red, green);
        View second = frame.findViewById(R.id.img_main2), empty = frame.findViewById(R.id.img_main_select2);
        // On this two-photo layout, item index 3 hides the pressed photo and shows its empty
        // placeholder.
        photoMenu(second, 3);
        assertEquals(View.GONE, second.getVisibility());
        assertEquals(View.VISIBLE, empty.getVisibility());
        // Tapping the placeholder opens the picker again, and cell 2 is the blue photo.
        empty.performClick();
        pick(2);
        assertEquals(View.VISIBLE, second.getVisibility());
        assertEquals(View.GONE, empty.getVisibility());
        // The working copy for slot 2 now holds the newly picked blue photo, not the deleted green
        // one.
        assertTrue(near(Color.BLUE, centre(temp(2))));
    }

    @Test
    public void changePicksAnotherPhotoForIt() throws Exception {
        // This one-photo frame gets its path as a single String extra rather than the array the
        // other frames are given.
        OneCollageFrame frame = shown(OneCollageFrame.class, new Intent(RuntimeEnvironment.getApplication(),
                OneCollageFrame.class).putExtra("Position", 0).putExtra("Path", red));
        SubsamplingScaleImageView photo = frame.findViewById(R.id.img_main);
        // Item 1 is Change, which opens the picker for this slot.
        photoMenu(photo, 1);
        pick(1);
        assertTrue(near(Color.GREEN, centre(temp(1))));
        // Waits until the photo view has loaded the new file; a capture taken before that could
        // still show the old picture.
        settle(frame, photo::isReady);
        View area = frame.findViewById(R.id.rlout_full_img);
        // Captures the on-screen collage area, so this checks what is displayed and not only the
        // file on disk.
        assertTrue(near(Color.GREEN, Frames.centre(frame.captureView(area))));
    }

    @Test
    public void setAsBlurBackgroundShowsThatPhotoBehind() throws Exception {
        TwoCollageFrame frame = frame(TwoCollageFrame.class, 3, red, green);
        ImageView background = frame.findViewById(R.id.img_blur);
        photoMenu(frame.findViewById(R.id.img_main2), 2);
        // The background is filled in after the menu call returns, so the test polls until a
        // drawable appears.
        settle(frame, () -> background.getDrawable() != null);
        // The PIP test notes that the blur changes nothing under Robolectric, so the background
        // keeps the photo's green.
        assertTrue(near(Color.GREEN, Frames.centre(((BitmapDrawable) background.getDrawable()).getBitmap())));
    }

    @Test
    public void editShowsThePhotoTheFilterEditorReturns() throws Exception {
        ThreeCollageFrame frame = frame(ThreeCollageFrame.class, 1, red, green, blue);
        // Item 0 is Edit, which starts the filter editor for a result instead of changing the slot
        // directly.
        photoMenu(frame.findViewById(R.id.img_main3), 0);
        ShadowActivity.IntentForResult edit = shadowOf(frame).getNextStartedActivityForResult();
        assertEquals(FilterActivity.class.getName(), edit.intent.getComponent().getClassName());
        // The editor is handed the slot's working copy, not the original photo path.
        assertEquals(temp(3), edit.intent.getStringExtra("image"));
        // Feeds back the result that TestPhotos.filterGrey builds from the editor's own request,
        // as if the user had saved a grey filter.
        shadowOf(frame).receiveResult(edit.intent, Activity.RESULT_OK, TestPhotos.filterGrey(edit.intent));
        assertTrue(TestPhotos.isGrey(temp(3)));
        // Slot 2 still holds green, so the edit landed only in slot 3.
        assertTrue(near(Color.GREEN, centre(temp(2))));
    }

    /** Change to a photo that cannot be read says so, and the slot keeps its photo, on every screen. */
    @Test
    public void changeToADamagedPhotoKeepsTheSlotsPhoto() throws Exception {
        // Three bytes are not a decodable JPEG; the file sits in the photos' folder, and the test
        // expects it at picker cell 3, after the three photos.
        Files.write(new File(new File(red).getParent(), "z.jpg").toPath(), new byte[]{1, 2, 3});
        for (Class<? extends Activity> screen : Frames.SCREENS) {
            // Frames.open builds the opening intent for each screen class, so this loop runs the
            // same check on every frame type.
            Activity frame = shown(screen, Frames.open(screen, red, green, blue));
            int before = centre(temp(1));
            // Clears earlier toasts so the check below sees only this screen's message.
            ShadowToast.reset();
            // The single-photo frame names its slot img_main, and the others name it img_main1.
            photoMenu(frame.findViewById(screen == OneCollageFrame.class ? R.id.img_main : R.id.img_main1), 1);
            pick(3);
            assertEquals("Photo could not be opened", ShadowToast.getTextOfLatestToast());
            // The working copy keeps the exact centre colour it had before the failed change.
            assertEquals(before, centre(temp(1)));
        }
    }
}
