package com.Welrolix.invoice.Utility;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The side drawer that holds the drawer items; the screens show and hide it.
 */
public class Sliding extends LinearLayout {
    public Sliding(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
