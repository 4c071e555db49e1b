/*
 * Lets the user reorder and clear favorite stations in a drag list. onCreate loads the list from
 * the FMPresets singleton and, on a fresh start, edits a clone of it; after recreation it restores
 * the saved working copy and shuffle flag instead. The ShuffleList reports moves and deletions
 * through the OnShuffleListener callbacks, which apply the same change to editStations by index
 * and then push the whole list to FMPresets and the content resolver through
 * storeFavStationChanges. The Done button, Back and a confirmed clear-all all end in handleDone,
 * which returns RESULT_OK with the launching intent.
 */
package com.motorola.motofmradio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.motorola.android.widget.ActionBar;
import com.motorola.android.widget.ShuffleList;
import com.motorola.blur.util.Logger;

import java.util.Vector;

/**
 * Screen for reordering and deleting favorite stations. Edits go to the working list
 * editStations, and each change is written back to FMPresets and the database at once.
 */
public class FMFavEditActivity extends Activity implements ShuffleList.OnShuffleListener {

    static final String TAG = "FMFavEditActivity";

    private static final boolean DEBUG = true;

    private FMPresets mPresets;

    private final String SHUFFLE_MODE_KEY = "shuffle_mode";

    private final String TEMP_LIST_KEY = "temp_list";

    private ShuffleList mFavStationList;

    private TextView mTitleText;

    private int mClickIndex;

    /**
     * Points at the list owned by FMPresets itself, not a copy; like editStations it is static, so
     * it outlives any single activity instance.
     */
    private static Vector<FMStation> savedStations;

    /**
     * Working list the rows are built from; row i and index i must stay in step, since the shuffle
     * and delete callbacks index into it directly, and it is also what goes into the state bundle.
     */
    private static Vector<FMStation> editStations;

    private ActionBar mActionBar;

    private AlertDialog mDialog = null;

    private Button mDoneButton = null;

    public static final int EDIT_STATION_NAME = 102;

    public static final String CURRENT_USER_STATION_NAME = "current_user_station_name";

    private static final int CLEAR_ALL_ID = Menu.FIRST;

    /**
     * True while the list is in edit mode; set on a fresh start and restored from the bundle after
     * recreation, it decides whether populateFavStationShuffleList enters edit mode and whether
     * onCreate leaves it.
     */
    private boolean shuffleMode = false;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fm_fav_edit);
        mTitleText = (TextView) findViewById(R.id.fav_edit_title);
        mFavStationList = (ShuffleList) findViewById(R.id.favorite_stations);
        mFavStationList.setShuffleListener(this);
        mFavStationList.setSuperParent(findViewById(R.id.sv));
        mTitleText.setText(R.string.edit_favorites);

        mPresets = FMPresets.getInstance(this);

        savedStations = mPresets.getFavStations();

        // A null bundle means a fresh start, so the stored list is cloned; Vector.clone copies
        // only references, so the FMStation objects themselves are shared with FMPresets.
        if (savedInstanceState == null) {
            shuffleMode = true;
            Logger.v(TAG, "clone the temp list from saved list");
            Object obj = savedStations.clone();
            // Vector.clone is declared to return Object, so the type is checked before the cast.
            if (obj instanceof Vector<?>) {
                editStations = (Vector<FMStation>) obj;
            }
        } else {
            shuffleMode = savedInstanceState.getBoolean(SHUFFLE_MODE_KEY);
            // Restores the working list written in onSaveInstanceState, so an ordering in progress
            // survives recreation.
            editStations = (Vector<FMStation>) savedInstanceState.getSerializable(TEMP_LIST_KEY);
            Logger.v(TAG, "onCreate: restored shuffleMode is " + shuffleMode);
        }
        // Must run after editStations and shuffleMode are set, since rows come from the first and
        // entering edit mode depends on the second.
        populateFavStationShuffleList();

        mActionBar = (ActionBar) findViewById(R.id.abwidget);
        mDoneButton = new Button(this);
        mDoneButton.setText(50987141);

        mDoneButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleDone();
            }
        });
        mActionBar.addButton(mDoneButton);

        // A restored screen that was out of edit mode is put back out of it here.
        if (!shuffleMode) {
            Logger.v(TAG, "shuffleMode is false" + shuffleMode);
            mFavStationList.exitEditMode();
        }

    }

    @Override
    protected void onDestroy() {
        Logger.v(TAG, "onDestroy");
        super.onDestroy();
        // Closes a clear-all dialog still open so it does not outlive the activity window.
        dismissDeleteAllDialog();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        /**
         * Save the shuffle mode
         */
        outState.putBoolean(SHUFFLE_MODE_KEY, shuffleMode);
        // The working list goes into the bundle as a Serializable, and onCreate reads it back
        // under the same key.
        outState.putSerializable(TEMP_LIST_KEY, editStations);
        Logger.v(TAG, "onSaveInstanceState:  sStation size is " + editStations.size());

        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        super.onCreateOptionsMenu(menu);

        menu.add(Menu.NONE, CLEAR_ALL_ID,
                Menu.NONE, R.string.clear_all_presets).setIcon(
                50463292);

        return true;
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        boolean retVal = false;

        // Only CLEAR_ALL_ID is handled: it opens a confirmation dialog kept in mDialog so
        // onDestroy can dismiss it; other ids return false.
        switch (item.getItemId()) {
            case CLEAR_ALL_ID: {
                mDialog = createDeleteAllDialog(this);
                mDialog.show();
                retVal = true;
                break;
            }
            default:
                break;

        }

        return retVal;
    }

    protected void handleDone() {
        Logger.v(TAG, "handleDone(): start");
        // The launching intent itself is returned as result data; list changes are already stored,
        // so nothing is added to it.
        Intent result = getIntent();
        setResult(RESULT_OK, result);
        finish();
        Logger.v(TAG, "handleDone(): end");
    }

    /**
     * Rebuilds the rows from editStations in order, so row i always matches editStations index i,
     * which the shuffle and delete callbacks rely on. A null list leaves the view empty and does not
     * enter edit mode.
     */
    private void populateFavStationShuffleList() {

        mFavStationList.removeAllViews();
        if (editStations != null) {
            int count = editStations.size();
            for (int i = 0; i < count; i++) {
                FMStation station = editStations.get(i);
                String stationName = station.sName;
                if (stationName != null) {

                    mFavStationList.appendRow(null, FMUtils.formatFrequency(station.freq),
                            stationName, null);
                } else {
                    mFavStationList.appendRow(null, FMUtils.formatFrequency(station.freq), null,
                            null);
                }
            }
            if (shuffleMode) {
                mFavStationList.enterEditMode();
            }
        }

    }

    /**
     * Builds the dialog without showing it; the caller shows it.
     */
    protected AlertDialog createDeleteAllDialog(Context context) {
        AlertDialog.Builder b = new AlertDialog.Builder(context);
        b.setTitle(R.string.clear_all_presets);
        b.setCancelable(true);
        b.setMessage(R.string.confirm_clear_presets);
        b.setPositiveButton(R.string.render_quit_confirm_yes,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Yes empties the working list, writes the empty list through to FMPresets
                        // and the database, then closes the screen.
                        editStations.removeAllElements();
                        storeFavStationChanges();
                        handleDone();
                    }
                });
        b.setNegativeButton(R.string.render_quit_confirm_no,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        return b.create();
    }

    public void dismissDeleteAllDialog() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    /**
     * Applies a drag as remove-then-insert on editStations, matching the row order, then stores
     * the list. Example: for [A,B,C,D] moving 0 to 2 removes A giving [B,C,D], then inserts at 2
     * giving [B,C,A,D]. Indexes not below size are only logged and nothing is stored; true is
     * returned either way.
     */
    public boolean onShuffleDone(ShuffleList from, int fromIndex, int toIndex) {
        if (DEBUG) {
            Logger.v(TAG, "onShuffleDone: fromIndex = " + fromIndex + " toIndex = " + toIndex);
        }
        if (editStations != null) {
            int size = editStations.size();
            if ((fromIndex < size) && (toIndex < size)) {
                FMStation station = editStations.get(fromIndex);
                editStations.removeElementAt(fromIndex);
                editStations.insertElementAt(station, toIndex);
                storeFavStationChanges();
            } else {
                Logger.e(TAG, "onShuffleDone: index out of range. size = ", size,
                        " fromIndex = " + fromIndex + " toIndex = " + toIndex);
            }
        } else {
            Logger.e(TAG, "onShuffleDone: editStations is NULL. fromIndex = " + fromIndex + " toIndex = "
                    + toIndex);

        }
        return true;
    }

    /**
     * Removes the row view and the matching list entry at the same index so the two stay aligned,
     * then rewrites the stored list.
     */
    public boolean onDeleteStart(ShuffleList from, int fromIndex, AlertDialog dlg) {
        Logger.v(TAG, "user is deleting a location, index=" + fromIndex);
        mFavStationList.removeViewAt(fromIndex);
        if (editStations != null && fromIndex < editStations.size()) {
            editStations.removeElementAt(fromIndex);
            storeFavStationChanges();
        } else {
            Logger.e(TAG, "onDeleteStart():  out of range.  editStations.size() = ",
                    editStations.size(), " fromIndex = ", fromIndex);
        }

        return true;
    }

    /**
     * Nothing to do here, since onDeleteStart already removed the row and stored the change.
     */
    public boolean onDeleteDone(ShuffleList from, int deletedIndex) {
        if (DEBUG) {
            Logger.v(TAG, "onDeleteDone is called, deleted Index is " + deletedIndex);
        }
        return true;
    }

    /**
     * Clicks on a row are consumed with no action.
     */
    public boolean onClicked(ShuffleList from, int clickIndex) {
        return true;
    }

    /**
     * Writes the whole working list in two places: FMPresets replaces its own contents with these
     * elements and saves its cache file, and the list is handed to FMUtil.dbUpdateAllStation with
     * the content resolver.
     */
    private void storeFavStationChanges() {
        mPresets.updateStationList(editStations);
        FMUtil.dbUpdateAllStation(getContentResolver(), editStations);
    }

    @Override
    public void onBackPressed() {
        Logger.v(TAG, "onBackPressed()");
        // Back goes through handleDone too, so leaving by Back also reports RESULT_OK.
        handleDone();
    }
}
