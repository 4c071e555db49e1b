/*
 * Uses the favourites content provider through a ContentResolver, as another app would. It covers
 * query, insert, update, delete and getType, plus the live-folder view over the same table. The
 * second test checks that unknown URIs and bad inserts throw IllegalArgumentException. Inserted
 * rows are then reached by the id-bearing URI that insert returns, and frequency and description
 * are stored as plain strings.
 */
package com.motorola.motofmradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.LiveFolders;

import org.junit.Test;

/** The favourites table as other apps use it. */
public class FMDataProviderTest extends FMTestCase {

    /**
     * The collection URI. Appending an id gives a single-row URI, which query, update, delete and
     * getType accept but insert refuses.
     */
    private static final Uri STATIONS = FMDataProvider.fmFavoriteStations.Stations.CONTENT_URI;

    /**
     * Builds the two columns the tests store: the frequency text and a description.
     */
    private static ContentValues station(String freq, String desc) {
        ContentValues values = new ContentValues();
        values.put("frequency", freq);
        values.put("description", desc);
        return values;
    }

    @Test
    public void otherAppsQueryInsertUpdateAndDeleteFavourites() {
        ContentResolver cr = app.getContentResolver();
        Uri rock = cr.insert(STATIONS, station("98.1 FM", "KROK"));
        Uri news = cr.insert(STATIONS, station("105.1 FM", "NEWS"));

        Cursor all = cr.query(STATIONS, null, null, null, null);
        all.moveToFirst();
        // With no sort order given, the first row is the last one inserted, 105.1 FM, so rows come
        // newest first.
        assertEquals("105.1 FM", all.getString(all.getColumnIndexOrThrow("frequency")));
        assertEquals(2, all.getCount());
        all.close();

        assertEquals(1, cr.update(rock, station("98.1 FM", "Rock"), null, null));
        Cursor one = cr.query(rock, null, null, null, null);
        one.moveToFirst();
        assertEquals("Rock", one.getString(one.getColumnIndexOrThrow("description")));
        one.close();

        // The live-folder URI serves frequency as NAME and description as DESCRIPTION. With the
        // newest row first, the last row is the first insert, which has been renamed Rock.
        Cursor folder = cr.query(Uri.parse("content://com.motorola.provider.motofmradio/live_folders/fm_favorites"),
                new String[] { LiveFolders._ID, LiveFolders.NAME, LiveFolders.DESCRIPTION }, null, null, null);
        folder.moveToLast();
        assertEquals("98.1 FM", folder.getString(1));
        assertEquals("Rock", folder.getString(2));
        folder.close();

        assertEquals(FMDataProvider.fmFavoriteStations.Stations.CONTENT_ITEM_TYPE, cr.getType(news));
        assertEquals(FMDataProvider.fmFavoriteStations.Stations.CONTENT_TYPE, cr.getType(STATIONS));
        // Deleting by id and deleting by a selection each remove one row. dbQueryId then answers
        // -1 for the id that is gone.
        assertEquals(1, cr.delete(news, null, null));
        assertEquals(1, cr.delete(STATIONS, "frequency=?", new String[] { "98.1 FM" }));
        assertEquals(-1, FMUtil.dbQueryId(cr, (int) ContentUris.parseId(rock)));
    }

    @Test
    public void unknownUrisAndStationsWithoutFrequencyAreRefused() {
        ContentResolver cr = app.getContentResolver();
        Uri unknown = Uri.parse("content://com.motorola.provider.motofmradio/stations");
        ContentValues noFrequency = new ContentValues();
        noFrequency.put("description", "KROK");
        // Each call must throw IllegalArgumentException. fail() throws an AssertionError, which
        // this catch does not take, so any call that returns normally fails the test.
        Runnable[] refused = {
            () -> cr.query(unknown, null, null, null, null),
            () -> cr.insert(unknown, station("98.1 FM", "KROK")),
            () -> cr.insert(STATIONS, noFrequency),
            () -> cr.insert(ContentUris.withAppendedId(STATIONS, 1), station("98.1 FM", "KROK")),
            () -> cr.update(unknown, station("98.1 FM", "KROK"), null, null),
            () -> cr.delete(unknown, null, null),
            () -> cr.getType(unknown) };
        for (Runnable call : refused) {
            try {
                call.run();
                fail();
            } catch (IllegalArgumentException expected) {
            }
        }
    }
}
