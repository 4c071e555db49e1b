/*
 * Abstract horizontal scroller view that keeps one pixel offset and moves it by drag, fling or
 * timed animation. Touch events go to a GestureDetector, and a drag shifts the offset directly. A
 * fling or animateOffsetBy hands the motion to FlingRunnable, which steps a Scroller once per
 * posted frame and feeds each step's change into the same offset. Subclasses read getOffset after
 * each invalidate, and get callbacks when movement starts, when a fling ends, and on finger up or
 * cancel.
 */
package com.motorola.motofmradio;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

public abstract class FlingView extends View {

    /** The current scroll offset, in pixels. */
    private int mOffset;

    private  FlingRunnable mFlinger;
    private  GestureDetector mGestureDetector;

    public FlingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public FlingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FlingView(Context context) {
        super(context);
        init();
    }

    private void init() {
        mGestureDetector = new GestureDetector(getContext(), mGestureListener);
        mFlinger = new FlingRunnable();
    }

    /**
     * Field initializers run before the constructor bodies, so this listener already exists when
     * init passes it to the GestureDetector.
     */
    private GestureDetector.OnGestureListener mGestureListener = new GestureDetector.OnGestureListener() {
        public boolean onDown(MotionEvent e) {
            // Any touch-down halts a running fling or animation; stop(false) reports
            // onFlingFinished(false) even when nothing was moving.
            mFlinger.stop(false);
            // Returning true makes onTouchEvent report the down as handled, so the view keeps
            // receiving the rest of the gesture.
            return true;
        };

        public boolean onFling(MotionEvent e1, MotionEvent e2,
                float velocityX, float velocityY) {
            mFlinger.startUsingVelocity((int) velocityX);
            onMovementStarted();
            return true;
        };

        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                float distanceX, float distanceY) {
            //distanceX is in pixels
            onMovementStarted();
            // distanceX is the previous x minus the current x, so dragging left by 10 pixels
            // raises the offset by 10.
            moveOffsetBy((int) distanceX);
            return true;
        };

        public boolean onSingleTapUp(MotionEvent e) {
            return true;
        };

        public void onShowPress(MotionEvent e) {};

        public void onLongPress(MotionEvent e) {};
    };
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        int action = event.getAction();
        // onUp and onCancel run before the detector sees the event, so a fling started by this
        // same ACTION_UP begins after onUp.
        if (action == MotionEvent.ACTION_UP) {
            onUp();
        } else if (action == MotionEvent.ACTION_CANCEL) {
            onCancel();
        }

        return mGestureDetector.onTouchEvent(event);
    }
       
    
    public int getOffset() {
        return mOffset;
    }

    /**
     * Always reports success; run ends a fling when this returns false, so an override can halt
     * motion at a limit.
     */
    protected boolean setOffset(int offset) {
        mOffset = offset;
        invalidate();
        return true;
    }

    private boolean moveOffsetBy(int delta) {
        return setOffset(mOffset + delta);
    }

    public boolean isFlinging() {
        return !mFlinger.mScroller.isFinished();
    }

    /**
     * A delta of 0 starts no animation, but onMovementStarted is still called.
     */
    public void animateOffsetBy(int delta, int milliseconds) {
       mFlinger.startUsingDistance(delta, milliseconds);
       onMovementStarted();
    }
    
    public abstract void onMovementStarted();
    public abstract void onFlingFinished(boolean reachedStop);
    public abstract void onUp();
    public abstract void onCancel();

    private class FlingRunnable implements Runnable {
        private Scroller mScroller;
        private int mLastFlingX;

        public FlingRunnable() {

            mScroller = new Scroller(getContext());
        }

        /**
         * Cancelling any queued run first keeps two runs from being posted at once, which would
         * apply each step twice.
         */
        private void startCommon() {
            // Remove any pending flings
            removeCallbacks(this);
        }

        public void startUsingVelocity(int initialVelocity) {
            if (initialVelocity == 0)
                return;

            startCommon();

            // The Scroller range is 0 to Integer.MAX_VALUE, so a negative fling starts at the top
            // and a positive one at 0, leaving room to travel.
            int initialX = initialVelocity < 0 ? Integer.MAX_VALUE : 0;
            mLastFlingX = initialX;

            mScroller.fling(initialX, 0, initialVelocity, 0, 0, Integer.MAX_VALUE,
                    0, Integer.MAX_VALUE);
            post(this);
        }

        public void startUsingDistance(int distance, int milliseconds) {
            if (distance == 0)
                return;

            startCommon();

            mLastFlingX = 0;
            // x runs from 0 to -distance, and run applies mLastFlingX - x, so distance 300 walks x
            // to -300 and adds 300 to the offset in total.
            mScroller.startScroll(0, 0, -distance, 0, milliseconds);
            post(this);
        }

        public void stop(boolean reachedStop) {
            removeCallbacks(this);
            endFling(reachedStop);
        }

        private void endFling(boolean reachedStop) {
            mScroller.forceFinished(true);
            onFlingFinished(reachedStop);
        }

        public void run() {
            final Scroller scroller = mScroller;

            //get x from scroller if true continue flinging otherwise finished
            boolean more = scroller.computeScrollOffset();
            final int x = scroller.getCurrX();

            final int delta = mLastFlingX - x;

            // Stops when the Scroller is done or setOffset refuses the step, then reports the stop
            // through endFling(true).
            if (more && moveOffsetBy(delta)) {
                more = true;
            } else {
                more = false;
            }

            if (more) {
                mLastFlingX = x;
                post(this);
            } else {
                endFling(true);
            }
        }
    }
}
