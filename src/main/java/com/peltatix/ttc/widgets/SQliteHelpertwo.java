package com.peltatix.ttc.widgets;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SQliteHelpertwo extends SQLiteOpenHelper {
    public SQliteHelpertwo(Context context) {
        super(context, "city.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE city (MyId TEXT PRIMARY KEY, MyName TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public Cursor select() {
        return getReadableDatabase().query("city", new String[]{"MyId", "MyName"}, null, null, null, null, null);
    }
}
