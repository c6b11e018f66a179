/*
 * Stores the app's usage history in a SQLite database with four tables. One holds a row per
 * network session, one holds per-app usage rows tagged with their session's id, one holds per-app
 * running totals keyed by package name, and one holds app icons as PNG blobs. insertSessionDetail
 * writes a session and returns its row id, which is then passed to insertSessionWiseAppDetail for
 * each app; that call also upserts the app's icon. getTopApps rebuilds two views, view_name and
 * top_apps, and totalSum reads view_name, so totalSum reflects only the latest getTopApps call.
 * Insert methods close the database after writing, queries and updates leave it open, and callers
 * must close any cursor they receive.
 */
package com.jalsavan.datausagemonitor.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.jalsavan.datausagemonitor.object.AppObject;
import com.jalsavan.datausagemonitor.object.Session;

import java.io.ByteArrayOutputStream;

public class DatabaseHandler extends SQLiteOpenHelper {

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade, which drops every table along with its
     * data.
     */
    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "DataUsageMonitor";

    // Table names
    public static final String TABLE_SESSION_DATA = "SessionWiseData";
    /**
     * The id column here holds the owning session's id, so many rows share one id and it is not a
     * primary key.
     */
    public static final String TABLE_SESSION_APP_DATA = "AppUsageInSession";
    /**
     * Holds per-app running totals for the current session, matched by package name rather than by
     * id.
     */
    public static final String TABLE_SESSION_TEMP_APP_DATA = "TempAppUsageInSession";
    /**
     * Holds one icon per package, written and refreshed through insertOrUpdateAppDetail.
     */
    public static final String TABLE_APP_DETAIL = "Apps";

    // Session Table Columns names
    public static final String KEY_SESSION_ID = "id";
    public static final String KEY_SESSION_STARTTIME = "StartTime";
    public static final String KEY_SESSION_ENDTIME = "EndTime";
    public static final String KEY_SESSION_DATA_USAGE = "DataUsage";
    public static final String KEY_SESSION_NETWORK_TYPE = "NetworkType";
    // Session App Table Columns names
    public static final String KEY_SESSION_APP_ID = "id";
    public static final String KEY_SESSION_APP_NAME = "AppName";
    public static final String KEY_SESSION_APP_PACKAGE_NAME = "AppPackageName";
    public static final String KEY_SESSION_APP_DATA_USAGE = "DataUsage";
    public static final String KEY_SESSION_APP_NETWORK_TYPE = "NetworkType";
    // Session Temp Table Columns names
    public static final String KEY_SESSION_TEMP_APP_ID = "id";
    public static final String KEY_SESSION_TEMP_APP_NAME = "AppName";
    public static final String KEY_SESSION_TEMP_APP_PACKAGE_NAME = "AppPackageName";
    public static final String KEY_SESSION_TEMP_APP_DATA_USAGE = "DataUsage";
    public static final String KEY_SESSION_TEMP_APP_NETWORK_TYPE = "NetworkType";
    // TABLE_APP_DETAIL Columns
    public static final String KEY_APP_ID = "id";
    public static final String KEY_APP_ICON = "icon";
    public static final String KEY_APP_PACKAGE_NAME = "AppPackageName";

    // Column projections
    public static final String[] VALUES_TABLE_SESSION = new String[]{
            KEY_SESSION_ID, KEY_SESSION_STARTTIME, KEY_SESSION_ENDTIME, KEY_SESSION_DATA_USAGE, KEY_SESSION_NETWORK_TYPE
    };

    public static final String[] VALUES_TABLE_SESSION_APP = new String[]{
            KEY_SESSION_APP_ID, KEY_SESSION_APP_NAME, KEY_SESSION_APP_PACKAGE_NAME, KEY_SESSION_APP_DATA_USAGE, KEY_SESSION_APP_NETWORK_TYPE
    };

    /**
     * getSessionTempAppDetail reads AppName, AppPackageName and DataUsage by indexes 1, 2 and 3,
     * so this order must not change.
     */
    public static final String[] VALUES_TABLE_SESSION_TEMP_APP = new String[]{
            KEY_SESSION_TEMP_APP_ID, KEY_SESSION_TEMP_APP_NAME, KEY_SESSION_TEMP_APP_PACKAGE_NAME, KEY_SESSION_TEMP_APP_DATA_USAGE, KEY_SESSION_TEMP_APP_NETWORK_TYPE
    };

    /**
     * getAppIcon reads the icon by index 1, so icon must stay second in this array.
     */
    public static final String[] VALUES_TABLE_APP = new String[]{
            KEY_APP_ID, KEY_APP_ICON, KEY_APP_PACKAGE_NAME
    };

    /**
     * Used only to get Resources when stored icon bytes are turned back into drawables.
     */
    Context context;

    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Sessions get an autoincrement id, which insertSessionDetail returns so app rows can be
        // linked to it.
        String CREATE_TABLE_SESSION = "CREATE TABLE " + TABLE_SESSION_DATA + "("
                + KEY_SESSION_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + KEY_SESSION_STARTTIME + " INTEGER,"
                + KEY_SESSION_ENDTIME + " INTEGER," + KEY_SESSION_DATA_USAGE + " REAL,"
                + KEY_SESSION_NETWORK_TYPE + " TEXT" + ")";

        // In this table id is TEXT with no key; it holds the session id passed to
        // insertSessionWiseAppDetail.
        String CREATE_TABLE_SESSION_APP = "CREATE TABLE " + TABLE_SESSION_APP_DATA + "(" + KEY_SESSION_APP_ID + " TEXT,"
                + KEY_SESSION_APP_NAME + " TEXT," + KEY_SESSION_APP_PACKAGE_NAME + " TEXT,"
                + KEY_SESSION_APP_DATA_USAGE + " REAL," + KEY_SESSION_APP_NETWORK_TYPE + " TEXT" + ")";

        String CREATE_TABLE_SESSION_TEMP_APP = "CREATE TABLE " + TABLE_SESSION_TEMP_APP_DATA + "(" + KEY_SESSION_TEMP_APP_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + KEY_SESSION_TEMP_APP_NAME + " TEXT," + KEY_SESSION_TEMP_APP_PACKAGE_NAME + " TEXT,"
                + KEY_SESSION_TEMP_APP_DATA_USAGE + " REAL," + KEY_SESSION_TEMP_APP_NETWORK_TYPE + " TEXT" + ")";

        String CREATE_TABLE_APP = "CREATE TABLE " + TABLE_APP_DETAIL + "(" + KEY_APP_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + KEY_APP_ICON + " BLOB," + KEY_APP_PACKAGE_NAME + " TEXT" + ")";

        db.execSQL(CREATE_TABLE_SESSION);
        db.execSQL(CREATE_TABLE_SESSION_APP);
        db.execSQL(CREATE_TABLE_SESSION_TEMP_APP);
        db.execSQL(CREATE_TABLE_APP);
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SESSION_DATA);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SESSION_APP_DATA);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SESSION_TEMP_APP_DATA);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_APP_DETAIL);

        // Create tables again
        onCreate(db);
    }

    /**
     * A null where clause deletes every row, but the table and its schema stay.
     */
    public void deleteTable(String tableName) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(tableName, null, null);
    }


    // **** INSERT SESSION DETAIL ****//

    public String insertSessionDetail(Session session) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_SESSION_STARTTIME, session.startTime); // Start Time
        values.put(KEY_SESSION_ENDTIME, session.endTime); // End Time
        values.put(KEY_SESSION_DATA_USAGE, session.dataUsage); // Data Usage
        values.put(KEY_SESSION_NETWORK_TYPE, session.networkType); // Network Type

        // Inserting Row
        long rowId = db.insert(TABLE_SESSION_DATA, null, values);

        // getWritableDatabase reopens the database on its next call, so later methods still work
        // after this close.
        db.close(); // Closing database connection

        // SQLiteDatabase.insert returns -1 on failure, so the caller then gets the string -1;
        // otherwise it gets the new id, so row 42 becomes 42 as text.
        return rowId + "";
    }

    //**** INSERT APP DETAIL ****//

    public void insertSessionWiseAppDetail(String id, AppObject appObject) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        // Written to the TEXT id column, this ties the app row to the session row whose id
        // insertSessionDetail returned.
        values.put(KEY_SESSION_APP_ID, id); // Session Id
        values.put(KEY_SESSION_APP_NAME, appObject.appName); // App Name
        values.put(KEY_SESSION_APP_PACKAGE_NAME, appObject.appPackageName); // App Package Name
        values.put(KEY_SESSION_APP_DATA_USAGE, appObject.dataUsage_total); // App Data Usage
        values.put(KEY_SESSION_APP_NETWORK_TYPE, appObject.networkType); // Network Type

        // Inserting Row
        db.insert(TABLE_SESSION_APP_DATA, null, values);
        db.close(); // Closing database connection

        // Runs after the close above and opens the database again for itself.
        insertOrUpdateAppDetail(appObject);
    }

    /**
     * Network type is not written here, so temp rows leave that column NULL.
     */
    public void insertSessionTempAppDetail(AppObject appObject) {

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_SESSION_TEMP_APP_NAME, appObject.appName); // App Name
        values.put(KEY_SESSION_TEMP_APP_PACKAGE_NAME, appObject.appPackageName); // App Package Name
        values.put(KEY_SESSION_TEMP_APP_DATA_USAGE, appObject.dataUsage_total); // Data Usage

        // Inserting Row
        db.insert(TABLE_SESSION_TEMP_APP_DATA, null, values);
        db.close(); // Closing database connection
    }

    public void insertAppDetail(AppObject appObject) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        // getBlob throws if the drawable has no positive intrinsic size, and it does so before
        // anything is inserted.
        values.put(KEY_APP_ICON, getBlob(appObject.appDrawable)); // App Icon
        values.put(KEY_APP_PACKAGE_NAME, appObject.appPackageName); // App package name

        // Inserting Row
        db.insert(TABLE_APP_DETAIL, null, values);
        db.close(); // Closing database connection
    }

    public void insertOrUpdateAppDetail(AppObject appObject) {

        SQLiteDatabase db = this.getWritableDatabase();

        // Check If App already exists in Apps table else insert and update
        Cursor cursor = db.query(TABLE_APP_DETAIL, VALUES_TABLE_APP,
                KEY_APP_PACKAGE_NAME + "=?", new String[]{appObject.appPackageName}, null, null, null, null);
        // When no row exists for this package, one is inserted first so the update below has a
        // target. The update runs in both branches, so an existing row's icon is replaced with the
        // current one.
        if (cursor.getCount() == 0) {
            cursor.close();
            insertAppDetail(appObject);
        }
        cursor.close();
        updateAppDetail(appObject);

    }

    /**
     * Only the icon changes, and every row with this package name gets the new bytes.
     */
    public void updateAppDetail(AppObject appDetail) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues newValues = new ContentValues();
        newValues.put(KEY_APP_ICON, getBlob(appDetail.appDrawable));
        String where = KEY_APP_PACKAGE_NAME + " = ?";
        String[] whereArgs = new String[]{appDetail.appPackageName};
        db.update(TABLE_APP_DETAIL, newValues, where, whereArgs);
    }

    /**
     * Returns null when no row has this package name; if several rows match, the icon from the
     * last one read is returned.
     */
    public Drawable getAppIcon(AppObject appObject) {
        //**** GET APP ICON USING PACKAGE NAME ****//
        Drawable drawable = null;
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query(TABLE_APP_DETAIL, VALUES_TABLE_APP,
                KEY_APP_PACKAGE_NAME + "=?", new String[]{appObject.appPackageName}, null, null, null, null);

        // looping through all rows, the last one wins
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                byte[] array = cursor.getBlob(1);
                drawable = getDrawable(array);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return drawable;
    }

    /**
     * When no row matches, the returned object has none of its fields filled from the database; if
     * several rows match, the last one read wins.
     */
    public AppObject getSessionTempAppDetail(AppObject appObject) {
        // GET APP SESSION TEMP DETAIL USING PACKAGE NAME
        AppObject appDetail = new AppObject();
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query(TABLE_SESSION_TEMP_APP_DATA, VALUES_TABLE_SESSION_TEMP_APP,
                KEY_SESSION_TEMP_APP_PACKAGE_NAME + "=?", new String[]{appObject.appPackageName}, null, null, null, null);

        // looping through all rows, the last one wins
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                appDetail.appName = cursor.getString(1);
                appDetail.appPackageName = cursor.getString(2);
                appDetail.dataUsage_total = cursor.getDouble(3);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return appDetail;
    }

    /**
     * Returns every session, newest start time first; the caller owns the cursor and must close
     * it.
     */
    public Cursor getSessionList() {
        // get All Sessions
        SQLiteDatabase db = this.getReadableDatabase();

        return db.rawQuery("SELECT * FROM "
                + TABLE_SESSION_DATA + " ORDER BY " + KEY_SESSION_STARTTIME + " DESC", null);
    }

    /**
     * Keeps one temp row per package. A missing row is inserted with name and usage, and then the
     * usage is overwritten with appDetail's total either way. The stored value is therefore the
     * latest total passed in, not a sum over calls.
     */
    public void insertOrUpdateSessionAppTempDetail(AppObject app_detail) {

        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.query(TABLE_SESSION_TEMP_APP_DATA, VALUES_TABLE_SESSION_TEMP_APP,
                KEY_SESSION_TEMP_APP_PACKAGE_NAME + "=?", new String[]{app_detail.appPackageName}, null, null, null, null);
        if (cursor.getCount() == 0) {
            cursor.close();
            insertSessionTempAppDetail(app_detail);
        }

        cursor.close();
        updateSessionTempAppDetail(app_detail);
    }

    public void updateSessionTempAppDetail(AppObject appDetail) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues newValues = new ContentValues();
        // Only usage is updated; the app name keeps the value written at insert.
        newValues.put(KEY_SESSION_TEMP_APP_DATA_USAGE, appDetail.dataUsage_total);
        String where = KEY_SESSION_TEMP_APP_PACKAGE_NAME + " = ?";
        String[] whereArgs = new String[]{appDetail.appPackageName};
        db.update(TABLE_SESSION_TEMP_APP_DATA, newValues, where, whereArgs);

    }

    // **** GET TOP FIVE APPS USING START TIME AND END TIME ****
    public Cursor getTopApps(long startTime, long endTime, String networkType) {

        // Only sessions lying wholly inside the window count: start at or after startTime and end
        // at or before endTime. A session that crosses either bound is left out.
        String FINAL_QUERY = null;
        // An empty networkType applies no network filter. Wi-Fi or Mobile, in any letter case,
        // restrict sessions to that stored label. Any other value builds no query.
        if (networkType.equalsIgnoreCase("")) {
            // The outer id is the session-app table's TEXT id, compared against session ids. The
            // times are written into the SQL as literal numbers.
            FINAL_QUERY = "CREATE VIEW view_name AS SELECT * FROM "
                    + TABLE_SESSION_APP_DATA + " WHERE "
                    + KEY_SESSION_ID + " IN (SELECT " + KEY_SESSION_ID +
                    " FROM " + TABLE_SESSION_DATA +
                    " WHERE " + KEY_SESSION_STARTTIME + " >= " + startTime + " AND " +
                    KEY_SESSION_ENDTIME + " <= " + endTime + ")";
        } else if (networkType.equalsIgnoreCase(Constant.WI_FI)) {
            FINAL_QUERY = "CREATE VIEW view_name AS SELECT * FROM "
                    + TABLE_SESSION_APP_DATA + " WHERE "
                    + KEY_SESSION_ID + " IN (SELECT " + KEY_SESSION_ID +
                    " FROM " + TABLE_SESSION_DATA +
                    " WHERE " + KEY_SESSION_NETWORK_TYPE + "='" + Constant.WI_FI + "'" +
                    " AND " + KEY_SESSION_STARTTIME + " >= " + startTime + " AND " +
                    KEY_SESSION_ENDTIME + " <= " + endTime + ")";
        } else if (networkType.equalsIgnoreCase(Constant.MOBILE)) {
            FINAL_QUERY = "CREATE VIEW view_name AS SELECT * FROM "
                    + TABLE_SESSION_APP_DATA + " WHERE "
                    + KEY_SESSION_ID + " IN (SELECT " + KEY_SESSION_ID +
                    " FROM " + TABLE_SESSION_DATA +
                    " WHERE " + KEY_SESSION_NETWORK_TYPE + "='" + Constant.MOBILE + "'" +
                    " AND " + KEY_SESSION_STARTTIME + " >= " + startTime + " AND " +
                    KEY_SESSION_ENDTIME + " <= " + endTime + ")";
        }

        Log.e("FINAL_QUERY", FINAL_QUERY);

        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();

        // CREATE VIEW fails on a name that already exists, so the fixed-name view is dropped
        // first. Both views stay in the database file until the next call drops them.
        sqLiteDatabase.execSQL("DROP VIEW IF EXISTS view_name");

        sqLiteDatabase.execSQL(FINAL_QUERY);

        sqLiteDatabase.execSQL("DROP VIEW IF EXISTS " + "top_apps");

        // Groups rows by app name, sums usage and keeps the five largest. For example, one app
        // with rows of 2.0 and 3.5 inside the window gets total_usage 5.5, and a sixth app with
        // less usage is cut off.
        sqLiteDatabase.execSQL("CREATE VIEW top_apps AS SELECT " + KEY_SESSION_APP_NAME + ", "
                + KEY_SESSION_APP_PACKAGE_NAME + ", " + "sum(" + KEY_SESSION_APP_DATA_USAGE + ") as total_usage"
                + " FROM view_name GROUP BY " + KEY_SESSION_APP_NAME + " ORDER BY total_usage DESC LIMIT 5");

        // Reads the view just built; the caller must close the cursor.
        return sqLiteDatabase.rawQuery("SELECT * FROM top_apps", null);
    }

    public Cursor getAllAppFromSession(String sessionId) {
        // Opens the database writable even though it only reads; the caller closes the returned
        // cursor.
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        return sqLiteDatabase.query(TABLE_SESSION_APP_DATA, VALUES_TABLE_SESSION_APP,
                KEY_SESSION_APP_ID + " = ?", new String[]{sessionId}, null, null, null, null);
    }

    public Cursor getSession(String sessionId) {
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        return sqLiteDatabase.query(TABLE_SESSION_DATA, VALUES_TABLE_SESSION,
                KEY_SESSION_ID + " = ?", new String[]{sessionId}, null, null, null, null);
    }

    /**
     * Sums DataUsage over view_name, which holds the rows last selected by getTopApps, so
     * getTopApps must run first; before that the view does not exist and the query throws.
     */
    public double totalSum() {

        double sum = 0.0;
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();

        Cursor cursor = sqLiteDatabase.rawQuery("SELECT sum(" + KEY_SESSION_APP_DATA_USAGE + ") as total_usage FROM view_name", null);

        // An aggregate without GROUP BY returns exactly one row, so the loop body runs once.
        cursor.moveToFirst();
        do {
            Log.e("CURSOR_VALUE", cursor.getCount() + "");
            sum = cursor.getDouble(0);
        } while (cursor.moveToNext());
        cursor.close();

        return sum;
    }

    /**
     * PNG is lossless, so the quality value of 100 does not change the bytes.
     */
    public byte[] getBlob(Drawable drawable) {

        Bitmap btm = getBitmapFromDrawable(drawable);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        btm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }

    public Bitmap getBitmapFromDrawable(Drawable icon) {
        // createBitmap throws when the intrinsic width or height is 0 or less, as with drawables
        // that report -1.
        Bitmap bitmap = Bitmap.createBitmap(icon.getIntrinsicWidth(), icon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        // Setting the bounds to the canvas size makes the drawable fill the whole bitmap;
        // otherwise it would draw into whatever bounds it already had.
        Canvas canvas = new Canvas(bitmap);
        icon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        icon.draw(canvas);
        return bitmap;
    }

    public Drawable getDrawable(byte[] blob) {
        // Reverses getBlob; the Context's Resources give the new drawable the display density.
        Bitmap theImage = BitmapFactory.decodeByteArray(blob, 0, blob.length);
        return new BitmapDrawable(context.getResources(), theImage);
    }
}
