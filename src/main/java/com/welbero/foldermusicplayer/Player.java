package com.welbero.foldermusicplayer;

import android.content.Intent;
import android.media.MediaPlayer;

import java.io.IOException;

/**
 * Plays the songs of the now playing list, and keeps the main screen, the notification and the
 * widgets in step with playback
 */
class Player extends MediaPlayer implements MediaPlayer.OnCompletionListener
{
    /**
     * Reference to main application class
     */
    private final ApplicationMain app;

    /**
     * Whether a song is loaded and can be played
     */
    boolean prepared;

    /**
     * Index of the loaded song in now playing
     */
    int currentIndex;

    /**
     * @param app ApplicationMain class
     */
    Player(ApplicationMain app)
    {
        this.app = app;

        setOnCompletionListener(this);
    }

    /**
     * Load a song of now playing
     *
     * @param index position of the song in now playing; past either end, it wraps around
     * @param play  play the song; it also plays when the player was playing
     */
    void selectSong(int index, boolean play)
    {
        // an empty list has nothing to load
        if (app.nowPlaying.isEmpty()) return;

        int size = app.nowPlaying.size();
        boolean wasPlaying = isPlaying();

        currentIndex = (index % size + size) % size;

        beforePause();
        reset();
        prepared = false;

        try
        {
            setDataSource(app.nowPlaying.get(currentIndex).getAbsolutePath());
            prepare();
            prepared = true;
        }
        catch (IOException e)
        {
            // a missing or unreadable file stays unloaded
        }

        if (app.activity != null)
        {
            // mark the song in the drawer and give the seek bar its length
            app.activity.nowPlayingList.setSelectedPosition(currentIndex);
            app.activity.seekBar.setMax(prepared ? getDuration() : 0);
            app.activity.seekBar.setProgress(0);
        }

        if (prepared && (play || wasPlaying)) start();
        else if (app.service != null) app.service.updateNotification();
    }

    /**
     * Play, loading the current song first if nothing is loaded
     */
    @Override
    public void start()
    {
        if (!prepared)
        {
            // a widget or media button may press play before a song is loaded; selectSong loads
            // nothing from an empty list
            selectSong(currentIndex, true);
            return;
        }

        super.start();

        // the service shows the notification when it is created
        if (app.service == null) app.startService(new Intent(app, ServiceMain.class));
        else app.service.updateNotification();

        if (app.activity != null)
        {
            app.activity.progressHandler.removeCallbacks(app.activity.progressUpdater);
            app.activity.progressHandler.post(app.activity.progressUpdater);
        }
    }

    /**
     * Must run before every pause: the seek bar stops following playback
     */
    void beforePause()
    {
        if (app.activity != null) app.activity.progressHandler.removeCallbacks(app.activity.progressUpdater);
    }

    @Override
    public void pause()
    {
        if (isPlaying())
        {
            super.pause();

            if (app.service != null) app.service.updateNotification();
        }
    }

    /**
     * Stop and unload the song
     */
    @Override
    public void stop()
    {
        beforePause();

        if (prepared) super.stop();
        prepared = false;

        if (app.service != null) app.service.updateNotification();
    }

    /**
     * End playback and the service
     */
    void shutdown()
    {
        app.service.shutdown();
    }

    /**
     * Play the next song when a song ends
     */
    @Override
    public void onCompletion(MediaPlayer mp)
    {
        selectSong(currentIndex + 1, true);
    }
}
