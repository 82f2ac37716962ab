package com.welbero.foldermusicplayer;

import android.Manifest;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the app with the storage permission granted, a music folder, and
 * Robolectric's MediaPlayer stand-in giving every song three minutes.
 */
abstract class AppTestBase
{
    static final int SONG_LENGTH = 180000;

    @Rule
    public TemporaryFolder temporaryFolder = new TemporaryFolder();

    ApplicationMain app;

    /** music: Alpha/ (a1.mp3, sub/s1.mp3, sub/deep/d1.mp3), beta/, a.ogg, B.MP3, c.txt, noext */
    File music;

    @Before
    public void setUpApp() throws IOException
    {
        app = (ApplicationMain) RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(SONG_LENGTH, 0));

        music = temporaryFolder.newFolder("music");
        for (String name : new String[]{"Alpha/a1.mp3", "Alpha/sub/s1.mp3", "Alpha/sub/deep/d1.mp3", "beta/", "a.ogg", "B.MP3", "c.txt", "noext"})
        {
            File file = new File(music, name);
            file.getParentFile().mkdirs();
            if (name.endsWith("/")) file.mkdir();
            else file.createNewFile();
        }
    }

    File song(String name)
    {
        return new File(music, name);
    }

    /** The song the MediaPlayer stand-in has loaded */
    void assertLoaded(File song)
    {
        assertEquals(DataSource.toDataSource(song.getAbsolutePath()), shadowOf(app.player).getDataSource());
    }

    /** Getting behind the unlocker check is the test's own call: it installs the unlocker */
    void installUnlocker()
    {
        PackageInfo unlocker = new PackageInfo();
        unlocker.packageName = "com.example.foldermusicplayerunlocker";
        shadowOf(app.getPackageManager()).installPackage(unlocker);
    }

    /** Start the main screen on a folder, as the app reopens it */
    ActivityController<ActivityMain> startIn(File directory)
    {
        prefs().putString("directory", directory.getAbsolutePath()).commit();
        return Robolectric.buildActivity(ActivityMain.class).setup();
    }

    SharedPreferences.Editor prefs()
    {
        return app.getSharedPreferences("save", 0).edit();
    }

    static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idle(Duration duration)
    {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /** First view of a type under root */
    static <T extends View> T find(View root, Class<T> type)
    {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
            {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
