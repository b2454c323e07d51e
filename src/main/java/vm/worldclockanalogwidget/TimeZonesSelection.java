/*
 * Shows a filterable, striped list of city labels from CityDatabase and returns the picked
 * location to the caller. onCreate connects billing, logs the screen and fills the list. The
 * billing observer stores the premium flag and then either shows banner 6, or hides it and
 * rebuilds the list. Each keystroke in searchBox filters whichever adapter the field holds at that
 * moment. Picking a city, the home button and back all go through showBuyReminder for non-premium
 * users, which alternates between closing and asking to buy.
 */
package vm.worldclockanalogwidget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.lifecycle.Observer;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.widget.ListFilter;
import app.widget.StripedListAdapter;
import ads.AdManager;
import app.billing.BillingManager;
import vm.worldclockanalogwidget.light.R;
import vm.worldclockanalogwidget.light.UpgradeActivity;

/**
 * Lists city labels for picking a location. A pick returns the text inside the label's parentheses
 * as the "TimeZone" extra and sets WidgetPrefs.cityDetails. Non-premium users may see a buy
 * reminder before the activity closes.
 */
public class TimeZonesSelection
        extends ListActivity
        implements BillingManager.UpdateListener {

    /**
     * Also used by the billing observer, which moves focus back here after rebuilding the list.
     */
    public EditText searchBox = null;
    public FirebaseAnalytics analytics;
    /**
     * Replaced by the billing observer for premium users; the search watcher always filters the
     * current value of this field.
     */
    public StripedListAdapter<String> adapter = null;
    public BillingManager billingHelper;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        billingHelper = new BillingManager(this);
        billingHelper.connect(this);
        billingHelper.getPremiumState().observeForever(new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                WidgetPrefs.eigenValue = aBoolean;

                WidgetPrefs.saveEigenValue();
                // For premium users the banner view is hidden and a new adapter over sortedLabels
                // replaces the current one.
                if (WidgetPrefs.eigenValue) {

                    (TimeZonesSelection.this.findViewById(R.id.adView6)).setVisibility(View.GONE);
                    //list with all
                    adapter = new StripedListAdapter<String>(TimeZonesSelection.this,
                            CityDatabase.getInstance(true).sortedLabels);
                    setListAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    searchBox.requestFocus();

                } else {
                    AdManager.showBanner(TimeZonesSelection.this, 6);
                }
            }
        });

        analytics = FirebaseAnalytics.getInstance(this);
        analytics.b();
        try {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "otvorena aktivnost " + this.getLocalClassName());
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, this.getLocalClassName());
            analytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // turn back arrow In Action Bar
        getActionBar().setDisplayHomeAsUpEnabled(true);

        setContentView(R.layout.timezone_picker);

        searchBox = findViewById(R.id.search_box);
        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A new ListFilter is made on each change, so it always targets the adapter held
                // at that moment.
                new ListFilter(adapter).filter(s);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                //nothing
            }

            @Override
            public void afterTextChanged(Editable s) {
                //nothing
            }
        });

        //list with all
        adapter = new StripedListAdapter<String>(this, CityDatabase.getInstance(true).sortedLabels);
        setListAdapter(adapter);
        searchBox.requestFocus();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final void onStart() {
        super.onStart();
    }

    @Override
    public final void onStop() {
        super.onStop();
    }

    @Override
    public final void onListItemClick(ListView l, View v, int position, long id) {

        //Called when the user selects an item in the list.
        //Send the selected item value back to the calling activity
        String item = (String) this.getListView().getItemAtPosition(position);
        // The lookup uses the full label, before the regex below replaces item with the text
        // inside the parentheses.
        CityDatabase.City selectedCity = (CityDatabase.City) CityDatabase.getInstance(false).cityByLabel.get(item);
        //Get the city only from the item, city is between ( and )
        Pattern pattern = Pattern.compile("\\(([^)]+)\\)");
        Matcher matcher = pattern.matcher(item);
        // Each pass keeps the latest match, so the last parenthesised group wins: "North (A) (B)"
        // yields "B". A label without parentheses is returned unchanged.
        while (matcher.find()) {
            item = matcher.group(1);
        }
        Intent resultIntent = new Intent();
        resultIntent.putExtra("TimeZone", item);
        // The result is set before any reminder dialog, so the caller receives it whenever this
        // activity finishes.
        setResult(Activity.RESULT_OK, resultIntent);

        // save the selected city
        WidgetPrefs.cityDetails = selectedCity;

        //FIREBASE - selektovana lokacija
        try {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "izabrana lokacija " + item);
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "Timezone Selection");
            analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Premium users leave at once; otherwise showBuyReminder decides between closing now and
        // asking to buy first.
        if (!WidgetPrefs.eigenValue) {
            showBuyReminder();
        } else {
            finish();
        }
    }

    @Override
    public final boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Same exit rule as a city pick, but no result is set here, so unless a city was
                // picked the caller receives RESULT_CANCELED.
                if (!WidgetPrefs.eigenValue) {
                    showBuyReminder();
                } else {
                    finish();
                }
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    // do u want to buy dialog
    public final void showBuyReminder() {
        //SHOW REMIMDER FOR BUYING ONLY IF a user does not own premium
        if (!WidgetPrefs.eigenValue) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.appContext);
            // The counter defaults to 2, so the first exit ever shows the dialog and stores 1. The
            // next exit stores 2 and closes, and the one after shows the dialog again: a dialog on
            // every other exit.
            int count = prefs.getInt("Timezone_reminders_count", 2);
            if (count >= 2) {
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case Dialog.BUTTON_POSITIVE:
                                //Buy button clicked
                                Intent tryIntent = new Intent(MyApplication.appContext, UpgradeActivity.class);
                                // Opening UpgradeActivity leaves this screen open; only Later
                                // finishes it.
                                startActivity(tryIntent);
                                break;
                            case Dialog.BUTTON_NEGATIVE:
                                //Later
                                finish();
                                break;
                        }
                    }
                };
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getResources().getString(R.string.timezone_buy_reminder))
                        .setPositiveButton(getResources().getString(R.string.buy), dialogClickListener)
                        .setNegativeButton(getResources().getString(R.string.later), dialogClickListener)
                        .show();
                SharedPreferences.Editor ed = prefs.edit();
                ed.putInt("Timezone_reminders_count", 1);
                ed.commit();
            } else {
                SharedPreferences.Editor ed = prefs.edit();
                ed.putInt("Timezone_reminders_count", (count + 1));
                ed.commit();
                finish();
            }
        }
    }

    @Override
    public final void onBackPressed() {
        // Back behaves like the home button: non-premium users go through showBuyReminder instead
        // of the default close.
        if (!WidgetPrefs.eigenValue) {
            showBuyReminder();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public final void onUpdated() {
    }
}
