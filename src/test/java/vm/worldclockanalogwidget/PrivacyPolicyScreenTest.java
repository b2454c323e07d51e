package vm.worldclockanalogwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import vm.worldclockanalogwidget.light.R;

/** PrivacyPolicyScreen as the launcher's Privacy button opens it. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyPolicyScreenTest {

    final Context app = RuntimeEnvironment.getApplication();

    PrivacyPolicyScreen open() {
        return Robolectric.buildActivity(PrivacyPolicyScreen.class).setup().get();
    }

    SharedPreferences accepted() {
        return app.getSharedPreferences(app.getPackageName() + "_Privacy", Context.MODE_PRIVATE);
    }

    @Test
    public void acceptStoresTheVersionAndReturnsOk() {
        PrivacyPolicyScreen screen = open();
        TextView policy = screen.viewPager.findViewById(R.id.privacy_policy_content);
        assertTrue(policy.getText().toString().startsWith("The app keeps its settings on your device only."));
        assertFalse(policy.getText().toString().contains("<p>"));
        assertTrue(policy.getMovementMethod() instanceof LinkMovementMethod);

        screen.findViewById(R.id.privacy_policy_text_accept).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
        assertEquals(app.getString(R.string.privacy_policy_version), accepted().getString("Accepted_version", null));
    }

    @Test
    public void declineAndBackStoreNothing() {
        PrivacyPolicyScreen screen = open();
        screen.findViewById(R.id.privacy_policy_text_decline).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());

        screen = open();
        screen.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
        assertNull(accepted().getString("Accepted_version", null));
    }
}
