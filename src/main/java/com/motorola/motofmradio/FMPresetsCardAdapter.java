/*
 * Adapts a Vector of FMStation objects into PresetCardView cards for an Android list or grid,
 * optionally passing one click listener to each card's favourite icon. The adapter keeps the
 * caller's Vector by reference, so getCount, getItem and getView read whatever it holds at call
 * time, and setStations swaps in a whole new list.
 */
package com.motorola.motofmradio;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.motorola.blur.util.Logger;

import java.util.Vector;

public class FMPresetsCardAdapter extends BaseAdapter {

    private static final String TAG = "FMPresetsCardAdapter";
    private static final boolean DEBUG = true;

    private Context mCtx;
    private Vector<FMStation> mStations;
    private View.OnClickListener mFavIconClickListener;

    public FMPresetsCardAdapter(Context ctx, Vector<FMStation> result) {
        mCtx = ctx;
        mStations = result;
        mFavIconClickListener = null;
        if (DEBUG) Logger.v(TAG, "FMPresetsCardAdapter():  mStation count = " + mStations.size());
    }

    /**
     * Same as the two-argument constructor but keeps listener, which getView hands to every card
     * it binds; the other constructor leaves it null.
     */
    public FMPresetsCardAdapter(Context ctx, Vector<FMStation> result, View.OnClickListener listener) {
        mCtx = ctx;
        mStations = result;
        mFavIconClickListener =  listener;
        if (DEBUG) Logger.v(TAG, "FMPresetsCardAdapter() with OnClickListener:  mStation count = " + mStations.size());
    }

    public void setStations(Vector<FMStation> stations) {
        mStations = stations;
    }

    public int getCount() {
        if (DEBUG) Logger.v(TAG, "getCount() = " + mStations.size());
        return mStations.size();
    }

    public Object getItem(int position) {
    	if (DEBUG) Logger.v(TAG, "getItem() at position " + position);
    	
        Object obj = null;
        // A position at or past size() yields null instead of throwing; a negative position still
        // reaches Vector.get and throws.
        if (position <= mStations.size()-1) {
            obj = mStations.get(position);
        } else {
        	if (DEBUG) Logger.v(TAG, "getItem() position out of range: position = " + position + "size = " + mStations.size());
        }
        return obj;
    }

    public long getItemId(int position) {
        return position;
    }

    
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position <= mStations.size()-1) {
            FMStation station = (FMStation)getItem(position);
            // A new card is built only when the framework offers no recycled view; either way the
            // card is rebound on the next line, so a reused card never keeps the previous station
            // or favourite flag.
            if (null == convertView) {
                convertView = new PresetCardView(mCtx, station);
            }

            ((PresetCardView)convertView).setStation(station, station.getFavStationFlag(), mFavIconClickListener);
            if(DEBUG) Logger.v(TAG, "getView() position = " + position +
                    "freq = " + station.freq + " station.isFavorite = " + station.getFavStationFlag());

        } else {
        	if (DEBUG) Logger.v(TAG, "getView() position out of range: position = " + position + "size = " + mStations.size());
            // An out-of-range position gets no view at all, matching getItem's null for the same
            // positions.
            convertView = null;
        }

        return convertView;
    }

}
