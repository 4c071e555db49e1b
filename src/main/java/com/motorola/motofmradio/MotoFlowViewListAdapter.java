/*
 * Wraps either a CursorAdapter or a BaseAdapter behind the MotoFlowListAdapter interface. In the
 * cursor form, every index is bound into one view inflated up front. In the BaseAdapter form, the
 * wrapped adapter supplies each view, and when a notifier is given, a long-press handler is
 * attached that reports the station's frequency. The context-only form sets no adapter and reports
 * no items.
 */
package com.motorola.motofmradio;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CursorAdapter;

import com.motorola.android.widget.MotoFlowListAdapter;
import com.motorola.blur.util.Logger;

public class MotoFlowViewListAdapter extends MotoFlowListAdapter {

    /** Tag string for our debug logs */
    static final String TAG = "MotoFlowViewListAdapter";
    private static final boolean DEBUG = true;

    private CursorAdapter mCursorAdapter;
    private Context mContext;
    private boolean isDemo = false;
    private BaseAdapter mBaseAdapter;
    LayoutInflater mInflater;
    private View rootView;

    /*
     * Receiver of 3D UI event notifications
     */
    private Ui3dEventNotifier mUi3dClickNotifier;

    /**
     * Inflates one root view from the cursor adapter with a null parent; getView rebinds it for
     * every index unless a reuse view is passed.
     */
    MotoFlowViewListAdapter(Context context, CursorAdapter cursorAdapter,
            Ui3dEventNotifier ui3dClickNotifier) {
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Logger.d(TAG,"Created MotoFlowViewListAdapter:: CursorAdapter");
        mCursorAdapter = cursorAdapter;
        mContext = context;
        rootView = mCursorAdapter.newView(mContext, mCursorAdapter.getCursor(),
                null);
        mUi3dClickNotifier = ui3dClickNotifier;
        isDemo = false;
    }

    /**
     * mCursorAdapter stays null, so getCount and getView take the BaseAdapter path.
     */
    MotoFlowViewListAdapter(Context context, BaseAdapter baseAdapter,
            Ui3dEventNotifier ui3dClickNotifier) {
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Logger.d(TAG,"Created MotoFlowViewListAdapter:: BaseAdapter");
        mBaseAdapter = baseAdapter;
        mContext = context;
        mUi3dClickNotifier = ui3dClickNotifier;
        isDemo = false;
    }

    /**
     * Without a notifier, getView attaches no long-press handler.
     */
    MotoFlowViewListAdapter(Context context, BaseAdapter baseAdapter) {
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Logger.d(TAG,"Created MotoFlowViewListAdapter:: BaseAdapter");
        mBaseAdapter = baseAdapter;
        mContext = context;
        mUi3dClickNotifier = null;
        isDemo = false;
    }

    MotoFlowViewListAdapter(Context context) {
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Logger.d(TAG,"Created MotoFlowViewListAdapter:: Context");
        mContext = context;
        isDemo = true;
    }

    public int getCount() {
        //demo mode sets no adapter, so the count falls back to zero
        int retCount = 0;
        // The cursor count applies in demo mode or when no BaseAdapter is set; otherwise the
        // BaseAdapter's count is returned.
        if ((isDemo) || (mBaseAdapter == null)) {
            if (mCursorAdapter != null) {                
                if (DEBUG) Logger.d(TAG,"Count = " + mCursorAdapter.getCount());
                retCount = mCursorAdapter.getCount();
            }
        } else {
            retCount = mBaseAdapter.getCount();
            if (DEBUG) Logger.d(TAG,"Count = " + retCount);
        }
        
        return retCount;
    }

    public Bitmap getImage(int index) {
        // Always throws; cards come only from getView.
        throw new UnsupportedOperationException();
    }

    public View getView(int index, View reuse) {
        
        if (reuse != null) {
            // A supplied view replaces the stored rootView, so later cursor binds draw into it;
            // the cast throws if it is not a ViewGroup.
            rootView = (ViewGroup) reuse;
        }
        if (DEBUG) Logger.d(TAG,"index = " + index);
        
        // instanceof is false for null, so this branch runs only when a cursor adapter was given,
        // and the cursor is positioned before bindView reads it.
        if (mCursorAdapter instanceof CursorAdapter) {
            mCursorAdapter.getCursor().moveToPosition(index);
            mCursorAdapter.bindView(rootView, mContext,mCursorAdapter.getCursor());
        } else if (mBaseAdapter != null) {
            rootView = mBaseAdapter.getView(index, reuse, null);
            if (mUi3dClickNotifier != null && rootView != null) {
                // A long press on the card tunes its station through the notifier
                final int freq = ((FMStation) mBaseAdapter.getItem(index)).freq;
                rootView.setOnLongClickListener(new View.OnLongClickListener() {
                    public boolean onLongClick(View v) {
                        mUi3dClickNotifier.longPress(freq);
                        return true;
                    }
                });
            }
        }
        // Without any adapter, this is the reuse view, or null if none was passed.
        return rootView;
    }
}
