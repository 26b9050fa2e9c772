package com.evbero.photocollege;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.evbero.photocollege.edit.FilterActivity;
import com.evbero.photocollege.stickers.StickerView;
import com.shivdroid.instaframepiccollage.R;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Photos the tests write, and the filter editor driven as a user would. */
public class TestPhotos {
    /**
     * Sets up Picasso's provider, as the manifest does on a device. Picasso 2.71828's Stats divides
     * by its count of decoded bitmaps when it counts a transformed one; when Robolectric drops queued
     * messages between tests, that count can still be 0 there, and the division kills Picasso's stats
     * thread. One counted decode first keeps it above 0.
     */
    public static void picasso() {
        // The authority is the app's package name followed by Picasso's provider suffix.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.shivdroid.instaframepiccollage.com.squareup.picasso");
        // Picasso's blocking get() refuses to run on the main thread, so the decode runs on its
        // own thread; NO_CACHE forces a real decode.
        Thread decode = new Thread(() -> {
            try {
                Picasso.get().load(R.drawable.background_image).memoryPolicy(MemoryPolicy.NO_CACHE).get();
                // Stats update on another thread; this waits at most 200 x 10 ms = 2 s for the
                // decode to be counted.
                for (int i = 0; i < 200 && Picasso.get().getSnapshot().originalBitmapCount == 0; i++) {
                    Thread.sleep(10);
                }
            } catch (IOException | InterruptedException e) {
                throw new IllegalStateException(e);
            }
        });
        decode.start();
        try {
            decode.join();
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A 40x30 JPEG of one colour at path `name` under `<ext>/PIPCollage`. */
    public static File saved(String name, int colour) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), "PIPCollage/" + name);
        file.getParentFile().mkdirs();
        // One flat colour at quality 100 keeps every pixel close to the requested colour.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file;
    }

    public static boolean isGrey(Bitmap bitmap) {
        // Only the centre pixel counts; channels within 8 of each other, such as (120, 125, 118),
        // are grey despite JPEG error.
        int c = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        return Math.abs(Color.red(c) - Color.green(c)) < 8 && Math.abs(Color.green(c) - Color.blue(c)) < 8;
    }

    public static boolean isGrey(String path) {
        return isGrey(BitmapFactory.decodeFile(path));
    }

    /** Runs the editor on the intent a screen sent, taps Grey and saves; returns its result. */
    public static Intent filterGrey(Intent editIntent) {
        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class, editIntent).setup().get();
        filter.findViewById(R.id.filter_grey).performClick();
        shadowOf(filter).clickMenuItem(R.id.action_save);
        return shadowOf(filter).getResultIntent();
    }

    /**
     * Fingers on the frame's window: a tap on the background above the picture area clears the
     * stickers' focus, a tap at the sticker's centre focuses it, and a tap on its X deletes it.
     */
    public static void tapToSelectThenDelete(Activity frame, StickerView sticker) {
        int[] layer = new int[2];
        // The content rect is in the layer's coordinates, so the layer's window offset is added to
        // reach window coordinates.
        frame.findViewById(R.id.StickerLayout).getLocationInWindow(layer);
        RectF rect = sticker.getContentRect();
        // 8 px above the layer's top lands on the background, outside the picture area.
        tap(frame, rect.centerX(), layer[1] - 8);
        assertFalse(sticker.isFocusable());
        tap(frame, layer[0] + rect.centerX(), layer[1] + rect.centerY());
        assertTrue(sticker.isFocusable());
        tap(frame, layer[0] + rect.left, layer[1] + rect.top);
        assertNull(sticker.getParent());
    }

    private static void tap(Activity activity, float x, float y) {
        View window = activity.getWindow().getDecorView();
        long now = SystemClock.uptimeMillis();
        // Down and up at the same point 50 ms apart make a tap; idling runs whatever the tap
        // posted.
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
