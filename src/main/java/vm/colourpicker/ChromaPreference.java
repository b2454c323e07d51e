package vm.colourpicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;

import chroma.ChromaPickerListener;
import vm.worldclockanalogwidget.light.R;

/**
 * A colour setting declared in preference XML. Its dialog offers a palette and the default; the
 * pick is persisted, shown as a swatch beside the title, and handed to colourListener.
 */
public class ChromaPreference extends Preference {
    private static final int[] PALETTE = {0xFF000000, 0xFFFFFFFF, 0xFF9E9E9E, 0xFFF44336, 0xFFFF9800,
        0xFFFFEB3B, 0xFF4CAF50, 0xFF009688, 0xFF2196F3, 0xFF3F51B5, 0xFF9C27B0, 0xFF795548};

    public ChromaPickerListener colourListener;

    public ChromaPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean persistInt(int value) {
        return super.persistInt(value);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        ViewGroup frame = view.findViewById(android.R.id.widget_frame);
        if (frame != null) {
            frame.removeAllViews();
            frame.addView(swatch(getPersistedInt(0)), swatchSide(), swatchSide());
            frame.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onClick() {
        final AlertDialog dialog = new AlertDialog.Builder(getContext()).setTitle(getTitle())
                .setNeutralButton(R.string.colour_picker_default, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int which) {
                        pick(getPersistedInt(0), true);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null).create();
        GridLayout grid = new GridLayout(getContext());
        grid.setColumnCount(4);
        for (final int colour : PALETTE) {
            View swatch = swatch(colour);
            swatch.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                    pick(colour, false);
                }
            });
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = params.height = swatchSide();
            params.setMargins(8, 8, 8, 8);
            grid.addView(swatch, params);
        }
        dialog.setView(grid);
        dialog.show();
    }

    private void pick(int colour, boolean isDefaultColour) {
        persistInt(colour);
        notifyChanged();
        if (colourListener != null) {
            colourListener.onColourChanged(colour, isDefaultColour);
        }
    }

    private View swatch(int colour) {
        View swatch = new View(getContext());
        swatch.setBackgroundColor(colour);
        return swatch;
    }

    private int swatchSide() {
        return (int) (32 * getContext().getResources().getDisplayMetrics().density);
    }
}
