/*
 * Exercises the five-photo collage screen. One path runs through the grid at layout 6 and a
 * five-photo pick, adds a background colour and a text sticker, then saves through the Back
 * dialog. Other paths send a later pick or a filter edit into one slot's working copy.
 * Frames.photos writes p1..p5 in COLORS order, so slot i is expected to show COLORS[i-1], and
 * working copies are read from .pipcollagetemp/IMG<slot>.jpeg. The main looper is run by hand,
 * through Frames.loaded or explicit idle calls, so that delayed work and dialogs complete before
 * each check.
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
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import com.evbero.photocollege.ShareActivitySingle;
import com.evbero.photocollege.TextFormatActivity;
import com.evbero.photocollege.TestPhotos;
import com.evbero.photocollege.edit.FilterActivity;
import com.shivdroid.instaframepiccollage.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FiveCollageTest {
    /**
     * Slot view ids in slot order, indexed alongside COLORS when the saved picture is checked.
     */
    private final int[] slots = {R.id.img_main1, R.id.img_main2, R.id.img_main3, R.id.img_main4, R.id.img_main5};

    /**
     * Opens the frame straight from an intent at layout 0, skipping the grid. Passing fewer than
     * five paths leaves the remaining slots empty.
     */
    private FiveCollageFrame open(String... paths) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FiveCollageFrame.class)
                .putExtra("Position", 0).putExtra("Path", paths);
        FiveCollageFrame frame = Robolectric.buildActivity(FiveCollageFrame.class, intent).setup().get();
        Frames.loaded(frame);
        return frame;
    }

    @Test
    public void picksALayoutAndFivePhotosAddsColourAndTextAndSavesOnLeaving() throws Exception {
        Frames.photos(5);
        FiveCollageGrid grid = Robolectric.buildActivity(FiveCollageGrid.class).setup().get();
        GridView layouts = grid.findViewById(R.id.art_grid_view);
        // The click gets a real adapter view for item 6 and id 6, rather than a null view.
        layouts.performItemClick(layouts.getAdapter().getView(6, null, layouts), 6, 6);
        Frames.pick(0, 1, 2, 3, 4);
        Intent intent = shadowOf(grid).getNextStartedActivity();
        FiveCollageFrame frame = Robolectric.buildActivity(FiveCollageFrame.class, intent).setup().get();
        Frames.loaded(frame);

        // Card 1 opens the background strips. Category 1 shows the colour picker as a
        // DialogFragment tagged "d".
        frame.findViewById(R.id.card_view_unselect1).performClick();
        Frames.tapStrip(frame, R.id.gridviewForBOSTCatagory, 1);
        // Runs the pending fragment transaction so that the dialog fragment can be found by its
        // tag.
        frame.getFragmentManager().executePendingTransactions();
        AlertDialog colours = (AlertDialog) ((DialogFragment) frame.getFragmentManager().findFragmentByTag("d")).getDialog();
        // Swatches are found by using their colour int as the view tag.
        colours.getWindow().getDecorView().findViewWithTag(Color.CYAN).performClick();
        colours.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the chosen colour reach the frame before the next card is tapped.
        shadowOf(Looper.getMainLooper()).idle();

        // Card 4 starts the text editor only after a delay, hence one second of looper time before
        // the started intent is read.
        frame.findViewById(R.id.card_view_unselect4).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent text = shadowOf(frame).getNextStartedActivity();
        // The editor runs as its own activity; its result is delivered back by hand through
        // receiveResult, using the same intent.
        TextFormatActivity editor = Robolectric.buildActivity(TextFormatActivity.class, text).setup().get();
        editor.findViewById(R.id.txt_format).performClick();
        AlertDialog typing = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) typing.findViewById(R.id.add_txt)).setText("Hi");
        typing.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(editor).clickMenuItem(R.id.action_save);
        shadowOf(frame).receiveResult(text, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        // The typed text becomes exactly one child of StickerLayout.
        assertEquals(1, ((ViewGroup) frame.findViewById(R.id.StickerLayout)).getChildCount());

        // In Back's dialog, the first confirm saves and the frame stays open; the second confirm
        // goes on to sharing and finishes the frame.
        frame.onBackPressed();
        View confirm = ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button);
        confirm.performClick();
        assertFalse(frame.isFinishing());
        confirm.performClick();

        Intent share = shadowOf(frame).getNextStartedActivity();
        assertEquals(ShareActivitySingle.class.getName(), share.getComponent().getClassName());
        Bitmap saved = BitmapFactory.decodeFile(share.getStringExtra("ImagePath"));
        View collage = frame.findViewById(R.id.rlout_full_img);
        // Each slot's centre is mapped into the captured area's coordinates, and the saved pixel
        // there must have that slot's photo colour.
        for (int i = 0; i < 5; i++) {
            assertColor(COLORS[i], colorAt(saved, collage, frame.findViewById(slots[i])));
        }
        // Pixel (3,3), near the top-left corner, is expected to show the cyan background rather
        // than a photo.
        assertColor(Color.CYAN, saved.getPixel(3, 3));
        assertTrue(frame.isFinishing());
    }

    @Test
    public void aPickedPhotoLandsInTheSlotOfItsRequestCode() throws Exception {
        String[] photos = Frames.photos(5);
        // Only three paths, so slots 4 and 5 start empty and show their select buttons.
        FiveCollageFrame frame = open(photos[0], photos[1], photos[2]);
        // The pick from slot 5's select button must land in slot 5, not in the first free slot, 4.
        frame.findViewById(R.id.img_main_select5).performClick();
        Frames.pick(4);

        // pick(4) chose p5.jpg, which is COLORS[4].
        assertColor(COLORS[4], colorOf(workingCopy(5)));
        assertEquals(View.VISIBLE, frame.findViewById(R.id.img_main5).getVisibility());
        assertEquals(View.GONE, frame.findViewById(R.id.img_main_select5).getVisibility());
        assertEquals(View.VISIBLE, frame.findViewById(R.id.img_main_select4).getVisibility());
        assertFalse(workingCopy(4).exists());
    }

    @Test
    public void editOfASlotCopiesTheFilterResultOverThatSlotsWorkingCopy() throws Exception {
        // A long press on slot 4 with menu item 0 starts FilterActivity for a result.
        FiveCollageFrame frame = open(Frames.photos(5));
        Frames.photoMenu(frame.findViewById(R.id.img_main4), 0);

        ShadowActivity.IntentForResult edit = shadowOf(frame).getNextStartedActivityForResult();
        assertEquals(FilterActivity.class.getName(), edit.intent.getComponent().getClassName());
        // The filter receives the slot's working-copy path as the image extra.
        assertEquals(workingCopy(4).getPath(), edit.intent.getStringExtra("image"));
        // TestPhotos.filterGrey builds the result; receiving it must overwrite IMG4 only.
        shadowOf(frame).receiveResult(edit.intent, Activity.RESULT_OK, TestPhotos.filterGrey(edit.intent));

        assertTrue(TestPhotos.isGrey(workingCopy(4).getPath()));
        // The neighbouring slots 3 and 5 keep their colours.
        assertColor(COLORS[2], colorOf(workingCopy(3)));
        assertColor(COLORS[4], colorOf(workingCopy(5)));
    }
}
