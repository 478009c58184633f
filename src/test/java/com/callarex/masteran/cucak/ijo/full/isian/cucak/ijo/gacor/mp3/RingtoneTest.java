/*
 * Drives the player screen through the context-menu paths that make an asset track the ringtone,
 * notification sound or alarm sound. Each test launches the screen through Host and picks an item
 * on a row. It then acts as the user on whatever the screen asks next: the write settings screen,
 * through canWriteSettings and a delivered result, and the storage permission, through
 * grantStorage. assertSoundSet reads the default for the type back from RingtoneManager and checks
 * the media store row and the copied file. Host.settle follows each user step so that queued work
 * finishes before the next check.
 */
package com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Setting a track as ringtone, notification or alarm sound from a row's context menu; the test plays the user. */
@RunWith(RobolectricTestRunner.class)
public class RingtoneTest
{
    /**
     * The app op, the granted permissions and the RingtoneManager defaults are all set or read on
     * this one application context.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void ringtoneGoesThroughWriteSettingsThenStoragePermission() throws Exception
    {
        // With the op denied, the pick first shows the screen's explanation dialog, whose positive
        // button is clicked next.
        canWriteSettings(false);
        Audio262426 activity = Host.launch().get();
        // Picking item 1 on row 0 leads to track1 being set as the ringtone; true shows that the
        // item was offered.
        assertTrue(Host.pickContextItem(activity, 0, 1));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle();

        // The positive button must have started the write settings screen for a result with
        // request code 50. The op is flipped to allowed before RESULT_OK is delivered, so the
        // screen's check after the result sees the permission.
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.intent.getAction());
        assertEquals(50, settings.requestCode);
        canWriteSettings(true);
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_OK, null);
        // The storage request comes only once settings can be written, and for the ringtone path
        // it uses request code 1.
        grantStorage(activity, 1);

        assertSoundSet(RingtoneManager.TYPE_RINGTONE, Environment.DIRECTORY_RINGTONES, "track1.mp3", MediaStore.Audio.Media.IS_RINGTONE);
    }

    @Test
    public void notificationAndAlarmSoundsWhereSettingsCanBeWritten() throws Exception
    {
        // There is no canWriteSettings call here, so the flow goes straight to the storage request
        // and never shows the settings screen.
        Audio262426 activity = Host.launch().get();
        assertTrue(Host.pickContextItem(activity, 1, 2));
        // The notification path asks for storage with request code 2.
        grantStorage(activity, 2);
        assertSoundSet(RingtoneManager.TYPE_NOTIFICATION, Environment.DIRECTORY_NOTIFICATIONS, "track2.mp3", MediaStore.Audio.Media.IS_NOTIFICATION);

        // The alarm needs no grantStorage, because the permission granted on the application above
        // is still held; settle alone lets the copy finish.
        assertTrue(Host.pickContextItem(activity, 2, 3));
        Host.settle();
        assertSoundSet(RingtoneManager.TYPE_ALARM, Environment.DIRECTORY_ALARMS, "track3.mp3", MediaStore.Audio.Media.IS_ALARM);
    }

    @Test
    public void refusedPathsSetNothing() throws Exception
    {
        // The playlist is replaced before launch so that row 0 is an asset and row 1 is a stream,
        // which lets the later picks reach the storage and live-stream refusals.
        TrackInfoTest.savePlaylist(new String[] { "track1.mp3", "http://127.0.0.1:9/live" },
                new String[] { "Cucak Ijo Gacor", "Radio Kicau" }, new String[2], new String[] { "ASSET", "STREAM" });
        Audio262426 activity = Host.launch().get();

        // no phone radio: no ringtone item
        shadowOf((TelephonyManager) activity.getSystemService(Activity.TELEPHONY_SERVICE)).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
        // With no phone radio the pick returns false, so the ringtone item is not offered at all.
        assertFalse(Host.pickContextItem(activity, 0, 1));

        // the write settings dialog cancelled
        canWriteSettings(false);
        assertTrue(Host.pickContextItem(activity, 0, 2));
        // Cancelling the dialog, rather than confirming it, must start neither the settings screen
        // nor a permission request.
        ShadowDialog.getLatestDialog().cancel();
        Host.settle();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertNull(shadowOf(activity).getLastRequestedPermission());

        // external storage not mounted
        canWriteSettings(true);
        // The permission is granted up front, so unmounted storage is the only obstacle left; the
        // toast names the notification sound the user tried to set.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        assertTrue(Host.pickContextItem(activity, 0, 2));
        Host.settle();
        assertEquals(activity.getString(R.string.unable_to_set_no_external_storage, activity.getString(R.string.notification_sound)),
                ShadowToast.getTextOfLatestToast());

        // a live stream
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Storage is mounted again, so this refusal comes from row 1 being a stream; item 3 is the
        // alarm.
        assertTrue(Host.pickContextItem(activity, 1, 3));
        Host.settle();
        assertEquals(activity.getString(R.string.unable_to_set_live_stream, activity.getString(R.string.alarm_sound)),
                ShadowToast.getTextOfLatestToast());

        // None of the refused paths may have stored a default, so both types are still unset.
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION));
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM));
    }

    /** Settings.System.canWrite follows the app op the user toggles on the write settings screen. */
    private void canWriteSettings(boolean canWrite)
    {
        // The mode is keyed on this process's uid and the app's package name, which is the pair
        // the screen's canWrite check looks up.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(),
                app.getPackageName(), canWrite ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    /** Plays the user granting the storage permission the screen asked for. */
    private void grantStorage(Audio262426 activity, int requestCode)
    {
        // This reads back the last request the activity made, so it fails if the screen never
        // asked; the request code and the first permission show which path asked.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(requestCode, asked.requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The grant comes first and the result is then delivered by hand, so any permission check
        // the screen makes in its callback sees it granted.
        activity.onRequestPermissionsResult(requestCode, asked.requestedPermissions, new int[] { PackageManager.PERMISSION_GRANTED });
        Host.settle();
    }

    /** The sound is a media store row, flagged for its type, of a copy of the asset in the folder for that type. */
    private void assertSoundSet(int type, String directory, String fileName, String flag) throws Exception
    {
        // Null here means the screen stored no default for this type.
        Uri uri = RingtoneManager.getActualDefaultRingtoneUri(app, type);
        assertNotNull(uri);
        // The query takes the file path and the type's flag column from the row the default points
        // at, and the bundled asset is opened to compare sizes; try-with-resources closes both.
        try (Cursor row = app.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA, flag }, null, null, null);
                AssetFileDescriptor asset = app.getAssets().openFd("Audio262426/" + fileName)) {
            row.moveToFirst();
            File file = new File(row.getString(0));
            // The copy must sit directly in the folder for the type, for example
            // Environment.DIRECTORY_ALARMS for the alarm, and have exactly the asset's length.
            assertEquals(directory, file.getParentFile().getName());
            assertEquals(asset.getLength(), file.length());
            // The flag column, for example IS_ALARM, must read 1 on that row.
            assertEquals(1, row.getInt(1));
        }
    }
}
