package com.welbero.foldermusicplayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ApplicationMainTest extends AppTestBase
{
    @Test
    public void nowPlayingIsSavedWhenTheMainScreenStopsAndComesBackOnTheNextStart()
    {
        List<File> songs = Arrays.asList(song("B.MP3"), song("a.ogg"));
        app.nowPlaying.addAll(songs);
        ActivityController<ActivityMain> controller = startIn(music);
        controller.pause().stop().destroy();

        // the process ends, and Android creates the app again
        app.nowPlaying = new ArrayList<>();
        app.onCreate();

        assertEquals(songs, app.nowPlaying);
    }
}
