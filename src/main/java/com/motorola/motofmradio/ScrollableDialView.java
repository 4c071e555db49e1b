/*
 * Draws a horizontally scrolling FM tuning dial and converts between scroll offset and frequency.
 * The offset range holds three copies of the band laid end to end, with a ten-tile gap between
 * copies. setOffset pushes the offset back toward the middle copy so the dial seems endless, and
 * getFreqForX folds any offset back onto one band. Each onDraw first builds the tile geometry,
 * then applies a frequency posted by setFrequency, then paints ticks, labels, wrap bar, shadows
 * and needle in that order. FlingView touch callbacks snap the dial to the nearest valid
 * frequency, and each change of frequency is passed to the OnTuneChangedListener.
 */
package com.motorola.motofmradio;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.util.AttributeSet;

import com.motorola.blur.util.Logger;

public class ScrollableDialView extends FlingView {

    /**
     * isTuned is cleared when a movement starts. It is set when a frequency is applied without
     * animation, or when a release finds the dial already on a valid frequency.
     */
    public interface OnTuneChangedListener {
        void onTuneChanged(boolean isTuned, int freq);
    }

    private static final String TAG = "ScrollableDialView";
    private static final boolean DEBUG = true;

    public static final int ANIMATION_DURATION_NONE = 0;
    public static final int ANIMATION_DURATION_STICK = 400;
    public static final int ANIMATION_DURATION_SEEK = 900;
    
    /**
     * One background tile stands for KHZ_PER_TILE frequency units, so a label every
     * TEXT_INCREMENTS falls every ten tiles. TEXT_SIZE is scaled by the display density before
     * use.
     */
    private static final int KHZ_PER_TILE = 50;
    private static final int TEXT_INCREMENTS = 500;
    private static final int TEXT_SIZE = 65;
    
    /**
     * Pre-rendered digit glyphs indexed by digit value, filled by ensureDigitBitmaps.
     */
    private Bitmap[] mNumbers = new Bitmap[10];
        
    private Bitmap mDot;
    
    private Drawable mNeedle;
    private Drawable mFreqBar;
    private Drawable mShadowLeft;
    private Drawable mShadowRight;
    
    /**
     * Strip of repeated tiles one tile wider than the view; drawTicks copies a window of it
     * shifted by the sub-tile part of the offset.
     */
    private Bitmap mBigBm;
    private ShapeDrawable mTileDrawable;
    
    private int mTileWidth;
    private int mTxtHeight;
    private int mTxtMaxWidth;

    /**
     * Last frequency requested or snapped to; setFrequency ignores a value equal to it.
     */
    private int mCurFreq;
    /**
     * Frequency that setFrequency could not turn into an offset yet because the tile width was
     * unknown; onDraw applies it and clears the flag.
     */
    private int mPostedFreq;
    private boolean mTunePosted = false;
 
    // Offset of the max frequency within one copy of the band
    private int mMaxOffset = 0;
    // Gap between two consecutive copies of the band (ten tiles)
    private int mFreqIncreOffset = 0;
    // Largest allowed offset, covering three copies of the band and the gaps between them
    private int mMappedMaxOffset = 0;
 
    private boolean mIsTuned;
    /**
     * Frequency last derived from the offset in setOffset; the listener is only called when this
     * changes.
     */
    private int mFreq;
    private boolean mAnimActive = false;
    private OnTuneChangedListener mListener;
    private FMSettings mSettings;

    public ScrollableDialView(Context context) {
        this(context, null, 0);
    }

    public ScrollableDialView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrollableDialView(Context ctx, AttributeSet attrs, int defStyle) {
        super(ctx, attrs, defStyle);
        mNeedle = ctx.getResources().getDrawable(R.drawable.fm_radio_freq_band_needle);
        mFreqBar = ctx.getResources().getDrawable(R.drawable.fm_radio_freq_band_bar);
        mSettings = FMSettings.getInstance();
        mShadowLeft = ctx.getResources().getDrawable(R.drawable.fm_radio_freq_band_shadow_left);
        mShadowRight = ctx.getResources().getDrawable(R.drawable.fm_radio_freq_band_shadow_right);
        // Goes straight to FlingView, skipping this class's clamping and listener call, because
        // the tile sizes are not known yet.
        super.setOffset(-1);
    }

    public void setOnTuneChangedListener(OnTuneChangedListener l) {
    	Logger.d(TAG,"setOnTuneChangedListener() called");
        mListener = l;
    }

    private void notifyListener() {
        if (mListener != null) {
            mListener.onTuneChanged(mIsTuned, mFreq);
        }
    }
 
    @Override
    public boolean isOpaque() {
        return !mAnimActive;
    }

    @Override
    protected void onAnimationEnd() {
        super.onAnimationEnd();
        mAnimActive = false;
    }

    @Override
    protected void onAnimationStart() {
        super.onAnimationStart();
        mAnimActive = true;
    }

    /**
     * An invalid frequency is first snapped to the nearest valid one. With a positive duration the
     * dial animates through the nearest band copy. Otherwise the frequency is posted for the next
     * onDraw, which can compute the offset once the tile bitmap is loaded.
     */
    public void setFrequency(int f, int animationDuration) {
        if (!FMUtils.isFreqValid(f)) {
            f = FMUtils.nearestValidFreq(f);
        }
        if (mCurFreq != f) {
            mCurFreq = f;
            // A view that has not been laid out cannot animate, so the jump is applied at the next
            // draw instead.
            if (getWidth() <= 0) {
                animationDuration = ANIMATION_DURATION_NONE;
            }
            if (animationDuration > ANIMATION_DURATION_NONE) {
                animateToFreq(f, animationDuration);
            } else {
                mTunePosted = true;
                mPostedFreq = f;
                mIsTuned = true;
                invalidate();
            }
        }
    }

    @Override
    protected void onDraw(Canvas c) {
    	Logger.d(TAG,"onDraw() is called");
        ensureBigDrawable();
        // Apply a frequency that was set without animation, once the tile sizes are known
        if (mTunePosted) {
        	Logger.d(TAG,"onDraw(): set offset =  " + getXforFreq(mPostedFreq) + mMaxOffset + mFreqIncreOffset);
            // Adding mMaxOffset + mFreqIncreOffset places the frequency in the middle copy, so the
            // user can scroll either way before hitting a clamp.
            super.setOffset(getXforFreq(mPostedFreq)+mMaxOffset + mFreqIncreOffset);
            mTunePosted = false;
            mPostedFreq = 0;
        }
        drawTicks(c);
        drawText(c);
        drawShadow(c);
        drawNeedle(c);
    }

    private void drawTicks(Canvas c) {
        // Ticks repeat every tile width, so only the remainder matters. For example, offset 8530
        // with 20-pixel tiles copies source columns from 10 to width + 10, and the extra tile of
        // mBigBm keeps that window inside the bitmap.
        int off = Math.abs(getOffset() % mTileWidth);
        Rect in = new Rect(off, 0, getWidth() + off, getHeight());
        Rect out = new Rect(0, 0, getWidth(), getHeight());
        c.drawBitmap(mBigBm, in, out, null);
    }

    private void drawText(Canvas c) {
        ensureDigitBitmaps();
        int freqOfOffset = getOffset();
        int freq = getFreqForX(freqOfOffset);
        int freqDiff = freq % TEXT_INCREMENTS;
        Logger.d(TAG,"drawText(): start: curOffset = " + freqOfOffset + " curFreq = "+ freq + " freqMod = " + freqDiff + "mTileWidth = " + mTileWidth + " mFreqIncreOffset = "+mFreqIncreOffset);
        // Example with 20-pixel tiles and freq 98750: freqDiff is 250, so the nearest label to the
        // left is 98500. It sits 250 / 50 * 20 = 100 pixels left of the centre needle.
        int curFreq = freq - freqDiff;
        
        int offset = -freqDiff / KHZ_PER_TILE * mTileWidth;
        // Draw the labels left of the needle, wrapping below the min frequency
        while (offset >= (-(getWidth() + mTxtMaxWidth) / 2)) {
        	if (curFreq < mSettings.getMinFreq()) {
        		curFreq = mSettings.getMaxFreq();
        	}
            String str = FMUtils.formatFrequency(curFreq);
            int num_x = getWidth() / 2+ offset - getNumberWidth(str) / 2;
            Logger.d(TAG,"drawText(): Draw left:  offset = " + offset + " tempFreq = " + curFreq);
            for (char number : str.toCharArray()) {
                if (number == '.') {
                    num_x = drawNumber(c, mDot, num_x);
                } else {
                    // Subtracting 48 maps the characters '0' to '9' onto indexes 0 to 9 of
                    // mNumbers.
                    num_x = drawNumber(c, mNumbers[number - 48], num_x);
                }
            }
            offset -= mFreqIncreOffset;
            curFreq -= TEXT_INCREMENTS;
        }

        // Draw the labels right of the needle, wrapping above the max frequency
        curFreq = freq + TEXT_INCREMENTS - freqDiff;
        // In the same example, the first label on the right is 99000, at (500 - 250) / 50 * 20 =
        // 100 pixels right of the needle.
        offset = (TEXT_INCREMENTS - freqDiff) / KHZ_PER_TILE * mTileWidth;
        while (offset <= ((getWidth() + mTxtMaxWidth) / 2)) {
        	if (curFreq > mSettings.getMaxFreq()){
        		curFreq = mSettings.getMinFreq();
        	}
            String str = FMUtils.formatFrequency(curFreq);
            int num_x = getWidth() / 2 + offset - getNumberWidth(str) / 2;
            Logger.d(TAG,"drawText(): Draw Right:  offset = " + offset + " tempFreq = " + curFreq);
            for (char number : str.toCharArray()) {
                if (number == '.') {
                    num_x = drawNumber(c, mDot, num_x);
                } else {
                    num_x = drawNumber(c, mNumbers[number - 48], num_x);
                }
            }
        
            offset += mFreqIncreOffset;
            curFreq += TEXT_INCREMENTS;
        }
        
        // Draw the wrapping indicator by checking the boundary freq of mFreqBar in both direction
        int width = mFreqBar.getIntrinsicWidth();
        int height = mFreqBar.getIntrinsicHeight();
        boolean drawWrap = false;
        int centerEdge = 0;
        // freqReach is the frequency span covered by the view width plus half the bar. The bar is
        // drawn at the point halfway into the gap past the min or max frequency, once that point
        // comes within this reach of the current frequency.
        int freqReach = (getWidth() + width / 2) * KHZ_PER_TILE / mTileWidth;
        if ((freq - freqReach) <= (mSettings.getMinFreq() - TEXT_INCREMENTS / 2)) {
        	Logger.d(TAG,"drawText(): Wrap:  drawing wrap to left ");
            drawWrap = true;
            // delta converts the distance from the current frequency to the boundary point into
            // pixels, so the bar centre lands at the needle minus delta.
            int delta = (freq - (mSettings.getMinFreq() - TEXT_INCREMENTS / 2)) / KHZ_PER_TILE * mTileWidth;
            centerEdge = (getWidth()) / 2 - delta;
        } else if ((freq + freqReach) >= (mSettings.getMaxFreq() + TEXT_INCREMENTS / 2)) {
        	Logger.d(TAG,"drawText(): Wrap:  drawing wrap to right ");
            drawWrap = true;
            int delta = (mSettings.getMaxFreq() + TEXT_INCREMENTS / 2 - freq) / KHZ_PER_TILE * mTileWidth;
            centerEdge = (getWidth()) / 2 + delta;
        }
        if (drawWrap) {
            int left = centerEdge - width / 2 + 1;
            int top = (getHeight() - height) / 2;
            Logger.d(TAG,"drawText(): Wrap:  wrapCenterPosition = " + centerEdge );
            mFreqBar.setBounds(left, top, left + width, top + height);
            mFreqBar.draw(c);
        }
    }

    private void drawShadow(Canvas c) {
        int width = mShadowLeft.getIntrinsicWidth();
        int height = mShadowLeft.getIntrinsicHeight();
        int top = (getHeight() - height) / 2;
        mShadowLeft.setBounds(0, top, width, top + height);
        mShadowLeft.draw(c);
        mShadowRight.setBounds(getWidth() - width, top, getWidth(), top + height);
        mShadowRight.draw(c);
    }

    private void drawNeedle(Canvas c) {
        int width = mNeedle.getIntrinsicWidth();
        int height = mNeedle.getIntrinsicHeight();
        int left = (getWidth() - width) / 2 - 1;
        int top = (getHeight() - height) / 2;
        mNeedle.setBounds(left, top, left + width, top + height);
        mNeedle.draw(c);
    }
    
    /**
     * setupTileBitmap runs whenever mTileDrawable is null, and refreshes the tile width and band
     * offsets. The strip is built only while mBigBm is null, using the view size at that time. The
     * drawable is then dropped.
     */
    private void ensureBigDrawable() {
        if (mTileDrawable == null) {
            setupTileBitmap();
        }
        if (mBigBm == null) {
            Bitmap bm = Bitmap.createBitmap(getWidth() + mTileWidth, getHeight(), Bitmap.Config.RGB_565);
            Canvas c = new Canvas(bm);
            Rect r = new Rect(0, 0, bm.getWidth(), bm.getHeight());
            mTileDrawable.setBounds(r);
            mTileDrawable.draw(c);
            mBigBm = bm;
            mTileDrawable = null;
        }
    }
    
    private void ensureDigitBitmaps() {
        if (mDot == null) {
            Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);

            // Adding 0.5 before the cast rounds the scaled text size to the nearest pixel.
            p.setTextSize((int) (TEXT_SIZE * getResources().getDisplayMetrics().density + 0.5f));
            p.setTextAlign(Paint.Align.LEFT);
            p.setColor(Color.parseColor("#FF2A2A2A"));

            Rect t_size = new Rect();
            // Measuring "888.8" gives one shared glyph height and the widest label width, which
            // the label loops use as margins.
            p.getTextBounds("888.8", 0, 5, t_size);
            mTxtHeight = t_size.height();
            mTxtMaxWidth = t_size.width();

            for (int i = 0; i < 10; i++) {
                mNumbers[i] = getLetter((char) (48 + i), p, mTxtHeight);
            }

            mDot = getLetter('.', p, mTxtHeight);
        }
    }
    
    private Bitmap getLetter(char c, Paint p, int height) {
        float[] w = new float[1];
        p.getTextWidths(String.valueOf(c), w);
        // Each glyph gets a bitmap as wide as its advance and as tall as the shared height. The
        // text baseline is drawn at the bottom row, height - 1.
        Bitmap bm = Bitmap.createBitmap((int) w[0], height, Bitmap.Config.ARGB_4444);
        Canvas cv = new Canvas(bm);
        cv.drawText(String.valueOf(c), 0, height - 1, p);
        return bm;
    }


    /**
     * Derives all offset geometry from the tile width. Example: with a band from 87500 to 108000
     * and 20-pixel tiles, mMaxOffset = 410 * 20 = 8200, mFreqIncreOffset = 200 and
     * mMappedMaxOffset = 3 * 8200 + 2 * 200 = 25000.
     */
    private void setupTileBitmap() {
        Bitmap bm = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.fm_radio_freq_band_bg);
        mTileWidth = bm.getWidth();
        Logger.i(TAG,"mTileWidth = " + mTileWidth);
        if (mTileWidth == 0){
        	Logger.e(TAG,"setupTileBitmap() - bitmap width is 0!!! Will lead to divide by 0 error!!!! Check the resource!!!");
        }
        mMaxOffset = getXforFreq(mSettings.getMaxFreq());
        mFreqIncreOffset = 10 * mTileWidth;
        mMappedMaxOffset = mMaxOffset * 3 + mFreqIncreOffset * 2;

        Logger.d(TAG,"setupTileBitmap(): mTileWidth  = " + mTileWidth + " mMaxOffset = " + mMaxOffset + " mMappedMaxOffset = " + mMappedMaxOffset + " mFreqIncreOffset = " + mFreqIncreOffset);
        
        ShapeDrawable tile = new ShapeDrawable();
        // The tile repeats horizontally and its edge pixels stretch vertically, so one tile can
        // fill a strip of any width.
        BitmapShader b = new BitmapShader(bm, Shader.TileMode.REPEAT, Shader.TileMode.CLAMP);
        tile.getPaint().setShader(b);
        mTileDrawable = tile;
    }
    
    /**
     * Clamps the offset to [0, mMappedMaxOffset]. Inside that range, an offset left of the first
     * copy's end shifts up one copy span, and an offset past the third copy's start shifts down
     * one copy span. Then it recomputes mFreq and notifies only on change. With the example
     * numbers, an offset of 8000 on a 480-pixel view becomes 8000 + 8400 = 16400.
     */
    @Override
    protected boolean setOffset(int offset) {
        boolean ret = false;
    	Logger.d(TAG,"setOffset():  initial  offset= " + offset );
 
        if (offset <= 0 ) {
            offset = 0;
            ret = super.setOffset(offset);
        }
        else if (offset >= mMappedMaxOffset) {
            offset = mMappedMaxOffset;
            ret = super.setOffset(offset);
        } else {
            // Keep the offset near the middle copy of the band so scrolling appears endless
            if (offset < mMaxOffset - getWidth() / 2) {
            	Logger.d(TAG,"setOffset():  Modify offset  ++++++++:  old offset = " + offset );	
                offset += mMaxOffset + mFreqIncreOffset;
            	Logger.d(TAG,"setOffset():  Modify offset  ++++++++: new offset = " + offset );
            } else if (offset > (mMaxOffset + mFreqIncreOffset)*2 + getWidth() / 2 / 2) {
            	Logger.d(TAG,"setOffset():  Modify offset  --------:  old offset = " + offset );
                offset -= mMaxOffset + mFreqIncreOffset;
            	Logger.d(TAG,"setOffset():  Modify offset  --------:  new offset = " + offset );
            }
            ret = super.setOffset(offset);
        }
        Logger.d(TAG,"setOffset():  final  offset= " + offset );
        int old_freq = mFreq;
        // Rounding to a valid frequency means small moves within one step do not trigger the
        // listener.
        mFreq = FMUtils.nearestValidFreq(getFreqForX(offset));
        if (mFreq != old_freq) {
        	Logger.d(TAG,"setOffset(): Notify Listener:   mIsTuned= " + mIsTuned);	
            notifyListener();
        }
        return ret;
    }
    
    /**
     * When animateToFreq reports no distance to cover, the dial is already on the frequency. It is
     * then marked tuned and reported at once, since no animation will follow.
     */
    private void slideToNearest() {
    	int freq = FMUtils.nearestValidFreq(getFreqForX(getOffset()));
        if (!animateToFreq(freq, ANIMATION_DURATION_STICK)) {
            mIsTuned = true;
            mCurFreq = freq;
            notifyListener();
        }
    }

    /**
     * Returns true only when an animation was started. The target copy is the one nearest the
     * current offset, so crossing the band edge takes the short way.
     */
    private boolean animateToFreq(int freq, int duration) {
        int x = getMappedOffsetforFreq(freq);
        int diff = x - getOffset();
        if (diff != 0) {
            animateOffsetBy(diff, duration);
            return true;
        }
        return false;
    }

    @Override
    public void onFlingFinished(boolean forceIsFlinging) {
        // Snapping happens here only when the callback says a fling was in progress.
        if (forceIsFlinging) {
            slideToNearest();
        }
    }

    @Override
    public void onCancel() {
        // While a fling is running, snapping waits for onFlingFinished.
        if (!isFlinging()) {
            slideToNearest();
        }
    }

    @Override
    public void onUp() {
        if (!isFlinging()) {
            slideToNearest();
        }
    }

    @Override
    public void onMovementStarted() {
        // Clearing the flag makes listener calls during a drag report an untuned frequency.
        mIsTuned = false;
    }

    /**
     * Total pixel width of a label, used to centre it on its tick. ensureDigitBitmaps must have
     * run first.
     */
    private int getNumberWidth(String s) {
        int x = 0;
        for (char number : s.toCharArray()) {
            if (number == '.') {
                x += mDot.getWidth();
            } else {
                x += mNumbers[number - 48].getWidth();
            }
        }
        return x;
    }

    private int drawNumber(Canvas c, Bitmap b, int left) {
        // Glyphs are centred vertically and placed left to right; the returned x is where the next
        // glyph starts.
        int top = (getHeight() - mTxtHeight) / 2;
        Rect in = new Rect(0, 0, b.getWidth(), b.getHeight());
        Rect out = new Rect(left, top, b.getWidth() + left, b.getHeight() + top);
        c.drawBitmap(b, in, out, null);
        return b.getWidth() + left;
    }
    
    private int getXforFreq(int freq) {
        int delta = freq - mSettings.getMinFreq();
        // Integer division drops any part below one tile. For example, with min 87500, frequency
        // 87620 gives 120 / 50 = 2 tiles.
        return (delta / KHZ_PER_TILE) * mTileWidth;
    }
    
    private int getMappedOffsetforFreq(int freq){
    	// Of the three offsets mapping to the given freq, return the one closest to the current offset
        int delta = freq - mSettings.getMinFreq();
        int curOffset = getOffset();
        int tmpOffset_1 = (delta / KHZ_PER_TILE) * mTileWidth;
        int tmpOffset_2 = mMaxOffset + tmpOffset_1 + mFreqIncreOffset;
        int tmpOffset_3 = mMaxOffset + tmpOffset_2 + mFreqIncreOffset;
        int absOffset_1 = Math.abs(tmpOffset_1 - curOffset);
        int absOffset_2 = Math.abs(tmpOffset_2 - curOffset);
        int absOffset_3 = Math.abs(tmpOffset_3 - curOffset);
        int tmpOffset;
        // On equal distances the lower copy wins, because each comparison uses <=.
        if (absOffset_1 <= absOffset_2){
        	if (absOffset_1 <= absOffset_3){
        		tmpOffset = tmpOffset_1;
        	}
        	else{
        		tmpOffset = tmpOffset_3;
        	}
        }
        else {
        	if (absOffset_2 <= absOffset_3){
        	    tmpOffset = tmpOffset_2;
        	}
        	else{
        		tmpOffset = tmpOffset_3;
        	}
        }
        
        Logger.d(TAG, "getMappedOffsetforFreq(): absOffset1 = "+ absOffset_1 + " absOffset2 = " + absOffset_2 +" absOffset3 = " + absOffset_3+ " tmpOffset = " + tmpOffset);
        Logger.d(TAG, "getMappedOffsetforFreq(): curOffset = "+ curOffset+ " tmpOffset1 = " + tmpOffset_1 +" tmpOffset2 = " + tmpOffset_2 + " tmpOffset3 = " + tmpOffset_3);
        return tmpOffset;
    }

    /**
     * Boundaries lie halfway through each gap, so an offset in a gap counts toward the nearer
     * copy. With the example numbers, x = 8500 is past 8300, so it is treated as the middle copy:
     * (8500 - 8400) * 50 / 20 + 87500 = 87750. If the tile width stays 0 after reloading, the min
     * frequency is returned so no division by zero occurs.
     */
    private int getFreqForX(int x) { 
    	if (mTileWidth == 0){
        	Logger.e(TAG,"getFreqForX(int) - mTileWidth = 0, will lead to divide by zero error!!! try to reload it!");
        	setupTileBitmap();
        }
        int returnFreq = 0;
        if (mTileWidth == 0){
        	Logger.e(TAG,"Not able to get valid mTileWidth!!!! Return min freq to avoid application crash!!!");
        	returnFreq = mSettings.getMinFreq();
        }
        else{
        	// Half of mFreqIncreOffset marks the boundary between two copies of the band
        	if (x  <=  (mMaxOffset + mFreqIncreOffset / 2)){
        		returnFreq = (x) * KHZ_PER_TILE / mTileWidth + mSettings.getMinFreq();
            }
        	else if (x >= (mMaxOffset * 2 + mFreqIncreOffset + mFreqIncreOffset / 2)){
        		// Third copy: subtract two full copy spans, each being mMaxOffset +
        		// mFreqIncreOffset.
        		returnFreq = (x - (mMaxOffset + mFreqIncreOffset) * 2) * KHZ_PER_TILE / mTileWidth + mSettings.getMinFreq();
            }
        	else{
        		returnFreq = (x - (mMaxOffset + mFreqIncreOffset)) * KHZ_PER_TILE / mTileWidth + mSettings.getMinFreq();
            }
        	Logger.d(TAG,"getFreqForX():  x = " + x + "returnFreq = " + returnFreq);
        }
        return returnFreq;
    }
    
}
