/*
 * Stand-in for the phone vendor's adapter of MotoFlowView: the views (or images) it shows.
 */
package com.motorola.android.widget;

import android.graphics.Bitmap;
import android.view.View;

public abstract class MotoFlowListAdapter {

    public abstract int getCount();

    public abstract Bitmap getImage(int index);

    public abstract View getView(int index, View reuse);
}
