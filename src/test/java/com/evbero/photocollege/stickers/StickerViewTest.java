/*
 * Robolectric tests of one StickerView in a 200x200 FrameLayout. Touches go through the parent as
 * they would on screen, and they check the delete control, the frame drawn around a focused
 * sticker, and dragging. A listener records the sticker it is told was deleted.
 */
package com.evbero.photocollege.stickers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerViewTest {
    private final FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
    private final StickerView sticker = new StickerView(RuntimeEnvironment.getApplication());
    /**
     * Set by the delete listener; stays null until a sticker reports itself removed.
     */
    private StickerView deleted;

    // As the frames do: added with MATCH_PARENT, picture set before layout, so it lands centred
    // at 50..150 in a 200x200 parent.
    @Before
    public void addSticker() {
        parent.addView(sticker, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        sticker.setWaterMark(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        sticker.setOnStickerDeleteListener(s -> deleted = s);
        // Measures exactly 200x200 so the content rectangle has known bounds.
        int exactly = View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY);
        parent.measure(exactly, exactly);
        parent.layout(0, 0, 200, 200);
    }

    private void touch(int action, float x, float y) {
        // Down and event times are both 0; the tests do not depend on timing.
        parent.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void tapOnDeleteControlRemovesFocusedStickerOnly() {
        // (50, 50) is the top-left corner of the 50..150 content rectangle, where the test expects
        // the delete control.
        touch(MotionEvent.ACTION_DOWN, 50, 50);
        touch(MotionEvent.ACTION_UP, 50, 50);
        assertSame(parent, sticker.getParent());
        // Unfocused, the tap on that corner neither removes the sticker nor calls the listener.
        assertNull(deleted);

        sticker.setFocusable(true);
        touch(MotionEvent.ACTION_DOWN, 50, 50);
        touch(MotionEvent.ACTION_UP, 50, 50);
        // Once the sticker is focusable, the same tap removes it from its parent and passes it to
        // the listener.
        assertNull(sticker.getParent());
        assertSame(sticker, deleted);
    }

    @Test
    public void frameIsDrawnOnlyWhileFocused() {
        Bitmap out = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        sticker.setFocusable(true);
        sticker.draw(new Canvas(out));
        // (100, 50) lies on the top edge of the content rectangle, so a non-transparent pixel
        // there is the focus frame.
        assertNotEquals(0, out.getPixel(100, 50));

        out.eraseColor(0);
        sticker.setFocusable(false);
        sticker.draw(new Canvas(out));
        // After clearing, an unfocused draw leaves that edge pixel at 0.
        assertEquals(0, out.getPixel(100, 50));
    }

    @Test
    public void dragMovesTheSticker() {
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        touch(MotionEvent.ACTION_MOVE, 130, 110);
        touch(MotionEvent.ACTION_UP, 130, 110);
        // The move from (100, 100) to (130, 110) is 30 right and 10 down, so 50..150 becomes
        // 80..180 across and 60..160 down.
        assertEquals(new RectF(80, 60, 180, 160), sticker.getContentRect());
    }
}
