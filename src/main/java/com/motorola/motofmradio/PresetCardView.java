/*
 * Preset-station card that adds a favorite icon and its click handler to AbsCardView, using the
 * fm_preset_card layout. The favorite state and listener are set by setStation and read back
 * through the overridden getters.
 */
package com.motorola.motofmradio;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class PresetCardView extends AbsCardView {

    private boolean mFavStation;
    
    private View.OnClickListener mFavIconClickListener = null;
    
    public PresetCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PresetCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public PresetCardView(Context context, FMStation station) {
        super(context, station);
    }

    /**
     * The flag and listener are stored before super.setStation, so the getters return the new
     * values during and after that call; the listener may be null.
     */
    public void setStation(FMStation station, boolean favStation, View.OnClickListener l) {
        mFavIconClickListener = l;
        mFavStation = favStation;
        super.setStation(station);
    }    

    protected int getLargeLayout() {
        return R.layout.fm_preset_card;
    }
    
    protected int getFavIconImageId() {
        // Favorite stations show the "down" icon variant.
        return mFavStation ? R.drawable.mini_icon_favorite_down : R.drawable.mini_icon_favorite;
    }
    
    protected View.OnClickListener getFavIconClickListener() {
        return mFavIconClickListener;
    }
}
