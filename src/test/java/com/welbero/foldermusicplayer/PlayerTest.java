/*
 * Drives Player against a now playing list of two songs, a.ogg then B.MP3: selecting and playing
 * with the seek bar following and seeking, moving on to the next song at the end, indexes that
 * wrap around, and play with nothing loaded.
 */
package com.welbero.foldermusicplayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest extends AppTestBase
{
    @Before
    public void twoSongs()
    {
        app.nowPlaying.addAll(Arrays.asList(song("a.ogg"), song("B.MP3")));
    }

    @Test
    public void theSelectedSongPlaysTheSeekBarFollowsAndSeeksAndTheNextSongFollows()
    {
        ActivityMain activity = startIn(music).get();

        // Loading index 0 gives the seek bar the song's length, 180000 ms, as its maximum.
        app.player.selectSong(0, true);
        assertLoaded(song("a.ogg"));
        assertTrue(app.player.isPlaying());
        assertEquals(SONG_LENGTH, activity.seekBar.getMax());

        idle(Duration.ofSeconds(3));
        // Three seconds of idling let the progress updater run; at least 2000 allows for its
        // update interval.
        assertTrue(activity.seekBar.getProgress() >= 2000);

        // the user drags the seek bar
        shadowOf(activity.seekBar).getOnSeekBarChangeListener().onProgressChanged(activity.seekBar, SONG_LENGTH - 5000, true);
        idle();
        // Moving the seek bar by the user seeks the player to that position.
        assertEquals(SONG_LENGTH - 5000, app.player.getCurrentPosition());

        // Five seconds were left, so six seconds reach the end, and onCompletion loads index 1 and
        // plays it.
        idle(Duration.ofSeconds(6));
        assertEquals(1, app.player.currentIndex);
        assertLoaded(song("B.MP3"));
        assertTrue(app.player.isPlaying());
    }

    @Test
    public void anIndexPastEitherEndWrapsAroundAndPlayingKeepsPlaying()
    {
        // (-1 % 2 + 2) % 2 is 1, so -1 wraps to the last song; play is false, so nothing starts.
        app.player.selectSong(-1, false);
        assertEquals(1, app.player.currentIndex);
        assertFalse(app.player.isPlaying());

        app.player.start();
        // 2 wraps to 0; play is false, but the player was playing, so the new song plays too.
        app.player.selectSong(2, false);
        assertEquals(0, app.player.currentIndex);
        assertLoaded(song("a.ogg"));
        assertTrue(app.player.isPlaying());
    }

    @Test
    public void playWithNothingLoadedLoadsTheCurrentSongAndAnEmptyListLoadsNothing()
    {
        app.player.currentIndex = 1;
        // A fresh player has nothing loaded, so start calls selectSong(1, true) to load B.MP3 and
        // play it.
        app.player.start();
        assertLoaded(song("B.MP3"));
        assertTrue(app.player.isPlaying());

        app.player.stop();
        app.nowPlaying.clear();
        // After stop unloads and the list is emptied, start and selectSong both load nothing,
        // since selectSong returns at once on an empty list.
        app.player.start();
        app.player.selectSong(0, true);
        assertFalse(app.player.prepared);
        assertFalse(app.player.isPlaying());
    }
}
