/*
 * Builds a loading dialog in code: a horizontal row with a spinner and the message. The row is
 * padded by 16 dp, converted to pixels with the display density. The constructor is private, so
 * instances come only from show(), which creates the dialog and shows it in one step.
 */
package com.LORRINOR.DTracker.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Loading dialog: a spinner beside a message. It can be shown again after dismiss().
 */
public class ProgressDialog extends Dialog {

    private ProgressDialog(Context context, String message) {
        super(context);
        // Window features must be requested before setContentView, so this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // For example, a density of 2.0 gives 32 px.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(context));
        TextView textView = new TextView(context);
        textView.setPadding(padding, 0, 0, 0);
        textView.setText(message);
        layout.addView(textView);
        setContentView(layout);
    }

    public static ProgressDialog show(Context context, String message) {
        ProgressDialog dialog = new ProgressDialog(context, message);
        dialog.show();
        return dialog;
    }
}
