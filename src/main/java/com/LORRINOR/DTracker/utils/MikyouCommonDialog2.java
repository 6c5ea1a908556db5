package com.LORRINOR.DTracker.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import com.LORRINOR.DTracker.R;

/**
 * Confirm dialog with a title, OK and Cancel, over either a message or an inflated layout.
 * OK only calls dialogPositiveListener and leaves closing to the listener; Cancel calls
 * dialogNegativeListener and closes. The listener gets the inflated view (null for a message).
 */
public class MikyouCommonDialog2 {
    private Context context;
    private String title;
    private String message;
    private View dialogView;
    private OnDialogListener listener;

    public MikyouCommonDialog2(Context context, int layoutRes, String title) {
        this.context = context;
        this.title = title;
        this.dialogView = LayoutInflater.from(context).inflate(layoutRes, null);
    }

    public MikyouCommonDialog2(Context context, String message, String title) {
        this.context = context;
        this.title = title;
        this.message = message;
    }

    public MikyouCommonDialog2 setOnDiaLogListener(OnDialogListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * The inflated layout, available before showDialog() so fields can be filled in.
     */
    public View getDialogView() {
        return dialogView;
    }

    public void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title);
        if (dialogView != null) {
            builder.setView(dialogView);
        } else {
            builder.setMessage(message);
        }
        builder.setPositiveButton(R.string.Dialog_ok, null);
        builder.setNegativeButton(R.string.Dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.dialogNegativeListener(dialogView, dialog, which);
            }
        });
        final AlertDialog dialog = builder.show();
        // Replaces the button's own handler, which would close the dialog before the listener's
        // checks.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.dialogPositiveListener(dialogView, dialog, DialogInterface.BUTTON_POSITIVE);
            }
        });
    }

    public interface OnDialogListener {
        void dialogPositiveListener(View customView, DialogInterface dialog, int which);

        void dialogNegativeListener(View customView, DialogInterface dialog, int which);
    }
}
