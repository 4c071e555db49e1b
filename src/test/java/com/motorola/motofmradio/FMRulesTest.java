/*
 * Checks the rules the jobs rest on: formatting and snapping frequencies to the grid held in
 * FMSettings, keeping presets over a restart, round-tripping a station through JSON, and mapping
 * the network country to a region. FMSettings is a shared singleton, so each grid check sets its
 * values first. The region checks set the phone type and country on the shadowed TelephonyManager
 * before each lookup.
 */
package com.motorola.motofmradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import org.junit.Test;

/** The rules the jobs rest on: the frequency grid, the presets and stations, the regions. */
public class FMRulesTest extends FMTestCase {

    @Test
    public void frequenciesShowAndSnapOnTheBandsGrid() {
        // Here the grid runs from 87500 to 107900 in 200 kHz steps. 98650 is 55.75 steps up and
        // rounds to 56 steps, 98700. Values outside the band clamp to its ends. 98600 is 55.5
        // steps up, so it is off the grid.
        FMSettings.getInstance().setValues(0, 107900, 87500, 200);
        assertEquals("98.5", FMUtils.formatFrequency(98500));
        assertEquals(98700, FMUtils.nearestValidFreq(98650));
        assertEquals(107900, FMUtils.nearestValidFreq(108000));
        assertEquals(87500, FMUtils.nearestValidFreq(80000));
        assertFalse(FMUtils.isFreqValid(98600));

        // On a 50 kHz grid the display keeps two decimals, so 98500 shows as 98.50, and 98050 is
        // on the grid.
        FMSettings.getInstance().setValues(2, 108000, 87500, 50);
        assertEquals("98.05", FMUtils.formatFrequency(98050));
        assertEquals("98.50", FMUtils.formatFrequency(98500));
        assertTrue(FMUtils.isFreqValid(98050));

        // Preset labels drop a trailing .0 and add FM. Parsing a label gives back kHz.
        assertEquals("98 FM", FMUtil.getStrPreset(98000));
        assertEquals("98.5 FM", FMUtil.getStrPreset(98500));
        assertEquals(98700, FMUtil.getFreqFromStr("98.7 FM"));
    }

    @Test
    public void presetsSurviveARestartWithoutRds() {
        FMPresets presets = FMPresets.getInstance(app);
        FMStation rock = new FMStation(98100, "KROK", "Hits");
        rock.ps = "ROCK FM";
        rock.setStationName("Rock");
        presets.addStation(rock, false);
        // Adding 98100 again does not create a second preset; it marks the existing one as a
        // favourite, so 101300 becomes the second entry.
        presets.addStation(new FMStation(98100), true);
        presets.addStation(new FMStation(101300), false);
        // onDestroy drops the instance, so getInstance reloads the presets. Nickname, sName and
        // the favourite flag come back, but ps and rt do not.
        presets.onDestroy();

        FMPresets reloaded = FMPresets.getInstance(app);
        assertEquals(2, reloaded.getCount());
        FMStation station = reloaded.get(0);
        assertTrue(station.getFavStationFlag());
        assertEquals("Rock", station.nickName);
        assertEquals("KROK", station.sName);
        assertNull(station.ps);
        assertNull(station.rt);
        assertFalse(reloaded.get(1).getFavStationFlag());
        // An index past the end gives null rather than throwing.
        assertNull(reloaded.get(2));
    }

    @Test
    public void stationsConvertToAndFromJson() {
        FMStation station = new FMStation(98100, "KROK", "Hits");
        station.pty = 37;
        station.setFavStationFlag(true);

        // The copy keeps freq, sName, rt, pty and the favourite flag, and isStereo comes back
        // true. ps and nickName were never set, so they stay null.
        FMStation copy = new FMStation(station.toJSONObject());

        assertEquals(98100, copy.freq);
        assertEquals("KROK", copy.sName);
        assertEquals("Hits", copy.rt);
        assertNull(copy.ps);
        assertNull(copy.nickName);
        assertEquals(37, copy.pty);
        assertTrue(copy.isStereo);
        assertTrue(copy.getFavStationFlag());
    }

    @Test
    public void regionsGiveTheirBands() {
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // On a GSM phone the lookup uses the network country: jp gives a region whose band is 3,
        // in gives 12, ca gives 13 and an unknown code gives -1. With no phone radio the index is
        // 0, and region 16 gives band 0.
        shadowOf(telephony).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
        shadowOf(telephony).setNetworkCountryIso("jp");
        assertEquals(3, FMRegion.getRegionBand(FMRegion.getRegionIndexByLocation(app)));
        shadowOf(telephony).setNetworkCountryIso("in");
        assertEquals(12, FMRegion.getRegionIndexByLocation(app));
        shadowOf(telephony).setNetworkCountryIso("ca");
        assertEquals(13, FMRegion.getRegionIndexByLocation(app));
        shadowOf(telephony).setNetworkCountryIso("zz");
        assertEquals(-1, FMRegion.getRegionIndexByLocation(app));
        shadowOf(telephony).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
        assertEquals(0, FMRegion.getRegionIndexByLocation(app));
        assertEquals(0, FMRegion.getRegionBand(16));
    }
}
