// Stand-in for a colour picker dialog library that no registry serves.
package color.picker.dialog.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * An AlertDialog with a preview of the picked colour, rows of swatches (each tagged with its
 * colour as an Integer, e.g. {@code Color.RED}; tapping one picks it) and, when showAlpha, a
 * SeekBar (0..255) for the alpha; otherwise the initial colour's alpha is kept. The positive
 * button (OK) hands the colour to the host activity's onColorPicked; any closing of the dialog
 * calls its onDialogDismissed.
 */
public class ColorPickerDialog extends DialogFragment {
    private static final int[] PALETTE = {
            Color.BLACK, Color.GRAY, Color.LTGRAY, Color.WHITE, 0xFF8B4513, 0xFFFF8800,
            Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA};
    private int color;

    public static ColorPickerDialog newInstance(int dialogId, String title, String okText, int initialColor, boolean showAlpha) {
        Bundle args = new Bundle();
        args.putInt("dialogId", dialogId);
        args.putString("title", title != null ? title : "Pick a colour");
        args.putString("okText", okText != null ? okText : "OK");
        args.putInt("initialColor", initialColor);
        args.putBoolean("showAlpha", showAlpha);
        ColorPickerDialog dialog = new ColorPickerDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle args = getArguments();
        color = args.getInt("initialColor");
        int size = (int) (40 * getResources().getDisplayMetrics().density);
        LinearLayout content = new LinearLayout(getActivity());
        content.setOrientation(LinearLayout.VERTICAL);
        final View preview = new View(getActivity());
        preview.setBackgroundColor(color);
        content.addView(preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, size));
        LinearLayout row = null;
        for (int i = 0; i < PALETTE.length; i++) {
            if (i % 6 == 0) {
                row = new LinearLayout(getActivity());
                content.addView(row);
            }
            final int swatchColor = PALETTE[i];
            View swatch = new View(getActivity());
            swatch.setBackgroundColor(swatchColor);
            swatch.setTag(swatchColor);
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    color = (color & 0xFF000000) | (swatchColor & 0x00FFFFFF);
                    preview.setBackgroundColor(color);
                }
            });
            row.addView(swatch, new LinearLayout.LayoutParams(size, size));
        }
        if (args.getBoolean("showAlpha")) {
            SeekBar alpha = new SeekBar(getActivity());
            alpha.setMax(255);
            alpha.setProgress(Color.alpha(color));
            alpha.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    color = (progress << 24) | (color & 0x00FFFFFF);
                    preview.setBackgroundColor(color);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) { }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) { }
            });
            content.addView(alpha);
        }
        return new AlertDialog.Builder(getActivity(), getTheme())
                .setTitle(args.getString("title"))
                .setView(content)
                .setPositiveButton(args.getString("okText"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (getActivity() instanceof OnColorSelectedListener) {
                            ((OnColorSelectedListener) getActivity()).onColorPicked(args.getInt("dialogId"), color);
                        }
                    }
                })
                .create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (getActivity() instanceof OnColorSelectedListener) {
            ((OnColorSelectedListener) getActivity()).onDialogDismissed(getArguments().getInt("dialogId"));
        }
    }

    public interface OnColorSelectedListener {
        void onColorPicked(int dialogId, int color);

        void onDialogDismissed(int dialogId);
    }
}
