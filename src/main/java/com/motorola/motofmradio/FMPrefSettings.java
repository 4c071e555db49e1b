/*
 * Shows the settings screen from the preferences XML and watches the region list preference found
 * under the key in R.string.fm_key. The listeners are attached in onResume, each time the screen
 * resumes, and only if that preference exists. A region change looks up the chosen entry label,
 * then makes sure freq_band_selected in the private motofmradio.FMPlayer preferences equals
 * FMPlayer.FM_FREQ_BAND_SELECTED, writing it only when it differs.
 */
package com.motorola.motofmradio;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.motorola.blur.util.Logger;

public class FMPrefSettings extends PreferenceActivity {

    private String TAG = "FMPrefSettings";

    private String fmRegionPrefKey = null;

    private ListPreference fmRegionPref = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
        fmRegionPrefKey = getString(R.string.fm_key);
        fmRegionPref = (ListPreference) findPreference(fmRegionPrefKey);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (null != fmRegionPref) {
            fmRegionPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    String selection = String.valueOf(newValue);
                    String regionName;
                    if (selection != null) {
                        Logger.d(TAG, "onPreferenceChange in fmRegionPref:  selection NOT null ");
                    }

                    // Maps the chosen value to its position so the matching display label can be
                    // read from the entries array at the same index.
                    int idx = fmRegionPref.findIndexOfValue(selection);
                    CharSequence[] regionList = fmRegionPref.getEntries();
                    regionName = regionList[idx].toString();

                    SharedPreferences shPref = getSharedPreferences(
                            "motofmradio.FMPlayer", Context.MODE_PRIVATE);

                    // 0 is returned when the key was never written.
                    int bandSelected = shPref.getInt("freq_band_selected", 0);
                    // Returning true in both branches lets the list preference accept and store
                    // the new value.
                    if (bandSelected == FMPlayer.FM_FREQ_BAND_SELECTED) {
                        return true;
                    } else {
                        SharedPreferences.Editor editor = shPref.edit();
                        editor.putInt("freq_band_selected",
                                FMPlayer.FM_FREQ_BAND_SELECTED);
                        // commit writes synchronously, so the band is stored before the listener
                        // returns.
                        editor.commit();
                        return true;
                    }
                }
            });
            fmRegionPref
                    .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                        public boolean onPreferenceClick(Preference preference) {
                            return true;
                        }
                    });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
