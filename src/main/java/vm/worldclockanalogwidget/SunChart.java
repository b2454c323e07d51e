/*
 * Shows a pager of sun charts, one page per clock in WidgetPrefs.widgetIdsType0, and opens on the
 * page of the widget id passed in the launching intent. widgetId and widgetSize follow the
 * selected page, and updateTimeText uses them to show the clock's custom zone name and its current
 * time. onPreparePanel shows a hint popup once when there are several pages and the first page is
 * open. Dragging the pager, the onScrolled callback or pausing dismisses the popup and clears
 * tipShown so it can appear again. onDestroy empties the shared widget-id data held in
 * WidgetPrefs.
 */
package vm.worldclockanalogwidget;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import androidx.legacy.app.FragmentPagerAdapter;
import app.widget.DismissChartListener;

import vm.worldclockanalogwidget.light.R;

public class SunChart extends FragmentActivity implements SunsetChartFragment.ScrollListener {
	/**
	 * Zero means no widget: onCreate then stops early, so pager, adapter and both text views stay
	 * null.
	 */
	public int widgetId = 0;
	public int widgetSize = 0;
	public ChartPagerAdapter adapter;
	public TextView titleView, subtitleView;
	public ViewPager pager;
	public PopupWindow tipPopup = null;
	/**
	 * Keeps onPreparePanel from opening a second popup; each dismissal in this class sets it back
	 * to false.
	 */
	public boolean tipShown = false;
	
	@Override
	public boolean onPreparePanel(int featureId, View view, Menu menu){
		try {
			Log.d("Alex: ", "onPreparePanel");

			if (WidgetPrefs.widgetIdsType0 != null && WidgetPrefs.fullVersion && !tipShown) {
				if (adapter.getCount() > 1 && pager.getCurrentItem() == 0) {
					// hint popup on the first page when there is more than one clock
					LayoutInflater inflater = (LayoutInflater) getBaseContext().
							getSystemService(Context.LAYOUT_INFLATER_SERVICE);

					View popupView = inflater.inflate(R.layout.popup_tip, null);
					tipPopup = new PopupWindow(popupView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
					DismissChartListener popupDismiss = new DismissChartListener(this, tipPopup);
					((TextView) popupView.findViewById(R.id.popup_text)).setOnClickListener(popupDismiss);
					Point point = new Point();
					getWindowManager().getDefaultDisplay().getSize(point);
					tipPopup.setAnimationStyle(R.style.PopupAnimation);
					// Anchored to the top end of the window, a quarter of the display height down;
					// on a display 2000 pixels tall the y offset is 500.
					tipPopup.showAtLocation(titleView, Gravity.TOP | Gravity.END, 0, (int) (point.y * 0.25));
					tipShown = true;

				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		// The superclass result is returned even when building the popup failed, so panel
		// preparation goes on as usual.
		return super.onPreparePanel(featureId, view, menu);
	}

	@Override
	public void onScrolled() {
		try {
			if (tipPopup != null) {
				tipPopup.dismiss();
				tipShown = false;
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(SunChart.this);
		firebaseAnalytics.b();
		try {
			Bundle bundle = new Bundle();
			bundle.putString("content_type", "otvorena aktivnost "+this.getLocalClassName());
			bundle.putString("item_id", this.getLocalClassName());
			firebaseAnalytics.logEvent("view_item", bundle);
		} catch(Exception e) {
			e.printStackTrace();
		}

        Bundle extras = getIntent().getExtras();
		widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
		// Without an id no layout is set, and none of the views or listeners below are created.
		if (widgetId == 0) return;
		widgetSize = getIntent().getIntExtra("IntentExtra_WidgetSize", 0);

		ActionBar actionBar = getActionBar();
		actionBar.setTitle(getString(R.string.title_activity_sunset_chart));
		actionBar.setLogo(R.drawable.icon_a3_3d_a_s);		
		actionBar.setDisplayUseLogoEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		
		setContentView(R.layout.sun_chart);

		// Runs before the adapter is built and before the typeZeroIds search below, because both
		// read the lists in WidgetPrefs.
		WidgetPrefs.refreshWidgetIds(0);

		pager = (ViewPager) findViewById(R.id.sunchart_pager);
		adapter = new ChartPagerAdapter(getFragmentManager());
		pager.setAdapter(adapter);
		// Starts on the page whose index is widgetId's position in WidgetPrefs.typeZeroIds. If the
		// id is not in the list, the pager stays on page 0.
		int page = 0;
		if (WidgetPrefs.typeZeroIds != null) {
			while (page < WidgetPrefs.typeZeroIds.length) {
				if (WidgetPrefs.typeZeroIds[page] == widgetId) {
					pager.setCurrentItem(page);
					break;
				}
				page++;
			}
		}

		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// Dragging the pager takes the hint down.
				if (state == ViewPager.SCROLL_STATE_DRAGGING) {
					try {
						if (tipPopup != null) {
							tipPopup.dismiss();
							tipShown = false;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onPageSelected(int position) {
				// The page position indexes typeZeroIds directly. typeZeroIds must therefore have
				// the same order, and at least as many entries, as widgetIdsType0, which sets the
				// page count.
				if (WidgetPrefs.widgetIdsType0 != null && WidgetPrefs.typeZeroIds != null) {
					widgetId = WidgetPrefs.typeZeroIds[position];
					// The map is keyed by widget id, and its value becomes the size used to look
					// up that clock's zone and name.
					widgetSize = WidgetPrefs.widgetIdsType0.get(widgetId);
					updateTimeText();
				}
			}
		});


		titleView =  (TextView) findViewById(R.id.sunsetchart_title);
		subtitleView = (TextView) findViewById(R.id.sunsetchart_text);
		Button okButton = (Button) findViewById(R.id.sunsetchart_ok);
		// Must come after the findViewById calls, since updateTimeText writes into titleView and
		// subtitleView.
		updateTimeText();

		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

    }

	/**
	 * One page per entry in WidgetPrefs.widgetIdsType0. When that map is null there is a single page.
	 */
	public class ChartPagerAdapter extends FragmentPagerAdapter {
		public ChartPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// The fragment receives only its page position, the same index that onPageSelected
			// uses in typeZeroIds.
			return(SunsetChartFragment.newInstance(position));
		}

		@Override
		public int getCount() {
			if (WidgetPrefs.widgetIdsType0 != null) {
				return (WidgetPrefs.widgetIdsType0.size());
			}
			else return 1;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// These lists are static and shared, so they are emptied when the activity goes; the next
		// onCreate or onResume calls refreshWidgetIds again.
		if (WidgetPrefs.widgetIdsType0 != null) {
			WidgetPrefs.widgetIdsType0.clear();
		}
		WidgetPrefs.typeZeroIds = null;
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.d("Alex: ", "onPause");
		try {
			if (tipPopup != null) {
				tipPopup.dismiss();
				tipShown = false;
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Widgets may have changed while paused, so the id list is reloaded and the adapter
		// recounts its pages. Without a widget id onCreate made no adapter.
		WidgetPrefs.refreshWidgetIds(0);
		if (adapter != null) adapter.notifyDataSetChanged();
		Log.d("Alex: ", "onResume");
	}


	/**
	 * Reads the current widgetId and widgetSize, so it is called after they change in
	 * onPageSelected as well as once in onCreate.
	 */
	public void updateTimeText() {
		DateTime timeNow = new DateTime();
		try {
			// An unknown zone id makes forID throw, and the catch handles it; a null id makes Joda
			// use the device's default zone.
			timeNow = timeNow.withZone(DateTimeZone.forID(WidgetPrefs.getTimezoneEntry(widgetSize, widgetId)));
		} catch (Exception e) {
			timeNow = timeNow.withZone(DateTimeZone.forID("Europe/London")); // fall back to a fixed zone if the stored one is invalid
		}

		titleView.setText(WidgetPrefs.getCustomTimeZoneName(widgetSize, widgetId));
		// Shows the hour and minute in the clock's zone. For example, a device time of 10:15 UTC
		// with a clock zone of UTC+2 is passed to the string as 12 and 15.
		subtitleView.setText(getString(R.string.sunset_chart_timenow_title, timeNow.getHourOfDay(), timeNow.getMinuteOfHour()));
	}
}
