package com.evbero.photocollege.collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.appcompat.app.AlertDialog;

import com.evbero.photocollege.ShareActivitySingle;
import com.evbero.photocollege.TestPhotos;
import com.shivdroid.instaframepiccollage.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import cn.finalteam.galleryfinal.PhotoPickerActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SixCollageFrameTest {
    private static final int[] COLOURS = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.CYAN, Color.MAGENTA};
    private static final int[] SLOTS = {R.id.img_main1, R.id.img_main2, R.id.img_main3, R.id.img_main4, R.id.img_main5, R.id.img_main6};
    private final Application app = RuntimeEnvironment.getApplication();
    private final String[] photos = new String[6];

    @Before
    public void writePhotos() throws Exception {
        TestPhotos.picasso();
        new File(Environment.getExternalStorageDirectory(), "PIPCollage").mkdirs();
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        for (int i = 0; i < 6; i++) {
            Bitmap photo = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
            photo.eraseColor(COLOURS[i]);
            photos[i] = new File(pictures, "photo" + i + ".jpg").getPath();
            try (FileOutputStream out = new FileOutputStream(photos[i])) {
                photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
            }
        }
    }

    /** Lets the copy task, the photo views' loads and the main looper run until the gears hide. */
    private static void settle(SixCollageFrame frame) throws InterruptedException {
        View root = frame.getWindow().getDecorView();
        for (int i = 0; i < 100 && frame.findViewById(R.id.processLout).getVisibility() == View.VISIBLE; i++) {
            root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertEquals(View.GONE, frame.findViewById(R.id.processLout).getVisibility());
    }

    private static void assertColour(int expected, int actual) {
        assertTrue(Integer.toHexString(actual), Math.abs(Color.red(expected) - Color.red(actual)) < 24
                && Math.abs(Color.green(expected) - Color.green(actual)) < 24
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 24);
    }

    private Intent pick(int... cells) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        PhotoPickerActivity picker = Robolectric.buildActivity(PhotoPickerActivity.class, intent).setup().get();
        GridView grid = picker.findViewById(android.R.id.list);
        for (int cell : cells) {
            grid.performItemClick(null, cell, cell);
        }
        View done = picker.findViewById(android.R.id.button1);
        if (done != null) {
            done.performClick();
        }
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void layoutSixPhotosAndSaveGiveAJpegOfTheCollage() throws Exception {
        SixCollageGrid grid = Robolectric.buildActivity(SixCollageGrid.class).setup().get();
        GridView layouts = grid.findViewById(R.id.art_grid_view);
        layouts.performItemClick(null, 2, 0);
        Intent intent = pick(0, 1, 2, 3, 4, 5);
        assertEquals(SixCollageFrame.class.getName(), intent.getComponent().getClassName());
        assertEquals(2, intent.getIntExtra("Position", -1));

        SixCollageFrame frame = Robolectric.buildActivity(SixCollageFrame.class, intent).setup().get();
        settle(frame);
        shadowOf(frame).clickMenuItem(R.id.save);

        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(ShareActivitySingle.class.getName(), share.getComponent().getClassName());
        Bitmap saved = BitmapFactory.decodeFile(share.getStringExtra("ImagePath"));
        ViewGroup collage = frame.findViewById(R.id.rlout_full_img);
        assertEquals(collage.getWidth(), saved.getWidth());
        for (int i = 0; i < 6; i++) {
            View slot = frame.findViewById(SLOTS[i]);
            Rect r = new Rect();
            slot.getDrawingRect(r);
            collage.offsetDescendantRectToMyCoords(slot, r);
            assertColour(COLOURS[i], saved.getPixel(r.centerX(), r.centerY()));
        }
        assertTrue(frame.isFinishing());
    }

    @Test
    public void changeFromTheSixthPhotosMenuRepicksOnlyThatSlot() throws Exception {
        Intent intent = new Intent(app, SixCollageFrame.class).putExtra("Position", 0).putExtra("Path", photos);
        SixCollageFrame frame = Robolectric.buildActivity(SixCollageFrame.class, intent).setup().get();
        settle(frame);
        View sixth = frame.findViewById(R.id.img_main6);
        long now = SystemClock.uptimeMillis();
        sixth.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        menu.getListView().performItemClick(null, 1, 1);

        pick(0);
        File temp = new File(Environment.getExternalStorageDirectory(), ".pipcollagetemp");
        assertColour(Color.RED, BitmapFactory.decodeFile(new File(temp, "IMG6.jpeg").getPath()).getPixel(30, 30));
        assertColour(Color.CYAN, BitmapFactory.decodeFile(new File(temp, "IMG5.jpeg").getPath()).getPixel(30, 30));
    }
}
