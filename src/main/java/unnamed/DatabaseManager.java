package unnamed;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * One shared connection for all VitalDataSource instances. Each openDatabase must be paired with
 * one closeDatabase; the connection is opened by the first and closed by the last of the pairs
 * that overlap.
 */
public class DatabaseManager {

    private static DatabaseManager instance;
    private SQLiteOpenHelper databaseHelper;
    private SQLiteDatabase database;
    private int openCounter = 0;

    /**
     * The first call creates the manager. A later helper replaces the stored one while no
     * connection is open, so the connection follows the newest context.
     */
    public static synchronized void initializeInstance(SQLiteOpenHelper helper) {
        if (instance == null) {
            instance = new DatabaseManager();
        }
        if (instance.openCounter == 0) {
            instance.databaseHelper = helper;
        }
    }

    /**
     * Throws IllegalStateException before initializeInstance.
     */
    public static synchronized DatabaseManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException(DatabaseManager.class.getSimpleName() + " is not initialized, call initializeInstance first");
        }
        return instance;
    }

    public synchronized SQLiteDatabase openDatabase() {
        if (openCounter == 0) {
            database = databaseHelper.getWritableDatabase();
        }
        openCounter++;
        return database;
    }

    public synchronized void closeDatabase() {
        openCounter--;
        if (openCounter == 0) {
            database.close();
        }
    }
}
