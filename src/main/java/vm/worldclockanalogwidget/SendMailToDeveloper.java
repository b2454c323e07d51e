/*
 * Sets its layout and then finishes inside onCreate, so the activity closes at once without
 * handling any input.
 */
package vm.worldclockanalogwidget;

import android.app.Activity;
import android.os.Bundle;

import vm.worldclockanalogwidget.light.R;

public class SendMailToDeveloper extends Activity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_mail_to_developer);
        this.finish();
    }
}
