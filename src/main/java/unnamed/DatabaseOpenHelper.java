package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The schema VitalDataSource reads and writes. Times (dt) are epoch minutes. tbloodclucose is read
 * with SELECT * by column position, so its column order (pkHistory, bloodGlucose, insulinUnits)
 * must stay. A cloud status row without status counts as not yet synced.
 */
public class DatabaseOpenHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "vitalis.db";
    private static final int DATABASE_VERSION = 1;

    public DatabaseOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT: ids are never reused, because new rows are found as MAX(id)
        db.execSQL("CREATE TABLE history (id INTEGER PRIMARY KEY AUTOINCREMENT, dt INTEGER, val TEXT, kind INTEGER, ismanual INTEGER)");
        db.execSQL("CREATE TABLE session (id INTEGER PRIMARY KEY AUTOINCREMENT, versionCode INTEGER, ticks BLOB, binData BLOB, guestmode INTEGER)");
        db.execSQL("CREATE TABLE h2fk (pkHistory INTEGER, pkSession INTEGER)");
        db.execSQL("CREATE TABLE tbloodclucose (pkHistory INTEGER, bloodGlucose INTEGER, insulinUnits INTEGER)");
        db.execSQL("CREATE TABLE trespiration (idUser INTEGER, pkHistory INTEGER, kind INTEGER, binData BLOB)");
        db.execSQL("CREATE TABLE tcloudstatus (pkHistory INTEGER, pkMeasurement TEXT, pkSegments TEXT, status INTEGER)");
        db.execSQL("CREATE TABLE tcloudstatusvital (pkHistory INTEGER, pkVital TEXT, status INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
