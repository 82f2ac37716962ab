/*
 * Checks that ApplicationMain keeps now playing across restarts through nowplaying.db, and that a
 * list stored under another schema version is dropped. Both tests call onCreate again on the same
 * application object to act as a fresh start.
 */
package com.welbero.foldermusicplayer;

import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ApplicationMainTest extends AppTestBase
{
    @Test
    public void nowPlayingIsSavedWhenTheMainScreenStopsAndComesBackOnTheNextStart()
    {
        List<File> songs = Arrays.asList(song("B.MP3"), song("a.ogg"));
        app.nowPlaying.addAll(songs);
        ActivityController<ActivityMain> controller = startIn(music);
        // Stopping the main screen is what saves now playing to the database.
        controller.pause().stop().destroy();

        // the process ends, and Android creates the app again
        app.nowPlaying = new ArrayList<>();
        // The list was replaced by an empty one first, so the songs found afterwards can only come
        // from the database.
        app.onCreate();

        assertEquals(songs, app.nowPlaying);
    }

    @Test
    public void aNowPlayingListSavedUnderAnotherSchemaVersionIsDiscardedOnStart()
    {
        // The app's own connection is closed before the file is written directly.
        app.database.close();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("nowplaying.db"), null);
        db.execSQL("INSERT INTO files (path) VALUES (?)", new Object[]{song("a.ogg").getAbsolutePath()});
        // The version is set to one other than the app's, so the database discards the row when
        // onCreate opens it.
        db.setVersion(2);
        db.close();

        app.onCreate();

        assertTrue(app.nowPlaying.isEmpty());
    }
}
