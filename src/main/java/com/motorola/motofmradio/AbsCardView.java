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

    private FMStation mStation;
    private View mLargeCard;
    private ProgressBar seek_indicator;
    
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
        LayoutInflater.from(getContext()).inflate(R.layout.fm_card_parent, this);
    }

	public void setStation(FMStation station) {
	    // keep a reference to this station
	    mStation = station;
	    String rt = mStation.rt;
	    // update UI to reflect the new station state
	    if (mStation != null) {      
	    	initLayout();
	    }
	}
    
    private void initLayout() {
        // The card is inflated on first use, with the layout supplied by the subclass
        if (mLargeCard == null) {
            ViewStub stub = (ViewStub)findViewById(R.id.stub_preset_large);
            stub.setLayoutResource(getLargeLayout());
            mLargeCard = stub.inflate();
            ViewHolder holder = new ViewHolder();
            bindViewHolder(mLargeCard, holder);
            seek_indicator = (ProgressBar)mLargeCard.findViewById(R.id.fm_seek_icon);
        }
        mLargeCard.setVisibility(View.VISIBLE);
        bindStationHolder((ViewHolder)mLargeCard.getTag(), mStation);
    }
    
    private void bindViewHolder(View view, ViewHolder holder) {
        holder.freq = (TextView)view.findViewById(R.id.fm_card_freq);
        holder.stereo_indicator = view.findViewById(R.id.fm_card_stereo);
        holder.rds_pi = (TextView)view.findViewById(R.id.fm_card_rds_pi);
        holder.rds_ps = (TextView)view.findViewById(R.id.fm_card_rds_ps);
        holder.rds_rt = (TextView)view.findViewById(R.id.fm_card_rds_rt);
        holder.fav_icon = (ImageView) view.findViewById(R.id.fm_fav_icon);
        
        holder.rds_rt.setSelected(true);
        view.setTag(holder);
    }
    
    private void bindStationHolder(ViewHolder holder, FMStation station) {
        holder.freq.setText(FMUtils.formatFrequency(station.freq));
        if(holder.stereo_indicator != null) {
            holder.stereo_indicator.setVisibility(station.isStereo ? View.VISIBLE : View.INVISIBLE);
        }
        if(station.sName != null) {
        	String piString = station.sName;
        	setupTextView(holder.rds_pi, piString);
        } else {
        	setupTextView(holder.rds_pi, "");
        }
        if(station.ps != null) {
        	String psString = station.ps;
        	setupTextView(holder.rds_ps, psString);
        } else {
        	setupTextView(holder.rds_ps, "");
        }
        if(station.rt != null) {
        	setupTextView(holder.rds_rt, station.rt);
        } else {
        	setupTextView(holder.rds_rt, "");
        }
         
        if (holder.fav_icon != null) {
            setupFavIcon(holder.fav_icon);
        }
        holder.rds_rt.setSelected(true);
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

    abstract protected View.OnClickListener getFavIconClickListerner();
    
    private void setupFavIcon(ImageView favIcon) {
        favIcon.setImageResource(getFavIconImageId());
        favIcon.setClickable(true);
        favIcon.setOnClickListener(getFavIconClickListerner());
    }

    private class ViewHolder {
        public TextView freq;
        public View stereo_indicator;
        public TextView rds_pi;
        public TextView rds_ps;
        public TextView rds_rt;
        public ImageView fav_icon;
    }
    
	public void setSeekIndication(boolean seekOn) {
		Logger.d(TAG, "setSeekIndication:  seekOn = " + seekOn);
		seek_indicator.setVisibility(seekOn ? View.VISIBLE : View.GONE);
	}        
}
