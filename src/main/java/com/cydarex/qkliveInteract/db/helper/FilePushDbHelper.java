/*
 * SQLiteOpenHelper for the filepush table, using the database file named in DbConfig at version 1.
 * Construction opens a writable connection, runs CREATE TABLE IF NOT EXISTS and closes the
 * connection, so the table exists before any caller uses the helper. onCreate and onUpgrade do
 * nothing.
 */
package com.cydarex.qkliveInteract.db.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cydarex.qkliveInteract.db.DbConfig;

import org.droidparts.util.L;

public class FilePushDbHelper extends SQLiteOpenHelper {

    public static String tableName = "filepush";
    public static int dbVersion = 1;

    public FilePushDbHelper(Context context) {
        super(context, DbConfig.databaseName, null, dbVersion);
        createTable();
    }

    // The table is created here on every construction rather than in onCreate
    public void createTable() {
        SQLiteDatabase database = this.getWritableDatabase();
        final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + tableName + "(name CHAR(50) PRIMARY KEY," +
                "path CHAR(50) ,sign INTEGER);";
        L.i("table oncreate", "create table" + tableName);
        L.i("====================================>create table;" + tableName);
        // Because of IF NOT EXISTS, later constructions run without error once the table exists.
        database.execSQL(CREATE_TABLE);
        database.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
