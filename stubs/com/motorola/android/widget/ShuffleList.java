/*
 * Stand-in for the phone vendor's shuffle list widget: a vertical list with one row per appendRow.
 * A tap on a row calls onClicked. In edit mode a row can be dragged to another place (the row
 * moves, then onShuffleDone) and deleted with its remove button (onDeleteStart, whose listener
 * removes the row view, then onDeleteDone); the scrolling parent is kept from scrolling meanwhile.
 */
package com.motorola.android.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ShuffleList extends LinearLayout {

    public interface OnShuffleListener {
        boolean onShuffleDone(ShuffleList from, int fromIndex, int toIndex);

        boolean onDeleteStart(ShuffleList from, int fromIndex, AlertDialog dlg);

        boolean onDeleteDone(ShuffleList from, int deletedIndex);

        boolean onClicked(ShuffleList from, int clickIndex);
    }

    private OnShuffleListener mListener;

    private View mSuperParent;

    private boolean mEditMode;

    public ShuffleList(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setShuffleListener(OnShuffleListener listener) {
        mListener = listener;
    }

    public void setSuperParent(View superParent) {
        mSuperParent = superParent;
    }

    public void appendRow(Drawable icon, String text, String subText, Object tag) {
        final LinearLayout row = new LinearLayout(getContext());
        row.setTag(tag);
        TextView label = new TextView(getContext());
        label.setText(subText == null ? text : text + "\n" + subText);
        label.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
        row.addView(label, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        Button remove = new Button(getContext());
        remove.setText("X");
        remove.setVisibility(mEditMode ? VISIBLE : GONE);
        remove.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                int index = indexOfChild(row);
                mListener.onDeleteStart(ShuffleList.this, index, null);
                mListener.onDeleteDone(ShuffleList.this, index);
            }
        });
        row.addView(remove);
        row.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                mListener.onClicked(ShuffleList.this, indexOfChild(row));
            }
        });
        row.setOnTouchListener(mDrag);
        addView(row);
    }

    public void enterEditMode() {
        setEditMode(true);
    }

    public void exitEditMode() {
        setEditMode(false);
    }

    private void setEditMode(boolean editMode) {
        mEditMode = editMode;
        for (int i = 0; i < getChildCount(); i++) {
            ((ViewGroup) getChildAt(i)).getChildAt(1).setVisibility(editMode ? VISIBLE : GONE);
        }
    }

    /** Moves a row with the finger in edit mode; on release it takes the place it was dropped on. */
    private final OnTouchListener mDrag = new OnTouchListener() {

        private float mDownY;

        public boolean onTouch(View row, MotionEvent event) {
            if (!mEditMode) {
                return false;
            }
            float dy = event.getRawY() - mDownY;
            switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = event.getRawY();
                if (mSuperParent != null) {
                    ((ViewGroup) mSuperParent).requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                row.setTranslationY(dy);
                return true;
            case MotionEvent.ACTION_UP:
                row.setTranslationY(0);
                int from = indexOfChild(row);
                int centre = (int) (row.getTop() + dy + row.getHeight() / 2);
                int to = 0;
                while (to < getChildCount() - 1 && centre > getChildAt(to).getBottom()) {
                    to++;
                }
                if (to != from) {
                    removeView(row);
                    addView(row, to);
                    mListener.onShuffleDone(ShuffleList.this, from, to);
                } else {
                    row.performClick();
                }
                return true;
            default:
                return false;
            }
        }
    };
}
