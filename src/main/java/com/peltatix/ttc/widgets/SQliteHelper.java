/*
 * Opens a one-table SQLite database named after its table plus ".db", with text columns MyId and
 * MyName. The public constructor uses table "brand"; subclasses pass another name to the protected
 * one. select returns a cursor over both columns of every row, and the caller owns that cursor.
 */
package com.peltatix.ttc.widgets;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SQliteHelper extends SQLiteOpenHelper {
    private final String table;

    public SQliteHelper(Context context) {
        this(context, "brand");
    }

    protected SQliteHelper(Context context, String table) {
        // Version stays 1 and onUpgrade does nothing, so a higher version number would leave
        // existing tables as they are.
        super(context, table + ".db", null, 1);
        this.table = table;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + table + " (MyId TEXT PRIMARY KEY, MyName TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public Cursor select() {
        return getReadableDatabase().query(table, new String[]{"MyId", "MyName"}, null, null, null, null, null);
    }
}
