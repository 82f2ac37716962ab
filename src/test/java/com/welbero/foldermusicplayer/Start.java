package com.welbero.foldermusicplayer;

import android.Manifest;
import android.app.Application;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckedTextView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in Robolectric, its host here, as a user would: storage permission granted, on
 * the folder given by -Dmusic (the folder the app reopens), or on the storage roots. Prints what
 * the screen shows. Run: mvn -q test -Dtest=Start -Dmusic=/path/to/folder
 */
@RunWith(RobolectricTestRunner.class)
public class Start
{
    @Test
    public void start()
    {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        String music = System.getProperty("music");
        if (music != null)
        {
            app.getSharedPreferences("save", 0).edit().putString("directory", new File(music).getAbsolutePath()).commit();
        }
        // the stand-in for the audio device: every song lasts three minutes
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(180000, 0));

        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();

        System.out.println("Title: " + activity.getTitle());
        ListView list = activity.findViewById(R.id.content_list);
        for (int i = 0; i < list.getCount(); i++)
        {
            File file = (File) list.getItemAtPosition(i);
            System.out.println((file.isDirectory() ? "  [folder] " : "  [song]   ") + file.getName());
        }

        System.out.println("Now playing:");
        RecyclerView nowPlaying = activity.findViewById(R.id.navigation_list);
        RecyclerView.Adapter adapter = nowPlaying.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++)
        {
            RecyclerView.ViewHolder row = adapter.createViewHolder(nowPlaying, 0);
            adapter.bindViewHolder(row, i);
            CheckedTextView text = (CheckedTextView) row.itemView;
            System.out.println((text.isChecked() ? "  > " : "    ") + text.getText());
        }
    }
}
