/*
 * Serves the favorite stations list through a content provider backed by one SQLite table of id,
 * frequency and description. Each call first sorts its URI, using a static matcher, into the whole
 * table, one row by id, or a live-folder view that renames columns; unknown URIs throw
 * IllegalArgumentException. Queries run through SQLiteQueryBuilder and register the request URI on
 * the returned cursor. Insert, update and delete notify the content resolver, so those cursors can
 * refresh. The database is opened lazily through a helper that creates the table and, on a version
 * change, drops and recreates it.
 */
package com.motorola.motofmradio;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.LiveFolders;
import android.text.TextUtils;

import com.motorola.blur.util.Logger;

import java.util.HashMap;

/*
 * This class is a data provider that is used to access the FM Favorites list in the
 * local SQL database.
 */
public class FMDataProvider extends ContentProvider {
    /**
     * Gates only the verbose logging in query.
     */
    private static final boolean DEBUG = true;
    private static final String TAG = "FMDataProvider";

    private static final String DATABASE_NAME = "FM_RadioDB.db";
    /**
     * Any change to this number makes onUpgrade run, which discards every stored favorite.
     */
    private static final int DATABASE_VERSION = 2;
    private static final String TABLE_NAME = "FM_Radio";

    /**
     * Maps each live-folder column name to an SQL expression with an alias; for example, the name
     * column is read as frequency AS name.
     */
    private static HashMap<String, String> sLiveFolderProjectionMap;

    // constants used in UriMatcher
    private static final int STATIONS = 1;
    private static final int STATIONS_ID = 2;
    private static final int FM_RADIO_LIVE_FOLDER = 3;
    private static final UriMatcher sUriMatcher;
    
    private DatabaseHelper mOpenHelper;
    
    static {
        // Starting from NO_MATCH means an unregistered URI matches as -1 and reaches the default
        // branch of each switch.
        sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

        //Access via content URI: content://com.motorola.provider.motofmradio/fm_favorites
        sUriMatcher.addURI("com.motorola.provider.motofmradio", "fm_favorites", STATIONS);

        //Access via content URI: content://com.motorola.provider.motofmradio/fm_favorites/[id]
        sUriMatcher.addURI("com.motorola.provider.motofmradio", "fm_favorites/#", STATIONS_ID);

        //Access via content URI: content://com.motorola.provider.motofmradio/live_folders/fm_favorites
        sUriMatcher.addURI("com.motorola.provider.motofmradio", "live_folders/fm_favorites", FM_RADIO_LIVE_FOLDER);

        sLiveFolderProjectionMap = new HashMap<String, String>();
        sLiveFolderProjectionMap.put(LiveFolders._ID, fmFavoriteStations.Stations._ID + " AS " +
                LiveFolders._ID);
        sLiveFolderProjectionMap.put(LiveFolders.NAME, fmFavoriteStations.Stations.FREQ + " AS " +
                LiveFolders.NAME);
        sLiveFolderProjectionMap.put(LiveFolders.DESCRIPTION, fmFavoriteStations.Stations.DESC +
                " AS " + LiveFolders.DESCRIPTION);
    }


    /**
     * Public contract holding the authority, path, column names and MIME types that callers use to
     * build URIs and projections.
     */
    public static final class fmFavoriteStations {

        private fmFavoriteStations() {
        }

        // The authority string for the FM Radio.
        public static final String AUTHORITY = "com.motorola.provider.motofmradio";


        // Path of the FM Radio favorite stations table.
        public static final String FM_FAVORITES_URI = "/fm_favorites";

        // Table Columns
        public static final class Stations implements BaseColumns {

            // the default sort order is by station ID
            public static final String DEFAULT_SORT_ORDER = _ID + " DESC";

            // use the content uri below to access records within this table
            public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + FM_FAVORITES_URI);

            // use the variables below to access this table
            public static final String FREQ = "frequency";
            public static final String DESC = "description";
            /**
             * Returned by getType for the whole-table URI, while CONTENT_ITEM_TYPE is returned for
             * a single-row URI.
             */
            public static final String CONTENT_TYPE = "vnd.motorola.cursor.dir/vnd.mot.fm_favorites";
            public static final String CONTENT_ITEM_TYPE = "vnd.motorola.cursor.item/vnd.mot.fm_favorites";

            private Stations() {
            }
        }
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            // A null cursor factory selects the default cursor type; the file is not opened until
            // a readable or writable database is first requested.
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {

            // A failure here is only logged, leaving the database without the table, so later
            // calls fail on it.
            try {
                // An INTEGER PRIMARY KEY column aliases SQLite's rowid, so an insert that omits
                // _id gets the next id automatically.
                String cTableString = "CREATE TABLE " + TABLE_NAME
                    + " (" + fmFavoriteStations.Stations._ID + " INTEGER PRIMARY KEY,"
                    + fmFavoriteStations.Stations.FREQ + " TEXT,"
                    + fmFavoriteStations.Stations.DESC + " TEXT"
                    + ");";
                db.execSQL(cTableString);
            } catch (SQLException ex) {
                Logger.e(TAG, ex.toString());
            }
        }


        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Logger.v(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion
                    + ", which will destroy all old data");

            // Rows are dropped rather than migrated, whatever the old and new versions are.
            String cSQLString = "DROP TABLE IF EXISTS " + TABLE_NAME;
            db.execSQL(cSQLString);
            onCreate(db);
        }
    }

    @Override
    public boolean onCreate() {
        // Only the helper is built here; returning true reports a successful load.
        mOpenHelper = new DatabaseHelper(getContext());
        return true;
    }


    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        switch (sUriMatcher.match(uri)) {
        case STATIONS:
            if (DEBUG)
                Logger.v(TAG, "set channel table: ", TABLE_NAME);
            qb.setTables(TABLE_NAME);
            break;

        case STATIONS_ID:
            if (DEBUG)
                Logger.v(TAG, "set channel table _ID: ", TABLE_NAME);
            qb.setTables(TABLE_NAME);
            // For a URI ending in fm_favorites/7, the path segments are fm_favorites and 7, so
            // this adds the clause _id=7; the # in the matcher pattern admits only digits in that
            // segment.
            qb.appendWhere(fmFavoriteStations.Stations._ID + "=" + uri.getPathSegments().get(1));
            break;

        case FM_RADIO_LIVE_FOLDER:
            if (DEBUG)
                Logger.v(TAG, "set channel table: ", TABLE_NAME);
            qb.setTables(TABLE_NAME);
            // Projections are translated through the alias map, so the live folder sees _id, name
            // and description columns.
            qb.setProjectionMap(sLiveFolderProjectionMap);
            break;

        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // If no sort order is specified use the default
        String orderBy;
        // With no sort order, rows come back by _id descending, so the highest id comes first.
        if (TextUtils.isEmpty(sortOrder)) {
            orderBy = fmFavoriteStations.Stations.DEFAULT_SORT_ORDER;
        } else {
            orderBy = sortOrder;
        }

        // Get the database and run the query
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        // No grouping or having clause is used; the caller's selection and arguments pass through
        // and are combined with any id clause appended above.
        Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, orderBy);

        if (c != null) {
            // Registering the request URI lets the notifyChange calls in the write methods reach
            // observers of this cursor.
            c.setNotificationUri(getContext().getContentResolver(), uri);
        }
        else {
            Logger.v(TAG, "It was not possible to set notification URI to cursor");
        }

        return c;
    }
    

    @Override
    public String getType(Uri uri) {
        String strType;

        // Only the table and single-row URIs have a type; the live-folder URI throws here.
        switch (sUriMatcher.match(uri)) {
        case STATIONS:
            strType = fmFavoriteStations.Stations.CONTENT_TYPE;
            break;
        case STATIONS_ID:
            strType = fmFavoriteStations.Stations.CONTENT_ITEM_TYPE;
            break;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        return strType;
    }


    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        ContentValues values;
        long rowId;

        // Inserts go only to the table URI, so a row URI or the live-folder URI is rejected.
        if (sUriMatcher.match(uri) != STATIONS) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Frequency is required; description may be absent and is then stored as NULL.
        if (!initialValues.containsKey(fmFavoriteStations.Stations.FREQ)) {
            throw new IllegalArgumentException("Freq info missing when adding to " + uri);
        }

        if (initialValues != null) {
            // Copying leaves the caller's ContentValues unchanged.
            values = new ContentValues(initialValues);

        } else {
            values = new ContentValues();
        }

        // The insert that follows names FREQ as the column SQLite sets to NULL when values are
        // empty, and it returns -1 on failure, so only a positive row id counts as success.
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();

        // insert the row into the database
        rowId = db.insert(
                        TABLE_NAME,
                        fmFavoriteStations.Stations.FREQ,
                        values);

        // check insert success
        if ( rowId >  0) {
            // The new row's URI is CONTENT_URI with the id appended, for example ending in
            // fm_favorites/12, and observers of that row URI are notified.
            Uri stationUri = ContentUris.withAppendedId(fmFavoriteStations.Stations.CONTENT_URI, rowId);
            getContext().getContentResolver().notifyChange(stationUri, null);
            return stationUri;
        }
        // android.database.SQLException is unchecked, so callers see a runtime failure.
        throw new SQLException("Failed to insert row into " + uri);
    }


    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        int count = 0;
        Logger.v(TAG, "entering delete() ");

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();

        switch (sUriMatcher.match(uri)) {
        case STATIONS:
            // The caller's where clause is used as is, and a null clause deletes every row.
            count = db.delete(TABLE_NAME, where, whereArgs);
            break;
            case STATIONS_ID:
            String rowId = uri.getPathSegments().get(1);

            // For row 7 and a where clause of frequency=?, the clause becomes _id=7 AND
            // (frequency=?), and whereArgs bind only to the caller's placeholders.
            count = db.delete(
                    TABLE_NAME,
                    fmFavoriteStations.Stations._ID
                            + "=" + rowId
                            + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""),
                            whereArgs);
            break;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Observers are notified on the request URI even when no row was deleted.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }


    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        int count = 0;

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();

        switch (sUriMatcher.match(uri)) {
        case STATIONS:
            // Without a where clause, every row receives the new values.
            count = db.update(
                    TABLE_NAME,
                    values,
                    where,
                    whereArgs);
            break;
        case STATIONS_ID:
            String rowId = uri.getPathSegments().get(1);

            // Combines the row id and the caller's clause the same way as in delete.
            count = db.update(
                    TABLE_NAME,
                    values,
                    fmFavoriteStations.Stations._ID
                            + "=" + rowId
                            + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""),
                    whereArgs);
            break;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // As in delete, the request URI is notified whatever the count.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }
}
