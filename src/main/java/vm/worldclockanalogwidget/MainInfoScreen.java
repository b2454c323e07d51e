/*
 * Info activity whose ViewPager shows an info page first and then, when the premium flag
 * WidgetPrefs.eigenValue is true, one sunset chart page per entry in WidgetPrefs.widgetIdsType0. A
 * lifecycle-bound BillingManager publishes the premium state. Each change is stored in
 * WidgetPrefs, and a true value refreshes the page count and may show a tip popup. Selecting a
 * chart page maps it back to a widget id through typeZeroIds and fills in the title and local time
 * for that widget's zone. The popup is dismissed on scroll, drag and pause, and the static widget
 * lists are refreshed on resume and cleared on destroy.
 */
package vm.worldclockanalogwidget;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.viewpager.widget.ViewPager;

import app.billing.BillingManager;
import androidx.legacy.app.FragmentPagerAdapter;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import vm.worldclockanalogwidget.light.R;

public class MainInfoScreen extends FragmentActivity implements InfoFragment.ScrollListener, SunsetChartFragment.ScrollListener, BillingManager.UpdateListener {

    public ViewPager pager;
    public ChartPagerAdapter adapter;
    public int widgetSize;
    public int widgetId;
    public TextView titleView;
    public TextView textView;
    public Button privacyButton;
    public BillingManager billingManager;
    /**
     * popupWindow holds the last tip shown, and popupShowing blocks a second tip until that one is
     * dismissed.
     */
    public PopupWindow popupWindow = null;
    public boolean popupShowing = false;

    @Override
    public final void onScrolled() {
        // Called by InfoFragment and SunsetChartFragment when their content scrolls; the tip is
        // dismissed, and any error from dismiss is only printed.
        try {
            if (popupWindow != null) {
                popupWindow.dismiss();
                popupShowing = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onUpdated() {
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 9 is the privacy policy screen started below; if it comes back cancelled,
        // this screen closes as well.
        if (requestCode == 9 && resultCode == RESULT_CANCELED)
            finish();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        billingManager = new BillingManager(this);
        billingManager.connect(this);
        // resume() re-queries purchases each time this screen comes back.
        getLifecycle().addObserver(billingManager);
        // observeForever is not bound to the lifecycle, so this callback runs on every premium
        // change, even while the activity is stopped.
        billingManager.getPremiumState().observeForever(new Observer<Boolean>() {
            @Override
            public final void onChanged(Boolean b) {
                // The flag is copied into the shared WidgetPrefs field and saved, so getCount and
                // showPopupTip read the new value.
                WidgetPrefs.eigenValue = b;
                WidgetPrefs.saveEigenValue();

                // Only a true value refreshes the pager now; a change to false updates the flag,
                // and the page count shrinks at the next onResume.
                if (WidgetPrefs.eigenValue) {
                    adapter.notifyDataSetChanged();
                    showPopupTip();
                }
            }
        });

        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mFirebaseAnalytics.b();

        try {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "otvorena aktivnost " + getLocalClassName());
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, getLocalClassName());
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }

        setContentView(R.layout.main_info_screen);

        ActionBar actionBar = getActionBar();
        actionBar.setTitle(getString(R.string.app_name));
        actionBar.setLogo(R.drawable.icon_a3_3d_a_s);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        // Fills the static widget lists before the adapter is created and asked for its page
        // count.
        WidgetPrefs.refreshWidgetIds(0);

        pager = (ViewPager) findViewById(R.id.main_info_pager);
        adapter = new ChartPagerAdapter(getFragmentManager());
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public final void onPageScrollStateChanged(int state) {
                // Dragging the pager dismisses the tip popup.
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    try {
                        if (popupWindow != null) {
                            popupWindow.dismiss();
                            popupShowing = false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public final void onPageSelected(int position) {
                // Page 0 is the info page, which shows the privacy button and clears the time
                // text.
                if (position == 0) {
                    titleView.setText(getString(R.string.info_title));
                    textView.setText("");
                    privacyButton.setVisibility(View.VISIBLE);
                } else {
                    // If either list has been cleared, as onDestroy does, a chart page leaves the
                    // title and text unchanged.
                    if (WidgetPrefs.widgetIdsType0 == null)
                        return;
                    if (WidgetPrefs.typeZeroIds == null)
                        return;

                    // Shifted by one for the info page: page 3 reads typeZeroIds[2].
                    widgetId = WidgetPrefs.typeZeroIds[position - 1];
                    // The size is the map value for that widget id and selects which size's stored
                    // zone and name are read below.
                    widgetSize = WidgetPrefs.widgetIdsType0.get(widgetId);

                    // Current time converted to the widget's stored zone; its hour and minute fill
                    // the sunset_chart_timenow_title format.
                    DateTime timeNow = new DateTime();
                    try {
                        timeNow = timeNow.withZone(DateTimeZone.forID(WidgetPrefs.getTimezoneEntry(widgetSize, widgetId)));
                    } catch (Exception _e) {
                        // fall back to London time for an unknown zone id
                        timeNow = timeNow.withZone(DateTimeZone.forID("Europe/London"));
                    }
                    titleView.setText(WidgetPrefs.getCustomTimeZoneName(widgetSize, widgetId));
                    textView.setText(getString(R.string.sunset_chart_timenow_title, timeNow.getHourOfDay(), timeNow.getMinuteOfHour()));
                    privacyButton.setVisibility(View.GONE);
                }
            }
        });

        titleView = (TextView) findViewById(R.id.main_info_title);
        textView = (TextView) findViewById(R.id.main_info_text);
        Button ok = (Button) findViewById(R.id.main_info_text_ok);
        privacyButton = (Button) findViewById(R.id.main_info_text_privacy);

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                finish();
            }
        });

        privacyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Intent newIntent = new Intent(MyApplication.getAppContext(), PrivacyPolicyScreen.class);
                // Started for a result with code 9 so onActivityResult can react when the policy
                // screen is cancelled.
                startActivityForResult(newIntent, 9);
            }
        });
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        Log.d("Alex: ", "MainInfoScreen.onDestroy");
        // Clearing the shared lists makes getCount return 1 with the emptied map and stops
        // onPageSelected until refreshWidgetIds fills them again.
        if (WidgetPrefs.widgetIdsType0 != null)
            WidgetPrefs.widgetIdsType0.clear();
        WidgetPrefs.typeZeroIds = null;
    }

    @Override
    public final void onPause() {
        super.onPause();
        Log.d("Alex: ", "MainInfoScreen.onPause");
        // Leaving the screen dismisses the tip so the popup does not stay open over a paused
        // activity.
        try {
            if (popupWindow != null) {
                popupWindow.dismiss();
                popupShowing = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final boolean onPreparePanel(int featureId, View view, Menu menu) {
        // The tip is offered each time the options panel is prepared; showPopupTip decides whether
        // it actually appears.
        showPopupTip();
        return super.onPreparePanel(featureId, view, menu);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Widgets may have been added or removed while the screen was away, so the lists are
        // rebuilt and the adapter recounts its pages.
        WidgetPrefs.refreshWidgetIds(0);
        adapter.notifyDataSetChanged();
        Log.d("Alex: ", "MainInfoScreen.onResume");
    }

    public final class ChartPagerAdapter extends FragmentPagerAdapter {
        public ChartPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        // page 0 shows the info text
        @Override
        public final int getCount() {
            // Without premium only the info page exists. With premium there is one page per widget
            // plus the info page, so 3 widgets give 4 pages; a null map gives 1.
            if (!WidgetPrefs.eigenValue)
                return 1;
            else
            if (WidgetPrefs.widgetIdsType0 != null)
                return WidgetPrefs.widgetIdsType0.size() + 1;
            else return 1;
        }

        @Override
        public final Fragment getItem(int position) {
            // Positions 1 and up map to chart index position − 1, matching the typeZeroIds lookup
            // in onPageSelected.
            if (position != 0) {
                // minus the info main page
                return SunsetChartFragment.newInstance(position - 1);
            } else {
                // The info fragment receives its position, always 0 on this branch, under the key
                // id.
                Fragment fragment = new InfoFragment();
                Bundle args = new Bundle();
                args.putInt("id", position);
                fragment.setArguments(args);
                return fragment;
            }

        }
    }

    /**
     * Shows the tip only when premium is on, no tip is showing, at least one chart page exists and
     * the info page is current. Every failure is caught and printed.
     */
    public final void showPopupTip() {
        try {
            Log.d("Alex: ", "MainInfoScreen.onPreparePanel");
            if (WidgetPrefs.widgetIdsType0 == null) return;

            boolean premium = WidgetPrefs.eigenValue;
            int pageCount = adapter.getCount();
            if (premium && popupShowing == false && pageCount > 1 && pager.getCurrentItem() == 0) {
                LayoutInflater layoutInflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
                final View popupView = layoutInflater.inflate(R.layout.popup_tip, null);

                // The close handler captures this local popup rather than the field, so it always
                // dismisses the window it was created with.
                final PopupWindow popup = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                popupWindow = popup;
                TextView closeTextView = (TextView) popupView.findViewById(R.id.popup_text);
                closeTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        popup.dismiss();
                        popupShowing = false;
                    }
                });

                Point size = new Point();
                Display display = getWindowManager().getDefaultDisplay();
                display.getSize(size);
                popupWindow.setAnimationStyle(R.style.PopupAnimation);
                try {
                    // Anchored top-end on the title view's window and shifted down by a quarter of
                    // the display height, for example 480 px on a 1920 px tall display.
                    // popupShowing is set only if showing succeeds.
                    popupWindow.showAtLocation(titleView, Gravity.END | Gravity.TOP, 0, (int)(0.25 * (double)size.y));
                    popupShowing = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
