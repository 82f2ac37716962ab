/*
 * Drives the activity's save-playlist and load-playlist menu dialogs through Robolectric and
 * checks them against playlists written and read directly through PlaylistDatabase. Before each
 * test, installUnlocker runs and the main activity is started in the music folder. The open helper
 * clicks a menu item, idles, and returns the newest dialog. savePlaylist sets up stored data and
 * playlist reads it back, each closing its database afterwards. Tests then find the dialog's
 * EditText or ListView and act on it as a user would.
 */
package com.welbero.foldermusicplayer;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlaylistMenuTest extends AppTestBase
{
    private ActivityMain activity;

    @Before
    public void startBehindTheUnlocker()
    {
        installUnlocker();
        activity = startIn(music).get();
    }

    /**
     * Returns the dialog the menu item leads to, cast to the support AlertDialog so its buttons
     * can be read.
     */
    private AlertDialog open(int menuItem)
    {
        shadowOf(activity).clickMenuItem(menuItem);
        // Pending main-thread work runs first, so the dialog the click leads to is already shown
        // when the latest dialog is fetched.
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void savePlaylist(String name, List<File> songs)
    {
        PlaylistDatabase playlist = new PlaylistDatabase(app, name);
        playlist.recreateTable();
        playlist.savePaths(songs);
        playlist.close();
    }

    private List<File> playlist(String name)
    {
        PlaylistDatabase playlist = new PlaylistDatabase(app, name);
        List<File> songs = playlist.loadPaths();
        playlist.close();
        return songs;
    }

    @Test
    public void saveRejectsFileNameCharactersOffersOverwriteAndRemembersTheName()
    {
        // A playlist named Mix already exists holding c.txt, so typing that name must switch the
        // button to Overwrite and replace its contents.
        savePlaylist("Mix", Arrays.asList(song("c.txt")));
        app.nowPlaying.addAll(Arrays.asList(song("a.ogg"), song("B.MP3")));

        AlertDialog dialog = open(R.id.action_save_playlist);
        EditText name = find(dialog.getWindow().getDecorView(), EditText.class);
        name.setText("Mi");
        // Appending "x/" leaves "Mi": an insertion that contains a file-name character is dropped
        // whole, not just its slash.
        name.append("x/");
        assertEquals("Mi", name.getText().toString());
        // No playlist is named "Mi", so the button reads Save; appending "x" gives "Mix", which
        // matches the stored playlist.
        assertEquals("Save", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        name.append("x");
        assertEquals("Overwrite", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The stored Mix now holds a.ogg and B.MP3 from now playing instead of c.txt.
        assertEquals(app.nowPlaying, playlist("Mix"));

        // Reopening the save dialog prefills the name last saved.
        name = find(open(R.id.action_save_playlist).getWindow().getDecorView(), EditText.class);
        assertEquals("Mix", name.getText().toString());
    }

    @Test
    public void loadListsPlaylistsByNameATapLoadsOneAndALongTapDeletesIt()
    {
        // Playlists are saved out of order and in mixed case. A case-sensitive sort would give
        // Alpha, Empty, beta, so the expected Alpha, beta, Empty shows that names sort ignoring
        // case.
        savePlaylist("beta", Arrays.asList(song("Alpha/a1.mp3")));
        savePlaylist("Alpha", Arrays.asList(song("a.ogg"), song("B.MP3")));
        savePlaylist("Empty", new ArrayList<File>());

        AlertDialog dialog = open(R.id.action_load_playlist);
        ListView names = find(dialog.getWindow().getDecorView(), ListView.class);
        assertEquals(Arrays.asList("Alpha", "beta", "Empty"), Arrays.asList(names.getItemAtPosition(0), names.getItemAtPosition(1), names.getItemAtPosition(2)));
        assertEquals(3, names.getCount());

        // Tapping row 0 (Alpha) replaces now playing, loads its first song without playing it, and
        // closes the dialog.
        names.performItemClick(null, 0, 0);
        assertEquals(Arrays.asList(song("a.ogg"), song("B.MP3")), app.nowPlaying);
        assertLoaded(song("a.ogg"));
        assertFalse(app.player.isPlaying());
        assertFalse(dialog.isShowing());

        // Playback is started first so that loading the empty playlist is seen to stop it and
        // leave nothing prepared.
        app.player.start();
        names = find(open(R.id.action_load_playlist).getWindow().getDecorView(), ListView.class);
        names.performItemClick(null, 2, 2);
        assertTrue(app.nowPlaying.isEmpty());
        assertFalse(app.player.isPlaying());
        assertFalse(app.player.prepared);

        names = find(open(R.id.action_load_playlist).getWindow().getDecorView(), ListView.class);
        // The long-tap listener is called directly on row 1 (beta); deleting removes its beta.db
        // file from the app's database list.
        names.getOnItemLongClickListener().onItemLongClick(names, null, 1, 1);
        assertFalse(Arrays.asList(app.databaseList()).contains("beta.db"));
    }
}
