/*
 * Opens the SQLite file uyclient.db at schema version 1, and when the file is first created, has
 * DroidParts build one table for each of the three listed entity classes.
 */
package com.taltanix.daijia.consumer.uyclient.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.taltanix.daijia.consumer.uyclient.data.AppTelsInfo;
import com.taltanix.daijia.consumer.uyclient.data.CurrentOrder;
import com.taltanix.daijia.consumer.uyclient.data.Member;

import org.droidparts.persist.sql.AbstractDBOpenHelper;

/** The app's database with the tables of AppTelsInfo, CurrentOrder and Member. */
public class DBOpenHelper extends AbstractDBOpenHelper {

    public DBOpenHelper(Context context) {
        super(context, "uyclient.db", 1);
    }

    @Override
    protected void onCreateTables(SQLiteDatabase db) {
        createTables(db, AppTelsInfo.class, CurrentOrder.class, Member.class);
    }

    /**
     * An upgrade does nothing here: raising the version in the constructor keeps the old tables
     * exactly as they were.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
