/*
 * Card for the tuned station that adds a long press on its content area and supplies the favourite
 * icon image and click listener to AbsCardView. A press held in the content area for the system
 * long-press timeout calls the listener set by setContentOnLongClickListener. Lifting or
 * cancelling first drops the pending call. setStation stores the favourite flag and the icon
 * listener that the overridden getters return.
 */
package com.motorola.motofmradio;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class TunedStationView extends AbsCardView {

    /**
     * Pixel band at the bottom of the card left out of the long-press area, so touches there go to
     * the base class.
     */
    private static final int CONTENT_PADDING_AREA_BOTTOM = 30;

    private View.OnClickListener mContentListener;
    private boolean mFavStation;
    private boolean mContentPressed;
    private View.OnClickListener mFavIconClickListener;

    /**
     * Fires only if the press is still down. ACTION_UP or ACTION_CANCEL clears mContentPressed and
     * removes this callback.
     */
    private Runnable mCheckLongPress = new Runnable() {

        public void run() {
            if (mContentListener != null && mContentPressed) {
                mContentListener.onClick(TunedStationView.this);
            }
        }

    };

    public TunedStationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TunedStationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TunedStationView(Context context, FMStation station) {
        super(context, station);
    }

    public void setContentOnLongClickListener(View.OnClickListener l) {
        mContentListener = l;
    }

    /**
     * Fields are set before super.setStation so they are in place if it reads getFavIconImageId or
     * getFavIconClickListener.
     */
    public void setStation(FMStation station, boolean favStation, View.OnClickListener l) {
        mFavStation = favStation;
        mFavIconClickListener = l;
        super.setStation(station);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = false;
        final int y = (int) event.getY();

        // Only a DOWN with a listener set and y inside the content area starts the timer; that
        // event is consumed and not passed to super.
        if (mContentListener != null
                && event.getAction() == MotionEvent.ACTION_DOWN
                && y > 0 && y < getHeight() - CONTENT_PADDING_AREA_BOTTOM) {
            mContentPressed = true;
            postDelayed(mCheckLongPress, ViewConfiguration.getLongPressTimeout());
            handled = true;
        } else {
            // ACTION_UP or ACTION_CANCEL cancels the pending long press.
            if (event.getAction() == MotionEvent.ACTION_UP
                    || event.getAction() == MotionEvent.ACTION_CANCEL) {
                removeCallbacks(mCheckLongPress);
                mContentPressed = false;
            }
            // Other events, moves included, reach the base class; a move alone does not cancel the
            // pending long press.
            handled = super.onTouchEvent(event);
        }
        return handled;
    }

    @Override
    protected int getLargeLayout() {
        return R.layout.fm_tuned_card;
    }

    @Override
    protected int getFavIconImageId() {
        // Picks one of two image resource ids by the favourite flag.
        return mFavStation ? 50463007 : 50463031;
    }

    @Override
    protected OnClickListener getFavIconClickListener() {
        return mFavIconClickListener;
    }

}
