/*
 * Redraws one home-screen clock widget. doInBackground parses the widget type, id and a mode word,
 * and stamps the widget's lastRepaintTime in WidgetPrefs.clockSettings. It publishes progress only
 * if the screen is on or the task runs in sleep mode. onProgressUpdate then runs on the UI thread
 * and renders the clock into a bitmap. It adds the time zone name and a click intent for the
 * type's settings screen, pushes the RemoteViews to AppWidgetManager, and retries once with a
 * half-size image if that fails.
 */
package app.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.util.Log;
import android.widget.RemoteViews;

import vm.worldclockanalogwidget.ClockFaceDrawer;
import vm.worldclockanalogwidget.MyApplication;
import vm.worldclockanalogwidget.PreferencesFragmented_L;
import vm.worldclockanalogwidget.PreferencesFragmented_S;
import vm.worldclockanalogwidget.PreferencesFragmented_XL;
import vm.worldclockanalogwidget.WidgetPrefs;
import vm.worldclockanalogwidget.light.R;

public final class WidgetUpdateTask extends AsyncTask<String, Void, Object> {

	
	public int appWidgetId;
	public int widgetType;


	/**
	 * Kept between draws so that a bitmap of the same size is erased and reused instead of
	 * allocated again.
	 */
	public Bitmap bitmap;
	// Reuse one ClockFaceDrawer across updates
	public ClockFaceDrawer renderer = null;

	// Drawing mode passed to the renderer, 3 for sleep mode
	public int mode = 0;
	

	@Override
	public Object doInBackground(String[] params) {

 
		// params must hold the type at index 0, the widget id at 1 and a mode word at 2; an id of
		// 0 ends the task before anything is drawn.
		if (params == null) return null;
		appWidgetId = Integer.valueOf(params[1]);
		
		if (appWidgetId == 0) return null;
		
		widgetType = Integer.valueOf(params[0]);
		if (params[2].equals("SLEEP")) {
			mode = 3;
		}
		
		
		// Record the time of the last repaint
		long lastRepaintTime = SystemClock.uptimeMillis();
		boolean unlocked = WidgetPrefs.fullVersion;
		// The settings are written back with put after the timestamp changes; a widget with no
		// settings entry is only logged.
		WidgetPrefs.ClockSettings state = WidgetPrefs.clockSettings.get(appWidgetId);
		if (state == null) {
			Log.d("Jorin", "Neocekivani null pointer u pozivu na setLastRepaintTime");
		} else {
			state.lastRepaintTime = lastRepaintTime;
			WidgetPrefs.clockSettings.put(appWidgetId, state);
		}

		// Update only if screen is on or we are awaken in sleep mode.
		if (!WidgetPrefs.isScreenOff() || mode == 3) {
			// The drawing happens in onProgressUpdate, which runs on the UI thread, where the
			// bitmap and RemoteViews are built.
			publishProgress(new Void[0]);
		}
		
		return null;
	}
	
	
	@Override
	public void onProgressUpdate(Void[] params) {
		super.onProgressUpdate(params);
		
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(MyApplication.appContext);

		RemoteViews updateViews = new RemoteViews(MyApplication.appContext.getPackageName(), R.layout.widget);
		if (appWidgetManager == null) return;

		
		// Create new bitmap
		int widthMultiplier = 60;
		int smallLogoMultiplier = 10;
		// Same sizing as the previews: level 20 gives radius 120 and a 240 by 240 bitmap.
		float radius = WidgetPrefs.getHQModeLevel(widgetType, appWidgetId) * (float) widthMultiplier / smallLogoMultiplier;
		int width = (int)(1f * 2f * radius);
		int height = (int)(1f * 2f * radius);

		
		
		// Reuse old bitmap instead of allocating a new one
		if (bitmap != null && bitmap.getWidth() == width && bitmap.getHeight() == height){
			bitmap.eraseColor(Color.TRANSPARENT); 
		}
		else {
				bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		}

		if (bitmap == null) return;


		if (renderer == null) renderer = new ClockFaceDrawer();

		renderer.drawClock( bitmap, widgetType, appWidgetId, mode);


		
		updateViews.setImageViewBitmap(R.id.MainImageView, bitmap);
		
		
		// Draw widget name
		String widgetName = WidgetPrefs.getCustomTimeZoneName(widgetType, appWidgetId);
		updateViews.setTextViewText(R.id.widget_textview, widgetName);
		
		
		// Open the settings screen matching the widget type on click
		Intent homeIntent = null;
		// Types 0, 1 and 2 open the L, S and XL settings screens; any other type gets no click
		// handler.
		switch(widgetType) {
			case 0:
				homeIntent = new Intent(MyApplication.appContext, PreferencesFragmented_L.class);
				break;
			case 1:
				homeIntent = new Intent(MyApplication.appContext, PreferencesFragmented_S.class);
				break;
			case 2:
				homeIntent = new Intent(MyApplication.appContext, PreferencesFragmented_XL.class);
				break;
				
		}
		
		if (homeIntent != null) {
			homeIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
					appWidgetId);
			Uri data = Uri.parse("vm://widget/id/");
			// A distinct data URI per widget keeps the pending intents apart
			WidgetIntents.attachWidgetUri(appWidgetId, data, homeIntent);

			// Every widget uses request code 0. Extras do not tell pending intents apart but data
			// does, so without the per-widget URI, FLAG_UPDATE_CURRENT would overwrite one shared
			// intent's widget id.
			PendingIntent pendingIntent = PendingIntent.getActivity(MyApplication.appContext, 0,
					homeIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE );
			if (pendingIntent != null) updateViews.setOnClickPendingIntent(
					R.id.MainImageView, pendingIntent);
		}


		// Update widget
		try{
			appWidgetManager.updateAppWidget(appWidgetId, updateViews);
		} 
        catch(Exception e){
        	// Halve the bitmap in size and retry
        	bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth()/2, bitmap.getHeight()/2, true);
        	
    		// The retry builds new views holding only the halved image, so the name and click
    		// intent are not sent. A 240 by 240 bitmap becomes 120 by 120, a quarter of the bytes.
    		// The halved bitmap no longer matches the computed size, so the next draw allocates a
    		// full-size one.
    		updateViews = new RemoteViews(MyApplication.appContext.getPackageName(), R.layout.widget);
    		updateViews.setImageViewBitmap(R.id.MainImageView, bitmap);
    		
    		try {
    			appWidgetManager.updateAppWidget(appWidgetId, updateViews);
        	} catch (Exception d) {
        		Log.e("Jorin","Out of bitmap memory, skipping update");
        	}
        }
		
	}
}
