/*
 * Opens an email chooser for a bug report with the app's default shared preferences file attached,
 * then finishes. It copies that XML file from the app data directory into the cache directory and
 * shares the copy through a FileProvider content URI. It also records a non-fatal exception to
 * Crashlytics as a marker that a user contacted the developer.
 */
package vm.worldclockanalogwidget.light;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import vm.worldclockanalogwidget.MyApplication;

public class SendMailToDeveloper extends Activity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_mail_to_developer);

        FirebaseCrashlytics.getInstance().recordException(new Exception("On user contacts developer"));

        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.bug_report_email)});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.bug_report_subject));
        emailIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.bug_report_text));

        String basePath =  getApplicationInfo().dataDir + "/shared_prefs/";
        String fileName = this.getPackageName() + "_preferences.xml";

        try {
            File sourceFile = new File(basePath, fileName);
            File destFile = new File(MyApplication.appContext.getCacheDir(), fileName);

            InputStream in = new FileInputStream(sourceFile);
            OutputStream out = new FileOutputStream(destFile);

            byte[] buf = new byte[1024];
            int len;
            // read returns -1 at end of file, which ends the loop; each pass writes only the len
            // bytes just read.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            in.close();
            out.close();
        } catch (IOException e) {
            Log.e("Milo", "U SendMailToDeveloper: " + e.getMessage());
        }

        // Existence is tested on the cache file itself, so a copy left from an earlier run also
        // counts when this run's copy failed.
        File attachmentFile = new File(MyApplication.appContext.getCacheDir(), fileName);

        if (attachmentFile.exists() && attachmentFile.canRead()) {
            // The authority, the package name plus .fileprovider, must match the FileProvider
            // registered for the app; the read grant lets the chosen mail app open the URI.
            Uri uri = FileProvider.getUriForFile(MyApplication.appContext, MyApplication.appContext.getPackageName() + ".fileprovider", attachmentFile);
            emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
            emailIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(emailIntent, "Send Email"));
        } else {
            Toast.makeText(this, "Failed to attach the file to an email!", Toast.LENGTH_SHORT).show();
        }

        // Runs on both branches, so the activity never stays open after launching the chooser or
        // showing the toast.
        finish();

    }

}
