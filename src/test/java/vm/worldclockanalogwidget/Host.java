package vm.worldclockanalogwidget;

import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import app.widget.AlarmScheduler;

import vm.worldclockanalogwidget.light.R;

/** Helpers for the tests and the start: the host's queued work, widgets placed through their providers. */
public final class Host {

    /** AsyncTasks run their background part at once, on the calling thread. */
    public static void runTasksAtOnce() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Before each test: AsyncTasks at once, and the app's static state cleared, since Robolectric
     * keeps static fields from test to test.
     */
    public static void reset() {
        runTasksAtOnce();
        WidgetPrefs.clockSettings.clear();
        WidgetPrefs.widgetIdsType0 = null;
        WidgetPrefs.typeZeroIds = null;
        AlarmScheduler.alarmCounts = new HashMap<>();
        WidgetPrefs.screenOff = false;
        WidgetPrefs.forceRepaint = false;
        WidgetPrefs.travelLocations = null;
        WidgetPrefs.lastLocationNanos = 0;
        WakeupService.serviceStarted = false;
        PreferencesFragmented_L.inForeground = false;
        WidgetPrefs.eigenValue = false;
    }

    /** Runs everything the main looper holds that is due now. */
    public static void settle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static ShadowAppWidgetManager widgets() {
        return shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
    }

    /** Places a widget: the host makes its view and calls the provider's onUpdate. */
    public static int place(Class<? extends AppWidgetProvider> provider) {
        int id = widgets().createWidget(provider, R.layout.widget);
        settle();
        return id;
    }

    /** The clock bitmap on a widget's face, or null. */
    public static Bitmap face(int widgetId) {
        ImageView face = widgets().getViewFor(widgetId).findViewById(R.id.MainImageView);
        return face.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) face.getDrawable()).getBitmap() : null;
    }

    /** The visible, non-empty texts under a view, in order. */
    public static StringBuilder texts(View view, StringBuilder found) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).getText().length() > 0) {
            found.append('[').append(((TextView) view).getText()).append("] ");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }
}
