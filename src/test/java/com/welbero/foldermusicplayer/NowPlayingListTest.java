/*
 * Checks the now playing drawer list: its rows, taps that play, pause or select, dragging a row by
 * its handle to reorder, swiping a row away, shuffle and clear. Each test puts three songs in now
 * playing before the main screen starts, and throughout the current index must stay on the song it
 * pointed to.
 */
package com.welbero.foldermusicplayer;

import android.os.SystemClock;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckedTextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NowPlayingListTest extends AppTestBase
{
    private ActivityMain activity;
    private RecyclerView drawerList;
    private List<File> songs;

    @Before
    public void startWithThreeSongs()
    {
        songs = Arrays.asList(song("a.ogg"), song("B.MP3"), song("Alpha/a1.mp3"));
        // Added before the screen starts, so the drawer is built with these songs.
        app.nowPlaying.addAll(songs);
        activity = startIn(music).get();
        drawerList = activity.findViewById(R.id.navigation_list);
        // Idling lays the rows out; findViewHolderForAdapterPosition finds a holder only for rows
        // that are laid out.
        idle();
    }

    private CheckedTextView row(int position)
    {
        return (CheckedTextView) drawerList.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A finger put down at (x, y) of a row, moved by (dx, dy) in ten steps, and lifted */
    private void drag(int position, float x, float dx, float dy)
    {
        View row = row(position);
        // The finger goes down at the row's vertical middle.
        float y = row.getTop() + row.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        drawerList.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 10; step++)
        {
            // Each move lies a tenth further along the path, and the looper clock advances 20 ms
            // with it, so event times and main-thread time agree.
            drawerList.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 20, MotionEvent.ACTION_MOVE, x + dx * step / 10, y + dy * step / 10, 0));
            idle(Duration.ofMillis(20));
        }
        drawerList.dispatchTouchEvent(MotionEvent.obtain(time, time + 220, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        // A second of idling lets the drop or swipe finish and its callbacks run.
        idle(Duration.ofSeconds(1));
    }

    @Test
    public void theDrawerShowsTheSongsAndATapPlaysPausesOrSelects()
    {
        assertTrue(((DrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));
        assertEquals(3, drawerList.getChildCount());
        assertEquals("B.MP3", row(1).getText().toString());

        // A tap on a song that is not current selects it, plays it and moves the check mark to its
        // row.
        row(1).performClick();
        assertTrue(app.player.isPlaying());
        assertEquals(1, app.player.currentIndex);
        assertTrue(row(1).isChecked());
        assertFalse(row(0).isChecked());

        // Tapping the current, playing row pauses it; a second tap plays it again.
        row(1).performClick();
        assertFalse(app.player.isPlaying());
        row(1).performClick();
        assertTrue(app.player.isPlaying());

        row(2).performClick();
        assertEquals(2, app.player.currentIndex);
        assertTrue(row(2).isChecked());
        assertFalse(row(1).isChecked());
    }

    @Test
    public void draggingTheHandleReordersAndTheCurrentSongMovesWithIt()
    {
        // a.ogg becomes current at index 0, so the test can follow it as it moves.
        row(0).performClick();

        // a drag away from the handle does not move the row
        drag(0, 10, 0, 1.5f * row(0).getHeight());
        // The drag began at x 10, away from the handle, so the order is unchanged.
        assertEquals(songs, app.nowPlaying);

        // Five pixels from the right edge is on the handle; moving 1.5 row heights down takes
        // a.ogg below B.MP3, so the current index follows it from 0 to 1 and playback goes on.
        drag(0, row(0).getWidth() - 5, 0, 1.5f * row(0).getHeight());
        assertEquals(Arrays.asList(song("B.MP3"), song("a.ogg"), song("Alpha/a1.mp3")), app.nowPlaying);
        assertEquals(1, app.player.currentIndex);
        assertTrue(app.player.isPlaying());

        // a row dragged past the current one shifts the current index
        drag(2, row(2).getWidth() - 5, 0, -1.5f * row(2).getHeight());
        // a1.mp3 moved up from 2 to 1, past the current a.ogg, which drops from 1 to 2 and keeps
        // its check mark.
        assertEquals(Arrays.asList(song("B.MP3"), song("Alpha/a1.mp3"), song("a.ogg")), app.nowPlaying);
        assertEquals(2, app.player.currentIndex);
        assertTrue(row(2).isChecked());
    }

    @Test
    public void aSwipeRemovesASongAndAnEmptyListStopsAndEmptiesTheSavedList()
    {
        // B.MP3 at index 1 becomes current, and the list is saved so the test can later see the
        // saved copy emptied.
        row(1).performClick();
        app.database.savePaths(songs);

        // A swipe the width of the list removes a.ogg, which was before the current song, so the
        // index drops from 1 to 0.
        drag(0, 10, drawerList.getWidth(), 0);
        assertEquals(Arrays.asList(song("B.MP3"), song("Alpha/a1.mp3")), app.nowPlaying);
        assertEquals(0, app.player.currentIndex);

        // removing the current song loads the one after it and keeps playing
        drag(0, 10, drawerList.getWidth(), 0);
        assertEquals(Arrays.asList(song("Alpha/a1.mp3")), app.nowPlaying);
        assertLoaded(song("Alpha/a1.mp3"));
        assertTrue(app.player.isPlaying());

        // Removing the last song stops and unloads the player and empties the saved list.
        drag(0, 10, drawerList.getWidth(), 0);
        assertTrue(app.nowPlaying.isEmpty());
        assertFalse(app.player.isPlaying());
        assertFalse(app.player.prepared);
        assertTrue(app.database.loadPaths().isEmpty());
    }

    @Test
    public void shuffleKeepsThePlayerOnTheSongAtTheCurrentIndex()
    {
        row(1).performClick();
        // with twenty songs, the chance that a shuffle keeps their order is 1 in 20!
        for (int i = 0; i < 17; i++) app.nowPlaying.add(song(i + ".mp3"));
        // A copy of the order before the shuffle, to compare with the order after it.
        List<File> before = new ArrayList<>(app.nowPlaying);

        shadowOf(activity).clickMenuItem(R.id.action_shuffle_playlist);

        assertNotEquals(before, app.nowPlaying);
        // Sorting both lists shows the shuffle kept the same songs and only changed their order.
        assertEquals(sorted(before), sorted(app.nowPlaying));
        // The player is on whichever song now sits at the current index 1, and is still playing.
        assertLoaded(app.nowPlaying.get(1));
        assertTrue(app.player.isPlaying());
    }

    private static List<File> sorted(List<File> files)
    {
        List<File> copy = new ArrayList<>(files);
        // A null comparator sorts by the Files' natural order.
        copy.sort(null);
        return copy;
    }

    @Test
    public void clearEmptiesNowPlayingStopsAndEmptiesTheSavedList()
    {
        row(0).performClick();
        app.database.savePaths(songs);

        shadowOf(activity).clickMenuItem(R.id.action_clear_playlist);
        // Idling runs what the menu item posted before the results are read.
        idle();

        assertTrue(app.nowPlaying.isEmpty());
        // The drawer shows no rows once now playing is empty.
        assertEquals(0, drawerList.getChildCount());
        assertFalse(app.player.isPlaying());
        assertFalse(app.player.prepared);
        assertTrue(app.database.loadPaths().isEmpty());
    }
}
