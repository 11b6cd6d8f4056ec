// STAND-IN for the ad service's store of ads: a small local SQLite table, filled by nobody but
// whoever writes rows into it.
package com.bravebex.boothcore.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AdDatabase extends SQLiteOpenHelper {

    public AdDatabase(Context context) {
        super(context, "ads.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column 0 is the id and column 7 the type ("admob-interstitial", "fullscreen-ban").
        db.execSQL("CREATE TABLE ads (id INTEGER PRIMARY KEY, title TEXT, image TEXT, link TEXT, "
                + "starts TEXT, ends TEXT, shown INTEGER DEFAULT 0, type TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * The least shown ad, the cursor on its row.
     */
    public Cursor getNextAd() {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT * FROM ads ORDER BY shown, id LIMIT 1", null);
        cursor.moveToFirst();
        return cursor;
    }

    public void markAdShown(String id) {
        getWritableDatabase().execSQL("UPDATE ads SET shown = shown + 1 WHERE id = ?", new Object[]{id});
    }
}
