package com.cydarex.qkliveInteract.db.helper;

import android.content.Context;

public class DbAccess {
    private FilePushDbHelper helper;

    /**
     * Constructing this opens the database, ensures the filepush table exists and closes it again.
     */
    public DbAccess(Context context) {
        helper = new FilePushDbHelper(context);
    }

}
