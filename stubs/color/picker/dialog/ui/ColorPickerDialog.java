// Stand-in for a colour picker dialog library that no registry serves.
package color.picker.dialog.ui;

import android.app.DialogFragment;

public class ColorPickerDialog extends DialogFragment {
    // SKELETON: the colour picker helper fills this in.
    public static ColorPickerDialog newInstance(int dialogId, String title, String okText, int initialColor, boolean showAlpha) {
        return new ColorPickerDialog();
    }

    public interface OnColorSelectedListener {
        void onColorPicked(int dialogId, int color);

        void onDialogDismissed(int dialogId);
    }
}
