/*
 * Lets the user edit a station name. The current name arrives as an intent extra and is shown in a
 * text field. Save returns the trimmed text with RESULT_OK only when it counts as changed; Discard
 * or an unchanged name returns RESULT_CANCELED. Text typed so far is kept across recreation
 * through the saved state bundle.
 */
package com.motorola.motofmradio;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.TextKeyListener;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.motorola.blur.util.Logger;

/*
 * This class allows user to edit a station name.
 */
public class FMEditStationNameActivity extends Activity {

    private final String TYPED_NAME_KEY = "typed_name_key";
    private EditText mStationName;
    /**
     * Name received from the caller; it is read from the intent only on a fresh start, never from
     * saved state.
     */
    private String mOrigName;
    /**
     * Text currently typed, which is also the value trimmed and returned by complete.
     */
    private String mTypedName;
    static final String TAG = "FMEditStationName";

    private static final boolean DEBUG = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) { // Start up - no Bundle
            // The same extra key carries the edited name back in the result intent.
            mOrigName = getIntent().getStringExtra(FMFavEditActivity.CURRENT_USER_STATION_NAME);
            mTypedName = mOrigName;

            if (DEBUG)
                Logger.v(TAG, "station name passed is ", mTypedName);
        } else {  // Resumed case - get previous mTypedName from Bundle
            mTypedName = savedInstanceState.getString(TYPED_NAME_KEY);
            if (DEBUG)
                Logger.v(TAG, "onCreate: saved mTypedName is ", mTypedName);
        }

        setContentView(R.layout.fm_edit_station_name);

        mStationName = (EditText)findViewById(R.id.fm_station_nickname);
        if (mStationName != null) {
            // Auto-text is on, and the first letter of each word is capitalized as the user types.
            mStationName.setKeyListener(TextKeyListener.getInstance(true,
                            TextKeyListener.Capitalize.WORDS));

            if (mTypedName != null)  { // Show on UI
                mStationName.setText(mTypedName);
            }
        }

        Button saveButton = (Button) findViewById(R.id.fm_edit_save_btn);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
                public void onClick(View v) {
                mTypedName = mStationName.getText().toString();
                if (DEBUG)
                    Logger.v(TAG, "SAVE button clicked: mTypedName is ", mTypedName);

                // Emptiness of both names is judged by FMUtil.isEmptyStr. With original Jazz and
                // an empty field, an empty name is returned as a change. If both are empty, the
                // edit is cancelled. With original Jazz and typed Jazz plus a trailing space, the
                // text trims to Jazz and the edit is cancelled.
                if (FMUtil.isEmptyStr(mTypedName)) {
                    if (FMUtil.isEmptyStr(mOrigName)) {
                        if (DEBUG)
                            Logger.v(TAG, "SAVE button clicked: Both are null ");
                        complete(false);
                    } else {
                        if (DEBUG)
                            Logger.v(TAG, "SAVE button clicked: Only mTypedName is null, mOrigName is ",
                                         mOrigName);
                        complete(true);
                    }
                } else {
                    if (FMUtil.isEmptyStr(mOrigName)) {
                        if (DEBUG)
                            Logger.v(TAG, "SAVE button clicked: Only mOrigName is null, mTypedName is ",
                                                         mTypedName);
                        complete(true);
                    } else {
                        if (DEBUG)
                            Logger.v(TAG, "SAVE button clicked: BOth are NOT null ");
                        // Only the typed name is trimmed before comparing, so the original is
                        // matched exactly as stored.
                        complete(!mTypedName.trim().contentEquals(mOrigName));
                    }
                }
            }
        });

        Button discardButton = (Button) findViewById(R.id.fm_edit_discard_btn);
        discardButton.setOnClickListener(new View.OnClickListener() {
            @Override
                public void onClick(View v) {
                complete(false);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (mStationName != null) {
            mTypedName = mStationName.getText().toString();
            // Written only when the field exists; onCreate then restores from this key instead of
            // the intent extra.
            outState.putString(TYPED_NAME_KEY, mTypedName);
            if (DEBUG)
                Logger.v(TAG, "onSaveInstanceState: saved typed name is ", mTypedName);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Returns the edited station name to the caller, if it changed, and exits.
     */
    private void complete(boolean dataChanged) {
        // The launching intent is reused as the result, so any extras it carried go back to the
        // caller too.
        Intent intent = getIntent();
        if (dataChanged) {
            intent.putExtra(FMFavEditActivity.CURRENT_USER_STATION_NAME, mTypedName.trim());
            setResult(RESULT_OK, intent);
        } else {
            setResult(RESULT_CANCELED, intent);
        }

        finish();
    }
}
