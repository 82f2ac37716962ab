package com.welbero.foldermusicplayer;

import android.app.Application;
import android.os.Handler;

import java.io.File;
import java.util.List;

/**
 * Holds what outlives the activities: the player, the now playing list and its database, the sleep
 * timer, and the main screen and playback service while they run.
 */
public class ApplicationMain extends Application
{
    /**
     * Main screen while it is registered, otherwise null
     */
    ActivityMain activity;

    /**
     * Playback service while it runs, otherwise null
     */
    ServiceMain service;

    /**
     * Plays the songs of nowPlaying
     */
    Player player;

    /**
     * Now playing list
     */
    List<File> nowPlaying;

    /**
     * Keeps now playing between starts, in nowplaying.db
     */
    PlaylistDatabase database;

    /**
     * Time in ms at which the sleep timer pauses playback, 0 when no timer is set
     */
    long timerEnd;

    /**
     * Runs timerCheck on the main thread
     */
    private final Handler timerHandler = new Handler();

    /**
     * Checks the sleep timer every second, so playback pauses within a second of its end
     */
    private final Runnable timerCheck = new Runnable()
    {
        @Override
        public void run()
        {
            if (timerEnd != 0L && System.currentTimeMillis() >= timerEnd)
            {
                timerEnd = 0L;

                if (player.isPlaying())
                {
                    player.beforePause();
                    player.pause();
                }
            }
            timerHandler.postDelayed(this, 1000);
        }
    };

    @Override
    public void onCreate()
    {
        super.onCreate();

        player = new Player(this);
        // restore the now playing list of the last run
        database = new PlaylistDatabase(this, "nowplaying");
        nowPlaying = database.loadPaths();

        timerHandler.post(timerCheck);
    }

    /**
     * Register the main screen
     *
     * @param activity ActivityMain that is created or started
     */
    void attachActivity(ActivityMain activity)
    {
        this.activity = activity;
    }

    /**
     * Save now playing and unregister the main screen when it stops
     */
    void detachActivity()
    {
        database.recreateTable();
        database.savePaths(nowPlaying);
        activity = null;
    }

    /**
     * @param service ServiceMain that is created
     */
    void setService(ServiceMain service)
    {
        this.service = service;
    }

    /**
     * End playback and free the MediaPlayer when the service shuts down. A fresh player, on the
     * same song, keeps the app working.
     */
    void release()
    {
        int index = player.currentIndex;

        player.beforePause();
        player.release();
        player = new Player(this);
        player.currentIndex = index;
        service = null;
    }
}
