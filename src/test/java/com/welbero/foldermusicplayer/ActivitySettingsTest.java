/*
 * Checks the way into and out of the settings screen and that changed preferences take effect at
 * once: theme and accent on the open settings activity, and the notification options on the
 * running service's foreground notification. The activities and the service are built directly
 * with Robolectric, which does not launch what an intent starts.
 */
package com.welbero.foldermusicplayer;

import android.app.Notification;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceFragment;
import android.util.TypedValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivitySettingsTest extends AppTestBase
{
    @Test
    public void theMenuOpensSettingsAndBackReturnsToTheMainScreen()
    {
        ActivityMain main = startIn(music).get();
        shadowOf(main).clickMenuItem(R.id.action_settings);
        assertEquals(ActivitySettings.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Opening settings finishes the main screen, which is why Back in settings has to start it
        // again.
        assertTrue(main.isFinishing());

        ActivitySettings settings = Robolectric.buildActivity(ActivitySettings.class).setup().get();
        settings.onBackPressed();
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(ActivityMain.class.getName(), next.getComponent().getClassName());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void themeAndAccentApplyAtOnceAndTheNotificationOptionsRebuildIt()
    {
        ActivityController<ActivitySettings> controller = Robolectric.buildActivity(ActivitySettings.class).setup();
        // The preference fragment fills android.R.id.content; finding directory_long_click shows
        // the preference screen was loaded.
        PreferenceFragment fragment = (PreferenceFragment) controller.get().getFragmentManager().findFragmentById(android.R.id.content);
        assertNotNull(fragment.findPreference("directory_long_click"));
        SharedPreferences preferences = fragment.getPreferenceScreen().getSharedPreferences();

        // Edits go through the fragment's own SharedPreferences, so listeners on that file see
        // them.
        preferences.edit().putString("theme", "light").putString("accent_color", "green").commit();
        // Idling lets the work posted by the change run before the theme is read.
        idle();
        TypedValue value = new TypedValue();
        controller.get().getTheme().resolveAttribute(R.attr.item_background, value, true);
        assertEquals(0xFFFAFAFA, value.data);
        controller.get().getTheme().resolveAttribute(R.attr.colorAccent, value, true);
        assertEquals(0xFF4CAF50, value.data);

        // A loaded, playing song and a created service are needed for there to be a foreground
        // notification to rebuild; Player.start only requests the service, so it is built here.
        app.nowPlaying.addAll(Arrays.asList(song("a.ogg")));
        app.player.selectSong(0, true);
        ServiceMain service = Robolectric.buildService(ServiceMain.class).create().get();
        // The fragment and its preferences are fetched again after the theme change rather than
        // reused.
        fragment = (PreferenceFragment) controller.get().getFragmentManager().findFragmentById(android.R.id.content);
        preferences = fragment.getPreferenceScreen().getSharedPreferences();

        preferences.edit().putBoolean("close_button", false).commit();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        // With the close button off, the notification still carries both the small and the large
        // layout.
        assertEquals(R.layout.notification_small, notification.contentView.getLayoutId());
        assertEquals(R.layout.notification_large, notification.bigContentView.getLayoutId());

        preferences.edit().putBoolean("expanded_notification", false).commit();
        // Turning the expanded notification off rebuilds it without a big view.
        assertNull(shadowOf(service).getLastForegroundNotification().bigContentView);
    }
}
