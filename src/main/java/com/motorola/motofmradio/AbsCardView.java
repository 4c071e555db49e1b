/*
 * Shows one radio station as a card. The view inflates a shared parent layout into itself, and
 * when the first non-null station arrives it replaces a placeholder stub with a card layout chosen
 * by the subclass. The card's child views are looked up once and cached in a holder stored as the
 * card's tag. Every later setStation call refills them from the station's frequency, stereo flag
 * and text fields. Subclasses supply the card layout, the favorite icon image and its click
 * handler, and setSeekIndication toggles a progress bar that exists only after the card is
 * inflated.
 */
package com.motorola.motofmradio;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.motorola.blur.util.Logger;

public abstract class AbsCardView extends RelativeLayout {

    private static final String TAG = "AbsCardView";

    /**
     * Last station given to setStation; a null station is stored here but the card keeps showing
     * the previous one.
     */
    private FMStation mStation;
    /**
     * Stays null until the first non-null station, and so also marks whether the stub has already
     * been inflated.
     */
    private View mLargeCard;
    private ProgressBar mSeekIndicator;
    
    public AbsCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public AbsCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }    

    public AbsCardView(Context context, FMStation station) {
        super(context);
        init();
        if (station != null) {
            setStation(station);
        }
    }
    
    private void init() {
        // The parent layout must contain the stub with id stub_preset_large that initLayout
        // inflates later.
        LayoutInflater.from(getContext()).inflate(R.layout.fm_card_parent, this);
    }

	public void setStation(FMStation station) {
	    // keep a reference to this station
	    mStation = station;
	    // update UI to reflect the new station state
	    if (mStation != null) {      
	    	initLayout();
	    }
	}
    
    private void initLayout() {
        // The card is inflated on first use, with the layout supplied by the subclass
        if (mLargeCard == null) {
            // A ViewStub can be inflated only once and then leaves the hierarchy, which is why
            // this block runs only while mLargeCard is null.
            ViewStub stub = (ViewStub)findViewById(R.id.stub_preset_large);
            stub.setLayoutResource(getLargeLayout());
            mLargeCard = stub.inflate();
            ViewHolder holder = new ViewHolder();
            bindViewHolder(mLargeCard, holder);
            mSeekIndicator = (ProgressBar)mLargeCard.findViewById(R.id.fm_seek_icon);
        }
        mLargeCard.setVisibility(View.VISIBLE);
        bindStationHolder((ViewHolder)mLargeCard.getTag(), mStation);
    }
    
    private void bindViewHolder(View view, ViewHolder holder) {
        holder.freq = (TextView)view.findViewById(R.id.fm_card_freq);
        holder.stereoIndicator = view.findViewById(R.id.fm_card_stereo);
        holder.rdsPi = (TextView)view.findViewById(R.id.fm_card_rds_pi);
        holder.rdsPs = (TextView)view.findViewById(R.id.fm_card_rds_ps);
        holder.rdsRt = (TextView)view.findViewById(R.id.fm_card_rds_rt);
        holder.favIcon = (ImageView) view.findViewById(R.id.fm_fav_icon);
        
        // rdsRt is used without a null check here and in bindStationHolder, so every card layout
        // must provide it, while the stereo indicator and favorite icon are optional.
        holder.rdsRt.setSelected(true);
        view.setTag(holder);
    }
    
    private void bindStationHolder(ViewHolder holder, FMStation station) {
        holder.freq.setText(FMUtils.formatFrequency(station.freq));
        if(holder.stereoIndicator != null) {
            holder.stereoIndicator.setVisibility(station.isStereo ? View.VISIBLE : View.INVISIBLE);
        }
        // Null text fields become empty strings, so text left from a previously shown station is
        // cleared.
        if(station.sName != null) {
        	setupTextView(holder.rdsPi, station.sName);
        } else {
        	setupTextView(holder.rdsPi, "");
        }
        if(station.ps != null) {
        	setupTextView(holder.rdsPs, station.ps);
        } else {
        	setupTextView(holder.rdsPs, "");
        }
        if(station.rt != null) {
        	setupTextView(holder.rdsRt, station.rt);
        } else {
        	setupTextView(holder.rdsRt, "");
        }
         
        if (holder.favIcon != null) {
            setupFavIcon(holder.favIcon);
        }
        holder.rdsRt.setSelected(true);
    }
    
    private void setupTextView(TextView tv, String text) {
        if (tv != null) {
            if (text != null && text.length() != 0) {
            	tv.setText(text);
            } else {
            	tv.setText("");
            }
        }
    }
    
    abstract protected int getLargeLayout();
    
    abstract protected int getFavIconImageId();

    abstract protected View.OnClickListener getFavIconClickListener();
    
    private void setupFavIcon(ImageView favIcon) {
        favIcon.setImageResource(getFavIconImageId());
        favIcon.setClickable(true);
        favIcon.setOnClickListener(getFavIconClickListener());
    }

    private class ViewHolder {
        public TextView freq;
        public View stereoIndicator;
        public TextView rdsPi;
        public TextView rdsPs;
        public TextView rdsRt;
        public ImageView favIcon;
    }
    
	/**
	 * mSeekIndicator is assigned only when the card is inflated, so this relies on setStation
	 * having received a non-null station first; GONE also releases the bar's space in the layout.
	 */
	public void setSeekIndication(boolean seekOn) {
		Logger.d(TAG, "setSeekIndication:  seekOn = " + seekOn);
		mSeekIndicator.setVisibility(seekOn ? View.VISIBLE : View.GONE);
	}        
}
