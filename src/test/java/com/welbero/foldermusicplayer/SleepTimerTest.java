/*
 * Checks the sleep-timer menu. It refuses with a toast when nothing plays, sets app.timerEnd from
 * the hour and minute pickers, removes the timer on 0:00, and pauses playback once the end time
 * has passed. setTimer opens the dialog, checks that the pickers first show the current timer
 * (0:00 when unset, 1:30 after 90 minutes were set), then sets new values and presses the positive
 * button.
 */
package com.welbero.foldermusicplayer;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SleepTimerTest extends AppTestBase
{
    /** Sets the timer dialog's hour and minute pickers, then presses Set */
    private void setTimer(ActivityMain activity, int hours, int minutes, int shownHours, int shownMinutes)
    {
        shadowOf(activity).clickMenuItem(R.id.action_timer);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        NumberPicker hourPicker = find(dialog.getWindow().getDecorView(), NumberPicker.class);
        // The minute picker is taken as the second child of the hour picker's parent, so this
        // depends on that layout order.
        NumberPicker minutePicker = (NumberPicker) ((ViewGroup) hourPicker.getParent()).getChildAt(1);
        assertEquals(shownHours, hourPicker.getValue());
        assertEquals(shownMinutes, minutePicker.getValue());
        hourPicker.setValue(hours);
        minutePicker.setValue(minutes);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void theTimerIsSetOnlyWhilePlayingCanBeRemovedAndPausesWhenTimeIsUp()
    {
        installUnlocker();
        ActivityMain activity = startIn(music).get();

        shadowOf(activity).clickMenuItem(R.id.action_timer);
        // With nothing playing, the menu shows the error toast and opens no dialog.
        assertEquals(app.getString(R.string.toast_timer_error), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        app.nowPlaying.add(song("a.ogg"));
        app.player.selectSong(0, true);

        long before = System.currentTimeMillis();
        setTimer(activity, 1, 30, 0, 0);
        // 1 hour 30 minutes is reported as 90 minutes and stored as 5,400,000 ms past the wall
        // clock. It is bounded by the times taken before and after setting, since the exact moment
        // is unknown.
        assertEquals(app.getString(R.string.toast_timer_set, 90), ShadowToast.getTextOfLatestToast());
        assertTrue(app.timerEnd >= before + 5400000 && app.timerEnd <= System.currentTimeMillis() + 5400000);

        // The pickers reopen at 1:30, and setting 0:00 removes the timer, resetting timerEnd to 0.
        setTimer(activity, 0, 0, 1, 30);
        assertEquals(app.getString(R.string.toast_timer_removed), ShadowToast.getTextOfLatestToast());
        assertEquals(0L, app.timerEnd);

        setTimer(activity, 0, 1, 0, 0);
        // Two seconds of Robolectric time fall well short of the one-minute timer, so playback
        // continues.
        idle(Duration.ofSeconds(2));
        assertTrue(app.player.isPlaying());

        // Robolectric's clock moves, the wall clock does not: the test moves the timer's end instead
        app.timerEnd = System.currentTimeMillis() - 1;
        // One more second lets the timer check run; it sees the end has passed, pauses, and clears
        // timerEnd back to 0.
        idle(Duration.ofSeconds(1));
        assertFalse(app.player.isPlaying());
        assertEquals(0L, app.timerEnd);
    }
}
