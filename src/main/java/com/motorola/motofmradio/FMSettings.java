/*
 * Holds one shared set of FM tuning values: band, lower and upper frequency limits, and step size.
 * getInstance creates the single object on first use, setValues overwrites all four values at once
 * and marks it ready, and the getters read them back.
 */
package com.motorola.motofmradio;

import com.motorola.blur.util.Logger;

/**
 * FMSettings is singleton class maintaining the FM Radio Settings 
 */
public class FMSettings {

    private static final String TAG = "FMSettings";
    private static final boolean DEBUG = false;
    
    private static FMSettings mInstance = null;
    /**
     * Lock object used only to guard first creation of mInstance.
     */
    private static Object mLock = new Object();
    
    /**
     * False until setValues runs; the getters return the field defaults below until then.
     */
    private boolean isInitialized = false;

    /**
     * These defaults are what the getters return before any setValues call.
     */
    private int mMinFreq = 87500;
    private int mMaxFreq = 107900;
    private int mStepUnit = 200;   // in KHz
    private int mBand = 0;

    /* 
     * Private constructor to enforce singleton usage
     */
    private FMSettings() {
    }

    /* 
     * Method to lazy instantiate the singelton
     */
    public static FMSettings getInstance() {
        if (mInstance == null) {
            // The second null check inside the lock stops two threads that both saw null from each
            // creating an instance.
            synchronized(mLock) {
                if (mInstance == null) {
                    mInstance = new FMSettings();
                }
            }
        }
        return mInstance;
    }
    
    /**
     * The arguments come max before min, the reverse of the field order; values are stored as
     * given, with no check that min is below max or that step is positive.
     */
    public void setValues(int band, int max, int min, int step) {
        mBand = band;
        mMaxFreq = max;
        mMinFreq = min;
        mStepUnit = step;
        isInitialized = true;
        
        if (DEBUG) {
	        Logger.v(TAG, "FMSettings.setValues()");
	        Logger.v(TAG, "Band: " + mBand);
	        Logger.v(TAG, "Max Freq: " + mMaxFreq);
	        Logger.v(TAG, "Min Freq: " + mMinFreq);
	        Logger.v(TAG, "Step Unit: " + mStepUnit);
        }
    }
    
    /**
     * Lets callers tell the built-in defaults from values set through setValues.
     */
    public boolean isReady() {
    	return isInitialized;
    }

    public int getMaxFreq() {
        return mMaxFreq;
    }

    public int getMinFreq() {
        return mMinFreq;
    }

    public int getStepUnit() {
        return mStepUnit;
    }
    
    public int getBand() {
        return mBand;
    }
    
    
}
