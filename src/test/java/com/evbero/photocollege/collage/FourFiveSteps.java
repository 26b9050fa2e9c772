package com.evbero.photocollege.collage;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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

import cn.finalteam.galleryfinal.PhotoPickerActivity;

import com.evbero.photocollege.TestPhotos;
import com.shivdroid.instaframepiccollage.R;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Steps the four- and five-photo screen tests share. */
class FourFiveSteps {
    static final int[] COLORS = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.MAGENTA};

    /** Writes n solid photos p1.jpg.. into Pictures (in COLORS order) and makes PIPCollage, as the app's start does. */
    static String[] photos(int n) throws Exception {
        TestPhotos.picasso();
        new File(Environment.getExternalStorageDirectory(), "PIPCollage").mkdirs();
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        String[] paths = new String[n];
        for (int i = 0; i < n; i++) {
            paths[i] = write(new File(dir, "p" + (i + 1) + ".jpg"), COLORS[i]).getPath();
        }
        return paths;
    }

    static File write(File file, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file;
    }

    static File workingCopy(int slot) {
        return new File(Environment.getExternalStorageDirectory(), ".pipcollagetemp/IMG" + slot + ".jpeg");
    }

    /** Opens the picker the screen just asked for and taps the photos at these positions (then Done for a multi pick). */
    static void pick(boolean multi, int... positions) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        PhotoPickerActivity picker = Robolectric.buildActivity(PhotoPickerActivity.class, intent).setup().get();
        GridView grid = picker.findViewById(android.R.id.list);
        for (int position : positions) {
            grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        }
        if (multi) {
            picker.findViewById(android.R.id.button1).performClick();
        }
    }

    /**
     * Lets the copy task and the photo views load. Robolectric never draws the window, and a
     * SubsamplingScaleImageView loads its bitmap from onDraw, so each round draws the screen once.
     */
    static void settle(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        // A few rounds more once the gears stop, for the slots loaded before the last one.
        for (int i = 0, after = 0; i < 60 && after < 4; i++) {
            root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            after += activity.findViewById(R.id.processLout).getVisibility() == View.GONE ? 1 : 0;
        }
        assertTrue("photos still loading", activity.findViewById(R.id.processLout).getVisibility() == View.GONE);
    }

    /** Long-presses a photo and picks an entry of its menu (0 Edit, 1 Change, 2 blur, 3 Delete, 4 Rotate). */
    static void photoMenu(View photo, int entry) {
        long down = SystemClock.uptimeMillis();
        photo.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 20, 20, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        menu.getListView().performItemClick(null, entry, entry);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps item position of a strip (TwoWayGridView). */
    static void strip(Activity activity, int id, int position) {
        ((ViewGroup) ((ViewGroup) activity.findViewById(id)).getChildAt(0)).getChildAt(position).performClick();
    }

    /** The colour of the saved JPEG at the centre of a view inside the captured layout. */
    static int colorAt(Bitmap saved, View captured, View view) {
        Rect rect = new Rect(0, 0, view.getWidth(), view.getHeight());
        ((ViewGroup) captured).offsetDescendantRectToMyCoords(view, rect);
        return saved.getPixel(rect.centerX(), rect.centerY());
    }

    static int colorOf(File jpeg) {
        Bitmap bitmap = BitmapFactory.decodeFile(jpeg.getPath());
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /** JPEG shifts colours a little. */
    static void assertColor(int expected, int actual) {
        assertTrue(String.format("expected %08x, got %08x", expected, actual),
                Math.abs(Color.red(expected) - Color.red(actual)) < 40
                        && Math.abs(Color.green(expected) - Color.green(actual)) < 40
                        && Math.abs(Color.blue(expected) - Color.blue(actual)) < 40);
    }
}
