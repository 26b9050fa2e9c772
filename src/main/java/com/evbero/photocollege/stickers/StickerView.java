package com.evbero.photocollege.stickers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.view.View;

/**
 * A bitmap sticker moved, scaled and rotated by touch, with a delete control while focused.
 */
public class StickerView extends View {
    // SKELETON: the sticker helper fills this in.
    public StickerView(Context context) {
        super(context);
    }

    public void setWaterMark(Bitmap bitmap) { }

    public RectF getContentRect() {
        return new RectF();
    }

    public void setOnStickerDeleteListener(OnStickerDeleteListener listener) { }

    public interface OnStickerDeleteListener {
        void onDelete(StickerView stickerView);
    }
}
