/*
 * Stand-in for the phone vendor's flow view, a 3-D renderer that is not rebuilt: it shows its
 * adapter's views side by side in a strip, the selected one at the centre. A fling and the left and
 * right keys move the selection.
 */
package com.motorola.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

public class MotoFlowView extends HorizontalScrollView {

    private LinearLayout mStrip;

    private GestureDetector mFlingDetector;

    private int mSelection;

    public MotoFlowView(Context context) {
        this(context, null);
    }

    public MotoFlowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MotoFlowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mStrip = new LinearLayout(context);
        addView(mStrip);
        mFlingDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                setSelection(mSelection + (velocityX < 0 ? 1 : -1));
                return true;
            }
        });
    }

    public void setAdapter(MotoFlowListAdapter adapter) {
        mStrip.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            mStrip.addView(adapter.getView(i, null));
        }
        setSelection(mSelection);
    }

    /** Selects the view at index, kept within the adapter's views, and centres it. */
    public void setSelection(int index) {
        mSelection = Math.max(0, Math.min(index, mStrip.getChildCount() - 1));
        post(new Runnable() {
            public void run() {
                if (mSelection < mStrip.getChildCount()) {
                    View selected = mStrip.getChildAt(mSelection);
                    smoothScrollTo(selected.getLeft() + (selected.getWidth() - getWidth()) / 2, 0);
                }
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = super.onTouchEvent(event);
        mFlingDetector.onTouchEvent(event);
        return handled;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            setSelection(mSelection + (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ? 1 : -1));
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
                || super.onKeyUp(keyCode, event);
    }
}
