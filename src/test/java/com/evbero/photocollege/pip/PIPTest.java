package com.evbero.photocollege.pip;

import static org.junit.Assert.assertEquals;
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.evbero.photocollege.ShareActivitySingle;
import com.shivdroid.instaframepiccollage.R;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import cn.finalteam.galleryfinal.PhotoPickerActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PIPTest {
    private Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Draws the screen as the display would (the photo view loads on its first draws) and runs the main looper on. */
    private void showFrames(Activity activity, int times) {
        View screen = activity.getWindow().getDecorView();
        for (int i = 0; i < times; i++) {
            screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private static void assertColour(int expected, int actual) {
        assertTrue(Integer.toHexString(actual), Math.abs(Color.red(expected) - Color.red(actual)) < 24
                && Math.abs(Color.green(expected) - Color.green(actual)) < 24 && Math.abs(Color.blue(expected) - Color.blue(actual)) < 24);
    }

    @Test
    public void pickedPhotoIsFramedInTheTappedLayoutOverItsBlurAndSavedWithAStickerThenShared() throws Exception {
        Robolectric.setupContentProvider(PicassoProvider.class, "com.shivdroid.instaframepiccollage.com.squareup.picasso");
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        Bitmap photo = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(new File(pictures, "photo.jpg"))) {
            photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        File saves = new File(Environment.getExternalStorageDirectory(), "PIPCollage");
        saves.mkdirs();

        PIPGrid grid = Robolectric.buildActivity(PIPGrid.class).setup().get();
        ((GridView) grid.findViewById(R.id.art_grid_view)).performItemClick(null, 6, 0);
        PhotoPickerActivity picker = Robolectric.buildActivity(PhotoPickerActivity.class, nextStarted()).setup().get();
        ((GridView) picker.findViewById(android.R.id.list)).performItemClick(null, 0, 0);
        Intent open = nextStarted();
        assertEquals(6, open.getIntExtra("position", -1));
        PIPFrame frame = Robolectric.buildActivity(PIPFrame.class, open).setup().get();
        // The photo view loads, then Picasso blurs its copy into img_blur and fades it in.
        for (int i = 0; i < 200 && ((ImageView) frame.findViewById(R.id.img_blur)).getDrawable() == null; i++) {
            Thread.sleep(20);
            showFrames(frame, 1);
        }
        showFrames(frame, 5);

        // Sticker card, second group, its first sticker.
        frame.findViewById(R.id.card_view_unselect1).performClick();
        ((ViewGroup) ((ViewGroup) frame.findViewById(R.id.gridviewForBOSTCatagory)).getChildAt(0)).getChildAt(1).performClick();
        ((ViewGroup) ((ViewGroup) frame.findViewById(R.id.gridviewForBOSTItem)).getChildAt(0)).getChildAt(0).performClick();
        assertEquals(1, ((ViewGroup) frame.findViewById(R.id.StickerLayout)).getChildCount());

        shadowOf(frame).clickMenuItem(R.id.save);
        File[] saved = saves.listFiles();
        assertEquals(1, saved.length);
        Intent share = nextStarted();
        assertEquals(ShareActivitySingle.class.getName(), share.getComponent().getClassName());
        assertEquals(saved[0].getPath(), share.getStringExtra("ImagePath"));
        // Layout 7: a yellow border 16dp in from the top left, the photo inside it, its blurred copy
        // around it (the blur does nothing under Robolectric).
        Bitmap jpeg = BitmapFactory.decodeFile(saved[0].getPath());
        assertColour(0xFFFDD835, jpeg.getPixel(20, 20));
        assertColour(Color.RED, jpeg.getPixel(40, 40));
        assertColour(Color.RED, jpeg.getPixel(jpeg.getWidth() - 10, jpeg.getHeight() - 10));
    }
}
