// Stand-in for the outside percent layout library's PercentLinearLayout
// (com.zhy.android.percent.support), written from the app's layouts and callers; not the
// library's code. A plain LinearLayout: no percent attributes are read.
package com.zhy.android.percent.support;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class PercentLinearLayout extends LinearLayout {

    public PercentLinearLayout(Context context) {
        super(context);
    }

    public PercentLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
