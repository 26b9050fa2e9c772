// Stand-in for GalleryFinal (cn.finalteam.galleryfinal), a photo picker library no registry serves.
package cn.finalteam.galleryfinal;

import java.util.List;

import cn.finalteam.galleryfinal.model.PhotoInfo;

public class GalleryFinal {
    // SKELETON: the picker helper fills this in.
    public static void init(CoreConfig coreConfig) { }

    public static void r(int requestCode, FunctionConfig config, OnHanlderResultCallback callback) { }

    public static void s(int requestCode, OnHanlderResultCallback callback) { }

    public static void p(int requestCode, int max, OnHanlderResultCallback callback) { }

    public interface OnHanlderResultCallback {
        void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList);

        void onHanlderFailure(int requestCode, String errorMsg);
    }
}
