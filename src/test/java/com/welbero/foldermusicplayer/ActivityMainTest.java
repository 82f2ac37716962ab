/*
 * Starts the main screen on the shared music folder and checks its start-up: the saved theme and
 * accent, the toolbar and folder list, the storage permission request with and without an
 * explanation dialog, and the save-playlist and timer menu items while the unlocker package is
 * absent. AppTestBase grants the permission, so tests that need it missing deny it before startIn.
 */
package com.welbero.foldermusicplayer;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityMainTest extends AppTestBase
{
    @Test
    public void startAppliesTheSavedThemeAndAccentAndShowsToolbarAndFolder()
    {
        // Committed before startIn, so the values are stored when the activity reads them during
        // creation.
        prefs().putString("theme", "light").putString("accent_color", "red").commit();

        ActivityMain activity = startIn(music).get();

        TypedValue value = new TypedValue();
        // Passing true follows attribute references, so value.data holds the color itself.
        activity.getTheme().resolveAttribute(R.attr.colorAccent, value, true);
        assertEquals(0xFFF44336, value.data);
        activity.getTheme().resolveAttribute(R.attr.item_background, value, true);
        assertEquals(0xFFFAFAFA, value.data);
        assertNotNull(activity.getSupportActionBar());
        // Four rows: the two subfolders and two audio files; c.txt and noext are not listed.
        assertEquals(4, ((ListView) activity.findViewById(R.id.content_list)).getCount());
    }

    @Test
    public void withoutPermissionItExplainsAsksAndLoadsTheFolderOnceGranted()
    {
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // With a rationale due, the activity explains in a dialog first and asks only after its
        // positive button.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, true);

        ActivityMain activity = startIn(music).get();
        ListView list = activity.findViewById(R.id.content_list);
        // No adapter means the folder was not loaded while the permission is missing.
        assertNull(list.getAdapter());

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(0, request.requestCode);

        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The shadow only records the request, so the test grants the permission and delivers the
        // result itself.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(4, list.getCount());
    }

    @Test
    public void withoutRationaleItAsksAtOnceAndADenialLoadsNothing()
    {
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        ActivityMain activity = startIn(music).get();

        // No rationale is set here, so no dialog opens and the request goes out at once.
        assertNull(ShadowDialog.getLatestDialog());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(((ListView) activity.findViewById(R.id.content_list)).getAdapter());
    }

    @Test
    public void saveAndTimerOpenTheUnlockerStorePageWhileItIsNotInstalled()
    {
        ActivityMain activity = startIn(music).get();

        for (int item : new int[]{R.id.action_save_playlist, R.id.action_timer})
        {
            shadowOf(activity).clickMenuItem(item);
            // getNextStartedActivity takes the intent off the queue, so each pass checks the
            // intent its own item started.
            Intent store = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertEquals("market://details?id=com.example.foldermusicplayerunlocker", store.getDataString());
        }
        // Neither item opened a dialog of its own in place of the store page.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
