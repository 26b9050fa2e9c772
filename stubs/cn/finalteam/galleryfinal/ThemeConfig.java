// Stand-in for GalleryFinal's ThemeConfig: the picker screen's colours and backgrounds.
package cn.finalteam.galleryfinal;

import android.graphics.drawable.Drawable;

public class ThemeConfig {
    final Drawable editBackground, previewBackground;
    final int titleTextColor, cropControlColor, titleBarColor, folderArrowIcon, checkedColor;

    private ThemeConfig(Builder b) {
        editBackground = b.editBackground;
        previewBackground = b.previewBackground;
        titleTextColor = b.titleTextColor;
        cropControlColor = b.cropControlColor;
        titleBarColor = b.titleBarColor;
        folderArrowIcon = b.folderArrowIcon;
        checkedColor = b.checkedColor;
    }

    public static class Builder {
        private Drawable editBackground, previewBackground;
        private int titleTextColor, cropControlColor, titleBarColor, folderArrowIcon, checkedColor;

        public Builder y(Drawable editBg) { editBackground = editBg; return this; }

        public Builder L(Drawable previewBg) { previewBackground = previewBg; return this; }

        public Builder O(int titleColor) { titleTextColor = titleColor; return this; }

        public Builder x(int cropColor) { cropControlColor = cropColor; return this; }

        public Builder M(int titleBar) { titleBarColor = titleBar; return this; }

        public Builder I(int arrowIcon) { folderArrowIcon = arrowIcon; return this; }

        public Builder w(int checked) { checkedColor = checked; return this; }

        public ThemeConfig build() {
            return new ThemeConfig(this);
        }
    }
}
