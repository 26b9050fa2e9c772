/*
 * Drives the one-, two- and three-photo collage screens end to end under Robolectric with native
 * graphics. A grid screen opens the picker, and the picked paths reach the frame in its intent.
 * Saving writes a JPEG into the PIPCollage folder and starts the share screen with its path. The
 * helpers run in that order: chosen returns the frame's intent, Frames.shown builds the frame and
 * waits for it to load, and saved or shared read the next started activity and decode the file.
 * The last two tests loop over every screen in Frames.SCREENS to cover a save that cannot be
 * written and a photo that is missing when its screen opens.
 */
package com.evbero.photocollege.collage;

import static com.evbero.photocollege.collage.Frames.pick;
import static com.evbero.photocollege.collage.Frames.shown;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.evbero.photocollege.ShareActivitySingle;
import com.shivdroid.instaframepiccollage.R;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Each screen's whole job: a layout, its photos through the picker, saved as a JPEG and shared. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageScreensTest {
    /**
     * Paths of the one-colour photos Frames.photos writes before each test, in COLORS order: red
     * is p1.jpg, green p2.jpg, blue p3.jpg.
     */
    private String red, green, blue;

    @Before
    public void photos() throws Exception {
        // Frames.photos runs prepare first, so the PIPCollage folder exists again at the start of
        // every test.
        String[] paths = Frames.photos(3);
        red = paths[0];
        green = paths[1];
        blue = paths[2];
    }

    /** Taps layout `position` of the grid, picks `cells` and returns the frame the grid opens. */
    private Intent chosen(Class<? extends Activity> grid, int position, int... cells) {
        // setup() takes the grid through create, start and resume, so its views exist before the
        // item click.
        Activity screen = Robolectric.buildActivity(grid).setup().get();
        ((GridView) screen.findViewById(R.id.art_grid_view)).performItemClick(null, position, 0);
        // pick reads the picker intent the grid just started; the cells are picker grid indices,
        // so cells 1, 0 choose green, then red.
        pick(cells);
        // Only the intent is taken here; the tests build the frame from it themselves.
        Intent frame = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The layout index travels as the int extra Position; the default of -1 makes a missing
        // extra fail this check.
        assertEquals(position, frame.getIntExtra("Position", -1));
        return frame;
    }

    /** Saves from the menu; returns the JPEG the share screen was handed. */
    private Bitmap saved(Activity frame) {
        // After the menu save, shared expects the share screen to be the next started activity.
        shadowOf(frame).clickMenuItem(R.id.save);
        return shared(frame);
    }

    /** The JPEG the frame handed to the share screen, checked against its picture area. */
    private Bitmap shared(Activity frame) {
        // The share intent carries the saved file's path as the ImagePath extra.
        Intent share = shadowOf(frame).getNextStartedActivity();
        assertEquals(ShareActivitySingle.class.getName(), share.getComponent().getClassName());
        File jpeg = new File(share.getStringExtra("ImagePath"));
        // The file must sit directly in <external storage>/PIPCollage; substring(length - 5) keeps
        // the last five characters, so a name like x.jpeg gives .jpeg.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "PIPCollage"), jpeg.getParentFile());
        assertEquals(".jpeg", jpeg.getName().substring(jpeg.getName().length() - 5));
        Bitmap bitmap = BitmapFactory.decodeFile(jpeg.getPath());
        View area = frame.findViewById(R.id.rlout_full_img);
        // The saved picture has exactly the size of the R.id.rlout_full_img area, so that area is
        // what gets captured.
        assertEquals(area.getWidth(), bitmap.getWidth());
        assertEquals(area.getHeight(), bitmap.getHeight());
        return bitmap;
    }

    /** Whether the collage has this colour at a fraction of its width, half way down. */
    private static boolean colourAt(int colour, Bitmap bitmap, double x) {
        // The fraction is truncated to a pixel column: with a width of 600, x = 1/6.0 samples
        // column 100. The row is always the middle one.
        return Frames.near(colour, bitmap.getPixel((int) (bitmap.getWidth() * x), bitmap.getHeight() / 2));
    }

    @Test
    public void onePhotoCollage() throws Exception {
        // Layout 2 with cell 0; the one-photo frame gets a single String in Path, not an array.
        Intent intent = chosen(OneCollageGrid.class, 2, 0);
        assertEquals(red, intent.getStringExtra("Path"));
        Bitmap collage = saved(shown(OneCollageFrame.class, intent));
        assertTrue(colourAt(Color.RED, collage, 0.5));
    }

    @Test
    public void twoPhotoCollage() throws Exception {
        // Cells 1 then 0 give green then red, so Path follows tap order, and the first picked
        // photo is expected in the left half.
        Intent intent = chosen(TwoCollageGrid.class, 0, 1, 0);
        assertArrayEquals(new String[]{green, red}, intent.getStringArrayExtra("Path"));
        Bitmap collage = saved(shown(TwoCollageFrame.class, intent));
        assertTrue(colourAt(Color.GREEN, collage, 0.25));
        assertTrue(colourAt(Color.RED, collage, 0.75));
    }

    @Test
    public void threePhotoCollage() throws Exception {
        // Blue, red, green are sampled at the centres of three equal thirds: 1/6, 1/2 and 5/6 of
        // the width.
        Intent intent = chosen(ThreeCollageGrid.class, 2, 2, 0, 1);
        assertArrayEquals(new String[]{blue, red, green}, intent.getStringArrayExtra("Path"));
        Bitmap collage = saved(shown(ThreeCollageFrame.class, intent));
        assertTrue(colourAt(Color.BLUE, collage, 1 / 6.0));
        assertTrue(colourAt(Color.RED, collage, 0.5));
        assertTrue(colourAt(Color.GREEN, collage, 5 / 6.0));
    }

    @Test
    public void backOffersToSaveAndShare() throws Exception {
        // Opens the three-photo frame directly at layout 0, skipping the grid and the picker.
        ThreeCollageFrame frame = shown(ThreeCollageFrame.class, new Intent(RuntimeEnvironment.getApplication(),
                ThreeCollageFrame.class).putExtra("Position", 0).putExtra("Path", new String[]{red, green, blue}));
        // Back shows a confirm dialog. The first confirm saves and turns the same dialog into an
        // Image Saved notice; the second confirm goes on to the share screen.
        frame.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Are you sure?", ((TextView) dialog.findViewById(R.id.title_text)).getText().toString());
        dialog.findViewById(R.id.confirm_button).performClick();
        assertEquals("Image Saved", ((TextView) dialog.findViewById(R.id.title_text)).getText().toString());
        dialog.findViewById(R.id.confirm_button).performClick();
        // With paths red, green, blue at layout 0, the centre of the saved picture is the second
        // photo.
        assertTrue(colourAt(Color.GREEN, shared(frame), 0.5));
        assertTrue(frame.isFinishing());
    }

    /** With the PIPCollage folder gone, Save and Back's Save say the image is not saved; the screen stays. */
    @Test
    public void aSaveThatCannotBeWrittenSaysSoAndTheScreenStays() throws Exception {
        for (Class<? extends Activity> screen : Frames.SCREENS) {
            // Toasts are cleared on each pass, so the checks see only this screen's message.
            ShadowToast.reset();
            // Frames.open hands the One screen the last path, the Two screen the last two, and the
            // other screens all three.
            Activity frame = shown(screen, Frames.open(screen, red, green, blue));
            // File.delete removes only an empty directory, so this assert also requires that
            // nothing was saved into the folder yet.
            assertTrue(new File(Environment.getExternalStorageDirectory(), "PIPCollage").delete());
            shadowOf(frame).clickMenuItem(R.id.save);
            assertEquals("Image not saved", ShadowToast.getTextOfLatestToast());
            ShadowToast.reset();
            frame.onBackPressed();
            Dialog dialog = ShadowDialog.getLatestDialog();
            dialog.findViewById(R.id.confirm_button).performClick();
            assertEquals("Image not saved", ShadowToast.getTextOfLatestToast());
            // The title is unchanged, so the failed save did not move the dialog on to its Image
            // Saved step.
            assertEquals("Are you sure?", ((TextView) dialog.findViewById(R.id.title_text)).getText().toString());
            assertNull(shadowOf(frame).getNextStartedActivity());
            assertFalse(frame.isFinishing());
            // Recreates the folder before the next screen in the list.
            Frames.prepare();
        }
    }

    /** A photo gone before its screen opens: the gears still hide, a message says so, no older copy shows. */
    @Test
    public void aPhotoThatCannotBeCopiedInStillEndsTheLoading() throws Exception {
        // A path next to the real photos with no file behind it.
        String gone = new File(new File(red).getParent(), "gone.jpg").getPath();
        for (Class<? extends Activity> screen : Frames.SCREENS) {
            // The working-copy slot that the missing photo maps to: One takes only the last path
            // into slot 1, Two takes the last two so gone lands in slot 2, and the others take all
            // three so gone is slot 3.
            int slot = screen == OneCollageFrame.class ? 1 : screen == TwoCollageFrame.class ? 2 : 3;
            // A leftover copy is planted first, so the test can see that the screen removes it
            // instead of showing it.
            FileUtils.copyFile(new File(red), Frames.workingCopy(slot));
            ShadowToast.reset();
            // shown also asserts that the gears hid, so a load that never ends fails here.
            shown(screen, Frames.open(screen, red, green, gone));
            assertEquals("Photo could not be opened", ShadowToast.getTextOfLatestToast());
            assertFalse(Frames.workingCopy(slot).exists());
        }
    }
}
