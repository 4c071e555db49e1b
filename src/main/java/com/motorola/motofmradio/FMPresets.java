/*
 * Process-wide holder of the favorite station list, backed by one Java-serialized Vector in the
 * app cache directory. getInstance creates the single instance on first use and the constructor
 * loads the file at once; a missing or unreadable file yields an empty list, and RDS data is
 * cleared on the loaded stations. The mutating methods change the in-memory Vector and, when they
 * change something, rewrite the whole file through saveFavStations. Stations are matched by freq,
 * not by name.
 */
package com.motorola.motofmradio;

import android.content.Context;

import com.motorola.blur.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class FMPresets {

    private static final String TAG = "FMPresets";

    private static final boolean DEBUG = true;

    private static final long serialVersionUID = 647320480614932533L;

    /**
     * Cleared by onDestroy so the next getInstance builds a new instance and rereads the file.
     */
    private static FMPresets mInstance;

    public static final int NOT_IN_FAV_LIST = -1;

    public static final String FM_FAV_BACKUP_KEY = "fm_fav_stations";

    private Context mContext;

    // Stations are kept in a cache file using object serialization
    private Vector<FMStation> favStations;

    /**
     * Fixed file fm_presets under the cache directory; the system may remove cache files, in which
     * case the list loads empty.
     */
    File favStationsFile;

    private static String FM_FAV_STATION_COUNT = "fm_fav_station_count";

    private static String FM_FAV_STATION_PREFIX = "fm_fav_station_";

    private static Object mLock = new Object();

    /**
     * Double-checked creation: the lock is taken only while no instance exists, and the inner
     * check stops two threads that both passed the outer one from each building an instance. The
     * first caller's context is kept for the instance's lifetime.
     */
    public static FMPresets getInstance(Context ctx) {
        if (mInstance == null) {
            synchronized (mLock) {
                if (mInstance == null) {
                    mInstance = new FMPresets(ctx);
                }
            }
        }
        return mInstance;
    }

    private FMPresets(Context ctx) {
        mContext = ctx;
        favStations = null;
        favStationsFile = new File(ctx.getCacheDir(), "fm_presets");
        Logger.v(TAG, "Constructor: after create favStationsFile ");
        initFavStations();
    }

    @SuppressWarnings("unchecked")
    void initFavStations() {
        FileInputStream f_in = null;

        try {
            Logger.v(TAG, "initFavStations: ");
            // Any failure here, including a missing file on first run or an unreadable class, goes
            // to the catch and starts an empty list.
            f_in = new FileInputStream(favStationsFile);
            ObjectInputStream obj_in = new ObjectInputStream(f_in);
            Object obj = obj_in.readObject();
            // If the file holds something other than a Vector, favStations stays null.
            if (obj instanceof Vector<?>) {
                favStations = (Vector<FMStation>) obj;
                clearRDS();
            }
        } catch (Exception e) {
            Logger.v(TAG, "Could not read favStations", e);
            favStations = new Vector<FMStation>();
            clearRDS();
        } finally {
            if (f_in != null) {
                try {
                    f_in.close();
                } catch (IOException e) {
                }
            }
        }

    }

    /**
     * Overwrites the whole file with the current list on each call; nothing is written while the
     * list is null, and write errors are only logged.
     */
    public void saveFavStations() {
        FileOutputStream f_out = null;
        if (favStations != null) {
            try {
                f_out = new FileOutputStream(favStationsFile);
                ObjectOutputStream obj_out = new ObjectOutputStream(f_out);
                obj_out.writeObject(favStations);
            } catch (Exception e) {
                Logger.v(TAG, "Could not save favStations", e);
            } finally {
                if (f_out != null) {
                    try {
                        f_out.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
    }

    /**
     * Returns the live list, not a copy; FMFavEditActivity clones it before editing.
     */
    public Vector<FMStation> getFavStations() {
        return this.favStations;
    }

    /**
     * Null entries are skipped.
     */
    public void clearRDS() {
        for (FMStation s : this.favStations) {
            if (s != null) {
                s.clearRDS();

            }
        }
    }

    /**
     * On an empty list this returns without removing or saving; otherwise i must be a valid index.
     */
    public void delete(int i) {
        if (favStations.size() > 0) {
            favStations.removeElementAt(i);
            if (DEBUG) {
                Logger.v(TAG, "saveFavStaion() called inside delete()");
            }
            saveFavStations();
        }
    }

    /**
     * Replaces the station at index i, keeping its nick name and favorite flag.
     */
    public void put(int i, FMStation value) {
        if (value != null) {

            // The old entry's nickName is copied onto the new station only when one exists, while
            // the favorite flag is always carried over.
            FMStation tempStation = favStations.elementAt(i);
            String tempName = tempStation.nickName;
            boolean tempIsFavorite = tempStation.getFavStationFlag();
            if (tempName != null) {
                value.setStationName(tempName);
            }
            value.setFavStationFlag(tempIsFavorite);

            favStations.setElementAt(value, i);
            if (DEBUG) {
                Logger.v(TAG, "saveFavStaion() called inside put()");
            }
            saveFavStations();
        }
    }

    public FMStation get(int i) {
        // Returns null when i is past the end; with 3 stations, get(3) gives null.
        if (i <= (favStations.size() - 1)) {
            return favStations.get(i);
        }
        return null;
    }

    /**
     * Replaces the station at sIndex if it has the same frequency as the given
     * station; returns whether it was replaced.
     */
    public boolean updateStation(FMStation station, int sIndex) {
        boolean wasUpdated = false;

        if (station != null) {
            // A null station or an index at or past the end returns false with no change; a freq
            // match goes to put, which saves.
            if (sIndex < favStations.size()) {
                FMStation iStation = favStations.get(sIndex);

                if (iStation != null && iStation.freq == station.freq) {
                    wasUpdated = true;
                    put(sIndex, station);
                }

            }
        }
        return wasUpdated;
    }

    /**
     * Three cases by findFavStation: a new freq is appended with the given flag and saved; an
     * existing entry with its flag false gets the flag set to true and is saved, whatever
     * isFavFlag says; an entry already flagged is left alone.
     */
    public void addStation(FMStation station, boolean isFavFlag) {

        int sIndex = findFavStation(station);
        if (sIndex == NOT_IN_FAV_LIST) {
            station.setFavStationFlag(isFavFlag);
            favStations.add(station);
            if (DEBUG) {
                Logger.v(TAG, "saveFavStaion() called inside addStation()");
            }
            saveFavStations();
        } else if (!favStations.elementAt(sIndex).getFavStationFlag()) {
            favStations.elementAt(sIndex).setFavStationFlag(true);
            saveFavStations();
        } else {
            Logger.v(TAG, "addStation: can not add");
        }
    }

    /**
     * Linear scan returning the first index whose freq equals the station's, so with duplicate
     * frequencies only the earliest counts; NOT_IN_FAV_LIST for null or no match.
     */
    public int findFavStation(FMStation station) {
        int stationIndex = NOT_IN_FAV_LIST;
        if (station != null) {

            int count = favStations.size();

            for (int i = 0; i < count; i++) {
                FMStation iStation = favStations.get(i);
                if (iStation != null && iStation.freq == station.freq) {
                    stationIndex = i;
                    break;
                }
            }
        }
        Logger.v(TAG, "findFavStation: return value is " + stationIndex);
        return stationIndex;
    }

    public int getCount() {
        return favStations.size();

    }

    public void deleteAll() {
        if (favStations.size() > 0) {
            favStations.removeAllElements();
            if (DEBUG) {
                Logger.v(TAG, "saveFavStaion() called inside deletaAll()");
            }
            saveFavStations();
        }
    }

    /**
     * Drops the list only when it has entries, then clears mInstance so the next getInstance
     * reloads from the file; nothing is saved here.
     */
    public void onDestroy() {
        if (favStations.size() > 0) {
            favStations.removeAllElements();
            favStations = null;
            if (DEBUG) {
                Logger.v(TAG, "onDestroy() called inside deletaAll()");
            }
        }
        mInstance = null;
    }

    /**
     * Replaces the contents in place, keeping the same Vector object, so holders of getFavStations
     * see the new order; elements are the caller's FMStation objects, and the whole list is saved
     * at the end.
     */
    public void updateStationList(Vector<FMStation> newStations) {
        Logger.v(TAG, "updateStationList: newStations size is " + newStations.size());

        if (favStations.size() > 0) {
            favStations.clear();
        }
        String tempName;
        int count = newStations.size();
        for (int i = 0; i < count; i++) {
            // Inserting at i into a list of size i appends, so newStations' order is kept.
            favStations.insertElementAt(newStations.get(i), i);
            tempName = favStations.get(i).nickName;
            if (tempName == null) {
                tempName = "NO NickName";
            }
            if (DEBUG) {
                Logger.v(TAG, "updateStationList: added statsion at ", "i", "is",
                        FMUtils.formatFrequency(favStations.get(i).freq), "nickName is", tempName);
            }
        }
        saveFavStations();
    }

    /**
     * Builds a JSON object holding the count under fm_fav_station_count and each station's
     * toJSONObject under fm_fav_station_ plus its index; a JSONException is logged and stops the
     * build.
     */
    public void saveFavListToDeviceSetup() {
        try {
            JSONObject favListObject;
            JSONObject stationObject;
            FMStation station;

            int stationCount = favStations.size();
            Logger.v(TAG, "saveFavListToDeviceSetup(): size = " + stationCount);
            favListObject = new JSONObject();

            // put station count to favStation JSON object
            favListObject.put(FM_FAV_STATION_COUNT, stationCount);

            // put station data to favStation JSON object
            if (stationCount > 0) {
                for (int i = 0; i < stationCount; i++) {
                    station = favStations.get(i);
                    stationObject = station.toJSONObject();
                    favListObject.put(getFavStationName(i), stationObject);
                    if (DEBUG) {
                        Logger.d(TAG, "saveFavListToDeviceSetup():  i = " + i + " freq = "
                                + station.freq);
                    }
                }
            }

        } catch (JSONException e) {
            Logger.e(TAG, "Unable to save fav station to JSONObject, e = ", e.toString());
        }
    }

    /**
     * Key for the station at index, e.g. 2 gives fm_fav_station_2.
     */
    public static final String getFavStationName(int index) {
        return FM_FAV_STATION_PREFIX + index;
    }
}
