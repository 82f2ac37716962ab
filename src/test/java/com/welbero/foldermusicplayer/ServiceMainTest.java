/*
 * Checks the playback service. Starting playback starts it, and its foreground notification, the
 * app widgets, media-button broadcasts and headphone unplugging all act on the shared app.player.
 * It also checks when the service stops itself. Every test begins with a.ogg and B.MP3 queued.
 * startedService takes the intent the app passed to startService, then builds ServiceMain with it
 * through onCreate and onStartCommand, so the service exists only after that call. Notification
 * and widget views are inflated from RemoteViews and clicked, then the looper is idled so the
 * resulting intents are handled before asserting.
 */
package com.welbero.foldermusicplayer;

import android.app.Notification;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ServiceMainTest extends AppTestBase
{
    @Before
    public void twoSongs()
    {
        // Shown titles are the file names without extension, so these appear as "a" and "B".
        app.nowPlaying.addAll(Arrays.asList(song("a.ogg"), song("B.MP3")));
    }

    /** Android creates the service that the app started, and hands it the start intent */
    private ServiceMain startedService()
    {
        // Takes the oldest intent queued by startService; the class-name check ensures it targets
        // ServiceMain.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(ServiceMain.class.getName(), intent.getComponent().getClassName());
        // startCommand takes flags 0 and start id 1.
        return Robolectric.buildService(ServiceMain.class, intent).create().startCommand(0, 1).get();
    }

    private View shown(RemoteViews views)
    {
        // Inflates the RemoteViews into a real view tree under the app context, with no parent.
        return views.apply(app, null);
    }

    private View notification(ServiceMain service)
    {
        // The notification is fetched anew on each call, so a click is checked against the one the
        // service last posted, e.g. the title changing from a to B after next.
        return shown(shadowOf(service).getLastForegroundNotification().contentView);
    }

    private static String text(View views)
    {
        return ((TextView) views.findViewById(R.id.text)).getText().toString();
    }

    private static void click(View views, int button)
    {
        views.findViewById(button).performClick();
        // Lets the intent fired by the click be delivered and handled before the caller asserts.
        idle();
    }

    private static Intent mediaButton(int action, int keyCode)
    {
        return new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, keyCode));
    }

    @Test
    public void playingStartsTheServiceWhoseNotificationShowsTheSongAndItsButtonsWork()
    {
        // Selecting the first song with true leaves it playing, which is what starts the service
        // here.
        app.player.selectSong(0, true);
        ServiceMain service = startedService();
        // The created service has registered itself as app.service.
        assertEquals(service, app.service);

        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("a", text(shown(notification.contentView)));
        // The expanded layout is the one that carries the close button.
        assertNotNull(shown(notification.bigContentView).findViewById(R.id.close));

        click(notification(service), R.id.play_pause);
        assertFalse(app.player.isPlaying());
        // Next while paused moves to B and stays paused.
        click(notification(service), R.id.next);
        assertEquals("B", text(notification(service)));
        assertFalse(app.player.isPlaying());
        click(notification(service), R.id.previous);
        assertEquals(0, app.player.currentIndex);
        click(notification(service), R.id.play_pause);
        assertTrue(app.player.isPlaying());

        // Close ends everything: the service stops itself, app.service is cleared and playback
        // stops.
        click(notification(service), R.id.close);
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertNull(app.service);
        assertFalse(app.player.isPlaying());
    }

    @Test
    public void mediaButtonsActOnThePlayerAndUnpluggedHeadphonesPause()
    {
        app.player.selectSong(0, true);
        startedService();

        // Two identical play/pause releases toggle: the first pauses, the second resumes.
        app.sendBroadcast(mediaButton(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
        idle();
        assertFalse(app.player.isPlaying());
        app.sendBroadcast(mediaButton(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
        idle();
        assertTrue(app.player.isPlaying());

        // only the key's release acts
        app.sendBroadcast(mediaButton(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT));
        idle();
        // The press alone did not advance, so the index is still 0.
        assertEquals(0, app.player.currentIndex);
        app.sendBroadcast(mediaButton(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_NEXT));
        idle();
        assertEquals(1, app.player.currentIndex);
        app.sendBroadcast(mediaButton(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PREVIOUS));
        idle();
        assertEquals(0, app.player.currentIndex);
        assertTrue(app.player.isPlaying());

        app.sendBroadcast(mediaButton(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_STOP));
        idle();
        assertFalse(app.player.isPlaying());

        app.player.start();
        // The broadcast sent when audio output is about to switch to the speaker, such as on
        // unplugged headphones, pauses a playing player.
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        idle();
        assertFalse(app.player.isPlaying());
    }

    @Test
    public void widgetsShowTheSongAndTheirButtonsWorkWithOrWithoutTheService()
    {
        // A small and a large widget are both created to show that either one's buttons act and
        // both show the current song.
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int small = widgets.createWidget(WidgetProviderSmall.class, R.layout.widget_small);
        int large = widgets.createWidget(WidgetProviderLarge.class, R.layout.widget_large);

        // no service runs: the widget starts it with the action
        click(widgets.getViewFor(small), R.id.play_pause);
        ServiceMain service = startedService();
        assertTrue(app.player.isPlaying());
        // The large widget is updated too, though only the small one was clicked.
        assertEquals("a", text(widgets.getViewFor(large)));

        click(widgets.getViewFor(large), R.id.next);
        assertEquals("B", text(widgets.getViewFor(small)));

        // Tapping the title opens the main activity.
        click(widgets.getViewFor(small), R.id.text);
        assertEquals(ActivityMain.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // after the service shut down, the buttons start it again
        service.shutdown();
        click(widgets.getViewFor(large), R.id.play_pause);
        startedService();
        assertTrue(app.player.isPlaying());
        // The queue position, 1 after next, survives the shutdown.
        assertEquals(1, app.player.currentIndex);
    }

    @Test
    public void removingTheTaskEndsPlaybackOnlyOutsideTheForeground()
    {
        app.player.selectSong(0, true);
        ServiceMain service = startedService();

        // While playing, removing the task leaves playback running.
        service.onTaskRemoved(null);
        assertTrue(app.player.isPlaying());

        // With the close_button preference off and reloaded into the service, and playback paused,
        // removing the task stops the service and clears app.service.
        prefs().putBoolean("close_button", false).commit();
        service.loadPreferences();
        app.player.beforePause();
        app.player.pause();
        service.onTaskRemoved(null);
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertNull(app.service);
    }
}
