package com.motorola.motofmradio;

import com.motorola.blur.util.Logger;

/**
 * Helper routines for formatting and validating frequencies.
 */
public class FMUtils {
    /** Tag string for our debug logs */
    private static final String TAG = "FMUtils";

    /**
     * Example: 98500 with step 200 gives "98.5". With a step below 100 the remainder is shown in
     * tens, two digits, so step 50 gives "98.50" and 98050 gives "98.05".
     */
    public static String formatFrequency(int freq) {
        int step = FMSettings.getInstance().getStepUnit();
        int whole = (int) (freq / 1000.0F);
        int fraction = ((freq % 1000) / ((step < 100) ? 10 : 100));
        return whole + "." + ((step < 100 && fraction < 10) ? "0" : "") + fraction;
    }
    
    /**
     * Snaps to the step grid anchored at the minimum frequency, rounding halves up, then clamps to
     * the minimum and the top grid point. With min 87500, max 108000 and step 200, the top point
     * is 107900 and 98650 snaps to 98700.
     */
    public static int nearestValidFreq(int freq) {
        FMSettings set = FMSettings.getInstance();
        
        int step = set.getStepUnit();
        
        int maxValidFreq = (set.getMaxFreq() - ((set.getMaxFreq() - set.getMinFreq()) % step));
        
        Logger.d(TAG, "nearestValidFreq:  freq = "+freq + "step = " +step + " maxValidFreq = " 
                + maxValidFreq);
        
        // Negative below the minimum because Java's % keeps the sign; the clamp below still holds
        // the result at the minimum.
        int deltaFreqToStep = ((freq - set.getMinFreq()) % step);
        
        int deltaFreqToTargetStep = (deltaFreqToStep >= (step / 2)) ? (step - deltaFreqToStep) : -deltaFreqToStep;
        
        int retFreq = freq + deltaFreqToTargetStep;
        
        if (retFreq > maxValidFreq) {
            retFreq = maxValidFreq;
        } else if (retFreq < set.getMinFreq()) {
            retFreq = set.getMinFreq();
        }
        
        Logger.d(TAG, "nearestValidFreq:  return freq = "+retFreq);
        return retFreq;
    }
    
    /**
     * True only for in-range frequencies lying exactly on the grid.
     */
    public static boolean isFreqValid(int freq) {
        return (nearestValidFreq(freq) == freq);
    }
}
