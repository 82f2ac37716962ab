package com.welbero.foldermusicplayer;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Helper class to manage playlist database
 */
class PlaylistDatabase extends SQLiteOpenHelper
{
    /**
     * @param context        application context to create database
     * @param databaseName   database name without the ".db" extension
     */
    PlaylistDatabase(Context context, String databaseName)
    {
        // The schema version is 1. Changing it triggers onUpgrade or onDowngrade, and both discard
        // the saved list. Example: "music" opens music.db.
        super(context, databaseName + ".db", null, 1);
    }

    /**
     * Drop table and create a new one if necessary
     */
    void recreateTable()
    {
        SQLiteDatabase db = getWritableDatabase();

        db.execSQL("DROP TABLE IF EXISTS files");

        // Dropping and recreating leaves an empty table with the same schema.
        onCreate(db);
    }

    /**
     * Save now playing list to database with a transaction
     *
     * @param playlist now playing list to be saved
     */
    void savePaths(List<File> playlist)
    {
        SQLiteDatabase db = getWritableDatabase();

        // start transaction to save all data at once in faster way
        db.beginTransaction();

        // compile SQL statement for faster insertion
        SQLiteStatement sqLiteStatement = db.compileStatement("INSERT INTO files (path) VALUES (?)");
        // Rows are only appended. Existing rows stay, so saving twice without recreating the table
        // stores the list twice.
        for (File song : playlist)
        {
            // update bounded result
            sqLiteStatement.bindString(1, song.getAbsolutePath());
            // insert data
            sqLiteStatement.execute();
            // clear binds for reuse statement in next loop
            sqLiteStatement.clearBindings();
        }
        sqLiteStatement.close();
        // Only a transaction marked successful is committed by endTransaction; otherwise the
        // inserts are rolled back.
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Load now playing list from database
     *
     * @return now playing list to be created
     */
    List<File> loadPaths()
    {
        SQLiteDatabase db = getReadableDatabase();
        List<File> songs = new ArrayList<>();

        // Ordering by the autoincrement id restores the order in which the paths were inserted.
        Cursor cursor = db.query("files", new String[]{"path"}, null, null, null, null, "id ASC");
        if (cursor.moveToFirst())
        {
            while (!cursor.isAfterLast())
            {
                // Paths are turned back into File objects without checking that they still exist.
                songs.add(new File(cursor.getString(0)));
                cursor.moveToNext();
            }
        }
        cursor.close();

        return songs;
    }

    /**
     * Called when a database is created
     *
     * @param db database object
     */
    @Override
    public void onCreate(SQLiteDatabase db)
    {
        db.execSQL("CREATE TABLE files (id INTEGER PRIMARY KEY AUTOINCREMENT, path TEXT);");
    }

    /**
     * Called when a database is upgraded
     *
     * @param db         database object
     * @param oldVersion number of old database schema
     * @param newVersion number of new database schema
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // Any version change discards the saved list instead of migrating it. The database is
        // being opened here, so the table is recreated on db itself.
        db.execSQL("DROP TABLE IF EXISTS files");
        onCreate(db);
    }

    /**
     * Called when a database is downgraded
     *
     * @param db         database object
     * @param oldVersion number of old database schema
     * @param newVersion number of new database schema
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        onUpgrade(db, oldVersion, newVersion);
    }
}
