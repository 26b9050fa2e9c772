/*
 * Robolectric tests of the picture-in-picture screen: picking a layout and photo, adding stickers
 * and text, editing, rotating, saving, leaving, and the error paths. The photo view and the
 * Picasso blur load off the main thread, so helpers alternate real sleeps with drawing the window
 * and advancing the main looper. Saves go to the PIPCollage folder, whose contents the tests
 * count. Shared steps are the long press that opens the photo menu and a per-channel colour check
 * with a tolerance.
 */
package com.evbero.photocollege.pip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.evbero.photocollege.ShareActivitySingle;
import com.evbero.photocollege.TestPhotos;
import com.evbero.photocollege.TextFormatActivity;
import com.shivdroid.instaframepiccollage.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

import cn.finalteam.galleryfinal.PhotoPickerActivity;
import cn.pedant.SweetAlert.SweetAlertDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PIPTest {
    /**
     * Folder the screen saves into; redPhoto creates it, and one test deletes it to make saving
     * fail.
     */
    private final File saves = new File(Environment.getExternalStorageDirectory(), "PIPCollage");

    /**
     * Takes the next started activity off the application's shadow queue; Robolectric gives null
     * when none is queued, which the back test relies on.
     */
    private Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Draws the screen as the display would (the photo view loads on its first draws) and runs the main looper on. */
    private void showFrames(Activity activity, int times) {
        View screen = activity.getWindow().getDecorView();
        for (int i = 0; i < times; i++) {
            // As the window's own draws do, so running view animations move on with the clock.
            ReflectionHelpers.setField(ReflectionHelpers.getField(screen, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
            // A new bitmap the size of the decor view for each pass; the draw itself is what makes
            // the photo view start loading.
            screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
            // Moves the main looper's clock on by 100 ms, so posted work and animations run
            // between draws.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Once the photo view has loaded the photo, Picasso blurs its copy into img_blur and fades it in. */
    private void waitForPhotoAndBlur(PIPFrame frame) throws InterruptedException {
        // Up to 200 passes of a 20 ms real sleep plus one frame, which gives the background
        // loaders real time. The loop stops once the photo view reports loaded and img_blur has a
        // drawable.
        for (int i = 0; i < 200 && (!((SubsamplingScaleImageView) frame.findViewById(R.id.img_main)).isImageLoaded()
                || ((ImageView) frame.findViewById(R.id.img_blur)).getDrawable() == null); i++) {
            Thread.sleep(20);
            showFrames(frame, 1);
        }
        // Five more frames move the clock 500 ms on, so the blur's fade-in can finish.
        showFrames(frame, 5);
    }

    /** A long press on the photo opens its menu; taps the item. */
    private void photoMenu(View photoView, int item) {
        long now = SystemClock.uptimeMillis();
        // Touch down at (50, 50), inside the view.
        photoView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 50, 0));
        // Holding for one second of looper time lets the view's long-press timeout fire before the
        // finger lifts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The lift keeps the original down time, so the gesture reads as one press.
        photoView.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 50, 50, 0));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, item);
    }

    /**
     * Passes when each colour channel is within 23 of the expected value, so JPEG shifts still
     * match.
     */
    private static void assertColour(int expected, int actual) {
        assertTrue(Integer.toHexString(actual), Math.abs(Color.red(expected) - Color.red(actual)) < 24
                && Math.abs(Color.green(expected) - Color.green(actual)) < 24 && Math.abs(Color.blue(expected) - Color.blue(actual)) < 24);
    }

    /** A red photo in Pictures, and the save folder as the app's start makes it. */
    private File redPhoto() throws Exception {
        // Prepares Picasso for the test before any screen loads a photo.
        TestPhotos.picasso();
        saves.mkdirs();
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        // A 200x200 solid red JPEG at quality 100, written as photo.jpg in Pictures, where the
        // picker lists it.
        Bitmap photo = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        File file = new File(pictures, "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file;
    }

    @Test
    public void tappedLayoutFramesThePickedPhotoOverItsBlurAndIsDecoratedEditedTurnedSavedAndShared() throws Exception {
        redPhoto();
        PIPGrid grid = Robolectric.buildActivity(PIPGrid.class).setup().get();
        ((GridView) grid.findViewById(R.id.art_grid_view)).performItemClick(null, 6, 0);
        PhotoPickerActivity picker = Robolectric.buildActivity(PhotoPickerActivity.class, nextStarted()).setup().get();
        ((GridView) picker.findViewById(android.R.id.list)).performItemClick(null, 0, 0);
        Intent open = nextStarted();
        // This screen reads its layout from a lowercase "position" extra, unlike the collage
        // frames' "Position".
        assertEquals(6, open.getIntExtra("position", -1));
        PIPFrame frame = Robolectric.buildActivity(PIPFrame.class, open).setup().get();
        waitForPhotoAndBlur(frame);

        // Sticker card, second group, its first sticker.
        frame.findViewById(R.id.card_view_unselect1).performClick();
        ((ViewGroup) ((ViewGroup) frame.findViewById(R.id.gridviewForBOSTCatagory)).getChildAt(0)).getChildAt(1).performClick();
        ((ViewGroup) ((ViewGroup) frame.findViewById(R.id.gridviewForBOSTItem)).getChildAt(0)).getChildAt(0).performClick();
        // The chosen sticker becomes the only child of StickerLayout.
        assertEquals(1, ((ViewGroup) frame.findViewById(R.id.StickerLayout)).getChildCount());
        // Text card: after its jump the text screen opens, and the text it hands back is one more sticker.
        frame.findViewById(R.id.card_view_unselect2).performClick();
        // Advances 500 ms of frames so the card's jump ends and the text screen is started.
        showFrames(frame, 5);
        Intent text = nextStarted();
        assertEquals(TextFormatActivity.class.getName(), text.getComponent().getClassName());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank 40x20 PNG, sent back as bytes in the "Bitmap" extra as if the text screen had
        // rendered it.
        Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(frame).receiveResult(text, Activity.RESULT_OK, new Intent().putExtra("Bitmap", png.toByteArray()));
        assertEquals(2, ((ViewGroup) frame.findViewById(R.id.StickerLayout)).getChildCount());
        // The photo's menu: Edit sends it through the filter editor and shows the grey result; Rotate turns it.
        SubsamplingScaleImageView photoView = frame.findViewById(R.id.img_main);
        // Item 0 is Edit; the next started activity is the filter editor's request.
        photoMenu(photoView, 0);
        Intent edit = nextStarted();
        shadowOf(frame).receiveResult(edit, Activity.RESULT_OK, TestPhotos.filterGrey(edit));
        // The edited file must load again, and the blur must be redone, before the photo view is
        // turned.
        waitForPhotoAndBlur(frame);
        // Item 3 rotates, which should leave the view at 90 degrees.
        photoMenu(photoView, 3);
        assertEquals(90, photoView.getOrientation());

        shadowOf(frame).clickMenuItem(R.id.save);
        File[] saved = saves.listFiles();
        // Exactly one file, so the save wrote once and nothing else is in the folder.
        assertEquals(1, saved.length);
        Intent share = nextStarted();
        assertEquals(ShareActivitySingle.class.getName(), share.getComponent().getClassName());
        assertEquals(saved[0].getPath(), share.getStringExtra("ImagePath"));
        // Layout 7: a yellow border 16dp in from the top left, the edited photo inside it (red made
        // grey by the editor), its blurred copy around it (the blur does nothing under Robolectric).
        Bitmap jpeg = BitmapFactory.decodeFile(saved[0].getPath());
        // Pixel (20, 20) falls on the border.
        assertColour(0xFFFDD835, jpeg.getPixel(20, 20));
        // Pixel (40, 40) is inside the border and should show the grey edited photo.
        assertColour(0xFF353535, jpeg.getPixel(40, 40));
        // Near the bottom-right corner lies the blurred copy, which is also grey because the blur
        // leaves pixels unchanged here.
        assertColour(0xFF353535, jpeg.getPixel(jpeg.getWidth() - 10, jpeg.getHeight() - 10));
    }

    @Test
    public void tappedStickerIsSelectedAndItsXDeletesItOnTwoScreens() throws Exception {
        // One intent, reused for both screen sizes below.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), PIPFrame.class).putExtra("position", 2).putExtra("Path", redPhoto().getPath());
        for (int screen = 0; screen < 2; screen++) {
            if (screen == 1) {
                // The second pass runs on a 360x640 dp screen, set before the activity is built so
                // its layout uses it.
                RuntimeEnvironment.setQualifiers("w360dp-h640dp");
            }
            PIPFrame frame = Robolectric.buildActivity(PIPFrame.class, open).setup().get();
            waitForPhotoAndBlur(frame);
            frame.findViewById(R.id.card_view_unselect1).performClick();
            ((ViewGroup) ((ViewGroup) frame.findViewById(R.id.gridviewForBOSTCatagory)).getChildAt(0)).getChildAt(1).performClick();
            ((ViewGroup) ((ViewGroup) frame.findViewById(R.id.gridviewForBOSTItem)).getChildAt(0)).getChildAt(0).performClick();
            // Runs pending main-thread work so the new sticker is in place before it is tapped.
            shadowOf(Looper.getMainLooper()).idle();
            // The tap selects the sticker, and the tap on its delete control then removes it from
            // the frame's stickerViews.
            TestPhotos.tapToSelectThenDelete(frame, frame.stickerViews.get(0));
            assertTrue(frame.stickerViews.isEmpty());
        }
    }

    @Test
    public void backOffersToSaveThenToShareOrLeave() throws Exception {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), PIPFrame.class).putExtra("position", 0).putExtra("Path", redPhoto().getPath());
        PIPFrame frame = Robolectric.buildActivity(PIPFrame.class, open).setup().get();
        // Going back does not leave at once; it shows a dialog that offers to save first.
        frame.onBackPressed();
        SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        // Confirm saves, leaving one file in the folder and turning the dialog's title to "Image
        // Saved".
        dialog.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        assertEquals(1, saves.listFiles().length);
        assertEquals("Image Saved", ((TextView) dialog.findViewById(cn.pedant.SweetAlert.R.id.title_text)).getText().toString());
        // Cancel on that second state leaves the screen without starting the share screen or any
        // other activity.
        dialog.findViewById(cn.pedant.SweetAlert.R.id.cancel_button).performClick();
        assertTrue(frame.isFinishing());
        assertNull(nextStarted());
    }

    /**
     * A photo gone before the screen opens still ends the loading; a damaged photo picked through
     * Change, or a save with the save folder gone, says so and the screen stays.
     */
    @Test
    public void aPhotoThatCannotBeReadOrASaveThatCannotBeWrittenSaysSo() throws Exception {
        File red = redPhoto();
        // gone.jpg is never written, so the screen opens on a missing file.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), PIPFrame.class).putExtra("position", 0)
                .putExtra("Path", new File(red.getParent(), "gone.jpg").getPath());
        PIPFrame frame = Robolectric.buildActivity(PIPFrame.class, open).setup().get();
        // Twenty frames give the failed load time to report, after which the processLout loading
        // overlay is hidden.
        showFrames(frame, 20);
        assertEquals(View.GONE, frame.findViewById(R.id.processLout).getVisibility());
        assertEquals("Photo could not be opened", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        // Three bytes that cannot be decoded; the picker tap below expects them at index 1, after
        // photo.jpg.
        Files.write(new File(red.getParent(), "z.jpg").toPath(), new byte[]{1, 2, 3});
        // Item 1 is Change, which opens the picker.
        photoMenu(frame.findViewById(R.id.img_main), 1);
        PhotoPickerActivity picker = Robolectric.buildActivity(PhotoPickerActivity.class, nextStarted()).setup().get();
        ((GridView) picker.findViewById(android.R.id.list)).performItemClick(null, 1, 1);
        assertEquals("Photo could not be opened", ShadowToast.getTextOfLatestToast());

        // File.delete removes a directory only when it is empty; nothing has been saved yet in
        // this test, so it succeeds and saving now fails.
        assertTrue(saves.delete());
        shadowOf(frame).clickMenuItem(R.id.save);
        assertEquals("Image not saved", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        // The back dialog's confirm also tries to save; it fails the same way, the title stays on
        // its question, and the screen stays open.
        frame.onBackPressed();
        SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        assertEquals("Image not saved", ShadowToast.getTextOfLatestToast());
        assertEquals("Are you sure?", ((TextView) dialog.findViewById(cn.pedant.SweetAlert.R.id.title_text)).getText().toString());
        assertFalse(frame.isFinishing());
    }
}
