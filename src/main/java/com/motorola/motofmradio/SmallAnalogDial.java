/*
 * Draws a horizontal FM band dial: a background image, a row of evenly weighted frequency labels,
 * and a needle on top that slides to the tuned frequency. Building the label row for the current
 * band and orientation sets minLabelFreq, maxLabelFreq and mFreqOffset on the outer object. The
 * needle reads those fields to turn a kHz frequency into an x pixel. setCurrentFreq moves the
 * needle and animates every move after the first. updateFreqText rebuilds both the labels and the
 * needle, so the needle restarts at x 0 until the next frequency is set.
 */
package com.motorola.motofmradio;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.motorola.blur.util.Logger;

import java.util.Calendar;

public class SmallAnalogDial extends FrameLayout {

    private static final String TAG = "SmallAnalogDial";
    private static final boolean DEBUG = true;

    private FrequencyTextView mFreqTextView;
    private NeedleView mNeedleView;

    /**
     * Zero until the first setCurrentFreq call, which makes that first move jump instead of
     * animate.
     */
    private int mCurFreq = 0;
    /**
     * Label range in kHz, written by FrequencyTextView and read by NeedleView.getPos; the label
     * row is always built before the needle exists.
     */
    float maxLabelFreq;
    float minLabelFreq;
    /**
     * Width in kHz of one label cell; getPos widens the range by half a cell at each end so the
     * first and last labels sit at cell centers.
     */
    float mFreqOffset = 0;

    private FMSettings mSettings = FMSettings.getInstance();


    private class NeedleView extends View {
        private int mNeedleWidth;
        private int mNeedleHeight;

        /**
         * Pixel x of the needle's left edge: now, at the target, and where the running animation
         * began.
         */
        private int mCurPos;
        private int mDestPos;
        private int mStartPos;

        /**
         * Holds a setFrequency call made before the view had a width; onSizeChanged runs it once.
         */
        private Runnable mRunWhenReady;

        private final Drawable mNeedle;
        private final Interpolator mInterpolator;
        private int mAnimDur;
        private long mStartTime;

        private Context ctx;

        // Animation constants
        private static final int ANIMATION_DURATION = 600;
        private static final float ANIMATION_DECEL_FACTOR = 1.0f;
        private static final boolean ANIMATION_BASED_SPEED = true;
        private static final int ANIMATION_MAX_SPEED = 80;
        private static final int ANIMATION_MIN_SPEED = 80;

        public NeedleView(Context context) {
            super(context);

            ctx = context;
            mNeedle = context.getResources().getDrawable(R.drawable.fm_radio_fav_band_needle);
            mNeedleHeight = mNeedle.getIntrinsicHeight();
            mNeedleWidth = mNeedle.getIntrinsicWidth();
            mInterpolator = new DecelerateInterpolator(ANIMATION_DECEL_FACTOR);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Each draw advances mCurPos along the animation, then asks for another draw until the
            // target is reached.
            invalidatePos();
            Rect r = new Rect(mCurPos, 0, mCurPos + mNeedleWidth, mNeedleHeight);
            mNeedle.setBounds(r);
            mNeedle.draw(canvas);
            if (mCurPos != mDestPos) {
                postInvalidate();
            }
        }

        private void invalidatePos() {
            if (mCurPos != mDestPos) {
                long now = Calendar.getInstance().getTimeInMillis();
                // Once the duration has passed, snap exactly to the target so the redraw loop in
                // onDraw stops.
                if (now > mStartTime + mAnimDur) {
                    // Complete
                    mCurPos = mDestPos;

                } else {
                    // Example: 300 ms into a 600 ms move gives progress 0.5, which a
                    // DecelerateInterpolator with factor 1 maps to 0.75, so the needle is three
                    // quarters of the way there.
                    float progress = (float) (now - mStartTime) / mAnimDur;
                    float p = mInterpolator.getInterpolation(progress);
                    mCurPos = (int) (mStartPos + (p * (mDestPos -  mStartPos)));
                }
            }
        }

        public void setFrequency(final int freq, final boolean animate) {
            // Position depends on width, so before layout the call is stored and replayed later;
            // only the latest stored call is kept.
            if (getWidth() <= 0) {
                mRunWhenReady = new Runnable() {
                    @Override
                    public void run() {
                        setFrequency(freq, animate);
                    }};
            } else {
                mStartTime = Calendar.getInstance().getTimeInMillis();
                // Starting from mCurPos lets a new target interrupt a running animation from
                // wherever the needle is now.
                mStartPos = mCurPos;
                mDestPos = getPos(freq);

                if (!animate) {
                    mCurPos = mDestPos;
                    mStartPos = mDestPos;
                    mAnimDur = 0;
                } else {
                    int dist = Math.abs(mStartPos - mDestPos);
                    mAnimDur = getAnimDuration(dist);
                }

                invalidate();
            }
        }


        /**
         * The duration is a fixed 600 ms whatever the distance.
         */
        private int getAnimDuration(int distance) {
            return ANIMATION_DURATION;
        }


        private int getPos(int freq) {
            // Example for portrait with a band other than 3: labels run from 88000 to 108000 kHz
            // with offset 4000, so f_range is 24000 and the origin is 86000. With p_range 480,
            // 98000 kHz gives (12000 × 480) / 24000 = 240, the middle. Nothing clamps frequencies
            // outside the range, so they land off either end.
            final float f_range = ((maxLabelFreq - minLabelFreq) + mFreqOffset);
            // Subtracting the needle width keeps its right edge inside the view at the top of the
            // range.
            final int p_range = (getWidth() - mNeedleWidth);

            final int freqPos = (int) (((freq - ((minLabelFreq) - (mFreqOffset/2))) * p_range) / f_range);
            if (DEBUG) Logger.d(TAG, "getPos(): mFreqOffset = ", mFreqOffset, " f_range = ", f_range, " p_range = ", p_range,
                                     " freqPos = ", freqPos);
            return freqPos;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Takes the full size offered, whatever the measure mode.
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            // Replays a deferred setFrequency once a real width exists, then clears it so it runs
            // only once.
            if ((w > 0) && (mRunWhenReady != null)) {
                mRunWhenReady.run();
                mRunWhenReady = null;
            }
        }

    }


    /**
     * Row of equally weighted frequency labels; building it also sets the outer range fields that
     * the needle uses.
     */
    private class FrequencyTextView extends LinearLayout {

        public FrequencyTextView(Context context) {
            super(context);

            // Zero width with weight 1 gives each label an equal share of the row, which the cell
            // math in getPos relies on.
            final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LayoutParams.FILL_PARENT, 1);

            final int band = mSettings.getBand();

            float startingFreqVal;
            int freqNum;
            int endingIncrement;

            // Calculate the number of entries and their step sizes based on the band and the orientation.
            final int orientation = getResources().getConfiguration().orientation;
            // Each case fixes the first label, the label count and the step in MHz; landscape fits
            // more, closer labels, and band value 3 uses a lower start.
            if (orientation != Configuration.ORIENTATION_LANDSCAPE) {
                // portrait v/s landscape
                if (band != 3) {
                    startingFreqVal = 88.0f;
                    freqNum = 6;
                    endingIncrement = 4;
                } else {
                    startingFreqVal = 77.0f;
                    freqNum = 7;
                    endingIncrement = 2;
                }
            } else {
                // landscape config has more space to display the entries
                if (band != 3) {
                    startingFreqVal = 88.0f;
                    freqNum = 11; // Entries are only 2 MHz apart
                    endingIncrement = 2;

                } else {
                    startingFreqVal = 76.5f;
                    freqNum = 14; // Entries are only 1.0 MHz apart
                    endingIncrement = 1;
                }
            }

            // Labels are in MHz and the dial works in kHz. Example: portrait with a band other
            // than 3 gives min 88000 and max 88000 + 4000 × 5 = 108000.
            minLabelFreq = (startingFreqVal * 1000); // KHz

            maxLabelFreq = minLabelFreq + ((endingIncrement * 1000) * (freqNum - 1));

            // Calculate the center of each entry... (assuming station goes in the center of the entry)
            // Then use this as an offset to re-center the needle so the 1st and last station are 1/2
            // the distance from the maxLabelFreq and minLabelFreq.
            mFreqOffset = (((endingIncrement * 1000) * (freqNum - 1)) / (freqNum - 1));

            if (DEBUG) Logger.d(TAG, "FrequencyTextView(): Orientation = ", getResources().getConfiguration().orientation,
                    " band = ", band, " mFreqOffset = ", mFreqOffset, " minLabelFreq = ", minLabelFreq, " maxLabelFreq = ",
                    maxLabelFreq);


            for (int i = 0; i < freqNum; i++) {
                final TextView t = new TextView(context);

                // Label i reads startingFreqVal + i × step as a float string, such as 92.0 for i =
                // 1 in portrait.
                String tempString = String.valueOf(endingIncrement*i+startingFreqVal);
                Logger.d(TAG, "freq mark: i = " + i + " string is: " + tempString);

                t.setText(tempString);
                t.setGravity(Gravity.CENTER);
                t.setTextAppearance(context, R.style.textFMSmallDial);
                addView(t, lp);
            }
        }
    }

    public SmallAnalogDial(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setBackgroundColor(0xffffffff);

        // The order of addView sets the drawing order: the background image first, then the
        // labels, then the needle on top.
        View fgImage = new View(context);

        fgImage.setBackgroundResource(R.drawable.fm_radio_fav_band);
        addView(fgImage, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

        mFreqTextView = new FrequencyTextView(context);

        if (mFreqTextView != null) {
            addView(mFreqTextView, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        }

        mNeedleView = new NeedleView(context);
        if (mNeedleView != null) {
            addView(mNeedleView, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        }
    }

    public SmallAnalogDial(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmallAnalogDial(Context context) {
        this(context, null);
    }

    public void setCurrentFreq(int freq) {
        // Animates only if a frequency was set before; the first call jumps straight to its spot.
        mNeedleView.setFrequency(freq, mCurFreq > 0);
        mCurFreq = freq;
    }

    /**
     * Rebuilds the labels and needle from the current band and orientation, which recomputes the
     * range fields. The new needle has no frequency and sits at x 0 until setCurrentFreq is
     * called. Because mCurFreq is kept, that call then animates.
     */
    public void updateFreqText(Context context) {
        if (mFreqTextView != null) {
            removeView(mFreqTextView);
        }

        if (mNeedleView != null) {
            removeView(mNeedleView);
        }

        mFreqTextView = new FrequencyTextView(context);

        if (mFreqTextView != null) {
            addView(mFreqTextView, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        }

        mNeedleView = new NeedleView(context);
        if (mNeedleView != null) {
            addView(mNeedleView, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        }
    }
}
