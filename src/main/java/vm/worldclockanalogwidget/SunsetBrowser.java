/*
 * Shows one page per type-1 widget and lets the user switch that widget's sunset alarm on or off.
 * The pages and the selected widget come from the static lists that
 * WidgetPrefs.refreshWidgetIds(1) fills: typeOneIds holds the ids by page, and widgetIdsType1 maps
 * each id to its size. On create and on resume the pager jumps to the first widget whose alarm is
 * on, or to page 0 otherwise. The chart button opens SunChart for the selected widget when the
 * full-version check passes.
 */
package vm.worldclockanalogwidget;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentManager;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import androidx.legacy.app.FragmentPagerAdapter;

import app.widget.WidgetIntents;

import com.google.firebase.analytics.FirebaseAnalytics;

import vm.worldclockanalogwidget.light.R;

/**
 * Pregled widget-a i ukljucivanje / iskljucivanje alarma za zalazak sunca za svaki widget.
 */
public class SunsetBrowser extends FragmentActivity implements SunsetBrowserFragment.SunsetRefreshListener {

    /**
     * Widget id meaning no selection. It equals AppWidgetManager.INVALID_APPWIDGET_ID, which is
     * also 0.
     */
    public static final int NONE = 0;
    // ----------------------------------------------------------------
    // UI stuff
    public Switch stopSwitch;
    /**
     * Size of the selected widget, read from widgetIdsType1 and passed on with its id to every
     * WidgetPrefs call.
     */
    public int selectedWidgetSize;

    /** id widget-a na trenutnoj strani */
    public int selectedWidgetId;
    // ----------------------------------------------------------------
    // ViewPager
    // ----------- pagerAdapter
    public ViewPager pager;

    /**
     * Supplies one SunsetBrowserFragment per type-1 widget.
     */
    public SunsetPagerAdapter pagerAdapter;

    // ----------------------------------------------------------------
    @Override
    public final void refresh() {
        // Called by a fragment through SunsetRefreshListener; rebuilding the activity reloads
        // every page from current settings.
        this.recreate();
    }

    // ----------------------------------------------------------------
    @Override
    public final void onBackPressed() {
        super.onBackPressed();
    }

    // ----------------------------------------------------------------
    public final class SunsetPagerAdapter extends FragmentPagerAdapter {

        // ---------------------------------------------------------------
        public SunsetPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        // ---------------------------------------------------------------
        @Override
        public final int getCount() {
            // The count comes from the id-to-size map while getItem indexes typeOneIds, so both
            // must hold the same widgets. With no map, a single page is shown.
            return WidgetPrefs.widgetIdsType1 != null ? WidgetPrefs.widgetIdsType1.size() : 1;
        }

        // ---------------------------------------------------------------
        @Override
        public final Fragment getItem(int position) {
            final SunsetBrowserFragment currentFragment = new SunsetBrowserFragment();
            Bundle args = new Bundle();
            // The fragment gets the widget id and its clock type as arguments. Both fall back to
            // id 0 when typeOneIds is null.
            args.putInt("id", WidgetPrefs.typeOneIds != null ? WidgetPrefs.typeOneIds[position] : 0);
            args.putInt("size", WidgetPrefs.getWidgetClockType(WidgetPrefs.typeOneIds != null ? WidgetPrefs.typeOneIds[position] : 0));
            currentFragment.setArguments(args);
            return currentFragment;
        }

        // ---------------------------------------------------------------
    } // END pager adapter
    // ----------------------------------------------------------------

    // ////////////////////////////////////////////////////////////////////////////

    /** Called when the activity is first created. */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // ------------ GA ---------------
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // Analytics setup call made before logging; a failure while logging the view event below
        // is only printed.
        firebaseAnalytics.b();

        // ----- prikupljanje GA podataka
        try {
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "otvorena aktivnost " + this.getLocalClassName());
            params.putString(FirebaseAnalytics.Param.ITEM_ID, this.getLocalClassName());
            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, params);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        // ---------------------------------------
        ActionBar actionBar = getActionBar();
        actionBar.setTitle(getString(R.string.title_activity_sunset_browser));
        actionBar.setLogo(R.drawable.icon_a3_3d_a_s);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        setContentView(R.layout.sunset_browser);

        // The OK button, the alarm switch and the chart button are all looked up from the
        // sunset_browser layout set just above.
        Button okButton = findViewById(R.id.sunsetbrowser_ok);

        Switch sw = (Switch) findViewById(R.id.sunsetbrowser_stop);
        Button btChart = findViewById(R.id.sunsetbrowser_chart);

        stopSwitch = sw;

        pager = (ViewPager) findViewById(R.id.sunset_browser_pager);

        // getFragmentManager supplies the android.app fragment manager that the legacy
        // FragmentPagerAdapter takes.
        pagerAdapter = new SunsetPagerAdapter(getFragmentManager());
        pager.setAdapter(pagerAdapter);

        // -------------
        WidgetPrefs.refreshWidgetIds(1);

        // prva strana sa ukljucenim alarmom, inace prva strana
        boolean settedAlarm = false;
        int i = 0;

        if (WidgetPrefs.typeOneIds != null) {
            for (i = 0; i < WidgetPrefs.typeOneIds.length; i++) {
                // The loop stops at the first widget with the alarm on, leaving i at its page. In
                // onCreate the switch listener is not attached yet, so setChecked here writes
                // nothing.
                boolean isAlarm = WidgetPrefs.getSunsetAlarm(WidgetPrefs.widgetIdsType1.get(WidgetPrefs.typeOneIds[i]), WidgetPrefs.typeOneIds[i]);
                if (isAlarm) {
                    settedAlarm = true;
                    pager.setCurrentItem(i);
                    sw.setChecked(true);
                    break;
                }
            }

            // With no alarm on anywhere, page 0 is shown with the switch off.
            if (!settedAlarm) {
                i = 0;
                pager.setCurrentItem(0);
                sw.setChecked(settedAlarm);
            }
            // The selected page sets which widget the switch and the chart button act on.
            selectedWidgetId = WidgetPrefs.typeOneIds[i];
            selectedWidgetSize = WidgetPrefs.widgetIdsType1.get(selectedWidgetId);

        }

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {

                if (WidgetPrefs.widgetIdsType1 != null && WidgetPrefs.typeOneIds != null) {

                    boolean isAlarmOn = false;
                    // The selection is updated before setChecked, so the switch listener acts on
                    // the newly shown widget.
                    selectedWidgetId = WidgetPrefs.typeOneIds[position];
                    selectedWidgetSize = WidgetPrefs.widgetIdsType1.get(selectedWidgetId);
                    if (WidgetPrefs.getSunsetAlarm(selectedWidgetSize, selectedWidgetId)) {
                        isAlarmOn = true;
                        sw.setChecked(true);
                    }

                    else sw.setChecked(isAlarmOn);
                }

            }
        });

        // -------------
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the browser; the alarm changes are already saved by the switch listener.
                finish();
            }
        });
        // -------------
        sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // With no real widget selected, the switch changes nothing.
                if (selectedWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID || selectedWidgetId == NONE) return;

                // ------------------ ucitaj, postavi i sacuvaj podesavanja widget-a
                WidgetPrefs.loadClockSettings(MyApplication.appContext, selectedWidgetSize, selectedWidgetId);
                new WidgetPrefs().setSunsetAlarm(selectedWidgetSize, isChecked, selectedWidgetId);
                WidgetPrefs.saveClockSettings(MyApplication.appContext, selectedWidgetSize, selectedWidgetId);

            }
        });
        // -------------
        btChart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID || selectedWidgetId == NONE) return;

                // The chart opens only with the full version or when readEigenValue returns true;
                // otherwise a toast is shown.
                if (!WidgetPrefs.fullVersion && !WidgetPrefs.readEigenValue()) Toast.makeText(SunsetBrowser.this, R.string.buy_information, Toast.LENGTH_SHORT).show();
                else {
                    // show Sun chart
                    Intent intent = new Intent(MyApplication.appContext, SunChart.class);
                    intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, selectedWidgetId);
                    Uri baseUri = Uri.parse("vm://widget/id/");
                    WidgetIntents.attachWidgetUri(selectedWidgetId, baseUri, intent);

                    boolean sdv = WidgetPrefs.fullVersion;
                    //
                    intent.putExtra("IntentExtra_WidgetSize", selectedWidgetSize);
                    SunsetBrowser.this.startActivity(intent);
                }

            }
        });

    }

    // ----------------------------------------------------------------
    @Override
    public final void onDestroy() {
        super.onDestroy();
        // The shared widget lists are emptied when the browser closes; the next refreshWidgetIds
        // rebuilds them.
        if (WidgetPrefs.widgetIdsType1 != null) WidgetPrefs.widgetIdsType1.clear();
        WidgetPrefs.typeOneIds = null;
    }

    // ----------------------------------------------------------------
    @Override
    public final void onPause() {
        super.onPause();
    }

    // ----------------------------------------------------------------
    @Override
    public final boolean onPreparePanel(int featureId, View v, Menu menu) {
        return super.onPreparePanel(featureId, v, menu);
    }

    // ----------------------------------------------------------------
    @Override
    public final void onResume() {
        super.onResume();
        // Widgets may have been added or removed while paused, so the lists are rebuilt and the
        // adapter is told the page count may have changed.
        WidgetPrefs.refreshWidgetIds(1);

        pagerAdapter.notifyDataSetChanged();

        // novi widget znaci i nova strana, i novo stanje alarma
        boolean settedAlarm = false;
        int i = 0;
        if (WidgetPrefs.typeOneIds != null) {

            for (i = 0; i < WidgetPrefs.typeOneIds.length; i++) {
                boolean isAlarm = WidgetPrefs.getSunsetAlarm(WidgetPrefs.widgetIdsType1.get(WidgetPrefs.typeOneIds[i]), WidgetPrefs.typeOneIds[i]);
                if (isAlarm) {
                    settedAlarm = true;
                    pager.setCurrentItem(i);
                    // Here the switch listener is already attached, so changing the switch state
                    // also saves the alarm setting for the widget selected at that moment.
                    stopSwitch.setChecked(true);
                    break;
                }
            }

            if (!settedAlarm) {
                i = 0;
                pager.setCurrentItem(0);
                stopSwitch.setChecked(settedAlarm);
            }
            // As in onCreate, the selection follows the page chosen by the loop, or page 0.
            selectedWidgetId = WidgetPrefs.typeOneIds[i];
            selectedWidgetSize = WidgetPrefs.widgetIdsType1.get(selectedWidgetId);
        }

    }

    // ////////////////////////////////////////////////////////////////////////////////
} // >>> END <<<<<<<<<<<<<<<<<
// ////////////////////////////////////////////////////////////////////////////////
