// Stand-in for GalleryFinal's FunctionConfig: which picker functions are on, as the callers set them.
package cn.finalteam.galleryfinal;

public class FunctionConfig {
    final boolean camera, crop, edit, preview, rotate, cropReplaceSource, rotateReplaceSource, forceCrop;
    final int maxSize;

    private FunctionConfig(Builder b) {
        camera = b.camera;
        crop = b.crop;
        edit = b.edit;
        preview = b.preview;
        rotate = b.rotate;
        cropReplaceSource = b.cropReplaceSource;
        rotateReplaceSource = b.rotateReplaceSource;
        forceCrop = b.forceCrop;
        maxSize = b.maxSize;
    }

    public static class Builder {
        private boolean camera, crop, edit, preview, rotate, cropReplaceSource, rotateReplaceSource, forceCrop;
        private int maxSize = 1;

        public Builder v(boolean enableCamera) { camera = enableCamera; return this; }

        public Builder w(boolean enableCrop) { crop = enableCrop; return this; }

        public Builder x(boolean enableEdit) { edit = enableEdit; return this; }

        public Builder y(boolean enablePreview) { preview = enablePreview; return this; }

        public Builder z(boolean enableRotate) { rotate = enableRotate; return this; }

        public Builder s(boolean cropReplacesSource) { cropReplaceSource = cropReplacesSource; return this; }

        public Builder G(boolean rotateReplacesSource) { rotateReplaceSource = rotateReplacesSource; return this; }

        public Builder C(boolean forceCropEdit) { forceCrop = forceCropEdit; return this; }

        public Builder F(int mostPhotos) { maxSize = mostPhotos; return this; }

        public FunctionConfig build() {
            return new FunctionConfig(this);
        }
    }
}
