/*
 * Tests the background, overlay, sticker and text cards of a frame on the one-photo screen, opened
 * with a single red photo. Each test taps a card, then items in its category and item strips, and
 * checks what changed. That is the drawable resource behind the background or overlay view, a
 * colour set as the background, a picked photo, or the frame's stickers list. The shared setup
 * waits until the background view holds a drawable, so later checks do not race the initial load.
 */
package com.evbero.photocollege.collage;

import static com.evbero.photocollege.collage.Frames.pick;
import static com.evbero.photocollege.collage.Frames.settle;
import static com.evbero.photocollege.collage.Frames.tapStrip;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evbero.photocollege.TestPhotos;
import com.evbero.photocollege.TextFormatActivity;
import com.evbero.photocollege.stickers.StickerView;
import com.shivdroid.instaframepiccollage.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The four cards of a frame, on the one-photo frame with a blurred background (layout 1). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FramePanelsTest {
    /**
     * Rebuilt before each test; the sticker test reopens it from the same intent under another
     * screen size.
     */
    private OneCollageFrame frame;
    private ImageView background, overlay;
    private Intent intent;

    @Before
    public void open() throws Exception {
        // Frames.photo does not call prepare itself, so prepare runs here first.
        Frames.prepare();
        intent = new Intent(RuntimeEnvironment.getApplication(), OneCollageFrame.class)
                .putExtra("Position", 0).putExtra("Path", Frames.photo("1.jpg", Color.RED));
        frame = Frames.shown(OneCollageFrame.class, intent);
        background = frame.findViewById(R.id.img_blur);
        overlay = frame.findViewById(R.id.Overlay);
        // The photo's blurred copy has become the background.
        settle(frame, () -> background.getDrawable() != null);
    }

    /**
     * The drawable resource an ImageView shows, read from Robolectric's record of the resource the
     * drawable was created from.
     */
    private static int shownRes(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void backgroundPictureFromEitherGroup() {
        frame.findViewById(R.id.card_view_unselect1).performClick();
        // Category 2 items come from background_1_*, category 3 items from background_2_*. Item 1
        // gives _2 and item 2 gives _3.
        tapStrip(frame, R.id.gridviewForBOSTCatagory, 2);
        tapStrip(frame, R.id.gridviewForBOSTItem, 1);
        assertEquals(R.drawable.background_1_2, shownRes(background));
        // Back returns from the item strip to the categories.
        frame.findViewById(R.id.back).performClick();
        tapStrip(frame, R.id.gridviewForBOSTCatagory, 3);
        tapStrip(frame, R.id.gridviewForBOSTItem, 2);
        assertEquals(R.drawable.background_2_3, shownRes(background));
    }

    @Test
    public void backgroundColourFromThePicker() {
        frame.findViewById(R.id.card_view_unselect1).performClick();
        tapStrip(frame, R.id.gridviewForBOSTCatagory, 1);
        // Idling lets the colour dialog appear before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog colours = (AlertDialog) ShadowDialog.getLatestDialog();
        colours.getWindow().getDecorView().findViewWithTag(Color.BLUE).performClick();
        colours.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A chosen colour clears the image drawable and sets a ColorDrawable as the view's
        // background instead.
        assertNull(background.getDrawable());
        assertEquals(Color.BLUE, ((ColorDrawable) background.getBackground()).getColor());
    }

    @Test
    public void backgroundPhotoFromThePicker() throws Exception {
        // A second, green photo named 2.jpg, which the picker lists as cell 1.
        Frames.photo("2.jpg", Color.GREEN);
        frame.findViewById(R.id.card_view_unselect1).performClick();
        // Category 0 of the background card opens the photo picker.
        tapStrip(frame, R.id.gridviewForBOSTCatagory, 0);
        pick(1);
        settle(frame, () -> background.getDrawable() != null);
        // The new background's bitmap must be green at its centre.
        assertTrue(Frames.near(Color.GREEN, Frames.centre(((BitmapDrawable) background.getDrawable()).getBitmap())));
    }

    @Test
    public void overlayPictureThenNoneClearsIt() {
        frame.findViewById(R.id.card_view_unselect2).performClick();
        // Category 2, item 0 shows overlay_2_1; tapping category 0 afterwards sets
        // R.drawable.none.
        tapStrip(frame, R.id.gridviewForBOSTCatagory, 2);
        tapStrip(frame, R.id.gridviewForBOSTItem, 0);
        assertEquals(R.drawable.overlay_2_1, shownRes(overlay));
        frame.findViewById(R.id.back).performClick();
        tapStrip(frame, R.id.gridviewForBOSTCatagory, 0);
        assertEquals(R.drawable.none, shownRes(overlay));
    }

    @Test
    public void tappedStickerIsSelectedAndItsXDeletesItOnTwoScreens() throws Exception {
        // Runs once at the default size and once at w360dp-h640dp. After the qualifier change the
        // frame is reopened so that its views use the new configuration.
        for (int screen = 0; screen < 2; screen++) {
            if (screen == 1) {
                RuntimeEnvironment.setQualifiers("w360dp-h640dp");
                frame = Frames.shown(OneCollageFrame.class, intent);
            }
            frame.findViewById(R.id.card_view_unselect3).performClick();
            // Category 1, item 2 of the sticker card adds one sticker to frame.stickers.
            tapStrip(frame, R.id.gridviewForBOSTCatagory, 1);
            tapStrip(frame, R.id.gridviewForBOSTItem, 2);
            shadowOf(Looper.getMainLooper()).idle();
            StickerView sticker = frame.stickers.get(0);
            // TestPhotos taps the sticker to select it, then taps its delete handle.
            TestPhotos.tapToSelectThenDelete(frame, sticker);
            assertTrue(frame.stickers.isEmpty());
        }
    }

    @Test
    public void textCardAddsTheTextAsASticker() throws Exception {
        frame.findViewById(R.id.card_view_unselect4).performClick();
        // Card 4 starts the text editor later, so settle waits until that start is recorded.
        settle(frame, () -> shadowOf(frame).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult request = shadowOf(frame).getNextStartedActivityForResult();
        // Request code 1 identifies the text request; receiveResult below reuses this intent to
        // deliver the result.
        assertEquals(1, request.requestCode);
        TextFormatActivity editor = Robolectric.buildActivity(TextFormatActivity.class, request.intent).setup().get();
        TextView text = editor.findViewById(R.id.txt_format);
        text.performClick();
        AlertDialog typing = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) typing.findViewById(R.id.add_txt)).setText("Hi");
        typing.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(editor).clickMenuItem(R.id.action_save);
        shadowOf(frame).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(editor).getResultIntent());

        StickerView sticker = frame.stickers.get(0);
        assertEquals(sticker, ((ViewGroup) frame.findViewById(R.id.StickerLayout)).getChildAt(0));
        // The sticker's content width equals the editor text view's width, so the text keeps the
        // size it was shown at.
        assertEquals(text.getWidth(), (int) sticker.getContentRect().width());
    }
}
