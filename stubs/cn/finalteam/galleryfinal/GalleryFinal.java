// Stand-in for GalleryFinal (cn.finalteam.galleryfinal), a photo picker library no registry serves.
package cn.finalteam.galleryfinal;

import android.content.Intent;

import java.util.List;

import cn.finalteam.galleryfinal.model.PhotoInfo;

public class GalleryFinal {
    static CoreConfig coreConfig;
    static int requestCode, max;
    static boolean multi;
    static OnHanlderResultCallback callback;

    public static void init(CoreConfig coreConfig) {
        GalleryFinal.coreConfig = coreConfig;
    }

    public static void r(int requestCode, FunctionConfig config, OnHanlderResultCallback callback) {
        open(requestCode, 1, false, callback);
    }

    public static void s(int requestCode, OnHanlderResultCallback callback) {
        open(requestCode, 1, false, callback);
    }

    public static void p(int requestCode, int max, OnHanlderResultCallback callback) {
        open(requestCode, max, true, callback);
    }

    private static void open(int code, int most, boolean multiPick, OnHanlderResultCallback cb) {
        requestCode = code;
        max = most;
        multi = multiPick;
        callback = cb;
        coreConfig.context.startActivity(new Intent(coreConfig.context, PhotoPickerActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public interface OnHanlderResultCallback {
        void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList);

        void onHanlderFailure(int requestCode, String errorMsg);
    }
}
