package com.evbero.photocollege.stickers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * A bitmap sticker moved, scaled and rotated by touch, with a delete control while focused.
 * One finger drags it, two fingers scale and rotate it about their midpoint. While focused it
 * shows a frame and, on its top-left corner, a red circle with an X that deletes it when tapped.
 */
public class StickerView extends View {
    /**
     * Maps bitmap coordinates to view coordinates; drags, scales and rotations pile up here as
     * post-operations, so each one acts in view space.
     */
    private final Matrix matrix = new Matrix();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint deletePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float deleteRadius;
    private Bitmap bitmap;
    private OnStickerDeleteListener listener;
    private boolean deleting;
    private int lastCount;
    private float lastX, lastY, lastDistance, lastAngle;

    public StickerView(Context context) {
        super(context);
        // 12 dp in pixels, e.g. 36 px at density 3.
        deleteRadius = 12 * getResources().getDisplayMetrics().density;
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(2);
        deletePaint.setColor(Color.RED);
    }

    /**
     * A new picture drops any earlier move, scale or rotation, because centring resets the matrix.
     */
    public void setWaterMark(Bitmap bitmap) {
        this.bitmap = bitmap;
        centre();
        invalidate();
    }

    /**
     * Sets a plain translation, discarding scale and rotation. A 100x50 picture in a 400x300 view
     * gets (150, 125); before layout the size is 0, so onSizeChanged centres it again.
     */
    private void centre() {
        matrix.setTranslate((getWidth() - bitmap.getWidth()) / 2f, (getHeight() - bitmap.getHeight()) / 2f);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Callers set the picture before the first layout: centre it once the size is known.
        if (oldw == 0 && bitmap != null) {
            centre();
        }
    }

    /** The picture's four corners in view coordinates, top-left first, clockwise. */
    private float[] corners() {
        float[] p = {0, 0, bitmap.getWidth(), 0, bitmap.getWidth(), bitmap.getHeight(), 0, bitmap.getHeight()};
        matrix.mapPoints(p);
        return p;
    }

    /**
     * Axis-aligned bounds of the transformed picture; once rotated, they cover more than the
     * picture, so a touch just off a corner still counts as a hit.
     */
    public RectF getContentRect() {
        RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        matrix.mapRect(rect);
        return rect;
    }

    /**
     * The focus flag is the selection state, so a redraw makes the frame and the X appear or
     * vanish.
     */
    @Override
    public void setFocusable(boolean focusable) {
        super.setFocusable(focusable);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, matrix, null);
        if (!isFocusable()) {
            return;
        }
        float[] p = corners();
        // Steps over corner pairs; the modulo wraps the last corner back to the first to close the
        // frame.
        for (int i = 0; i < 8; i += 2) {
            canvas.drawLine(p[i], p[i + 1], p[(i + 2) % 8], p[(i + 3) % 8], framePaint);
        }
        // Each arm of the X reaches half the radius from the corner in both directions.
        float k = deleteRadius / 2;
        canvas.drawCircle(p[0], p[1], deleteRadius, deletePaint);
        canvas.drawLine(p[0] - k, p[1] - k, p[0] + k, p[1] + k, framePaint);
        canvas.drawLine(p[0] - k, p[1] + k, p[0] + k, p[1] - k, framePaint);
    }

    private boolean isOnDeleteControl(float x, float y) {
        float[] p = corners();
        return Math.hypot(x - p[0], y - p[1]) <= deleteRadius;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With two fingers down, the gesture follows their midpoint, distance and angle.
        int count = Math.min(event.getPointerCount(), 2);
        float x = event.getX(0), y = event.getY(0), distance = 0, angle = 0;
        if (count == 2) {
            // Fingers at (0,0) and (100,0) give midpoint (50,0), distance 100 and angle 0; a third
            // finger is ignored.
            float dx = event.getX(1) - x, dy = event.getY(1) - y;
            x += dx / 2;
            y += dy / 2;
            distance = (float) Math.hypot(dx, dy);
            angle = (float) Math.toDegrees(Math.atan2(dy, dx));
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The X only deletes while the sticker is focused; a press on it never moves the
                // sticker.
                deleting = isFocusable() && isOnDeleteControl(x, y);
                if (!deleting && !getContentRect().contains(x, y)) {
                    // Not this sticker's: let other stickers and views have the touch.
                    return false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // A finger put down or lifted starts the gesture afresh from here.
                if (deleting || count != lastCount) {
                    break;
                }
                // Moving by the midpoint's shift, then scaling and rotating about the new
                // midpoint, keeps the point between the fingers under them; a distance change from
                // 100 to 150 scales by 1.5.
                matrix.postTranslate(x - lastX, y - lastY);
                if (count == 2) {
                    matrix.postScale(distance / lastDistance, distance / lastDistance, x, y);
                    matrix.postRotate(angle - lastAngle, x, y);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                // The delete runs only if the finger lifts on the X, so sliding off it cancels.
                if (deleting && isOnDeleteControl(x, y)) {
                    ((ViewGroup) getParent()).removeView(this);
                    listener.onDelete(this);
                }
                break;
        }
        // Stored after every event, down included, so the first move is measured against the
        // press.
        lastCount = count;
        lastX = x;
        lastY = y;
        lastDistance = distance;
        lastAngle = angle;
        // Claiming the touch keeps the rest of the gesture coming to this sticker.
        return true;
    }

    public void setOnStickerDeleteListener(OnStickerDeleteListener listener) {
        this.listener = listener;
    }

    public interface OnStickerDeleteListener {
        void onDelete(StickerView stickerView);
    }
}
