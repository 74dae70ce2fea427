/*
 * Stores favourite pictures in a single SQLite table in "waw.db", one row per preview URL together
 * with its original URL. One helper is shared through getInstance(), bound to the application
 * context. Each of the three query methods opens the database lazily through getReadableDatabase
 * or getWritableDatabase.
 */
package com.lanvovex.waw.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lanvovex.waw.app.App;

/**
 * The favourites: one row per picture, keyed by its preview URL (picMedium), with its original URL.
 */
public class DBHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "waw.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_FAVORITES = "favorites";
    private static final String PIC_MEDIUM = "picMedium";
    private static final String PIC_ORIGINAL = "picOriginal";
    private static DBHelper instance;
    private final Context context;

    private DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    public static synchronized DBHelper getInstance() {
        // A new helper is made the first time, and again whenever App.getContext() differs from
        // the context the old one holds. The method is synchronized so two threads cannot build
        // two helpers at once.
        if (instance == null || instance.context != App.getContext()) {
            instance = new DBHelper(App.getContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // picMedium is the primary key, so a picture can be stored at most once.
        db.execSQL("CREATE TABLE " + TABLE_FAVORITES + " (" + PIC_MEDIUM + " TEXT PRIMARY KEY, "
                + PIC_ORIGINAL + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public boolean getFavorite(String picMedium) {
        try (Cursor cursor = getReadableDatabase().query(TABLE_FAVORITES, new String[]{PIC_MEDIUM},
                PIC_MEDIUM + " = ?", new String[]{picMedium}, null, null, null)) {
            // True when at least one row matches; try-with-resources closes the cursor on either
            // path.
            return cursor.moveToFirst();
        }
    }

    public void addToFavorites(String picMedium, String picOriginal) {
        ContentValues values = new ContentValues();
        values.put(PIC_MEDIUM, picMedium);
        values.put(PIC_ORIGINAL, picOriginal);
        // CONFLICT_REPLACE means adding the same picMedium twice overwrites its picOriginal
        // instead of failing.
        getWritableDatabase().insertWithOnConflict(TABLE_FAVORITES, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void removeFromFavorites(String picMedium) {
        // Deleting a picture that is not stored affects no rows and raises nothing.
        getWritableDatabase().delete(TABLE_FAVORITES, PIC_MEDIUM + " = ?", new String[]{picMedium});
    }
}
