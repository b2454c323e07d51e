/*
 * Lets the user pick the hour-text style for one widget from a preview list. onCreate logs a view
 * event, reads the widget id and size from the intent, and shows or hides the banner. It then
 * keeps the current type in savedType and fills the list from an integer resource array. A click
 * saves the chosen value, calls saveClockSettings and finishes without setting a result. Back and
 * Up write savedType back instead.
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

public class SelectionHourTextType extends Activity
{
    public int widgetId;
    public int widgetSize;
    public ListView themesList;
    public ThemePreviewAdapter<Integer> optionsAdapter = null;

    /**
     * The type read when the screen opens. Back and Up write it back, but only a click calls
     * saveClockSettings.
     */
    public int savedType;


    @Override
    public void onBackPressed()
    {
        super.onBackPressed();

        WidgetPrefs prefs = new WidgetPrefs();
        prefs.setHourTextType(MyApplication.appContext, widgetSize, savedType, widgetId);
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
        // Without a widget id, onCreate returns before any layout is set.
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
            // Same banner rule as the marks picker: the banner is shown only when ads are enabled
            // and eigenValue is false.
            if (WidgetPrefs.adsEnabled && !WidgetPrefs.eigenValue)
            {
                AdManager.showBanner(this, 7);
            }
            else
            {
                ((AdView) findViewById(R.id.adView7)).setVisibility(View.GONE);
            }
        }

        savedType = WidgetPrefs.getHourTextType(widgetSize, widgetId);

        // Every string in the array must parse as an int, or Integer.parseInt throws
        // NumberFormatException.
        String[] values = MyApplication.appContext.getResources().getStringArray(R.array.list_hour_text_type_values);
        Integer[] data = new Integer[values.length];
        for (int i = 0, j = 0; i < values.length; i++, j++)
        {
            data[j] = Integer.parseInt(values[i]);
        }
        optionsAdapter = new ThemePreviewAdapter<Integer>(this, data, "numerals_type", widgetSize, widgetId);

        themesList = (ListView) findViewById(R.id.themes_list);
        themesList.setAdapter(optionsAdapter);
        themesList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Object item = SelectionHourTextType.this.themesList.getItemAtPosition(position);
                int value = ((Integer) item).intValue();

                // The chosen value is written before saveClockSettings runs. Unlike the hands
                // picker, no purchase check applies here.
                new WidgetPrefs().setHourTextType(MyApplication.appContext, widgetSize, value, widgetId);
                WidgetPrefs.saveClockSettings(MyApplication.appContext, widgetSize, widgetId);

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
            // Restores the type read at open before finishing; the event is then also passed to
            // the base class.
            prefs.setHourTextType(MyApplication.appContext, widgetSize, savedType, widgetId);

            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
