/*
 * Shows a widget city's current time, a text of signed times to its twilight and sunrise or sunset
 * events, and an image for the phase of the day. onCreate reads the widget id and size from the
 * arguments. onCreateView uses them to fetch the zone and coordinates from WidgetPrefs, runs
 * SolarCalculator for the morning events and SunCalc for the evening ones, and stores four signed
 * minute counts in fields. onViewCreated then calls updateSunsetImage, which picks a drawable from
 * those fields, so they must be set before it runs. A long press on the image flips the stored
 * symbol preference, redraws the image and notifies the host through SunsetRefreshListener.
 */
package vm.worldclockanalogwidget;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.crypto.SolarCalculator;
import app.solar.SunCalc;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Days;

import vm.worldclockanalogwidget.light.R;

public final class SunsetBrowserFragment extends Fragment
{

    /**
     * The host implements this; refresh() is called after a long press toggles the symbol
     * preference.
     */
    public static interface SunsetRefreshListener
    {
        public void refresh();
    }


    /**
     * Kept so updateSunsetImage can find the image after onCreateView has returned.
     */
    public ViewGroup rootView;
    /**
     * Together with widgetSize, forms the key for this widget's zone, name and coordinates in
     * WidgetPrefs; both come from the fragment arguments.
     */
    public int widgetId;
    public SunsetRefreshListener listener;
    public int widgetSize;
    /**
     * Minute fields hold signed minutes from the device's current time of day to each event, set
     * in onCreateView; a positive value means the event lies ahead.
     */
    public int civilDuskMinutes;
    public int sunsetMinutes;
    public int civilDawnMinutes;
    public int sunriseMinutes;

    /**
     * Tests run in a fixed order and the first match wins: civil dawn still ahead gives the
     * dusk_icon_png or night_hi image; then sunrise ahead or less than 30 minutes past; then more
     * than an hour before sunset; then sunset within the hour with civil dusk ahead; then civil
     * dusk reached. With civilDawnMinutes -50 and sunriseMinutes -20, the second branch shows the
     * sunrise image. By the fourth test sunsetMinutes <= 60 always holds, so one of the last two
     * branches runs and an image is always set.
     */
    public final void updateSunsetImage() {
        final ImageView sunsetImage = (ImageView)rootView.findViewById(R.id.sunsetbrowser_image);
        if (civilDawnMinutes >= 0)
        {
            // Context.getDrawable exists from API 21; older devices use the Resources overload. In
            // every branch WidgetPrefs.isSunsetSymbolsSet chooses the icon drawable over the
            // picture.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                sunsetImage.setImageDrawable((WidgetPrefs.isSunsetSymbolsSet() ? MyApplication.appContext.getDrawable(R.drawable.dusk_icon_png) : MyApplication.appContext.getDrawable(R.drawable.night_hi)));
            } else {
                sunsetImage.setImageDrawable((WidgetPrefs.isSunsetSymbolsSet() ? this.getResources().getDrawable(R.drawable.dusk_icon_png) : this.getResources().getDrawable(R.drawable.night_hi)));
            }
        }
        else if (sunriseMinutes > -30)
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                sunsetImage.setImageDrawable((WidgetPrefs.isSunsetSymbolsSet() ? MyApplication.appContext.getDrawable(R.drawable.sunrise_icon_png) : MyApplication.appContext.getDrawable(R.drawable.sunrise_hi)));
            } else {
                sunsetImage.setImageDrawable((WidgetPrefs.isSunsetSymbolsSet() ? this.getResources().getDrawable(R.drawable.sunrise_icon_png) : this.getResources().getDrawable(R.drawable.sunrise_hi)));
            }
        }
        else if (sunsetMinutes > 60)
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                sunsetImage.setImageDrawable((WidgetPrefs.isSunsetSymbolsSet() ? MyApplication.appContext.getDrawable(R.drawable.sun_icon) : MyApplication.appContext.getDrawable(R.drawable.sunshine_image)));
            }
            else {
                sunsetImage.setImageDrawable((WidgetPrefs.isSunsetSymbolsSet() ? this.getResources().getDrawable(R.drawable.sun_icon) : this.getResources().getDrawable(R.drawable.sunshine_image)));
            }
        }
        else if (sunsetMinutes <= 60 && civilDuskMinutes > 0)
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                sunsetImage.setImageDrawable((WidgetPrefs.isSunsetSymbolsSet() ? MyApplication.appContext.getDrawable(R.drawable.sunset_icon_png) : MyApplication.appContext.getDrawable(R.drawable.sunset_hi)));
            }
            else {
                sunsetImage.setImageDrawable((WidgetPrefs.isSunsetSymbolsSet() ? this.getResources().getDrawable(R.drawable.sunset_icon_png) : this.getResources().getDrawable(R.drawable.sunset_hi)));
            }
        }
        else if (civilDuskMinutes <= 0)
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                sunsetImage.setImageDrawable((WidgetPrefs.isSunsetSymbolsSet() ? MyApplication.appContext.getDrawable(R.drawable.dusk_icon_png) : MyApplication.appContext.getDrawable(R.drawable.night_hi)));
            }
            else {
                sunsetImage.setImageDrawable((WidgetPrefs.isSunsetSymbolsSet() ? this.getResources().getDrawable(R.drawable.dusk_icon_png) : this.getResources().getDrawable(R.drawable.night_hi)));
            }
        }

    }


    public SunsetBrowserFragment()
    {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        rootView = (ViewGroup) inflater.inflate(
                R.layout.sunset_browser_fragment, container, false);
        TextView headerText = (TextView)rootView.findViewById(R.id.sunsetbrowser_title);
        TextView contentText = (TextView)rootView.findViewById(R.id.sunsetbrowser_text);
        DateTime currTime = new DateTime();
        DateTime time;
        try {
            // Any failure to resolve the stored zone id falls back to Europe/London instead of
            // failing the view.
            time = currTime.withZone(DateTimeZone.forID(WidgetPrefs.getTimezoneEntry(widgetSize, widgetId)));
        } catch (Exception ex) {
            time = currTime.withZone(DateTimeZone.forID("Europe/London"));
        }

        float latitude = WidgetPrefs.getCityLatitude(widgetSize, widgetId);
        float longitude = WidgetPrefs.getCityLongitude(widgetSize, widgetId);

        // Taken in the city's zone, so it can differ from the device's day on the other side of
        // midnight.
        int dayOfYear = time.getDayOfYear();

        // UTC offsets in hours of the city's zone and of the device's zone
        double offsetHours = time.getZone().getOffset(new DateTime().getMillis()) / 1000.0 / 60.0 / 60.0 ;

        double offsetDefaultTimezone = currTime.getZone().getOffset(new DateTime().getMillis()) / 1000.0 / 60.0 / 60.0 ;

        // Calendar days from the device's date to the city's, so one across New Year too.
        int deltaDays = Days.daysBetween(currTime.toLocalDate(), time.toLocalDate()).getDays();

        // The last argument is 96.0 for civil dawn and 90.83333 for sunrise; results are read back
        // from static state, so each compute call must be followed by its reads before the next
        // call.
        SolarCalculator.computeMinutes(latitude,longitude,offsetHours,dayOfYear,96.0);
        double civilDawn = SolarCalculator.getHours();
        int civilDawnMin = (int)(SolarCalculator.minutes) % 60;
        // Shifts the computed hour and minute into hours relative to the device's current time:
        // the city offset is subtracted, the device offset and 24 h per deltaDays are added, and
        // the device's minute of day, in hours, is subtracted. With getHours() 6, 30 leftover
        // minutes, both offsets 1.0, deltaDays 0 and a device minute of day of 300: 6 + 0.5 - 1 +
        // 1 + 0 - 5 = 1.5 hours.
        civilDawn = civilDawn + (double) civilDawnMin / 60.0 - offsetHours + offsetDefaultTimezone + (double) 24 * deltaDays - (double)currTime.getMinuteOfDay()/60.0;
        // The same hour and minute are kept as integers for the clock times in the message text.
        int civilDawnHour = SolarCalculator.getHours();
        civilDawnMin = ((int)SolarCalculator.minutes) % 60;

        SolarCalculator.computeMinutes(latitude,longitude,offsetHours,dayOfYear,90.83333);
        double sunrise = SolarCalculator.getHours();
        int sunriseMin = (int)(SolarCalculator.minutes) % 60;
        sunrise = sunrise + (double) sunriseMin / 60.0 - offsetHours + offsetDefaultTimezone + (double) 24 * deltaDays - (double)currTime.getMinuteOfDay()/60.0;
        int sunriseHour = SolarCalculator.getHours();
        sunriseMin = ((int)SolarCalculator.minutes) % 60;

        // SunCalc follows the same pattern for sunset and civil dusk, with its minutes field read
        // right after each compute call.
        SunCalc.computeMinutes(latitude,longitude,offsetHours,dayOfYear,90.83333);
        double sunset = SunCalc.getHours();
        int sunsetMin = ((int)(SunCalc.minutes)) % 60;
        sunset = sunset + sunsetMin / 60.0 - offsetHours + offsetDefaultTimezone + (double) 24 * deltaDays - (double)currTime.getMinuteOfDay()/60.0;
        int sunsetHour = SunCalc.getHours();
        sunsetMin = ((int)(SunCalc.minutes)) % 60;

        SunCalc.computeMinutes(latitude,longitude,offsetHours,dayOfYear,96.0);
        double civilDusk = SunCalc.getHours();
        int civilDuskMin = ((int)(SunCalc.minutes)) % 60;
        civilDusk = civilDusk + civilDuskMin / 60.0 - offsetHours + offsetDefaultTimezone + (double) 24 * deltaDays - (double)currTime.getMinuteOfDay()/60.0;
        int civilDuskHour = SunCalc.getHours();
        civilDuskMin = ((int)(SunCalc.minutes)) % 60;

        // sunsetMinutes and civilDuskMinutes come from SunCalc at 90.83333 and 96.0.
        // civilDawnMinutes and sunriseMinutes come from SolarCalculator at 96.0 and 90.83333.
        // Example: 17.5 h becomes 1050.
        sunsetMinutes = (int) Math.round(sunset * 60.0);
        civilDuskMinutes = (int) Math.round(civilDusk * 60.0);
        civilDawnMinutes = (int) Math.round(civilDawn * 60.0);
        sunriseMinutes = (int) Math.round(sunrise * 60.0);


        // Combines the widget's custom zone name with the city's current hour and minute,
        // formatted through sunset_chart_time_template.
        headerText.setText(WidgetPrefs.getCustomTimeZoneName(widgetSize, widgetId) + " (" + getString(R.string.sunset_chart_time_template, time.getHourOfDay(), time.getMinuteOfHour()) + "): \n");

        // More than two hours past sunrise switches the text to sunset and civil dusk; otherwise
        // it shows civil dawn, then sunrise.
        if (this.sunriseMinutes < -120) {

            // Hours and minutes come from the absolute value, so the sign only picks the message:
            // sunsetMinutes -135 gives 2 and 15, plus the sunset_notification_1d string because
            // the value is not positive.
            int sunxHours = Math.abs(this.sunsetMinutes) / 60;
            int sunxMinutes = Math.abs(this.sunsetMinutes) % 60;
            int sunyHours = Math.abs(this.civilDuskMinutes) / 60;
            int sunyMinutes = Math.abs(this.civilDuskMinutes) % 60;

            // Each line uses the _h template when there is at least one hour and the _m template
            // with minutes only otherwise, followed by the event's clock hour and minute.
            String str = (sunxHours > 0 ? (MyApplication.appContext.getResources().getString(R.string.sunx_notification_h, sunxHours, sunxMinutes)) : (MyApplication.appContext.getResources().getString(R.string.sunx_notification_m, sunxMinutes))) + " " + (this.sunsetMinutes > 0 ? (MyApplication.appContext.getResources().getString(R.string.sunset_notification_1, sunsetHour, sunsetMin)) : (MyApplication.appContext.getResources().getString(R.string.sunset_notification_1d, sunsetHour, sunsetMin))) + ("\n") + (sunyHours > 0 ? (MyApplication.appContext.getResources().getString(R.string.sunx_notification_h, sunyHours, sunyMinutes)) : (MyApplication.appContext.getResources().getString(R.string.sunx_notification_m, sunyMinutes))) + " " + (this.civilDuskMinutes > 0 ? (MyApplication.appContext.getResources().getString(R.string.sunset_notification_2, civilDuskHour, civilDuskMin)) : (MyApplication.appContext.getResources().getString(R.string.sunset_notification_2d, civilDuskHour, civilDuskMin)));
            contentText.setText(str);

        } else {
            // Same split as the evening branch, but civil dawn is listed first and sunrise second.
            int sunxHours = Math.abs(this.sunriseMinutes) / 60;
            int sunxMinutes = Math.abs(this.sunriseMinutes) % 60;
            int sunyHours = Math.abs(this.civilDawnMinutes) / 60;
            int sunyMinutes = Math.abs(this.civilDawnMinutes) % 60;

            String str = (sunyHours > 0 ? (MyApplication.appContext.getResources().getString(R.string.sunx_notification_h, sunyHours, sunyMinutes)) : (MyApplication.appContext.getResources().getString(R.string.sunx_notification_m, sunyMinutes))) + " " + (this.civilDawnMinutes > 0 ? (MyApplication.appContext.getResources().getString(R.string.sunrise_notification_2, civilDawnHour, civilDawnMin)) : (MyApplication.appContext.getResources().getString(R.string.sunrise_notification_2d, civilDawnHour, civilDawnMin))) + ("\n") + (sunxHours > 0 ? (MyApplication.appContext.getResources().getString(R.string.sunx_notification_h, sunxHours, sunxMinutes)) : (MyApplication.appContext.getResources().getString(R.string.sunx_notification_m, sunxMinutes))) + " " + (this.sunriseMinutes > 0 ? (MyApplication.appContext.getResources().getString(R.string.sunrise_notification_1, sunriseHour, sunriseMin)) : (MyApplication.appContext.getResources().getString(R.string.sunrise_notification_1d, sunriseHour, sunriseMin)));

            contentText.setText(str);
        }

        ImageView outputImage = (ImageView)rootView.findViewById(R.id.sunsetbrowser_image);
        outputImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fragment.getContext() exists only from API 23, so older devices use the
                // application context.
                Toast.makeText(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? getContext() : MyApplication.appContext, R.string.sunset_symbols_notification_text, Toast.LENGTH_SHORT).show();
            }
        });
        outputImage.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                boolean temp = WidgetPrefs.isSunsetSymbolsSet();
                temp = !WidgetPrefs.isSunsetSymbolsSet();
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.appContext);
                SharedPreferences.Editor prefsEditor = prefs.edit();
                // commit() writes synchronously before the image and host are refreshed.
                prefsEditor.putBoolean("Sunset_Symbols_Set", temp);
                prefsEditor.commit();
                updateSunsetImage();
                listener.refresh();
                // Returning true consumes the long press, so the click toast does not also appear.
                return true;
            }
        });




        return rootView;
    }




    /**
     * Casts the host to SunsetRefreshListener; if the host does not implement it, the exception is
     * only logged and listener keeps its previous value.
     */
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        try
        {
            listener = (SunsetRefreshListener) activity;
        }
        catch (ClassCastException e)
        {
            Log.e("Tomas:", activity.toString()
                    + " must implement OnOsveziSlikeListener");
        }
    }

    /**
     * The Context overload used from API 23; it repeats the same cast.
     */
    @TargetApi(23)
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            listener = (SunsetRefreshListener) context;
        } catch (ClassCastException e) {
            Log.e("Tomas:", context.toString() + " must implement OnOsveziSlikeListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // getArguments() must return a bundle, or this line throws; missing id or size keys read
        // as 0.
        Bundle arguments = getArguments();
        widgetId = arguments.getInt("id");
        widgetSize = arguments.getInt("size");

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // By now onCreateView has set rootView and the minute fields that updateSunsetImage reads.
        updateSunsetImage();
    }

}
