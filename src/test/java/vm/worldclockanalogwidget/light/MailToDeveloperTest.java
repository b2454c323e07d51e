/*
 * Opens the bug-report mail screen and checks that it hands a chooser an email to the bug-report
 * address, with a copy of the default preferences file attached through the app's file provider.
 * When there is no such file, it shows a failure toast instead. Either way the screen finishes at
 * once. A second mail screen, in the base package, sets one content view and closes.
 */
package vm.worldclockanalogwidget.light;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.ViewGroup;

import java.io.File;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** "Send mail to developer" from the settings headers, and the app's other mail screen. */
@RunWith(RobolectricTestRunner.class)
public class MailToDeveloperTest {

    final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void bugReportAttachesACopyOfTheSettings() throws Exception {
        // Committing a value makes the default preferences file exist, and Probe gives a known
        // entry to look for in the copy.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("Probe", "kept").commit();
        SendMailToDeveloper mail = Robolectric.buildActivity(SendMailToDeveloper.class).setup().get();
        assertTrue(mail.isFinishing());

        Intent chooser = shadowOf(mail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertArrayEquals(new String[] {app.getString(R.string.bug_report_email)}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // The receiving app needs read permission on the attachment's content URI.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Uri attachment = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("vm.worldclockanalogwidget.light.fileprovider", attachment.getAuthority());
        // The provider's cache path names the copy in the cache dir.
        File copy = new File(app.getCacheDir(), attachment.getLastPathSegment());
        // The URI path is the provider's cache path plus the preferences file name, so the copy
        // keeps that file's name.
        assertEquals("/cache/" + app.getPackageName() + "_preferences.xml", attachment.getPath());
        String text = new String(Files.readAllBytes(copy.toPath()), StandardCharsets.UTF_8);
        // The file text doubles as the failure message. The copy must hold the entry in the
        // preferences XML form.
        assertTrue(text, text.contains("name=\"Probe\">kept<"));
    }

    @Test
    public void withoutASettingsFileItSaysSoAndTheOtherMailScreenJustCloses() {
        // This test writes no preferences, so there is no settings file to copy and no chooser is
        // started.
        SendMailToDeveloper mail = Robolectric.buildActivity(SendMailToDeveloper.class).setup().get();
        assertNull(shadowOf(mail).getNextStartedActivity());
        assertEquals("Failed to attach the file to an email!", ShadowToast.getTextOfLatestToast());
        assertTrue(mail.isFinishing());

        Activity other = Robolectric.buildActivity(vm.worldclockanalogwidget.SendMailToDeveloper.class).setup().get();
        assertTrue(other.isFinishing());
        // The other screen still sets one content view before it closes.
        assertEquals(1, ((ViewGroup) other.findViewById(android.R.id.content)).getChildCount());
    }
}
