package com.evbero.photocollege.collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.evbero.photocollege.TestPhotos;
import com.shivdroid.instaframepiccollage.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import cn.finalteam.galleryfinal.PhotoPickerActivity;

/** What the frame tests share: photos to pick, the picker, frames drawn, long presses, strips. */
class Frames {
    /**
     * photos(n) uses the first n colours, so n is at most six.
     */
    static final int[] COLORS = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.MAGENTA, Color.CYAN};

    /** Picasso ready, `<ext>/PIPCollage` made as the app's start makes it. */
    static void prepare() {
        TestPhotos.picasso();
        // mkdirs does nothing if the folder is already there.
        new File(Environment.getExternalStorageDirectory(), "PIPCollage").mkdirs();
    }

    /** Writes a 200x200 JPEG of one colour into Pictures, where the picker lists photos by name. */
    static String photo(String name, int colour) throws IOException {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), name);
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 100 keeps the colour close; near() allows for what drift remains.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file.getPath();
    }

    /** prepare(), then n photos p1.jpg.. in COLORS order; returns their paths. */
    static String[] photos(int n) throws IOException {
        prepare();
        String[] paths = new String[n];
        for (int i = 0; i < n; i++) {
            // Names p1.jpg, p2.jpg, ... keep the picker's by-name order the same as COLORS.
            paths[i] = photo("p" + (i + 1) + ".jpg", COLORS[i]);
        }
        return paths;
    }

    /** The six frame screens. */
    static final List<Class<? extends Activity>> SCREENS = Arrays.asList(OneCollageFrame.class, TwoCollageFrame.class,
            ThreeCollageFrame.class, FourCollageFrame.class, FiveCollageFrame.class, SixCollageFrame.class);

    /** The intent for a screen at layout 0 with the last of these paths it takes: one, two, or all. */
    static Intent open(Class<?> screen, String... paths) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("Position", 0);
        if (screen == OneCollageFrame.class) {
            // The one-photo frame takes a single String, not an array.
            return intent.putExtra("Path", paths[paths.length - 1]);
        }
        // With four paths, Two gets the last two and the other screens get all four.
        return intent.putExtra("Path", screen == TwoCollageFrame.class ? Arrays.copyOfRange(paths, paths.length - 2, paths.length) : paths);
    }

    static File workingCopy(int slot) {
        // Where a frame keeps its copy of the photo for slot n, counting from 1.
        return new File(Environment.getExternalStorageDirectory(), ".pipcollagetemp/IMG" + slot + ".jpeg");
    }

    /** Taps the given cells of the picker the app just opened; a multi pick ends with Done. */
    static void pick(int... cells) {
        // The app starts the picker through the application, so it is read from the application's
        // shadow.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        PhotoPickerActivity picker = Robolectric.buildActivity(PhotoPickerActivity.class, intent).setup().get();
        // button1 exists only in a multi pick; a single pick returns on the tap.
        View done = picker.findViewById(android.R.id.button1);
        if (done != null) {
            // Done with nothing chosen hands back nothing: the picker stays open.
            done.performClick();
            assertFalse(picker.isFinishing());
        }
        for (int cell : cells) {
            ((GridView) picker.findViewById(android.R.id.list)).performItemClick(null, cell, cell);
        }
        if (done != null) {
            done.performClick();
        }
    }

    /**
     * Runs the screen's tasks and lets time pass until `done`. Robolectric draws nothing, so the
     * picture area is drawn as the screen would (the photo views load their pictures on drawing).
     */
    static void settle(Activity activity, BooleanSupplier done) throws InterruptedException {
        View area = activity.findViewById(R.id.rlout_full_img);
        Bitmap screen = Bitmap.createBitmap(area.getWidth(), area.getHeight(), Bitmap.Config.ARGB_8888);
        // At most 100 rounds. Each round sleeps 10 ms of real time so background threads can run,
        // and moves the looper 50 ms, for about 1 s real and 5 s of clock.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            area.draw(new Canvas(screen));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /**
     * Lets the frame's copy task and photo loads finish: the gears hide, then a few rounds more for
     * the slots loaded before the last one.
     */
    static void loaded(Activity activity) throws InterruptedException {
        View gears = activity.findViewById(R.id.processLout);
        int[] after = {0};
        // Thanks to the short-circuit &&, after[0] counts only rounds with the gears hidden. Five
        // such rounds are needed (> 4).
        settle(activity, () -> gears.getVisibility() == View.GONE && ++after[0] > 4);
        // Fails if 100 rounds pass with the gears still showing.
        assertEquals(View.GONE, gears.getVisibility());
    }

    /** A frame with its photos shown. */
    static <T extends Activity> T shown(Class<T> frame, Intent intent) throws InterruptedException {
        T activity = Robolectric.buildActivity(frame, intent).setup().get();
        loaded(activity);
        return activity;
    }

    /** Taps item `position` of a strip (a TwoWayGridView). */
    static void tapStrip(Activity activity, int strip, int position) {
        ((ViewGroup) ((ViewGroup) activity.findViewById(strip)).getChildAt(0)).getChildAt(position).performClick();
    }

    /** Holds a finger on the view until the long press fires, then picks `item` of the menu shown. */
    static void photoMenu(View photo, int item) {
        long now = SystemClock.uptimeMillis();
        // (20, 20) falls inside the view; down and up share one down time.
        photo.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 20, 0));
        // A second of looper time outlasts the long-press timeout, so the menu shows before the
        // finger lifts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        photo.dispatchTouchEvent(MotionEvent.obtain(now, now + 1000, MotionEvent.ACTION_UP, 20, 20, 0));
        // The menu is an appcompat AlertDialog, not the platform one.
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        items.performItemClick(null, item, item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether a pixel is the given colour, give or take what JPEG does to it. */
    static boolean near(int colour, int pixel) {
        // Each channel must be within 39 of the expected value.
        return Math.abs(Color.red(colour) - Color.red(pixel)) < 40 && Math.abs(Color.green(colour) - Color.green(pixel)) < 40
                && Math.abs(Color.blue(colour) - Color.blue(pixel)) < 40;
    }

    static void assertColor(int expected, int actual) {
        // Prints both colours as hex when they differ.
        assertTrue(String.format("expected %08x, got %08x", expected, actual), near(expected, actual));
    }

    static int centre(Bitmap bitmap) {
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    static int colorOf(File jpeg) {
        return centre(BitmapFactory.decodeFile(jpeg.getPath()));
    }

    /** The colour of the saved JPEG at the centre of a view inside the captured layout. */
    static int colorAt(Bitmap saved, View captured, View view) {
        Rect rect = new Rect(0, 0, view.getWidth(), view.getHeight());
        ((ViewGroup) captured).offsetDescendantRectToMyCoords(view, rect);
        return saved.getPixel(rect.centerX(), rect.centerY());
    }
}
