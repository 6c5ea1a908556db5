package com.LORRINOR.DTracker.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.NumberPicker;

import com.LORRINOR.DTracker.R;

import java.util.ArrayList;

/**
 * Bottom wheel for picking one entry of a list.
 */
public class TimeView {

    /**
     * Shows the entries' labels on a wheel at the bottom of the screen, starting at selected.
     * OK calls onClick with the wheel and the picked index.
     */
    public static void alertBottomWheelOption(Context context, final ArrayList<? extends PickerItem> list,
                                              final OnWheelViewClick click, int selected) {
        final NumberPicker picker = new NumberPicker(context);
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        if (list.size() > 0) {
            String[] labels = new String[list.size()];
            for (int i = 0; i < list.size(); i++) {
                labels[i] = list.get(i).getPickerViewText();
            }
            picker.setMinValue(0);
            picker.setMaxValue(labels.length - 1);
            picker.setDisplayedValues(labels);
            picker.setValue(selected);
        }
        picker.setWrapSelectorWheel(false);
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setView(picker)
                .setPositiveButton(R.string.Dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // An empty wheel has nothing to pick.
                        if (list.size() > 0) {
                            click.onClick(picker, picker.getValue());
                        }
                    }
                })
                .setNegativeButton(R.string.Dialog_cancel, null)
                .create();
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.show();
    }

    public interface OnWheelViewClick {
        void onClick(View view, int postion);
    }

    /**
     * An entry the wheel can show.
     */
    public interface PickerItem {
        String getPickerViewText();
    }
}
