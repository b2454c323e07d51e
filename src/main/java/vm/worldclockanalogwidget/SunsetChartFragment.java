/*
 * Shows sunrise, sunset, twilight, blue-hour and golden-hour times for one widget's city, and
 * draws a grey chart image with that widget's clock laid over it. newInstance stores the widget id
 * and clock type as arguments, and onCreate copies them into chartId and chartSize, which
 * onCreateView and renderChart both read. onCreateView fills the text rows: morning times come
 * from SolarCalculator with negative angle arguments, and evening times come from SunCalc with
 * positive ones. It also forwards scroll changes to the host and wires clicks on the image to
 * redraw the chart. onViewCreated draws the first chart, and onDestroyView removes the scroll
 * listener it added.
 */
package vm.worldclockanalogwidget;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import app.solar.SunCalc;

import java.util.Random;
import java.util.Stack;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import app.crypto.SolarCalculator;

import vm.worldclockanalogwidget.light.R;

public final class SunsetChartFragment extends Fragment {

    /**
     * The widget id comes from the position in WidgetPrefs.typeZeroIds, and "size" carries the
     * widget's clock type; onCreate reads both back.
     */
    public static SunsetChartFragment newInstance(int position) {
        SunsetChartFragment fragment = new SunsetChartFragment();
        Bundle args = new Bundle();
        // A position outside typeZeroIds throws ArrayIndexOutOfBoundsException here, before any
        // fragment state is set.
        int widgetId = WidgetPrefs.typeZeroIds[position];
        args.putInt("id", widgetId);
        args.putInt("size", WidgetPrefs.getWidgetClockType(widgetId));
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Both stay 0 until onCreate reads the arguments, and every WidgetPrefs lookup in this class
     * is keyed by them.
     */
    public int chartId = 0;
    public int chartSize = 0;
    /**
     * Stays null when the host does not implement ScrollListener; the scroll callback catches the
     * resulting exception and only prints it.
     */
    public ScrollListener scrollListener;
    /**
     * Set by onCreateView; renderChart and onDestroyView find their views through it, so they
     * depend on onCreateView having run.
     */
    public ViewGroup rootView;
    /** Added to the window's tree observer with each view, and removed when that view goes. */
    public ViewTreeObserver.OnScrollChangedListener scrollChanged;

    /**
     * The host implements this, and it is called on every scroll change of the chart's ScrollView.
     */
    public interface ScrollListener {
        void onScrolled();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // On a failed cast the error is only logged, and scrollListener keeps its previous
            // value.
            scrollListener = (ScrollListener) activity;
        } catch (final ClassCastException e) {
            Log.e("Tomas:", activity.toString() + " must implement OnSkrolovanjeListener");
        }
    }

    @TargetApi(23)
    @Override
    public void onAttach(Context context){
        // Same cast as the Activity variant, for hosts handed over as a Context.
        super.onAttach(context);
        try {
            scrollListener = (ScrollListener) context;
        } catch (final ClassCastException e) {
            Log.e("Tomas:", context.toString() + " must implement OnSkrolovanjeListener");
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

        // The container supplies layout parameters, but attachment is left to the fragment
        // framework, hence false.
        rootView = (ViewGroup) inflater.inflate(R.layout.sun_chart_fragment, container, false);

        final TextView vreme_izlaska = rootView.findViewById(R.id.sunsetchart_sunrise_time);
        TextView vreme_zalaska = rootView.findViewById(R.id.sunsetchart_sunset_time);
        TextView dan_trajanje = rootView.findViewById(R.id.sunsetchart_daylength_time);
        TextView noc_trajanje = rootView.findViewById(R.id.sunsetchart_nightlength_time);

        TextView astro_izlazak = rootView.findViewById(R.id.sunsetchart_astronomical_sunrise_time);
        TextView nauticki_izlazak = rootView.findViewById(R.id.sunsetchart_nautical_sunrise_time);
        TextView gradjanski_izlazak = rootView.findViewById(R.id.sunsetchart_civil_sunrise_time);
        TextView vidljivi_izlazak = rootView.findViewById(R.id.sunsetchart_visible_sunrise_time);

        TextView podne = rootView.findViewById(R.id.sunsetchart_transit_time);

        TextView astro_zalazak = rootView.findViewById(R.id.sunsetchart_astronomical_sunset_time);
        TextView nauticki_zalazak = rootView.findViewById(R.id.sunsetchart_nautical_sunset_time);
        TextView gradjanski_zalazak = rootView.findViewById(R.id.sunsetchart_civil_sunset_time);
        TextView vidljivi_zalazak = rootView.findViewById(R.id.sunsetchart_visible_sunset_time);

        TextView bluehour_jutarnji = rootView.findViewById(R.id.sunsetchart_morning_bluehour_time);
        TextView bluehour_veceernji = rootView.findViewById(R.id.sunsetchart_evening_bluehour_time);
        TextView goldenhour_jutarnji = rootView.findViewById(R.id.sunsetchart_morning_goldenhour_time);
        TextView goldenhour_veceernji = rootView.findViewById(R.id.sunsetchart_evening_goldenhour_time);

        // Now is taken in the device zone and converted to the widget's zone; any failure to build
        // that zone falls back to Europe/London.
        DateTime trenutno = new DateTime();
        DateTime here = null;
        try {
            here = trenutno.withZone(DateTimeZone.forID(WidgetPrefs.getTimezoneEntry(chartSize, chartId)));
        } catch (Exception e) {
            here = trenutno.withZone(DateTimeZone.forID("Europe/London"));
        }

        double lat = WidgetPrefs.getCityLatitude(chartSize, chartId);
        double lon = WidgetPrefs.getCityLongitude(chartSize, chartId);
        int dayOfYear = here.getDayOfYear();
        // The offset is taken at the current instant, so today's daylight-saving state applies to
        // the whole day; 7,200,000 ms gives 2.0 hours.
        double offsetMillis = here.getZone().getOffset(new DateTime().getMillis());
        double offsetHours = offsetMillis / 1000.0 / 60.0 / 60.0;

        // Each computeMinutes call overwrites the calculator's shared result, so getHours and
        // minutes must be read right after their own call and before the next one.
        SolarCalculator.computeMinutes(lat, lon, offsetHours, dayOfYear, -108.0);
        int izlazak_astro_hora = SolarCalculator.getHours();
        // The int cast binds before %, so the value is truncated first and then reduced to minutes
        // past the hour: 385 gives 25, while getHours supplies the hour.
        int izlazak_astro_minuta = (int) SolarCalculator.minutes % 60;
        SolarCalculator.computeMinutes(lat, lon, offsetHours, dayOfYear, -102.0);
        int izlazak_nauticki_hora = SolarCalculator.getHours();
        int izlazak_nauticki_minuta = (int) SolarCalculator.minutes % 60;

        SolarCalculator.computeMinutes(lat, lon, offsetHours, dayOfYear, -96.0);
        int izlazak_gradjanski_hora = SolarCalculator.getHours();
        int izlazak_gradjanski_minuta = (int) SolarCalculator.minutes % 60;

        SolarCalculator.computeMinutes(lat, lon, offsetHours, dayOfYear, -90.83333);
        int izlazak_vidljiv_hora = SolarCalculator.getHours();
        int izlazak_vidljiv_minuta = (int) SolarCalculator.minutes % 60;

        SolarCalculator.computeMinutes(lat, lon, offsetHours, dayOfYear, -98.0);
        int bluehour_jutarnji_hora = SolarCalculator.getHours();
        int bluehour_jutarnji_minuta = (int) SolarCalculator.minutes % 60;

        SolarCalculator.computeMinutes(lat, lon, offsetHours, dayOfYear, -78.0);
        int goldenhour_jutarnji_hora = SolarCalculator.getHours();
        int goldenhour_jutarnji_minuta = (int) SolarCalculator.minutes % 60;

        // Evening times use SunCalc with the positive counterparts of the morning angles, under
        // the same read-right-after-each-call rule.
        SunCalc.computeMinutes(lat, lon, offsetHours, dayOfYear, 108.0);
        int zalazak_astro_hora = SunCalc.getHours();
        int zalazak_astro_minuta = (int) SunCalc.minutes % 60;
        SunCalc.computeMinutes(lat, lon, offsetHours, dayOfYear, 102.0);
        int zalazak_nauticki_hora = SunCalc.getHours();
        int zalazak_nauticki_minuta = (int) SunCalc.minutes % 60;

        SunCalc.computeMinutes(lat, lon, offsetHours, dayOfYear, 96.0);
        int zalazak_gradjanski_hora = SunCalc.getHours();
        int zalazak_gradjanski_minuta = (int) SunCalc.minutes % 60;

        SunCalc.computeMinutes(lat, lon, offsetHours, dayOfYear, 90.83333);
        int zalazak_vidljiv_hora = SunCalc.getHours();
        int zalazak_vidljiv_minuta = (int) SunCalc.minutes % 60;

        SunCalc.computeMinutes(lat, lon, offsetHours, dayOfYear, 98.0);
        int bluehour_veceernji_hora = SunCalc.getHours();
        int bluehour_veceernji_minuta = (int) SunCalc.minutes % 60;
        SunCalc.computeMinutes(lat, lon, offsetHours, dayOfYear, 78.0);
        int goldenhour_veceernji_hora = SunCalc.getHours();
        int goldenhour_veceernji_minuta = (int) SunCalc.minutes % 60;

        // Day length assumes sunset falls after sunrise on the same day. Sunrise 6:15 and sunset
        // 18:45 give 18.75 - 6.25 = 12.5, shown as 12 h 30 min. The 1e-9 keeps a sum such as
        // 10.549999... from being cut to the minute below.
        double tmp = ((double) zalazak_vidljiv_hora + (double) zalazak_vidljiv_minuta / 60) - ((double) izlazak_vidljiv_hora + (double) izlazak_vidljiv_minuta / 60) + 1e-9;
        int trajanje_dana_sati = (int) Math.floor(tmp);
        // The fractional hour becomes minutes: 0.5 × 60 = 30.
        int trajanje_dana_minuta = (int) (60.0 * (tmp - (double)trajanje_dana_sati));

        // Night is 24 hours minus the day length: a 12.5-hour day gives 11.5 + 1e-9, shown as 11 h
        // 30 min.
        tmp = 24 - (((double) zalazak_vidljiv_hora + (double) zalazak_vidljiv_minuta / 60) - ((double) izlazak_vidljiv_hora + (double) izlazak_vidljiv_minuta / 60)) + 1e-9;
        int trajanje_noci_sati = (int) Math.floor(tmp);
        int trajanje_noci_minuta =(int) (60.0 * (tmp - (double)trajanje_noci_sati));

        // Midday is the midpoint of visible sunrise and sunset, not a separate calculation: 6.25 +
        // 12.5 / 2 = 12.5, shown as 12:30.
        tmp = ((double) izlazak_vidljiv_hora + (double) izlazak_vidljiv_minuta / 60) + ((((double) zalazak_vidljiv_hora + (double) zalazak_vidljiv_minuta / 60) - ((double) izlazak_vidljiv_hora + (double) izlazak_vidljiv_minuta / 60)) / 2) + 1e-9;
        int podne_hora = (int) Math.floor(tmp);
        int podne_minuta = (int) (60.0 * (tmp - (double)podne_hora));

        // Every row goes through the same template with an hour and a minute argument; durations
        // reuse it for hours and minutes.
        vreme_izlaska.setText(getString(R.string.sunset_chart_time_template, izlazak_vidljiv_hora, izlazak_vidljiv_minuta));
        vreme_zalaska.setText(getString(R.string.sunset_chart_time_template, zalazak_vidljiv_hora, zalazak_vidljiv_minuta));
        dan_trajanje.setText(getString(R.string.sunset_chart_time_template, trajanje_dana_sati, trajanje_dana_minuta));
        noc_trajanje.setText(getString(R.string.sunset_chart_time_template, trajanje_noci_sati, trajanje_noci_minuta));

        astro_izlazak.setText(getString(R.string.sunset_chart_time_template, izlazak_astro_hora, izlazak_astro_minuta));
        nauticki_izlazak.setText(getString(R.string.sunset_chart_time_template, izlazak_nauticki_hora, izlazak_nauticki_minuta));
        gradjanski_izlazak.setText(getString(R.string.sunset_chart_time_template, izlazak_gradjanski_hora, izlazak_gradjanski_minuta));
        // Shows the same visible-sunrise values as the headline row, in the detailed list.
        vidljivi_izlazak.setText(getString(R.string.sunset_chart_time_template, izlazak_vidljiv_hora, izlazak_vidljiv_minuta));

        podne.setText(getString(R.string.sunset_chart_time_template, podne_hora, podne_minuta));

        astro_zalazak.setText(getString(R.string.sunset_chart_time_template, zalazak_astro_hora, zalazak_astro_minuta));
        nauticki_zalazak.setText(getString(R.string.sunset_chart_time_template, zalazak_nauticki_hora, zalazak_nauticki_minuta));
        gradjanski_zalazak.setText(getString(R.string.sunset_chart_time_template, zalazak_gradjanski_hora, zalazak_gradjanski_minuta));
        vidljivi_zalazak.setText(getString(R.string.sunset_chart_time_template, zalazak_vidljiv_hora, zalazak_vidljiv_minuta));

        bluehour_jutarnji.setText(getString(R.string.sunset_chart_time_template, bluehour_jutarnji_hora, bluehour_jutarnji_minuta));
        goldenhour_jutarnji.setText(getString(R.string.sunset_chart_time_template, goldenhour_jutarnji_hora, goldenhour_jutarnji_minuta));
        bluehour_veceernji.setText(getString(R.string.sunset_chart_time_template, bluehour_veceernji_hora, bluehour_veceernji_minuta));
        goldenhour_veceernji.setText(getString(R.string.sunset_chart_time_template, goldenhour_veceernji_hora, goldenhour_veceernji_minuta));

        ScrollView scroll = rootView.findViewById(R.id.sunchart_scroll);
        // The listener is kept in scrollChanged so that onDestroyView can remove this exact
        // instance; any exception from the host callback is printed and not passed on.
        scroll.getViewTreeObserver().addOnScrollChangedListener(scrollChanged = new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                try { scrollListener.onScrolled(); }
                catch (Exception e) { e.printStackTrace(); }
            }
        });

        ImageView image = rootView.findViewById(R.id.sunsetchart_image);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap redraws with a random grey, which renderChart also saves as the chart
                // colour.
                renderChart(true);
            }
        });
        image.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                WidgetPrefs prefs = new WidgetPrefs();
                WidgetPrefs.getWidgetClockType(chartId);
                // A long press stores the default chart colour and redraws without randomising, so
                // the lines switch to the theme colour.
                prefs.setChartBgColour(WidgetPrefs.defaultChartBgColour, chartId);
                renderChart(false);
                return true;
            }
        });

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments from newInstance; a missing key reads as 0.
        chartId = getArguments().getInt("id");
        chartSize = getArguments().getInt("size");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first draw uses the stored colour rather than a random one.
        renderChart(false);
    }

    @Override
    public void onDestroyView() {
        // Removes the listener through the same ScrollView's observer it was added to, before the
        // view hierarchy is released.
        rootView.findViewById(R.id.sunchart_scroll).getViewTreeObserver().removeOnScrollChangedListener(scrollChanged);
        super.onDestroyView();
    }

    public boolean renderChart(boolean randomize) {

        ImageView image = rootView.findViewById(R.id.sunsetchart_image);
        // The side is the HQ level × 12 px: level 10 gives 10 × 60 / 10 × 2 = 120. A side of 0
        // makes createBitmap throw, which is caught and leads to a false return.
        int bitmapSize = (int) (WidgetPrefs.getHQModeLevel(chartSize, chartId) * 60.0f / 10.0f * 2.0f);

        Bitmap dijagram_bmp = null;
        try {
            dijagram_bmp = Bitmap.createBitmap(bitmapSize, bitmapSize, Bitmap.Config.ARGB_8888);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // On false nothing is drawn and the ImageView keeps its previous bitmap.
        if (dijagram_bmp == null)
            return false;

        int imgWidth = dijagram_bmp.getWidth();
        int imgHeight = dijagram_bmp.getHeight();

        final int tip = WidgetPrefs.getWidgetClockType(chartId);
        final int id = chartId;
        new Stack<>();

        int randomBoja = WidgetPrefs.hqModeDefaults[1];
        // Settings are cached per widget id; when they are missing they are loaded from storage
        // and looked up again.
        WidgetPrefs.ClockSettings clockItems = WidgetPrefs.clockSettings.get(id);
        if (clockItems == null) {
            WidgetPrefs.loadClockSettings(MyApplication.appContext, tip, id);
            new Stack<>();
            randomBoja = WidgetPrefs.hqModeDefaults[1];
            clockItems = WidgetPrefs.clockSettings.get(id);
            Log.d("Tomas", "Neocekivani null pointer u pozivu na getChartBgColour");
        }
        // The stored colour is a single grey level used for red, green and blue alike, so it is
        // meant to lie in 0..255.
        int newColor = clockItems.chartBgColour;
        // Drawn on every call but used only when randomize is true.
        int randomColor = new Random().nextInt(256);

        Canvas canvas = new Canvas(dijagram_bmp);
        if (!randomize)
            canvas.drawColor(Color.argb(255, newColor, newColor, newColor));
        else {
            // After painting the random grey, settings are reloaded, updated and saved so later
            // non-random draws reuse this grey.
            canvas.drawColor(Color.argb(255, randomColor, randomColor, randomColor));
            WidgetPrefs.loadClockSettings(MyApplication.appContext, WidgetPrefs.getWidgetClockType(chartId), chartId);
            WidgetPrefs prefs = new WidgetPrefs();
            WidgetPrefs.getWidgetClockType(chartId);
            prefs.setChartBgColour(randomColor, chartId);
            WidgetPrefs.saveClockSettings(MyApplication.appContext, WidgetPrefs.getWidgetClockType(chartId), chartId);
        }

        Paint linije = new Paint();
        // Boja linija na dijagramu sunca
        if (!randomize) {
            int newColor2 = newColor;
            // Non-default greys get lines shifted by 128 and wrapped with % 255 at alpha 100: 200
            // becomes 328 % 255 = 73, and 50 becomes 178.
            if (newColor2 != WidgetPrefs.defaultChartBgColour) {
                newColor2 = newColor2 + 128;
                linije.setColor(Color.argb(100, newColor2 % 255, newColor2 % 255, newColor2 % 255)); // Semi-transparentno
            }
            else
                linije.setColor(MyApplication.appContext.getResources().getColor(R.color.themes_grill));
        }
        else {
            int randomColor2 = randomColor;
            // Random backgrounds get the same +128, % 255 line colour rule as stored ones.
            randomColor2 = randomColor2 + 128;
            linije.setColor(Color.argb(100, randomColor2 % 255, randomColor2 % 255, randomColor2 % 255)); // Semi-transparentno
        }
        // Stroke is height / 40, so 120 px gives 3 px; without a widget background it is height /
        // 30, giving 4 px.
        linije.setStrokeWidth((float) dijagram_bmp.getHeight() / 40.0f);
        boolean simpleWidget = !WidgetPrefs.getUseBg(chartSize, chartId);
        if (simpleWidget)
            linije.setStrokeWidth((float) dijagram_bmp.getHeight() / 30.0f);

        Random random = new Random();
        float x1, x2, y;
        // Draws 14 lines at i/15 of the height (8, 16 … 112 for 120 px). Each starts at a random
        // point in the first tenth of the width and ends in the last tenth, so the pattern changes
        // on every draw.
        for (int i = 1; i < 15; i++) {
            x1 = random.nextFloat() * (0.1f * (float) imgWidth);
            x2 = (float) imgWidth - random.nextFloat() * (0.1f * (float) imgWidth);
            y = (float) i * (float) imgHeight / 15.0f;
            canvas.drawLine(x1, y, x2, y, linije);
        }

        // Sat se crta samo preko vec obojenog dijela dijagrama (SRC_ATOP)
        Bitmap satani = dijagram_bmp.copy(dijagram_bmp.getConfig(), true);

        // copy can return null; then the chart is shown without the clock.
        if (satani != null) {
            // Clears the copy to fully transparent so that only the pixels the clock drawer paints
            // reach the chart.
            satani.eraseColor(0);
            new ClockFaceDrawer().drawClock(satani, chartSize, chartId, 4);

            Paint paint = new Paint();
            PorterDuffXfermode porterDuffXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP);
            paint.setXfermode(porterDuffXfermode);
            // The destination rectangle matches the overlay's own size, so the clock is drawn
            // unscaled at the top-left.
            canvas.drawBitmap(satani, null, new Rect(0, 0, satani.getWidth(), satani.getHeight()), paint);
            // The overlay has been drawn into the chart, so its pixel memory is released here.
            satani.recycle();
        }

        // The ImageView takes the finished chart, and true reports that a bitmap was drawn.
        image.setImageBitmap(dijagram_bmp);
        return true;
    }

}
