/*
 * Stand-in for the phone vendor's action bar widget: a horizontal bar that shows the buttons
 * added to it.
 */
package com.motorola.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;

public class ActionBar extends LinearLayout {

    public ActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void addButton(Button button) {
        addView(button);
    }
}
