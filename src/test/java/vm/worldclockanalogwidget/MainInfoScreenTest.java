package vm.worldclockanalogwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import vm.worldclockanalogwidget.light.R;

/** The launcher screen: the info page, chart pages only when paid, the privacy policy. */
@RunWith(RobolectricTestRunner.class)
public class MainInfoScreenTest {

    final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Host.reset();
    }

    MainInfoScreen launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainInfoScreen screen = Robolectric.buildActivity(MainInfoScreen.class, launcher).setup().get();
        Host.settle();
        return screen;
    }

    @Test
    public void unpaidLauncherShowsOnlyTheInfoPageAndOkCloses() {
        Host.place(MainAppWidgetProvider_L.class);
        Host.place(MainAppWidgetProvider_S.class);
        MainInfoScreen screen = launch();
        assertEquals(2, WidgetPrefs.widgetIdsType0.size());
        assertEquals(1, screen.adapter.getCount());
        assertFalse(WidgetPrefs.eigenValue);
        String info = ((TextView) screen.pager.findViewById(R.id.main_info_content)).getText().toString();
        assertTrue(info, info.startsWith("Add a clock: long press the home screen"));
        assertFalse(info.contains("<b>"));
        screen.findViewById(R.id.main_info_text_ok).performClick();
        assertTrue(screen.isFinishing());
    }

    /** Opens the policy from the launcher, answers it with the given button, and hands the result back. */
    static MainInfoScreen answerPolicy(MainInfoScreen screen, int button) {
        screen.findViewById(R.id.main_info_text_privacy).performClick();
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(PrivacyPolicyScreen.class.getName(), started.intent.getComponent().getClassName());
        Activity policy = Robolectric.buildActivity(PrivacyPolicyScreen.class, started.intent).setup().get();
        policy.findViewById(button).performClick();
        assertTrue(policy.isFinishing());
        shadowOf(screen).receiveResult(started.intent, shadowOf(policy).getResultCode(), shadowOf(policy).getResultIntent());
        return screen;
    }

    @Test
    public void declinedPolicyClosesTheLauncherAndAcceptedKeepsIt() {
        assertFalse(answerPolicy(launch(), R.id.privacy_policy_text_accept).isFinishing());
        assertTrue(answerPolicy(launch(), R.id.privacy_policy_text_decline).isFinishing());
    }
}
