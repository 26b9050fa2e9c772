/*
 * Holds static resource ids shared across screens: one background image and, per editor panel, an
 * array of category icons plus image and thumbnail arrays for each group. Nothing here computes;
 * callers index the arrays directly, so a category or item index must stay within the array it
 * reads.
 */
package com.evbero.photocollege.items;

import com.shivdroid.instaframepiccollage.R;

/**
 * Drawables behind every screen and the three editor panels. Each image array and its thumbnail
 * array are indexed together.
 */
public class CollageResources {
    /**
     * Not final, so code elsewhere may assign another drawable and every later reader sees it.
     */
    public static int blurBackgroundRes = R.drawable.background_image;

    // Background panel: photo (0), colour (1) and two groups (2, 3).
    public static Integer[] backgroundCategoryIcons = {R.drawable.cat_photo, R.drawable.cat_color,
            R.drawable.cat_background_1, R.drawable.cat_background_2};
    /**
     * Each image and thumbnail array here holds three entries, so item indexes 0 to 2 are valid
     * for any group.
     */
    public static Integer[] backgroundImages1 = {R.drawable.background_1_1, R.drawable.background_1_2, R.drawable.background_1_3};
    public static Integer[] backgroundImages2 = {R.drawable.background_2_1, R.drawable.background_2_2, R.drawable.background_2_3};
    public static Integer[] backgroundThumbnails1 = {R.drawable.background_thumb_1_1, R.drawable.background_thumb_1_2, R.drawable.background_thumb_1_3};
    public static Integer[] backgroundThumbnails2 = {R.drawable.background_thumb_2_1, R.drawable.background_thumb_2_2, R.drawable.background_thumb_2_3};

    // Overlay panel: none (0) and two groups (1, 2).
    public static Integer[] overlayCategoryIcons = {R.drawable.cat_overlay_none, R.drawable.cat_overlay_1, R.drawable.cat_overlay_2};
    /**
     * The overlay icons have three entries and the background icons four, so a category index
     * valid for one panel can overflow another.
     */
    public static Integer[] overlayImages1 = {R.drawable.overlay_1_1, R.drawable.overlay_1_2, R.drawable.overlay_1_3};
    public static Integer[] overlayImages2 = {R.drawable.overlay_2_1, R.drawable.overlay_2_2, R.drawable.overlay_2_3};
    public static Integer[] overlayThumbnails1 = {R.drawable.overlay_thumb_1_1, R.drawable.overlay_thumb_1_2, R.drawable.overlay_thumb_1_3};
    public static Integer[] overlayThumbnails2 = {R.drawable.overlay_thumb_2_1, R.drawable.overlay_thumb_2_2, R.drawable.overlay_thumb_2_3};

    // Sticker panel: two groups (0, 1).
    public static Integer[] stickerCategoryIcons = {R.drawable.cat_sticker_1, R.drawable.cat_sticker_2};
    /**
     * Sticker icons hold only two entries, indexes 0 and 1.
     */
    public static Integer[] stickerImages1 = {R.drawable.sticker_1_1, R.drawable.sticker_1_2, R.drawable.sticker_1_3};
    public static Integer[] stickerImages2 = {R.drawable.sticker_2_1, R.drawable.sticker_2_2, R.drawable.sticker_2_3};
    public static Integer[] stickerThumbnails1 = {R.drawable.sticker_thumb_1_1, R.drawable.sticker_thumb_1_2, R.drawable.sticker_thumb_1_3};
    public static Integer[] stickerThumbnails2 = {R.drawable.sticker_thumb_2_1, R.drawable.sticker_thumb_2_2, R.drawable.sticker_thumb_2_3};
}
