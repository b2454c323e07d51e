/*
 * Lets the user pick the hour-hands style for one widget from a preview list and saves the choice
 * to that widget's settings. onCreate connects billing and observes the premium state, logs a view
 * event, and reads the widget id and size from the intent. It then keeps the current type in
 * savedType and fills the list from an integer resource array. A click either saves the chosen
 * value and finishes or, for values above 3 while WidgetPrefs.eigenValue is false, offers an
 * upgrade dialog. Back and Up write savedType back.
 */
package vm.worldclockanalogwidget;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.lifecycle.Observer;

import app.billing.BillingManager;
import app.widget.ThemePreviewAdapter;

import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;

import vm.worldclockanalogwidget.light.R;
import vm.worldclockanalogwidget.light.UpgradeActivity;

import ads.AdManager;


public class SelectionHourHandsType extends Activity implements BillingManager.UpdateListener
{
    /**
     * Stays INVALID_APPWIDGET_ID when the intent lacks the extra; onCreate then returns before any
     * layout is set.
     */
    public int widgetId;
    public int widgetSize;
    public ListView themesList;
    public ThemePreviewAdapter<Integer> optionsAdapter = null;

    /**
     * The type read when the screen opens; it is written back when the user leaves by back or Up.
     */
    public int savedType;
    public BillingManager billingHelper;


    @Override
    public void onBackPressed()
    {
        super.onBackPressed();

        WidgetPrefs prefs = new WidgetPrefs();
        prefs.setHourHandsType(MyApplication.appContext, widgetSize, savedType, widgetId);

    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Billing starts before the widget id check. observeForever can deliver a value at once,
        // so the observer may run before setContentView, or when no layout is ever set.
        this.billingHelper = new BillingManager(this);
        this.billingHelper.connect(this);
        this.billingHelper.getPremiumState().observeForever(this.premiumStateObserver);


        {
            final FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(this);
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
        // If the id is missing, the default INVALID_APPWIDGET_ID ends onCreate early and the
        // screen stays empty.
        widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID)
        {
            return;
        }

        Intent intent = getIntent();
        // The size defaults to 0 when the extra is absent. Together with widgetId, it selects
        // which stored settings are read and written.
        widgetSize = intent.getIntExtra("IntentExtra_WidgetSize", 0);

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        setContentView(R.layout.theme_picker);

        savedType = WidgetPrefs.getHourHandsType(widgetSize, widgetId);

        // Every string in the array must parse as an int, or Integer.parseInt throws
        // NumberFormatException. j always equals i, so data matches values in order.
        String[] values = MyApplication.appContext.getResources().getStringArray(R.array.list_hour_hands_type_values);
        Integer[] data = new Integer[values.length];
        for (int i = 0, j = 0; i < values.length; i++, j++)
        {
            data[j] = Integer.parseInt(values[i]);
        }
        optionsAdapter = new ThemePreviewAdapter<Integer>(this, data, "hands_type", widgetSize, widgetId);

        themesList = (ListView) findViewById(R.id.themes_list);
        themesList.setAdapter(optionsAdapter);
        themesList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(final AdapterView<?> parent, View view, int position, long id)
            {
                Object item = SelectionHourHandsType.this.themesList.getItemAtPosition(position);
                int value = ((Integer) item).intValue();

                // Example: with eigenValue false, value 4 opens the purchase dialog and nothing is
                // saved, while value 3 or lower is saved at once. With eigenValue true, every
                // value is saved.
                if (!WidgetPrefs.eigenValue && value > 3)
                {
                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // Only the buy button opens UpgradeActivity. "Later" just closes the
                            // dialog and leaves the picker open.
                            if (which == DialogInterface.BUTTON_POSITIVE)
                            {
                                startActivity(new Intent(MyApplication.appContext, UpgradeActivity.class));
                            }
                        }
                    };

                    new AlertDialog.Builder(parent.getContext())
                            .setMessage(getResources().getString(R.string.do_you_want_to_buy))
                            .setPositiveButton(getResources().getString(R.string.buy), dialogClickListener)
                            .setNegativeButton(getResources().getString(R.string.later), dialogClickListener)
                            .show();

                }
                else
                {
                    // The choice is written and then saveClockSettings runs, before finish. Back
                    // and Up never call saveClockSettings.
                    new WidgetPrefs().setHourHandsType(MyApplication.appContext, widgetSize, value, widgetId);
                    WidgetPrefs.saveClockSettings(MyApplication.appContext, widgetSize, widgetId);
                    finish();
                }
            }
        });
    }


    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        if (id == android.R.id.home)
        {
            final WidgetPrefs prefs = new WidgetPrefs();
            // Up restores savedType just as back does, then finishes. The event is still passed to
            // the base class.
            prefs.setHourHandsType(MyApplication.appContext, widgetSize, savedType, widgetId);

            finish();
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    }


    /**
     * Billing updates are not acted on here; premium changes arrive through premiumStateObserver
     * instead.
     */
    @Override
    public void onUpdated()
    {
    }


    Observer<Boolean> premiumStateObserver = new Observer<Boolean>()
    {
        @Override
        public void onChanged(Boolean premiumState)
        {
            // The observed value becomes the shared WidgetPrefs.eigenValue and is persisted, so
            // the click check here and the other pickers read the same flag.
            WidgetPrefs.eigenValue = premiumState;
            WidgetPrefs.saveEigenValue();

            // Unlike the marks and text pickers, the banner here depends only on the premium
            // state, not on WidgetPrefs.adsEnabled.
            if (!WidgetPrefs.eigenValue)
            {
                AdManager.showBanner(SelectionHourHandsType.this, 7);
            }
            else if (findViewById(R.id.adView7) != null)
            {
                // Without a valid widget id there is no layout, so no banner to hide.
                ((AdView) findViewById(R.id.adView7)).setVisibility(View.GONE);
            }
        }
    };
}
