/*
 * Robolectric tests, with native graphics, of the text editor: entering text through its dialog,
 * picking a colour and a font, and saving. Each test starts the screen fresh after setting up
 * Picasso. Dialogs are reached through the latest one Robolectric recorded. Saving is checked by
 * decoding the PNG returned in the result intent and comparing its size with the text's own
 * measurements.
 */
package com.evbero.photocollege;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.shivdroid.instaframepiccollage.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextFormatActivityTest {
    private TextFormatActivity activity;
    private TextView text;

    @Before
    public void start() {
        // Picasso's provider has to be set up before the screen starts loading images.
        TestPhotos.picasso();
        activity = Robolectric.buildActivity(TextFormatActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TextFormatActivity.class)).setup().get();
        text = activity.findViewById(R.id.txt_format);
    }

    /**
     * Tapping the text opens an input dialog; the helper fills it in, presses the given button and
     * idles the looper, so the dialog's effect has landed before the caller checks anything.
     */
    private void typeText(String typed, int button) {
        text.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.add_txt)).setText(typed);
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void textWithChosenColourAndFontComesBackAsPngOfItsSize() {
        typeText("Hello", DialogInterface.BUTTON_POSITIVE);
        activity.findViewById(R.id.lout_txt_color).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog colours = (AlertDialog) ShadowDialog.getLatestDialog();
        // Colour swatches are tagged with their colour int, so looking up the tag Color.RED finds
        // the red swatch.
        colours.getWindow().getDecorView().findViewWithTag(Color.RED).performClick();
        colours.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.lout_txt_font).performClick();
        ListView fonts = ShadowDialog.getLatestDialog().findViewById(R.id.list_style);
        // The font dialog must list eight fonts, and the choice is checked through the activity's
        // fontFileName field rather than on screen.
        assertEquals(8, fonts.getAdapter().getCount());
        fonts.performItemClick(null, 2, 0);
        assertEquals("font_abc_3.otf", activity.fontFileName);

        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(activity).clickMenuItem(R.id.action_save);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        byte[] png = shadowOf(activity).getResultIntent().getByteArrayExtra("Bitmap");
        // A PNG file begins with one signature byte followed by the ASCII letters PNG, so bytes 1
        // to 3 identify the format.
        assertEquals("PNG", new String(png, 1, 3));
        Bitmap bitmap = BitmapFactory.decodeByteArray(png, 0, png.length);
        // The size of the text itself, not of the screen.
        Paint.FontMetricsInt metrics = text.getPaint().getFontMetricsInt();
        // Width and height may differ from the measured text by up to 2 px, which allows for
        // rounding in the text measurement.
        assertEquals(text.getPaint().measureText("Hello"), bitmap.getWidth(), 2);
        assertEquals(metrics.bottom - metrics.top, bitmap.getHeight(), 2);
        // At least one pixel must be exactly red, which shows the chosen colour reached the saved
        // image.
        boolean red = false;
        for (int x = 0; x < bitmap.getWidth(); x++)
            for (int y = 0; y < bitmap.getHeight(); y++)
                red |= bitmap.getPixel(x, y) == Color.RED;
        assertTrue(red);
    }

    @Test
    public void titleAndSaveAreLightOnTheDarkToolbar() {
        // Both toolbar labels are gathered by their text; a luminance above 0.7 means each is
        // close to white.
        ArrayList<View> labels = new ArrayList<>();
        activity.findViewById(R.id.tool_bar).findViewsWithText(labels, "Add text", View.FIND_VIEWS_WITH_TEXT);
        activity.findViewById(R.id.tool_bar).findViewsWithText(labels, "Save", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(2, labels.size());
        for (View label : labels) {
            assertTrue(Color.luminance(((TextView) label).getCurrentTextColor()) > 0.7);
        }
    }

    @Test
    public void cancelInTheTextDialogKeepsTheOldText() {
        typeText("Hello", DialogInterface.BUTTON_POSITIVE);
        // Cancelling the second dialog must leave the first text in place.
        typeText("Other", DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Hello", text.getText().toString());
    }
}
