/*
 * Opens the SQLite store for the detection models through Cupboard, and deletes the database file
 * whenever opening fails or the stored version is newer than this code's. The static block
 * registers the models before any helper exists. onCreate and onUpgrade build tables from those
 * registrations, and both getters wrap the platform open with one delete-and-retry. The corruption
 * handler is static and holds no instance state: it deletes the file itself and resets the scan
 * bookkeeping.
 */
package com.prinevia.zdetection.database;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.prinevia.zdetection.api.v1.enums.ZConfigs;
import com.prinevia.zdetection.db.model.SelfSignedCertAddress;
import com.prinevia.zdetection.db.model.Threat;
import com.prinevia.zdetection.db.model.WifiConnection;
import com.prinevia.zdetection.db.model.WifiWhitelist;
import com.prinevia.zdetection.db.model.ZConfig;
import com.prinevia.zdetection.internal.ZDetectionInternal;
import com.prinevia.zdetection.utils.ZipsStatistics;
import com.prinevia.zdeviceevents.ZDeviceEvents;
import com.prinevia.zlog.ZLog;

import java.io.File;

import nl.qbusict.cupboard.CupboardFactory;

public class DatabaseHelper extends SQLiteOpenHelper {

    public DatabaseHelper(Context context) {
        // Version 8 is the schema the callbacks target: a file at a lower version goes through
        // onUpgrade, a higher one through onDowngrade.
        super(context, "zdetection.db", null, 8, errorHandler);
        dbFile = context.getDatabasePath("zdetection.db");
    }

    static {
        // Registration must come before createTables or upgradeTables run, and the static block
        // ties it to class loading, so init() is enough to trigger it.
        CupboardFactory.cupboard().register(WifiWhitelist.class);
        CupboardFactory.cupboard().register(ZConfig.class);
        CupboardFactory.cupboard().register(Threat.class);
        CupboardFactory.cupboard().register(WifiConnection.class);
        CupboardFactory.cupboard().register(SelfSignedCertAddress.class);
    }

    /**
     * Loads the class, so the static block has registered the models.
     */
    public static void init() {
    }

    /**
     * Path of the database file, used by the getters to delete it before their retry.
     */
    private File dbFile;

    /**
     * Static because it is passed to the super constructor, which runs before any instance field
     * is set.
     */
    private static final CorruptionHandler errorHandler = new CorruptionHandler();

    static void logCorruption(String msg) {
        logMessage(msg);
    }

    private static class CorruptionHandler implements DatabaseErrorHandler {
        @Override
        public void onCorruption(SQLiteDatabase db) {
            logCorruption("onCorruption(" + ((db != null) ? db.getPath() : "") + ")");
            if (db != null) {
                try {
                    db.close();
                } catch (SQLiteException e) {
                    // ignored, the file is deleted below
                }

                // Deleting by the path the failing database reports lets the handler work without
                // a helper instance.
                final File dbFile = new File(db.getPath());
                final boolean deleted = dbFile.delete();
                if (deleted) {
                    // These resets run only when the file was actually removed; if delete returns
                    // false, only the log line records the event.
                    ZipsStatistics.setStat("STAT_MALWARE_DATE", 0L);
                    if (ZDetectionInternal.getAppContext() != null) {
                        ZDetectionInternal.getAppContext().getSharedPreferences("last_mal_scan", Context.MODE_PRIVATE).edit().clear().apply();
                    }
                    ZDeviceEvents.getInstance().submit("com.prinevia.rules.updated");
                }
                logCorruption("\tdeleted=" + deleted);
            }
        }
    }

    @Override
    public final void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        logMessage("onDowngrade(" + oldVersion + "," + newVersion + ")");
        // Throwing here is what feeds the getters' catch: with a file at, say, version 9, the open
        // fails, the file is deleted and the retry creates a fresh version 8 database through
        // onCreate.
        throw new SQLiteException("Downgrade Exception");
    }

    private static void logMessage(String msg) {
        ZLog.i("ZDetectionSQLOpenHelper: " + msg);
    }

    @Override
    public synchronized SQLiteDatabase getWritableDatabase() {
        SQLiteDatabase result = null;
        logMessage("getWritableDatabase()");
        try {
            result = super.getWritableDatabase();
        } catch (SQLiteException e) {
            logMessage("\tCaught: " + e);
            logMessage("\tFile: " + dbFile.getAbsolutePath());

            // Any SQLiteException leads to deletion, not just a downgrade; the second open is
            // unguarded, so a repeated failure reaches the caller.
            final boolean deleted = dbFile.delete();
            logMessage("\tDeleted the DB due to the onDownGradeFailedException(): " + deleted);
            // try one more time
            result = super.getWritableDatabase();
        }
        return result;
    }

    @Override
    public synchronized SQLiteDatabase getReadableDatabase() {
        SQLiteDatabase result = null;
        logMessage("getReadableDatabase()");
        try {
            result = super.getReadableDatabase();
            return result;
        } catch (SQLiteException e) {
            logMessage("\tCaught: " + e);
            logMessage("\tFile: " + dbFile.getAbsolutePath());

            // Same recovery as getWritableDatabase, with the retry placed after the catch block
            // instead of inside it.
            final boolean deleted = dbFile.delete();
            logMessage("\tDeleted the DB due to the db downgrade: " + deleted);
        }

        // try one more time
        result = super.getReadableDatabase();

        return result;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only for a brand-new file, so the index and the default configs below are created
        // once per database.
        CupboardFactory.cupboard().withDatabase(db).createTables();

        // UPSERT functionality... only add one row per BSSID in case the SSID changes
        db.execSQL("create unique index unique_bssid on WifiWhitelist(bssid);");

        // These are the default 'configs' needed by the detection engine
        insertDefaultConfigs(db);
        logMessage("Created database tables");
    }

    /**
     * Writes one ZConfig row per key with its starting value, for example 1800 for the polling
     * interval.
     */
    public void insertDefaultConfigs(SQLiteDatabase db) {
        // These are the default 'configs' needed by the detection engine
        CupboardFactory.cupboard().withDatabase(db).put(new ZConfig(ZConfigs.DETECTION_MODIFIED_FROM, 0));
        CupboardFactory.cupboard().withDatabase(db).put(new ZConfig(ZConfigs.DETECTION_ENGINE_STATE, 1));
        CupboardFactory.cupboard().withDatabase(db).put(new ZConfig(ZConfigs.LOCAL_EVENT_DETAIL, 0));
        CupboardFactory.cupboard().withDatabase(db).put(new ZConfig(ZConfigs.POLLING_INTERVAL, 1800));
        CupboardFactory.cupboard().withDatabase(db).put(new ZConfig(ZConfigs.REMOTE_EVENT_SEVERITY, 1));
        CupboardFactory.cupboard().withDatabase(db).put(new ZConfig(ZConfigs.LOCAL_EVENT_SEVERITY, 1));
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        logMessage("Upgrading database from:" + oldVersion + "to: " + newVersion);
        CupboardFactory.cupboard().withDatabase(db).upgradeTables();
        // Guarded by version because these CREATE INDEX statements lack IF NOT EXISTS, and a file
        // created at version 3 or later already has unique_bssid from onCreate.
        if (oldVersion < 3) {
            // UPSERT functionality... only add one row per BSSID in case the SSID changes
            db.execSQL("create unique index unique_bssid on WifiWhitelist(bssid);");
            db.execSQL("create unique index unique_app on AppWhitelist(packagename);");
        }
    }
}
