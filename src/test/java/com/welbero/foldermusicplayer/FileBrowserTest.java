/*
 * Checks the folder browser in the main screen's content list: sort order, moving down with taps
 * and up with Back, reopening the last folder, and the tap and long-tap actions set in preferences
 * for files and folders. The helpers find a row by file name and click it, then idle the main
 * looper so the posted work finishes before the test reads the result.
 */
package com.welbero.foldermusicplayer;

import android.support.design.widget.Snackbar;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FileBrowserTest extends AppTestBase
{
    private ActivityMain activity;
    private ListView list;

    /**
     * Keeps the activity and its list for the helpers below.
     */
    private ActivityMain start(ActivityController<ActivityMain> controller)
    {
        activity = controller.get();
        list = activity.findViewById(R.id.content_list);
        return activity;
    }

    private List<String> rows()
    {
        List<String> names = new ArrayList<>();
        // The list items are File objects; rows are compared by name only.
        for (int i = 0; i < list.getCount(); i++) names.add(((File) list.getItemAtPosition(i)).getName());
        return names;
    }

    private void tap(String name)
    {
        int position = rows().indexOf(name);
        // The position doubles as the id; no row view is needed for the click.
        list.performItemClick(null, position, position);
        idle();
    }

    private void longTap(String name)
    {
        int position = rows().indexOf(name);
        // Calls the long-click listener directly; true means it took the long tap.
        assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, null, position, position));
        idle();
    }

    private String snackbar()
    {
        // Reads the message of the Snackbar shown last.
        return ((TextView) activity.findViewById(android.support.design.R.id.snackbar_text)).getText().toString();
    }

    @Test
    public void listsSubfoldersThenAudioFilesEachSortedIgnoringCase()
    {
        start(startIn(music));

        // Folders come before files and each group sorts ignoring case, so Alpha precedes beta and
        // a.ogg precedes B.MP3; c.txt and noext are not audio and are left out.
        assertEquals(Arrays.asList("Alpha", "beta", "a.ogg", "B.MP3"), rows());
    }

    @Test
    public void aTapOpensAFolderAndBackGoesUpThenToTheStorageRoots()
    {
        start(startIn(music));

        tap("Alpha");
        assertEquals(Arrays.asList("sub", "a1.mp3"), rows());
        String title = activity.getTitle().toString();
        // The title is the folder's path under the Storage label.
        assertTrue(title, title.startsWith("Storage") && title.endsWith("Alpha"));

        activity.onBackPressed();
        assertEquals(Arrays.asList("Alpha", "beta", "a.ogg", "B.MP3"), rows());

        // The temporary folder lies at an unknown depth, so Back repeats until the title is
        // Storage; the limit of 50 makes a Back that never gets there fail instead of looping.
        for (int level = 0; level < 50 && !activity.getTitle().equals("Storage"); level++) activity.onBackPressed();
        assertEquals("Storage", activity.getTitle());

        // at the roots Back is Android's: on SDK 35 the system decides whether the app leaves
        activity.onBackPressed();
        assertEquals("Storage", activity.getTitle());
    }

    @Test
    public void theLastFolderIsReopenedOrTheRootsWhenItIsGone()
    {
        ActivityController<ActivityMain> controller = startIn(music);
        start(controller);
        tap("Alpha");
        // The screen goes away while Alpha is open, so Alpha is the folder to reopen.
        controller.pause().stop().destroy();

        start(Robolectric.buildActivity(ActivityMain.class).setup());
        assertEquals(Arrays.asList("sub", "a1.mp3"), rows());

        // With Alpha renamed away, the saved folder no longer exists and the next start falls back
        // to the storage roots.
        assertTrue(song("Alpha").renameTo(song("gone")));
        start(Robolectric.buildActivity(ActivityMain.class).setup());
        assertEquals("Storage", activity.getTitle());
    }

    @Test
    public void tapsAndLongTapsRunTheDefaultActions()
    {
        start(startIn(music));

        // The default tap on a file adds it to now playing and names it in the snackbar.
        tap("a.ogg");
        assertEquals(Arrays.asList(song("a.ogg")), app.nowPlaying);
        assertEquals("a.ogg\nAdded to now playing", snackbar());

        // The default long tap on a file adds every audio file of its folder, so after a.ogg come
        // a.ogg and B.MP3 again.
        longTap("B.MP3");
        assertEquals(Arrays.asList(song("a.ogg"), song("a.ogg"), song("B.MP3")), app.nowPlaying);

        longTap("Alpha");
        // The default long tap on a folder adds its songs from every depth, deepest first, at
        // positions 3 to 5 behind the three already there, and starts nothing.
        assertEquals(Arrays.asList(song("Alpha/sub/deep/d1.mp3"), song("Alpha/sub/s1.mp3"), song("Alpha/a1.mp3")), app.nowPlaying.subList(3, 6));
        assertFalse(app.player.isPlaying());

        // an action that does not fit the entry does nothing
        prefs().putString("directory_click", "add").commit();
        // An add action on a folder tap fits nothing, so the list keeps six songs and the browser
        // stays in the music folder.
        tap("Alpha");
        assertEquals(6, app.nowPlaying.size());
        assertEquals(4, list.getCount());
    }

    @Test
    public void setActionsReplaceNowPlayingAndPlayTheChosenSong()
    {
        start(startIn(music));
        prefs().putString("file_click", "set").putString("file_long_click", "set_all").putString("directory_long_click", "set_all_recursive").commit();

        // set replaces now playing with the tapped song alone and plays it at index 0.
        tap("B.MP3");
        assertEquals(Arrays.asList(song("B.MP3")), app.nowPlaying);
        assertEquals(0, app.player.currentIndex);
        assertTrue(app.player.isPlaying());

        // set_all replaces now playing with the folder's audio files and selects the pressed one:
        // B.MP3 is second, so the index is 1.
        longTap("B.MP3");
        assertEquals(Arrays.asList(song("a.ogg"), song("B.MP3")), app.nowPlaying);
        assertEquals(1, app.player.currentIndex);

        // set_all_recursive on Alpha sets its three songs from all depths and starts at the first.
        longTap("Alpha");
        assertEquals(Arrays.asList(song("Alpha/sub/deep/d1.mp3"), song("Alpha/sub/s1.mp3"), song("Alpha/a1.mp3")), app.nowPlaying);
        assertEquals(0, app.player.currentIndex);
        assertEquals("3 Songs Set", snackbar());

        tap("Alpha");
        prefs().putString("file_long_click", "set_all_recursive").putString("directory_click", "set_all").commit();
        app.player.pause();
        // From inside Alpha, set_all_recursive on a file still sets all three songs and selects
        // a1.mp3 at index 2; playback was paused first to show the action starts it again.
        longTap("a1.mp3");
        assertEquals(Arrays.asList(song("Alpha/sub/deep/d1.mp3"), song("Alpha/sub/s1.mp3"), song("Alpha/a1.mp3")), app.nowPlaying);
        assertEquals(2, app.player.currentIndex);
        assertTrue(app.player.isPlaying());

        tap("sub");
        // set_all on the sub folder takes only its own files, so d1.mp3 in the deeper folder is
        // not included.
        assertEquals(Arrays.asList(song("Alpha/sub/s1.mp3")), app.nowPlaying);
        assertEquals(0, app.player.currentIndex);
    }
}
