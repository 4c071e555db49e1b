/*
 * Flow view whose left and right D-pad presses are logged and reported as unhandled instead of
 * being passed to the parent class.
 */
package com.motorola.motofmradio;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import com.motorola.android.widget.MotoFlowView;
import com.motorola.blur.util.Logger;

/**
 * Overrides onKeyDown and onKeyUp of MotoFlowView so that the left and right
 * keys do not move the flow view; all other keys are handled by MotoFlowView.
 */
public class FMMotoFlowView extends MotoFlowView {

    private static final String TAG = "FMMotoFlowView";

    private static final boolean DEBUG = true;

    public FMMotoFlowView(Context context) {
        super(context);
    }

    public FMMotoFlowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FMMotoFlowView(Context context, AttributeSet attrSet, int defStyle) {
        super(context, attrSet, defStyle);
    }

    /**
     * Returning false for left and right without calling the parent means the parent never sees
     * these keys and the event can go on to other handlers.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean moved = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                Logger.v(TAG, "keyDown LEFT received by FMMotoFlowView");
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                Logger.v(TAG, "keyDown RIGHT received by FMMotoFlowView");
                break;
            default:
                moved = super.onKeyDown(keyCode, event);
        }

        return moved;
    }

    /**
     * Key up mirrors onKeyDown, so the parent never receives only the release half of a left or
     * right press.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean moved = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                Logger.v(TAG, "keyUp LEFT received by FMMotoFlowView");
                moved = false;
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                Logger.v(TAG, "keyUp RIGHT received by FMMotoFlowView");
                moved = false;
                break;
            default:
                moved = super.onKeyUp(keyCode, event);
        }

        return moved;
    }

}
