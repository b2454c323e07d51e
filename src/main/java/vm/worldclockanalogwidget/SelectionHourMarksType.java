/*
 * Lets the user pick the hour-marks style for one widget and keeps the hour-text flag consistent
 * with that choice. onCreate logs a view event, reads the widget id and size, and shows or hides
 * the banner. It then keeps both the current type and the hour-text flag, turns hour text off
 * while the list is open, and fills the list from an integer resource array. A click saves the
 * type, sets the hour-text flag from it, saves the clock settings and finishes with RESULT_OK.
 * Back and Up write both saved values back.
 */
package vm.worldclockanalogwidget;

import android.app.ActionBar;
import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import app.widget.ThemePreviewAdapter;

import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;

import vm.worldclockanalogwidget.light.R;

import ads.AdManager;

public class SelectionHourMarksType extends Activity
{
    public int widgetId;
    public int widgetSize;
    public ListView themesList;
    public ThemePreviewAdapter<Integer> optionsAdapter = null;

    /**
     * Read when the screen opens, together with savedUseHourText, and both are written back on
     * back or Up.
     */
    public int savedType;
    public boolean savedUseHourText;


    @Override
    public void onBackPressed()
    {
        super.onBackPressed();

        WidgetPrefs prefs = new WidgetPrefs();
        prefs.setHourMarksType(MyApplication.appContext, widgetSize, savedType, widgetId);
        prefs.setUseHourText(MyApplication.appContext, widgetSize, savedUseHourText, widgetId);

        this.setResult(Activity.RESULT_CANCELED, new Intent());
    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        {
            FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(this);
            analytics.b();
            try
            {
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "otvorena aktivnost " + getLocalClassName());
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, getLocalClassName());
                analytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }

        Bundle extras = getIntent().getExtras();
        widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        // Without a widget id, onCreate returns before any layout is set or any preference is
        // changed.
        if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID)
        {
            return;
        }

        Intent intent = getIntent();
        widgetSize = intent.getIntExtra("IntentExtra_WidgetSize", 0);

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        setContentView(R.layout.theme_picker);

        {
            // The banner is shown only when ads are enabled and eigenValue is false; otherwise the
            // ad view from theme_picker is hidden.
            if (WidgetPrefs.adsEnabled && !WidgetPrefs.eigenValue)
            {
                AdManager.showBanner(this, 7);
            }
            else
            {
                ((AdView) findViewById(R.id.adView7)).setVisibility(View.GONE);
            }
        }

        savedType = WidgetPrefs.getHourMarksType(widgetSize, widgetId);
        savedUseHourText = WidgetPrefs.getUseHourText(widgetSize, widgetId);

        WidgetPrefs prefs = new WidgetPrefs();
        // Hour text stays off while the picker is open. Every exit writes the flag again: back and
        // Up restore savedUseHourText, and a selection sets it from the chosen type.
        prefs.setUseHourText(MyApplication.appContext, widgetSize, false, widgetId);

        // Every string in the array must parse as an int, or Integer.parseInt throws
        // NumberFormatException. data keeps the same order as the resource array.
        String[] values = MyApplication.appContext.getResources().getStringArray(R.array.list_hour_marks_type_values);
        Integer[] data = new Integer[values.length];
        for (int i = 0, j = 0; i < values.length; i++, j++)
        {
            data[j] = Integer.parseInt(values[i]);
        }
        optionsAdapter = new ThemePreviewAdapter<Integer>(this, data, "hour_marks_type", widgetSize, widgetId);

        themesList = (ListView) findViewById(R.id.themes_list);
        themesList.setAdapter(optionsAdapter);
        themesList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Object item = SelectionHourMarksType.this.themesList.getItemAtPosition(position);
                int value = ((Integer) item).intValue();

                WidgetPrefs prefs = new WidgetPrefs();
                prefs.setHourMarksType(MyApplication.appContext, widgetSize, value, widgetId);
                // Example: with savedUseHourText true, picking 0 or 1 turns hour text back on,
                // while picking 2 leaves it off. The value restored is the one read when the
                // screen opened, not the false written during onCreate.
                if (value == 0 || value == 1)
                {
                    prefs.setUseHourText(MyApplication.appContext, widgetSize, savedUseHourText, widgetId);
                }
                else
                {
                    prefs.setUseHourText(MyApplication.appContext, widgetSize, false, widgetId);
                }
                // Settings are saved only after both the type and the flag are set.
                WidgetPrefs.saveClockSettings(MyApplication.appContext, widgetSize, widgetId);

                Intent resultIntent = new Intent();
                setResult(Activity.RESULT_OK, resultIntent);

                finish();
            }
        });
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        if (id == android.R.id.home)
        {
            WidgetPrefs prefs = new WidgetPrefs();
            prefs.setHourMarksType(MyApplication.appContext, widgetSize, savedType, widgetId);
            // Up restores both values and reports RESULT_CANCELED before finishing.
            prefs.setUseHourText(MyApplication.appContext, widgetSize, savedUseHourText, widgetId);

            Intent resultIntent = new Intent();
            setResult(Activity.RESULT_CANCELED, resultIntent);

            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
