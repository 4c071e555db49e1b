/*
 * Formats station frequencies as preset strings such as "98.5 FM". It keeps the favorite-stations
 * content provider in step with an in-memory Vector of FMStation, with that string in the
 * frequency column and the station name in description. dbDeleteOneStation and dbUpdateOneStation
 * fall back to dbUpdateAllStation whenever their frequency match does not hit exactly one row.
 * That method deletes every row and reinserts the favorites. The class also posts the ongoing
 * playback notification, tests for blank strings and shows centered toasts.
 */
package com.motorola.motofmradio;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.view.Gravity;
import android.widget.Toast;

import com.motorola.blur.util.Logger;

import java.util.Vector;

/**
 * Helper routines for station presets, the favorite stations database and notifications.
 */
public class FMUtil {
    /** Tag string for our debug logs */
    private static final String TAG = "FMUtil";
    private static final boolean DEBUG = true;

    /**
     * Divisor between the stored integer frequency and the displayed value: 98500 / 1000 = 98.5.
     */
    public static final int FREQ_RATE = 1000;
        
    public static final String PRESET_POSTFIX = " FM";
    public static final String EMPTY = "";
    public static final String RDS_TEST_SEPARATOR = "...";
    /**
     * Length of PRESET_POSTFIX (" FM"), which getFreqFromStr cuts off the end of its input.
     */
    private static final int PRESET_POSTFIX_LENGTH = 3;

    public static final Uri CONTENT_URI = FMDataProvider.fmFavoriteStations.Stations.CONTENT_URI;
    
    public static final String[] PROJECTION = { "_id", "frequency",
                                                "description"};
    
    /**
     * One-placeholder selection clauses; callers pass the value in selectionArgs.
     */
    private static final String sWhereId = "_id=?";
    private static final String sWhereFreq = "frequency=?";

    /**
     * Example: 98500 gives 98.5 and "98.5 FM", while 98000 gives 98.0, which isInteger accepts, so
     * the result is "98 FM" rather than "98.0 FM". Rows are matched on this exact text. The
     * methods here build both the frequency values they store and their frequency=? arguments with
     * this method, directly or through getStationStr.
     */
    public static String getStrPreset(int freq) {
        float preset = ((float) freq) / FREQ_RATE;
        String strPreset;
        
        if (isInteger(preset)) {
            strPreset = Integer.toString((int)preset) + PRESET_POSTFIX;
        }
        else {
            strPreset = Float.toString(preset) + PRESET_POSTFIX;
        }

        return strPreset;
    }
    
    public static boolean isInteger(float preset) {
        return (preset == (int)preset);
    }
    
    /**
     * Inverse of getStrPreset, assuming a three-character postfix at the end. "98.5 FM" becomes
     * "98.5", then 98.5 * 1000 = 98500, truncated to int. An input shorter than three characters
     * makes substring throw.
     */
    public static int getFreqFromStr(String freqStr) {
        String numStr = freqStr.substring(0,freqStr.length() - PRESET_POSTFIX_LENGTH);
        float  floatFreq = Float.parseFloat(numStr);
        
        int finalFreq = (int)(floatFreq * FREQ_RATE);
        if (DEBUG) Logger.v(TAG, "getFreqFromStr, numStr is " + numStr + " floatFreq = " + floatFreq + "finalFreq = " + finalFreq);
        return(finalFreq);
    }
    
    public static String getStationStr(int sFreq) { 
        return getStrPreset(sFreq);
    }
   
    /**
     * Counts the database as in sync only when it has as many rows as the vector and row i's
     * frequency text equals getStationStr of station i, in cursor order. Any difference triggers a
     * full rewrite through dbUpdateAllStation. The cursor is closed at the end either way.
     */
    public static void dbSyncCheck(ContentResolver cr, Vector<FMStation> favStations) {
        if (DEBUG) Logger.v(TAG, "entering dbSyncCheck");
        
        Cursor dbListCursor = dbAllStations(cr);
        // The dump and the column loop only log the cursor contents and column names.
        DatabaseUtils.dumpCursor(dbListCursor);
        int columnCount = dbListCursor.getColumnCount();
        for (int ii = 0; ii < columnCount; ii++) {
            if (DEBUG) Logger.v(TAG, "dbSyncCheck: Column names: ii = " + ii + "Column name is " + dbListCursor.getColumnName(ii));
        }
        int dbCount = dbListCursor.getCount();
        boolean dbUpdate = false;
                
        if (dbCount == favStations.size()) {
            // The cursor advances only on a match; the loop stops at the first mismatch, since one
            // difference is enough to rewrite everything.
            dbListCursor.moveToFirst();
            int freqColumnIndex = dbListCursor.getColumnIndexOrThrow("frequency");

            for (int i = 0; i < dbCount; i++) {
                FMStation station = favStations.get(i);
                String vFreq = getStationStr(station.freq);
                String dFreq = dbListCursor.getString(freqColumnIndex);
                if (DEBUG) Logger.v(TAG, "dbSyncCheck: check each station: i = " + i + "vFreq = " + vFreq + "dFreq =  " + dFreq);
                if (vFreq.equals(dFreq)) {
                    dbListCursor.moveToNext();
                }
                else{
                    dbUpdate = true;
                    break;
                }
            }
        }
        else {
            if (DEBUG) Logger.v(TAG, "dbSyncCheck: number is not equal. dbCount = " + dbCount + "vector size is " + favStations.size());
            dbUpdate = true;
        }
        if (dbUpdate) {
            if (DEBUG) Logger.v(TAG, "Update DB station list in dbSyncCheck");
            dbUpdateAllStation(cr, favStations);
        }
        if (dbListCursor != null) {
            dbListCursor.close();
        }
    }
       
    public static Cursor dbAllStations(ContentResolver cr) { 
        // Null projection, selection and sort order return all columns of all rows in the
        // provider's default order, which dbSyncCheck compares by position.
        Cursor c = cr.query(CONTENT_URI, null, null, null, null);
         return(c);
    }
    
    public static void dbDeleteAllStation(ContentResolver cr) {
        int count = cr.delete(CONTENT_URI, null, null);
        if (DEBUG) Logger.v(TAG, "delete all records in DB, number of records deleted: " + count);
    }
    
    /**
     * Inserts without checking for an existing row at that frequency. The description prefers the
     * RDS name sName and falls back to nickName, so it is stored as null when both are null.
     */
    public static void dbAddOneStation(ContentResolver cr, FMStation station) {
        String freq = getStrPreset(station.freq);
        String desc = station.sName;
        if (desc == null) {
            desc = station.nickName;
        }

        ContentValues values = new ContentValues();
               
        values.put("frequency", freq);
        values.put("description", desc);              
        cr.insert(CONTENT_URI, values);
        if (DEBUG) Logger.v(TAG, "dbAddOneStation: ", "freq = ", freq, "desc = ", desc);
    }
    
    /**
     * Deletes every row first, then inserts only the stations whose favorite flag is set, in
     * vector order.
     */
    public static void dbUpdateAllStation(ContentResolver cr, Vector<FMStation> favStations) {
        if (DEBUG) Logger.v(TAG, "dbUpdateAllStation: ");
        dbDeleteAllStation(cr);
        int count = favStations.size();
        for (int i = 0; i < count; i ++) {
            FMStation station = favStations.get(i);
            if (station.getFavStationFlag()) {
                if (DEBUG) Logger.v(TAG, "insert record: " + i);
                dbAddOneStation(cr, station);
            }
        }
    }

    /**
     * Deletes the row whose frequency text matches the station. If that removed zero rows or more
     * than one, the table is rebuilt from favStations as they stand.
     */
    public static void dbDeleteOneStation(ContentResolver cr, FMStation dStation,  Vector<FMStation> favStations) {
        String freq = getStrPreset(dStation.freq);
        if (DEBUG) Logger.v(TAG, "dbDeleteOneStation: ",  "deleted freq is ", freq);
        int recordCount =  cr.delete(CONTENT_URI, sWhereFreq, new String[] { freq });
        if (recordCount == 1){
            return;
        }
        else{
            dbUpdateAllStation(cr, favStations);
        }
    }

    /**
     * When exactly one row has the frequency text of the station at sIndex, only its description
     * is updated. With zero or several matches, the whole table is rebuilt from the vector
     * instead. sIndex must be a valid vector index or get throws.
     */
    public static void dbUpdateOneStation(ContentResolver cr, Vector<FMStation> favStations, int sIndex) {
        FMStation station = favStations.get(sIndex);
        String freq = getStrPreset(station.freq);
        if (DEBUG) Logger.v(TAG, "dbUpdateOneStation: freq is" + station.freq);
        Cursor c =  cr.query(CONTENT_URI, null, sWhereFreq, new String[] { freq }, null);
        if (c.getCount() == 1){
            if (DEBUG) Logger.v(TAG, "dbUpdateOneStation: found record, updating it");
            String desc = station.sName;
            if (desc == null) {
                desc = station.nickName;
            }
            ContentValues values = new ContentValues();           
            values.put("frequency", freq);
            values.put("description", desc);              
            cr.update(CONTENT_URI, values, sWhereFreq, new String[] { freq });
        }
        else{
            dbUpdateAllStation(cr, favStations);
        }
        if (c != null) {
            c.close();
        }
    }
    
    /**
     * Returns the stored frequency of the row with the given _id, or -1 when not exactly one row
     * matches. Example: "98.5 FM" loses " FM" through replaceAll, parses to 98.5 and becomes
     * 98500.
     */
    public static int dbQueryId(ContentResolver cr, int dbId) {
        int returnFreq = -1;
        if (DEBUG) Logger.v(TAG, "dbQueryId: dbId is " + dbId);
        Cursor c =  cr.query(CONTENT_URI, null, sWhereId, new String[] { Integer.toString(dbId) }, null);
        if (c.getCount() == 1){
            c.moveToFirst();
            int freqColumnIndex = c.getColumnIndexOrThrow("frequency");
            String freqString = c.getString(freqColumnIndex);
            if (DEBUG) Logger.v(TAG, "dbQueryId: ", " Found freq string is", freqString);
            float fFreq = Float.parseFloat(freqString.replaceAll(PRESET_POSTFIX, EMPTY));
            returnFreq = (int) (fFreq * FREQ_RATE);
            if (DEBUG) Logger.v(TAG, "dbQueryId:  stripped freq string is " + freqString + "returnFreq = " + returnFreq);
       }
        
        if (c != null) {
            c.close();
        }
         return returnFreq;
    }
    
    /**
     * Returns the description of the row whose frequency text equals getStrPreset(freq). It
     * returns null when not exactly one row matches, or when the stored description is null.
     */
    public static String dbQueryFreq(ContentResolver cr, int freq) {
        String descStr = null;
        String freqStr = getStrPreset(freq);

        if (DEBUG) Logger.v(TAG, "dbQueryFreq: freq = " + freq);
        Cursor c =  cr.query(CONTENT_URI, null, sWhereFreq, new String[] { freqStr }, null);
        if (c.getCount() == 1){
            c.moveToFirst();
            int descColumnIndex = c.getColumnIndexOrThrow("description");
            descStr = c.getString(descColumnIndex);
            if (DEBUG) Logger.v(TAG, "freqStr: ", freqStr, " Found desc string is", descStr);
       }
        
        if (c != null) {
            c.close();
        }
         return descStr;
    }
   

    /**
     * Posts an ongoing notification showing line1 and line2; tapping it starts the FMPlayer
     * activity. The notification id is the fmradio_service_label resource id, so each call
     * replaces the previous notification instead of adding another.
     */
    public static void showNotification(NotificationManager nman, Context context, String line1, String line2) {
        Notification notification = new Notification(R.drawable.stat_media_play, "", System.currentTimeMillis());

        Intent launchIntent = new Intent();
        launchIntent.setAction(Intent.ACTION_MAIN);
        launchIntent.setClassName("com.motorola.motofmradio","com.motorola.motofmradio.FMPlayer");
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                launchIntent, 0);

        notification.setLatestEventInfo(context, line1, line2, contentIntent);
        
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        nman.notify(R.string.fmradio_service_label, notification);
    }
    
    public static boolean isEmptyStr(String str) {
        // True for null, empty or whitespace-only text, e.g. "  " trims to "".
        return (str == null || str.trim().equals(EMPTY) || str.trim().length() == 0);
    }

    /**
     * Shows the string resource noticeId as a long toast centered on screen rather than at the
     * default position.
     */
    public static void showNoticeDialog(Context context, int noticeId) {
        Toast ts = Toast.makeText(context, context.getString(noticeId), Toast.LENGTH_LONG);
        ts.setGravity(Gravity.CENTER, 0, 0);
        ts.show();
    }
}
