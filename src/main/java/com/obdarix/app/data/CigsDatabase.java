/*
 * Opens the single SQLite file cigs.db at version 1 through a lazily created, process-wide helper
 * tied to the application context. When the file is first created, each store creates its own
 * tables, then the puffs table is created here; onUpgrade does nothing.
 */
package com.obdarix.app.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obdarix.app.device.DeviceStore;
import com.obdarix.app.device.ModesStore;
import com.obdarix.app.goals.GoalStore;
import com.obdarix.app.profile.FriendStore;
import com.obdarix.app.profile.ProfileStore;

/**
 * The app's one SQLite database; each store creates its own tables in it.
 */
public class CigsDatabase extends SQLiteOpenHelper {

    private static CigsDatabase instance;

    /**
     * synchronized so two threads cannot build two helpers; the application context keeps the
     * long-lived singleton from holding an activity.
     */
    public static synchronized CigsDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new CigsDatabase(context.getApplicationContext());
        }
        return instance;
    }

    private CigsDatabase(Context context) {
        super(context, "cigs.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        CigaretteStore.createSchema(db);
        DeviceStore.createTables(db);
        ModesStore.createTables(db);
        GoalStore.createTables(db);
        FriendStore.createTables(db);
        ProfileStore.createTables(db);
        // UNIQUE (user_id, mac, timestamp) is what lets PuffDao.saveIfNew skip a puff already
        // stored; synced starts at 0 until PuffDao.markSynced sets it, and timestamps are in
        // seconds.
        db.execSQL("CREATE TABLE puffs (_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id INTEGER NOT NULL,"
                + " mac TEXT NOT NULL, timestamp INTEGER NOT NULL, duration_ms INTEGER NOT NULL,"
                + " nicotine INTEGER NOT NULL, impedance INTEGER NOT NULL, latitude REAL, longitude REAL,"
                + " synced INTEGER NOT NULL DEFAULT 0, UNIQUE (user_id, mac, timestamp))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
