/*
 * Holds the SQLite database file name that FilePushDbHelper opens.
 */
package com.cydarex.qkliveInteract.db;

public class DbConfig {

    public static String databaseName = "qukantool.db";

}
