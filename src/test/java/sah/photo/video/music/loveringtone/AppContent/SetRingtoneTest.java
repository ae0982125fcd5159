/*
 * Robolectric tests of setting the first row's sound (kiss) as the phone ringtone, the
 * notification sound, the alarm sound or a contact's ringtone. ProviderStandIn is registered for
 * the media and contacts authorities, so the app's writes land in in-memory tables that the tests
 * query back. The tests work the write-settings screen, the runtime permission requests and the
 * contact picker by hand. They then check the copied file, the default sound URIs and the toasts,
 * including refused access and a media store that rejects inserts.
 */
package sah.photo.video.music.loveringtone.AppContent;

import static android.Manifest.permission.READ_CONTACTS;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;
import android.provider.MediaStore;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import stubs.ProviderStandIn;

@RunWith(RobolectricTestRunner.class)
public class SetRingtoneTest {

    private Application app;
    private MyRingInfo info;
    private File ringFile;

    @Before
    public void open() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // "media" is the MediaStore authority; both providers are in place before the screen
        // opens.
        Robolectric.setupContentProvider(ProviderStandIn.class, "media");
        Robolectric.setupContentProvider(ProviderStandIn.class, ContactsContract.AUTHORITY);
        info = Launch.openRow(Launch.launcherActivity(), 0).get();
        // The app copies the sound to this path under external storage, and media rows must point
        // at it.
        ringFile = new File(Environment.getExternalStorageDirectory(), "system/picx/kiss.wav");
    }

    /**
     * Checks that the last request asked for exactly this one permission with the expected code.
     * It grants the permission only for a granted answer, then delivers the result as the system
     * would; a denied answer reaches the callback alone.
     */
    private void answerPermission(int requestCode, String permission, int result) {
        ShadowActivity.PermissionsRequest request = shadowOf(info).getLastRequestedPermission();
        assertEquals(requestCode, request.requestCode);
        assertArrayEquals(new String[] {permission}, request.requestedPermissions);
        if (result == PERMISSION_GRANTED) {
            shadowOf(app).grantPermissions(permission);
        }
        info.onRequestPermissionsResult(requestCode, request.requestedPermissions, new int[] {result});
    }

    /**
     * Sets the WRITE_SETTINGS app-op for this app. The tests set it to ERRORED before a click and
     * to ALLOWED before the settings screen's result.
     */
    private void setWriteSettings(int mode) {
        shadowOf(app.getSystemService(AppOpsManager.class))
                .setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), mode);
    }

    /**
     * Reads one column of the first row at uri, and fails if the query finds no row.
     */
    private String column(Uri uri, String column) {
        try (Cursor cursor = app.getContentResolver().query(uri, new String[] {column}, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            return cursor.getString(0);
        }
    }

    /**
     * The sound currently set for the type, or null when none was set.
     */
    private Uri defaultSound(int type) {
        return RingtoneManager.getActualDefaultRingtoneUri(app, type);
    }

    @Test
    public void setsPhoneRingtoneAfterWriteSettingsAndStorageAccess() {
        setWriteSettings(AppOpsManager.MODE_ERRORED);
        info.phoneLayout.performClick();
        // Without write access the click opens the write-settings screen for a result instead of
        // setting anything.
        Intent settings = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.getAction());
        setWriteSettings(AppOpsManager.MODE_ALLOWED);
        shadowOf(info).receiveResult(settings, Activity.RESULT_OK, null);
        // Once write access is allowed, the result leads to a storage request whose request code
        // is the ringtone type, RingtoneManager.TYPE_RINGTONE.
        answerPermission(RingtoneManager.TYPE_RINGTONE, WRITE_EXTERNAL_STORAGE, PERMISSION_GRANTED);

        assertTrue(ringFile.length() > 0);
        // The default ringtone URI names a media row whose _data is the copied file.
        assertEquals(ringFile.getAbsolutePath(), column(defaultSound(RingtoneManager.TYPE_RINGTONE), "_data"));
        assertEquals("kiss set as ringtone", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void setsNotificationAndAlarmSounds() {
        // Storage is granted in advance, so each click sets the sound at once without a request.
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        info.notificationLayout.performClick();
        assertEquals("kiss set as notification sound", ShadowToast.getTextOfLatestToast());
        info.alarmLayout.performClick();
        assertEquals("kiss set as alarm sound", ShadowToast.getTextOfLatestToast());

        Uri entry = defaultSound(RingtoneManager.TYPE_NOTIFICATION);
        assertEquals(ringFile.getAbsolutePath(), column(entry, "_data"));
        // The notification and alarm defaults name the same media row.
        assertEquals(entry, defaultSound(RingtoneManager.TYPE_ALARM));
    }

    @Test
    public void setsAContactsRingtone() {
        ContentValues anna = new ContentValues();
        anna.put(Contacts.DISPLAY_NAME, "Anna");
        // The new contact's URI ends in its id, 1 for the first row in the table.
        Uri contact = app.getContentResolver().insert(Contacts.CONTENT_URI, anna);

        info.contactLayout.performClick();
        // Contacts need READ_CONTACTS, asked with request code 100, before the picker opens.
        answerPermission(100, READ_CONTACTS, PERMISSION_GRANTED);
        Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(contact));

        // CUSTOM_RINGTONE holds a media URI as text, and following it leads to the copied file.
        Uri ringtone = Uri.parse(column(contact, Contacts.CUSTOM_RINGTONE));
        assertEquals(ringFile.getAbsolutePath(), column(ringtone, "_data"));
        // The contact row itself gets no _data column; only the media row holds the path.
        assertNull(column(contact, MediaStore.MediaColumns.DATA));
        assertEquals("successful assinged ringtone kiss to Anna", ShadowToast.getTextOfLatestToast());
    }

    /** A media store that takes no new entries. */
    public static class FullMediaStore extends ProviderStandIn {
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Every insert fails with an exception that names the file path.
            throw new IllegalStateException("no room for " + values.getAsString(MediaStore.MediaColumns.DATA));
        }
    }

    @Test
    public void aRefusedMediaEntryIsReportedAsFailed() {
        // Registers FullMediaStore for "media" in place of the store from open(), for this test
        // only.
        Robolectric.setupContentProvider(FullMediaStore.class, "media");
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        info.phoneLayout.performClick();
        assertEquals("kiss could not be set", ShadowToast.getTextOfLatestToast());
        // A refused insert leaves the default ringtone unset and gives the "could not be set"
        // toast.
        assertNull(defaultSound(RingtoneManager.TYPE_RINGTONE));
    }

    @Test
    public void refusedAccessSetsNothing() {
        setWriteSettings(AppOpsManager.MODE_ERRORED);
        info.phoneLayout.performClick();
        // Cancelling the write-settings screen leads to no storage request.
        shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(info).getLastRequestedPermission());

        setWriteSettings(AppOpsManager.MODE_ALLOWED);
        info.phoneLayout.performClick();
        // Denying storage gives the "Authorization failed" toast.
        answerPermission(RingtoneManager.TYPE_RINGTONE, WRITE_EXTERNAL_STORAGE, PERMISSION_DENIED);
        assertEquals("Authorization failed", ShadowToast.getTextOfLatestToast());

        shadowOf(app).grantPermissions(READ_CONTACTS);
        info.contactLayout.performClick();
        shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        // Cancelling the contact picker copies no file, and no step in this test set a ringtone.
        assertFalse(ringFile.exists());
        assertNull(defaultSound(RingtoneManager.TYPE_RINGTONE));
    }
}
