/*
 * Drives the station-name editor, the favourites editor and the region preference through their
 * own views, then checks the activity result, the preset list, the favourites table and the tuner.
 * Each test builds a real activity with Robolectric and acts through clicks, touch events or
 * listener calls. It then calls settle so that queued work has run before it asserts. The
 * favourites tests seed the shared FMPresets instance before the editor is built, so the editor
 * opens with three rows. The region test keeps the player open so it can check that the player
 * follows the new band.
 */
package com.motorola.motofmradio;

import static com.motorola.motofmradio.start.Phone.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.preference.ListPreference;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/** The station-name editor, the favourites editor and the region setting. */
public class EditorsTest extends FMTestCase {

    /**
     * Opens the name editor with original as the current name, types typed and presses save or
     * discard, then returns the result code the editor set. The isFinishing assertion requires
     * both buttons to close the editor.
     */
    private static int nameResult(String original, String typed, boolean save) {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), FMEditStationNameActivity.class)
                .putExtra(FMFavEditActivity.CURRENT_USER_STATION_NAME, original);
        Activity editor = Robolectric.buildActivity(FMEditStationNameActivity.class, intent).setup().get();
        ((EditText) editor.findViewById(R.id.fm_station_nickname)).setText(typed);
        editor.findViewById(save ? R.id.fm_edit_save_btn : R.id.fm_edit_discard_btn).performClick();
        assertTrue(editor.isFinishing());
        return shadowOf(editor).getResultCode();
    }

    @Test
    public void stationNameIsReturnedOnlyWhenSavedChanged() {
        // Discard never returns a name. Saving a name that differs from the original only by
        // surrounding spaces, or that is blank, also cancels. So only a changed, non-blank name
        // gives RESULT_OK, even when there was no original.
        assertEquals(Activity.RESULT_CANCELED, nameResult("Jazz", "Blues", false));
        assertEquals(Activity.RESULT_CANCELED, nameResult("Jazz", " Jazz ", true));
        assertEquals(Activity.RESULT_CANCELED, nameResult(null, "  ", true));
        assertEquals(Activity.RESULT_OK, nameResult(null, "Blues", true));
        assertEquals(Activity.RESULT_OK, nameResult("Jazz", "Blues", true));
    }

    /**
     * Adds three favourite stations to the shared presets before the editor is built, so its rows
     * exist at creation. The presets start empty because FMTestCase drops the instance before each
     * test.
     */
    private ActivityController<FMFavEditActivity> openFavouritesEditor() {
        FMPresets presets = FMPresets.getInstance(app);
        for (int freq : new int[] { 98100, 101300, 105100 }) {
            presets.addStation(new FMStation(freq, "S" + freq), true);
        }
        return Robolectric.buildActivity(FMFavEditActivity.class).setup();
    }

    /**
     * Reads the order straight from FMPresets, so the asserts check the stored order and not only
     * the row views.
     */
    private int[] presetFrequencies() {
        FMPresets presets = FMPresets.getInstance(app);
        int[] freqs = new int[presets.getCount()];
        for (int i = 0; i < freqs.length; i++) {
            freqs[i] = presets.get(i).freq;
        }
        return freqs;
    }

    /**
     * Counts the rows of the favourites table and closes the cursor before returning.
     */
    private int tableCount() {
        Cursor table = FMUtil.dbAllStations(app.getContentResolver());
        int count = table.getCount();
        table.close();
        return count;
    }

    @Test
    public void favouritesEditorReordersAndDeletesIntoPresetsAndTable() {
        FMFavEditActivity editor = openFavouritesEditor().get();
        ViewGroup rows = (ViewGroup) editor.findViewById(R.id.favorite_stations);
        assertEquals(3, rows.getChildCount());
        assertEquals("Done", ((Button) ((ViewGroup) editor.findViewById(R.id.abwidget)).getChildAt(0)).getText());

        // drag the first row below the last
        View first = rows.getChildAt(0);
        long down = SystemClock.uptimeMillis();
        // drop is the distance from the touch point to a spot half a row above the bottom of the
        // third row. Moving the first row by that distance puts it last.
        int drop = rows.getChildAt(2).getBottom() - first.getHeight() / 2;
        first.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        first.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_MOVE, 5, 5 + drop, 0));
        first.dispatchTouchEvent(MotionEvent.obtain(down, down + 200, MotionEvent.ACTION_UP, 5, 5 + drop, 0));
        // After the drop the presets read 101300, 105100, 98100: the dragged station moved to the
        // end and each of the others moved up one place.
        assertEquals(2, rows.indexOfChild(first));
        assertEquals(101300, presetFrequencies()[0]);
        assertEquals(98100, presetFrequencies()[2]);

        // delete the row now first
        ((ViewGroup) rows.getChildAt(0)).getChildAt(1).performClick();
        // The delete control is the second child of a row. Removing the 101300 row takes it out of
        // both the presets and the table, which leaves two entries in each.
        assertEquals(2, rows.getChildCount());
        assertEquals(105100, presetFrequencies()[0]);
        assertEquals(2, tableCount());
        assertEquals(null, FMUtil.dbQueryFreq(app.getContentResolver(), 101300));

        ((ViewGroup) editor.findViewById(R.id.abwidget)).getChildAt(0).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        assertTrue(editor.isFinishing());
    }

    @Test
    public void clearAllAsksAndEmptiesPresetsAndTable() {
        FMFavEditActivity editor = openFavouritesEditor().get();
        android.view.Menu menu = new org.robolectric.fakes.RoboMenu(editor);
        editor.onCreateOptionsMenu(menu);

        // Item 0 of the built menu is clear-all, which asks before acting. The negative button
        // leaves all three presets in place.
        editor.onMenuItemSelected(0, menu.getItem(0));
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertEquals(3, FMPresets.getInstance(app).getCount());

        // Confirming empties both the presets and the table and finishes the editor.
        editor.onMenuItemSelected(0, menu.getItem(0));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(0, FMPresets.getInstance(app).getCount());
        assertEquals(0, tableCount());
        assertTrue(editor.isFinishing());
    }

    @Test
    public void newRegionChangesTheBandAndThePlayerFollows() {
        // The player is opened first so the test can see it re-read the band and redraw 98100 on
        // the new grid.
        FMPlayer player = openPlayer(98100).get();
        FMPrefSettings settings = Robolectric.buildActivity(FMPrefSettings.class).setup().get();
        ListPreference region = (ListPreference) settings.findPreference(app.getString(R.string.fm_key));

        // Germany: band 2, on a 50 kHz grid
        if (region.getOnPreferenceChangeListener().onPreferenceChange(region, "8")) {
            region.setValue("8");
        }
        settle();

        // Choosing a region sets the player's freq_band_selected flag. The card now shows two
        // decimals, "98.10", as a 50 kHz grid needs.
        assertEquals(FMPlayer.FM_FREQ_BAND_SELECTED, playerPrefs().getInt("freq_band_selected", 0));
        assertEquals(2, device.getBand());
        assertEquals(50, FMSettings.getInstance().getStepUnit());
        assertEquals("98.10", card(player, R.id.fm_card_freq));
    }

    @Test
    public void bandComesFromTheCountryUntilARegionIsChosen() {
        // With no region chosen, the band follows the network country: pressing the power button
        // with "de" gives band 2.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("de");
        openPlayer(87500).get().findViewById(R.id.fm_on_off).performClick();
        settle();
        assertEquals(2, device.getBand());

        // Once the flag is set and a region value is stored, the stored value wins over the
        // country. Region "3" gives band 3 with a top frequency of 90000.
        playerPrefs().edit().putInt("freq_band_selected", FMPlayer.FM_FREQ_BAND_SELECTED).commit();
        android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.fm_key), "3").commit();
        openPlayer(87500);
        assertEquals(3, device.getBand());
        assertEquals(90000, FMSettings.getInstance().getMaxFreq());
    }
}
