/*
 * Renders one widget slot's clock into a caller's bitmap. drawClock reads the slot's preferences
 * and either the live time or a fixed preview time. When a location feature is on, it also
 * refreshes the location and the sun-event hours. It then paints face, ring, marks, numerals,
 * hands and corner icons. The colour methods all write the shared static paint and read hour,
 * minute, second and the twilight hours, so drawClock must set those first. Shapes are laid out on
 * a 120-unit square scaled by the HQ level, rotated about the origin and then moved to the centre.
 * refreshLocation and the two background tasks fetch a device fix and a place name and store them
 * in WidgetPrefs.
 */
package vm.worldclockanalogwidget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import app.solar.SunCalc;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.crypto.SolarCalculator;

import androidx.core.content.ContextCompat;

import app.widget.AlarmScheduler;
import app.widget.WidgetUpdateTask;

import vm.worldclockanalogwidget.light.R;

public final class ClockFaceDrawer {
    /**
     * Horizontal nudge for each numeral, indexed like the numeralLabels columns (index 0 is hour
     * 1, index 11 is hour 12). drawClock multiplies it by 0.2 * scale, so at scale 2 the numeral 3
     * (value 3) moves 1.2 px right and the numeral 9 (value -3) moves 1.2 px left.
     */
    public final float[] numeralSpacing = new float[]{ 2, 2, 3, 2, 1, 0, -1, -2, -3, 3, 0, 0};
    /**
     * Sixty x/y direction pairs, one per minute mark, starting at 12 o'clock with {0, -1} (canvas
     * y grows downward) and running clockwise. Index 15 is {1, 0} at 3 o'clock and index 45 is
     * {-1, 0} at 9 o'clock. drawClock multiplies a pair by a radius to place numerals without
     * calling rotatePoint.
     */
    public final float[][] unitCircle = new float[][]{{0, -1}, {0.10453f, -0.99452f}, {0.20791f, -0.97815f}, {0.30902f, -0.95106f}, {0.40674f, -0.91355f}, {0.5f, -0.86603f}, {0.58779f, -0.80902f}, {0.66913f, -0.74314f}, {0.74314f, -0.66913f}, {0.80902f, -0.58779f}, {0.86603f, -0.5f}, {0.91355f, -0.40674f}, {0.95106f, -0.30902f}, {0.97815f, -0.20791f}, {0.99452f, -0.10453f}, {1, 0}, {0.99452f, 0.10453f}, {0.97815f, 0.20791f}, {0.95106f, 0.30902f}, {0.91355f, 0.40674f}, {0.86603f, 0.5f}, {0.80902f, 0.58779f}, {0.74314f, 0.66913f}, {0.66913f, 0.74314f}, {0.58779f, 0.80902f}, {0.5f, 0.86603f}, {0.40674f, 0.91355f}, {0.30902f, 0.95106f}, {0.20791f, 0.97815f}, {0.10453f, 0.99452f}, {0, 1}, {-0.10453f, 0.99452f}, {-0.20791f, 0.97815f}, {-0.30902f, 0.95106f}, {-0.40674f, 0.91355f}, {-0.5f, 0.86603f}, {-0.58779f, 0.80902f}, {-0.66913f, 0.74314f}, {-0.74314f, 0.66913f}, {-0.80902f, 0.58779f}, {-0.86603f, 0.5f}, {-0.91355f, 0.40674f}, {-0.95106f, 0.30902f}, {-0.97815f, 0.20791f}, {-0.99452f, 0.10453f}, {-1, 0}, {-0.99452f, -0.10453f}, {-0.97815f, -0.20791f}, {-0.95106f, -0.30902f}, {-0.91355f, -0.40674f}, {-0.86603f, -0.5f}, {-0.80902f, -0.58779f}, {-0.74314f, -0.66913f}, {-0.66913f, -0.74314f}, {-0.58779f, -0.80902f}, {-0.5f, -0.86603f}, {-0.40674f, -0.91355f}, {-0.30902f, -0.95106f}, {-0.20791f, -0.97815f}, {-0.10453f, -0.99452f}};
    /**
     * Base numeral sizes in layout units, picked with getFactoryValue(widgetType) - 1, so factory
     * values must run from 1 to 5. The result is multiplied by scale; for example, value 3 at
     * scale 2 gives 24 px text. The digital display uses six times this size.
     */
    public final float[] numeralSizes = new float[]{ 8.5f, 10.5f, 12.0f, 13.5f, 15.5f};
    /**
     * Eleven rows of twelve hour labels. The row is the slot's hour text type (0 to 10), and
     * column i holds the label for hour i + 1. The same hour text type also picks a horizontal
     * text scale in drawClock.
     */
    public final String[][] numeralLabels = new String[][]{{"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12"}, {"一", "二", "三", "四", "五", "六", "七", "八", "九", "十", "十一", "十二"}, {"١", "٢", "٣", "٤", "٥", "٦", "٧", "٨", "٩", "١٠", "١١", "١٢"}, {"I", "II", "III", "IV", "V", "VI", "VII", "VIII", "IX", "X", "XI", "XII"}, {"१", "२", "३", "४", "५", "६", "७", "८", "९", "१०", "११", "१२"}, {"๑", "๒", "๓", "๔", "๕", "๖", "๗", "๘", "๙", "๑๐", "๑๑", "๑๒"}, {"А", "В", "Г", "Д", "Є", "Ѕ", "\u04e0", "Н", "\u0472", "І", "АІ", "ВІ"}, {"א", "ב", "ג", "ד", "ה", "ו", "ז", "ח", "ט", "י", "יא", "יב"}, {"α", "β", "γ", "δ", "ε", "ς", "ζ", "η", "θ", "ι", "ια", "ιβ"}, {"\u2c00", "\u2c01", "\u2c02", "\u2c03", "\u2c04", "\u2c05", "\u2c06", "\u2c07", "\u2c08", "\u2c09", "\u2c00\u2c09", "\u2c01\u2c09"}, {"하나", "둘", "셋", "넷", "다섯", "여섯", "일곱", "여덟", "아홉", "열", "열하나", "열둘"}};

    /**
     * Static, so one Paint is shared by every instance and every slot. Each colour helper leaves
     * its result in this paint and the next drawing call uses it, so the helper called last before
     * each draw decides that draw's colour.
     */
    public static Paint paint;
    /**
     * Replaced with a new Canvas on each drawClock call and bound to that call's bitmap.
     */
    public static Canvas canvas;
    /**
     * Resource defaults only. drawClock overwrites all six from the slot's preferences before
     * drawing.
     */
    public int dayColor = MyApplication.appContext.getResources().getColor(R.color.daycolour);
    public int nightHandColor = MyApplication.appContext.getResources().getColor(R.color.hand_nightcolour);
    public int twilightColor = MyApplication.appContext.getResources().getColor(R.color.twilightcolour);
    public int backColor = MyApplication.appContext.getResources().getColor(R.color.black);
    public int nightBackgroundColor = MyApplication.appContext.getResources().getColor(R.color.bg_nightcolour);
    public int secondHandColor = MyApplication.appContext.getResources().getColor(R.color.daycolour);
    /**
     * The time being drawn, set by drawClock before any drawing. blendColor and chooseHandColor
     * read these fields instead of the clock, so calling them before drawClock works with zeros.
     * The preview modes fix dayOfYear at 1.
     */
    public int hour, minute, second, dayOfYear;
    /**
     * Coordinates in degrees for the sun calculations. drawClock treats exactly 0/0 as no known
     * location. refreshLocation overwrites both with the latest device fix and measures movement
     * from their previous values.
     */
    public float latitude = 0, longitude = 0;
    /**
     * Location refresh period in minutes. With 20, drawClock's tracking path runs when minute % 20
     * == 0 (at :00, :20 and :40), and refreshLocation counts a last known fix older than 20 * 60 =
     * 1200 s as stale.
     */
    public int refreshMinutes = 20;
    /**
     * Read once when the instance is created. drawClock requests weather only when hour %
     * cycleHours == 0; for example, a value of 3 allows hours 0, 3, 6 … 21.
     */
    public int cycleHours = WidgetPrefs.getWidgetGridSize();

    //    ovi su za astronomsko racunanje
    public double astroDuskHour = 17, officialDuskHour = 18, civilDuskHour = 19, civilDawnHour = 5, officialDawnHour = 6, astroDawnHour = 7;
    /**
     * Shared by all instances. Each drawing step sets them from scratch before rotating and
     * translating, so no value carries over from one step to the next.
     */
    public static PointF pointA, pointB, pointC; // Work points used in the drawing methods.

    /**
     * Renders one slot. mode selects what is drawn: 1 and 2 draw fixed preview times
     * (11:07:17 and 23:07:17) with seconds shown; 0, 3 and 4 use the live clock; 3 draws no hands
     * and adds the sleeping overlay. Location refresh, alarm and weather scheduling run only in
     * mode 0. A null bitmap returns before anything is touched.
     */
    public final void drawClock(Bitmap clockFaceBitmap, int widgetType, int appWidgetId, int mode) {

        if (clockFaceBitmap == null) {
            return;
        }

        // The non-short-circuit | evaluates all four tests. If any one is missing, all four are
        // replaced together, so after this block neither paint nor the three points can be null.
        if(paint == null | pointA == null | pointB == null | pointC == null){
            paint = new Paint();
            pointA = new PointF();
            pointB = new PointF();
            pointC = new PointF();
        }

        // A fresh Canvas for each call, stored in the static field. The bitmap is attached further
        // down, after the time, location and scheduling work.
        canvas = new Canvas();

        // Copies the slot's six colours into the fields that chooseHandColor reads; this must come
        // before every colour call below.
        dayColor = WidgetPrefs.getHandColour(widgetType, appWidgetId);
        nightHandColor = WidgetPrefs.getHandNightColour(widgetType, appWidgetId);
        twilightColor = WidgetPrefs.getTwilightColour(widgetType, appWidgetId);
        backColor = WidgetPrefs.getBackColour(widgetType, appWidgetId);
        nightBackgroundColor = WidgetPrefs.getBgNightColour(widgetType, appWidgetId);
        secondHandColor = WidgetPrefs.getSecondHandColour(widgetType, appWidgetId);
        // Stays empty unless an alternative time zone is used. It is passed to the city lookup
        // below, so an ID that failed and fell back to Europe/London still reaches that lookup
        // unchanged.
        String tz_id = "";
        double timezoneOffsetHours;
        // Every mode except 0, 3 and 4 takes this branch. Only modes 1 and 2 set hour, so any
        // other value keeps the hour left by the previous call on this instance.
        if (mode != 0 && mode !=4 && mode !=3) {
            // Fixed demo time for the preview modes
            dayOfYear = 1;
            if (mode == 1) {
                hour = 11;
            }
            if (mode == 2) {
                hour = 23;
            }
            minute = 7;
            second = 17;
            timezoneOffsetHours = 0;
        } else {
            // Live time in the device's default zone, moved to the slot's own zone when one is
            // set.
            DateTime now = new DateTime();
            if (WidgetPrefs.getUseAlternativeTimezone(widgetType, appWidgetId)) {
                tz_id = WidgetPrefs.getTimezoneEntry(widgetType, appWidgetId);
                try {
                    // DateTimeZone.forID throws for an ID it does not recognise, and the catch
                    // then draws in Europe/London.
                    now = now.withZone(DateTimeZone.forID(tz_id));
                } catch (Exception e) {
                    now = now.withZone(DateTimeZone.forID("Europe/London"));//fallback na defaultni vremenski pojas
                }
            }
            hour = now.getHourOfDay();
            minute = now.getMinuteOfHour();
            second = now.getSecondOfMinute();
            dayOfYear = now.getDayOfYear();
            // Offset of the drawn zone at the current instant, so daylight saving time is
            // included.
            double timezoneOffsetMillis = now.getZone().getOffset(DateTime.now().getMillis());//ovo u milisekundama vraca
            // The divisions keep fractions because the value is a double: 5,400,000 ms gives 1.5
            // hours and 19,800,000 ms gives 5.5.
            timezoneOffsetHours = ((timezoneOffsetMillis / 1000) / 60) / 60;
        }

        // Location and sun hours are needed only for these four features. With all four off, the
        // six twilight fields keep their earlier values and latitude and longitude are not
        // reloaded.
        if(WidgetPrefs.getTrackSunset(widgetType, appWidgetId) || WidgetPrefs.getDisplaySunrise(widgetType, appWidgetId) || WidgetPrefs.getTrackMe(widgetType, appWidgetId) || WidgetPrefs.getDisplayWeather(widgetType, appWidgetId)) {

            latitude = WidgetPrefs.getCityLatitude(widgetType, appWidgetId);
            longitude = WidgetPrefs.getCityLongitude(widgetType, appWidgetId);
            // Only the live mode refreshes location. It runs when no location is stored (0/0), or,
            // for tracking, every refreshMinutes minutes; with seconds shown, second == 0 limits
            // it to the first second of each matching minute. Example: with tracking on and
            // seconds shown, 14:40:00 runs it and 14:40:05 does not.
            if (((latitude == 0 && longitude == 0) || (WidgetPrefs.getTrackMe(widgetType, appWidgetId) && (minute % refreshMinutes) == 0 &&  (!WidgetPrefs.getUseSecond(widgetType, appWidgetId) || second == 0))) && mode == 0) {
                // nemamo podatake o lokaciji pa treba da ih dovucemo iz baze tz imena, ili geolokacijom
                if (!WidgetPrefs.getUseAlternativeTimezone(widgetType, appWidgetId) || (WidgetPrefs.getUseAlternativeTimezone(widgetType, appWidgetId) && latitude == 0 && longitude == 0)) {
                   //GEOLOKACIJA
                    refreshLocation(widgetType, appWidgetId);

                }

                // Reached after refreshLocation has had its chance to fill latitude and longitude.
                // If an alternative zone still has 0/0, the coordinates come from the city
                // database entry that matches the slot's custom name and zone ID, where they are
                // stored as strings.
                if (WidgetPrefs.getUseAlternativeTimezone(widgetType, appWidgetId) && latitude == 0 && longitude == 0) {
                    latitude = Float.parseFloat(CityDatabase.getInstance(false).findCity(WidgetPrefs.getCustomTimeZoneName(widgetType, appWidgetId), tz_id).latitude);
                    longitude = Float.parseFloat(CityDatabase.getInstance(false).findCity(WidgetPrefs.getCustomTimeZoneName(widgetType, appWidgetId), tz_id).longitude);

                }

                // Last resort when every source left 0/0: the equator, with longitude taken from
                // the zone offset at 15° per hour. For example, UTC+2 gives 30° and UTC-5.5 gives
                // -82.5°.
                if (latitude == 0 && longitude == 0) {
                    latitude = 0;
                    longitude = 15 * ((float) timezoneOffsetHours);//15° za 1h od UTC

                    // On the zero meridian (UTC+0) the guess is again 0/0, so every draw comes back
                    // here; the name is set only once, since setting it starts another draw.
                    if (!"?".equals(WidgetPrefs.getCustomTimeZoneName(widgetType, appWidgetId))) {
                        WidgetPrefs widgetPrefs = new WidgetPrefs();
                        widgetPrefs.setCustomTimeZoneName(MyApplication.getAppContext(), widgetType, "?", appWidgetId);
                    }

                    Log.d("Jovan debug info:", "drawClockFace: Sve metode otkrivanja lokacije su propale, postavljam lokaciju 0.0, " + timezoneOffsetHours);
                }

                // The resolved coordinates are saved for the slot, so the next draw finds them and
                // skips the lookups unless tracking asks again.
                WidgetPrefs widgetPrefs = new WidgetPrefs();
                widgetPrefs.setCityLatitude(MyApplication.getAppContext(), widgetType, Float.toString(latitude), appWidgetId);
                widgetPrefs.setCityLongitude(MyApplication.getAppContext(), widgetType, Float.toString(longitude), appWidgetId);
                DateTime now = new DateTime();

                // The stored zone ID comes from a DateTime in the device's default zone, not from
                // the slot's alternative zone chosen above.
                widgetPrefs.setTimezoneEntry(MyApplication.getAppContext(), widgetType, now.getZone().getID(), appWidgetId);

                // Sunset alarm times depend on position, so they are rescheduled whenever the
                // location is resolved here.
                if (WidgetPrefs.getSunsetAlarm(widgetType, appWidgetId))
                    AlarmScheduler.scheduleSunsetAlarms(widgetType, appWidgetId);
            }
            // Dawn times
            SolarCalculator.computeMinutes(latitude, longitude, timezoneOffsetHours, dayOfYear, 96.0);
            // Each getHours/getMinutes pair reads the result of the computeMinutes call just
            // before it, so the calls must stay paired and in this order. The result is decimal
            // hours: 6 h 45 min gives 6.75.
            civilDawnHour = (SolarCalculator.getHours() + (SolarCalculator.getMinutes() / 60.0));
            SolarCalculator.computeMinutes(latitude, longitude, timezoneOffsetHours, dayOfYear, 90.83333);
            officialDawnHour = (SolarCalculator.getHours() + (SolarCalculator.getMinutes() / 60.0));
            SolarCalculator.computeMinutes(latitude, longitude, timezoneOffsetHours, dayOfYear, 84.0);
            astroDawnHour = (SolarCalculator.getHours() + (SolarCalculator.getMinutes() / 60.0));
            // Dusk times
            SunCalc.computeMinutes(latitude, longitude, timezoneOffsetHours, dayOfYear, 84.0);
            // Same pairing for SunCalc, which supplies the evening hours. The 84.0 call fills
            // astroDuskHour, just as the 84.0 call above fills astroDawnHour.
            astroDuskHour = (SunCalc.getHours() + (SunCalc.getMinutes() / 60.0));
            SunCalc.computeMinutes(latitude, longitude, timezoneOffsetHours, dayOfYear, 90.83333);
            officialDuskHour = (SunCalc.getHours() + (SunCalc.getMinutes() / 60.0));
            SunCalc.computeMinutes(latitude, longitude, timezoneOffsetHours, dayOfYear, 96.0);
            civilDuskHour = (SunCalc.getHours() + (SunCalc.getMinutes() / 60.0));
        }


        // Once a day at 00:00 the sunset alarms are rescheduled for the new date. When seconds are
        // shown, this happens only at second 0, so a per-second redraw does not repeat it.
        if (mode == 0 && WidgetPrefs.getSunsetAlarm(widgetType, appWidgetId) && hour ==0 && minute ==0 && (!WidgetPrefs.getUseSecond(widgetType, appWidgetId) || second == 0)) {
            // Reschedule the sunset alarms at midnight
            AlarmScheduler.scheduleSunsetAlarms(widgetType, appWidgetId);
        }

        // Checked on every draw when seconds are hidden, and only at second 0 when seconds are
        // shown, so at most once per minute.
        if (mode == 0 && WidgetPrefs.getSunsetAlarm(widgetType, appWidgetId)) {
            if (!WidgetPrefs.getUseSecond(widgetType, appWidgetId) || (WidgetPrefs.getUseSecond(widgetType, appWidgetId) && second == 0))
                WakeupService.checkSunsetAlarm();
        }

        if (mode == 0 && WidgetPrefs.getDisplayWeather(widgetType, appWidgetId)) {
            // The seed places the request within the hour. Example: cycleHours 3 and seed 17
            // request at 00:17, 03:17 … 21:17. With seconds shown, only at 00:17:17 and so on,
            // because second must also equal the seed.
            int offset = WidgetPrefs.getWeatherSeed(widgetType, appWidgetId);
            if (((hour) % cycleHours) == 0 && (minute == offset) && (!WidgetPrefs.getUseSecond(widgetType, appWidgetId)  || second == offset)) {
                WidgetPrefs.requestWeatherUpdate(widgetType, appWidgetId);
            }
        }

        // Connect bitmap and canvas
        canvas.setBitmap(clockFaceBitmap);
        // Clear canvas
        canvas.drawColor(Color.TRANSPARENT);

        paint.setAntiAlias(true);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.BUTT);

        // All geometry uses a 120 × 120 layout with its centre at (60, 60), and scale maps it to
        // pixels. For example, HQ level 20 gives scale 2.0, a 240 px face and a 120 px radius.
        float scale = ((float) (WidgetPrefs.getHQModeLevel(widgetType, appWidgetId))) / 10;

        // Clock face
        if (WidgetPrefs.getUseBg(widgetType, appWidgetId)) {
            applyHandShade(widgetType, appWidgetId);
            paint.setStyle(Paint.Style.FILL);
            paint.setStrokeWidth(1);
            // Radius 60 fills the whole layout square; applyHandShade has just set the face
            // colour.
            canvas.drawCircle(60 * scale, 60 * scale, 60 * scale, paint);
        }

        // Clock ring
        if (WidgetPrefs.getUseRing(widgetType, appWidgetId)) {
            setHandPaintColor(widgetType, appWidgetId);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2.5f * scale);
            // Ring at radius 56 with a 2.5-unit stroke, so its outer edge reaches 57.25 units,
            // inside the 60-unit face.
            canvas.drawCircle(60 * scale, 60 * scale, 56 * scale, paint);
        }

        // Hour unit markers
        if (WidgetPrefs.getHourMarksType(widgetType, appWidgetId) == 1 && WidgetPrefs.getHourHandsType(widgetType, appWidgetId) != 4) {// >> Dot hour marks
            float radius = 52 * scale;
            if (!WidgetPrefs.getUseRing(widgetType, appWidgetId)) {
                radius *= 1.04f;
            }
            paint.setStyle(Paint.Style.FILL);
            paint.setStrokeWidth(1 * scale);
            setHandPaintColor(widgetType, appWidgetId);
            // Centre dot of radius 2, drawn by each of the three mark styles.
            canvas.drawCircle(60 * scale, 60 * scale, 2 * scale, paint);
            for (int i = 0; i < 12; i++) {
                paint.setStrokeWidth(1 * scale);
                pointB.set(0, -radius);
                // Start at 12 o'clock, rotate about the origin, then move to the centre; the order
                // matters because rotatePoint turns around (0, 0). For i = 3, (0, -52) turns 90°
                // to (52, 0) and lands at (112, 60) at scale 1.
                rotatePoint(pointB, 30 * i);
                translatePoint(pointB, 60 * scale, 60 * scale);
                canvas.drawCircle(pointB.x, pointB.y, 2 * scale, paint);
            }

        }

        if (WidgetPrefs.getHourMarksType(widgetType, appWidgetId) == 2 && WidgetPrefs.getHourHandsType(widgetType, appWidgetId) != 4) {// >> : Small segment hour marks
            float radius_tacka = 52 * scale;
            if (!WidgetPrefs.getUseRing(widgetType, appWidgetId)) {
                radius_tacka *= 1.04f;
            }
            paint.setStyle(Paint.Style.FILL);
            paint.setStrokeWidth(1 * scale);
            setHandPaintColor(widgetType, appWidgetId);
            canvas.drawCircle(60 * scale, 60 * scale, 2 * scale, paint);
            for (int i = 0; i < 12; i++) {
                // Each mark is a 3.6-unit-wide stroke from the mark radius inward to 75 % of it,
                // for example from 52 to 39 units with the ring.
                paint.setStrokeWidth(3.6000001f * scale);
                double angleHour = (30 * i) % 360;
                pointA.set(0, -radius_tacka);
                pointB.set(0, -radius_tacka * 0.75f);
                rotatePoints(pointA, pointB, angleHour);
                translatePoints(pointA, pointB, 60 * scale, 60 * scale);
                drawLine(canvas, pointA, pointB, paint);
            }

        }

        if (WidgetPrefs.getHourMarksType(widgetType, appWidgetId) == 3 && WidgetPrefs.getHourHandsType(widgetType, appWidgetId) != 4) {// >> Triangle hour marks
            float radius_triangle = 52 * scale;
            if (!WidgetPrefs.getUseRing(widgetType, appWidgetId)) {
                radius_triangle *= 1.04f;
            }
            paint.setStyle(Paint.Style.FILL);
            paint.setStrokeWidth(1 * scale);
            setHandPaintColor(widgetType, appWidgetId);
            canvas.drawCircle(60 * scale, 60 * scale, 2 * scale, paint);

            for (int i = 0; i < 12; i++) {
                paint.setStrokeWidth(1 * scale);
                double angleHour = (30 * i) % 360;
                // Triangle with its 4.6-unit base on the mark radius and its apex pointing inward
                // at 70 % of it, 36.4 units with the ring.
                pointA.set(-1 * 2.3f * scale, -radius_triangle);
                pointB.set(0, -radius_triangle * 0.70f);
                pointC.set(1 * 2.3f * scale, -radius_triangle);
                rotateTriangle(pointA, pointB, pointC, angleHour);
                translateTriangle(pointA, pointB, pointC, 60 * scale, 60 * scale);
                fillTriangle(canvas, pointA, pointB, pointC, paint);
            }

        }


        if (WidgetPrefs.getUseHourText(widgetType, appWidgetId) && WidgetPrefs.getHourHandsType(widgetType, appWidgetId) != 4) {// >> Hour numerals
            int factni = WidgetPrefs.getFactoryValue(widgetType);
            float y, textSize = numeralSizes[factni-1] * scale;
            paint.setTextSize(textSize);
            paint.setTextAlign(Paint.Align.CENTER);
            setHandPaintColor(widgetType, appWidgetId);

            // Radius of the numeral centres, pulled in by most of the text height so the numerals
            // sit inside the marks. Example at scale 1 with factory value 3: textSize 12 gives y =
            // 53 - 9.96 - 1 = 42.04. Without the ring it is 43.72, and with any mark style other
            // than dots a further 7.5 %, 47.0.
            y = 53 * scale - (0.83f * textSize) - scale;

            if (!WidgetPrefs.getUseRing(widgetType, appWidgetId)) {
                y *= 1.04f;
            }
            if (WidgetPrefs.getHourMarksType(widgetType, appWidgetId) != 1) {
                y *= 1.075f;
            }
            paint.setTextScaleX(1.3f);
            // Every case of the switch replaces the scale set just above. Type 2 also enlarges the
            // text by 25 %, while y was already fixed from the unenlarged size.
            switch (WidgetPrefs.getHourTextType(widgetType, appWidgetId)) {
                case 0:
                    paint.setTextScaleX(1.15f);
                    break;
                case 1:
                    paint.setTextScaleX(0.95f);
                    break;
                case 2:
                    paint.setTextScaleX(1.3f);
                    paint.setTextSize(1.25f * textSize);
                    break;
                case 3:
                    paint.setTextScaleX(0.9f);
                    break;
                case 10:
                    paint.setTextScaleX(0.7f);
                    break;
                case 9:
                    paint.setTextScaleX(0.9f);
                    break;
                default:
                    paint.setTextScaleX(1.2f);
                    break;
            }
            paint.setStyle(Paint.Style.FILL);
            for (int i = 0; i < 12; i++) {
                // Numeral i is hour i + 1, at minute position 5 * (i + 1). So i = 0 uses entry 5
                // (1 o'clock), and i = 11 gives 60 % 60 = 0 (12 o'clock).
                int idx = 5 * (i + 1) % 60;
                pointB.set(unitCircle[idx][0] * y, unitCircle[idx][1] * y);
                translatePoint(pointB, 60 * scale, 60 * scale);
                float xOffset = 0.2f * scale * numeralSpacing[i];
                // CENTER alignment centres the text horizontally on the point. Adding 0.36 *
                // textSize moves the baseline down so the glyphs sit roughly centred on the point
                // vertically.
                canvas.drawText(numeralLabels[WidgetPrefs.getHourTextType(widgetType, appWidgetId)][i], xOffset + pointB.x, 0.36f * textSize + pointB.y, paint);
            }
        }

        // Shows the morning event time 20 units above the centre and the evening one 5 units above
        // it. Both are computed at 90.83333 with the same location and offset as above.
        if (WidgetPrefs.getDisplaySunrise(widgetType, appWidgetId) && WidgetPrefs.getHourHandsType(widgetType, appWidgetId) != 4) {// >> Sunrise and sunset times
            int n = WidgetPrefs.getFactoryValue(widgetType);
            float textSize = numeralSizes[n-1] * scale;

            paint.setTextSize(textSize);
            paint.setTextAlign(Paint.Align.CENTER);
            setHandPaintColor(widgetType, appWidgetId);
            // hqModeDefaults[1] is the level treated as HD here. Text grows by 40 % at that level,
            // the same factor the weather and sleep texts use.
            if (WidgetPrefs.getHQModeLevel(widgetType, appWidgetId) == WidgetPrefs.hqModeDefaults[1]) {//high --> HD mode
                textSize *= 1.4f;
                paint.setTextSize(textSize);
            }

            paint.setTextScaleX(0.8f);
            paint.setStyle(Paint.Style.FILL);
            pointB.set(60 * scale, 60 * scale);
            translatePoint(pointB, 0, -20 * scale);
            // This call overwrites the calculator's shared result, which the getString arguments
            // read straight away.
            SolarCalculator.computeMinutes(latitude, longitude, timezoneOffsetHours, dayOfYear, 90.83333);
            canvas.drawText(MyApplication.getAppContext().getString(R.string.sunset_chart_time_template, SolarCalculator.getHours(), SolarCalculator.getMinutes()), pointB.x, pointB.y, paint);
            pointB.set(60 * scale, 60 * scale);
            translatePoint(pointB, 0, -5 * scale);
            SunCalc.computeMinutes(latitude, longitude, timezoneOffsetHours, dayOfYear, 90.83333);
            canvas.drawText(MyApplication.getAppContext().getString(R.string.sunset_chart_time_template, SunCalc.getHours(), SunCalc.getMinutes()), pointB.x, pointB.y, paint);
        }
        // Draw hands
        if (mode != 3)
        {
            // Stroke widths in layout units for hour, minute and second: 5, 4 and 1.9 for thick
            // hands, 3, 3 and 1.3 for thin ones.
            float widthValHour, widthValMinute;
            float widthValSecond = 1.3f;
            if (WidgetPrefs.getUseThickHand(widgetType, appWidgetId)) {
                widthValHour = 5;
                widthValMinute = 4;
                widthValSecond = 1.9f;
            } else {
                widthValHour = 3;
                widthValMinute = 3;
            }

            float widthHour = widthValHour * scale;
            float widthMinute = widthValMinute * scale;
            float widthSecond = widthValSecond * scale;

            setHandPaintColor(widgetType, appWidgetId);

            if (WidgetPrefs.getHourHandsType(widgetType, appWidgetId) == 0 || WidgetPrefs.getHourHandsType(widgetType, appWidgetId) == 3) {
                // Hour hand (default style)
                paint.setStrokeWidth(widthHour);
                // Integer arithmetic: minute / 2 and second / 10 drop fractions, so the hour hand
                // moves in 1° steps every two minutes and the minute hand in 1° steps every ten
                // seconds. Example at 14:37:45: hour 420 + 18 = 438 % 360 = 78°, minute 222 + 4 =
                // 226°.
                double angleHour = (30 * hour + (minute / 2)) % 360;// hour * 30 + minute / 2
                // Type 3 cuts the tail behind the centre to 20 %, so 6.4 units become 1.28.
                float tailScale = WidgetPrefs.getHourHandsType(widgetType, appWidgetId) == 3 ? 0.2f : 1.0f;
                // Hand points are set with the tip toward 12 o'clock (negative y) and the tail
                // below the centre (positive y), then rotated clockwise by the angle.
                pointA.set(0, 6.4f * tailScale * scale);
                pointB.set(0, -(60 - 27) * scale);
                rotatePoints(pointA, pointB, angleHour);
                translatePoints(pointA, pointB, 60 * scale, 60 * scale);
                drawLine(canvas, pointA, pointB, paint);
                // Minute hand (default style)
                paint.setStrokeWidth(widthMinute);
                double angleMinute = (6 * minute + (second / 10)) % 360;// minute * 6 + second / 10

                pointA.set(0, tailScale * 6.3f * scale);
                pointB.set(0, -(60 - 12) * scale);
                rotatePoints(pointA, pointB, angleMinute);
                translatePoints(pointA, pointB, 60 * scale, 60 * scale);
                drawLine(canvas, pointA, pointB, paint);
            }

            // Triangle hands: the base corners sit at ±width, starth below the centre, and the
            // apex sits at the tip. Type 5 halves the width and moves the base 7.5 units behind
            // the centre; type 2 is drawn as an outline.
            if (WidgetPrefs.getHourHandsType(widgetType, appWidgetId) == 1 || WidgetPrefs.getHourHandsType(widgetType, appWidgetId) == 2 || WidgetPrefs.getHourHandsType(widgetType, appWidgetId) == 5) {
                paint.setStyle(Paint.Style.FILL);
                paint.setStrokeWidth(1.2f * scale);

                // Hour hand (base tapered style)
                double angleHour = (30 * hour + (minute / 2)) % 360;// hour * 30 + minute/2
                float width = 2.3f;
                if (WidgetPrefs.getUseThickHand(widgetType, appWidgetId))
                    width = 3.6f;
                if (WidgetPrefs.getHourHandsType(widgetType, appWidgetId) == 5)
                    width /= 2;
                // With thin hands, width 2.3 puts the base 1.15 units below the centre; type 5
                // with thick hands has width 1.8 and its base at 7.5.
                float starth = 0.5f * width;
                if (WidgetPrefs.getHourHandsType(widgetType, appWidgetId) == 5)
                    starth = 7.5f;
                pointA.set(-width * scale, starth * scale);
                pointB.set(0, -(60 - 22) * scale);
                pointC.set(width * scale, starth * scale);

                rotateTriangle(pointA, pointB, pointC, angleHour);
                translateTriangle(pointA, pointB, pointC, 60 * scale, 60 * scale);

                if (WidgetPrefs.getHourHandsType(widgetType, appWidgetId) == 1 || WidgetPrefs.getHourHandsType(widgetType, appWidgetId) == 5) {
                    fillTriangle(canvas, pointA, pointB, pointC, paint);
                } else {
                    // Outlined hand: clear the inside, then draw the two edges
                    int tempColor = paint.getColor();
                    applyHandShade(widgetType, appWidgetId);
                    // CLEAR ignores the colour and makes the covered pixels fully transparent,
                    // removing the face and marks under the hand. The transfer mode must be reset
                    // to null before the next draw, or every later shape would also erase.
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                    fillTriangle(canvas, pointA, pointB, pointC, paint);
                    paint.setXfermode(null);
                    // The face shade set by applyHandShade refills the hole only when a background
                    // disc exists; otherwise the inside of the hand stays see-through.
                    if (WidgetPrefs.getUseBg(widgetType, appWidgetId)) {
                        fillTriangle(canvas, pointA, pointB, pointC, paint);
                    }
                    // Restores the hand colour for the two long edges; the base line between A and
                    // C is not drawn.
                    paint.setColor(tempColor);
                    drawLine(canvas, pointA, pointB, paint);
                    drawLine(canvas, pointC, pointB, paint);
                }
                // Minute hand (base tapered style)
                double angleMinute = (6 * minute + (second / 10)) % 360;// minute * 6 + second / 10
                width = 2.4f;
                if (WidgetPrefs.getUseThickHand(widgetType, appWidgetId))
                    width = 3.9f;
                if (WidgetPrefs.getHourHandsType(widgetType, appWidgetId) == 5)
                    width /= 2;
                starth = 0.5f * width;
                if (WidgetPrefs.getHourHandsType(widgetType, appWidgetId) == 5)
                    starth = 7.5f;
                pointA.set(-width * scale, starth * scale);
                // The minute tip sits 52 units from the centre, against 38 for the hour hand.
                pointB.set(0, -(60 - 8) * scale);
                pointC.set(width * scale, starth * scale);

                rotateTriangle(pointA, pointB, pointC, angleMinute);
                translateTriangle(pointA, pointB, pointC, 60 * scale, 60 * scale);

                if (WidgetPrefs.getHourHandsType(widgetType, appWidgetId) == 1 || WidgetPrefs.getHourHandsType(widgetType, appWidgetId) == 5) {
                    fillTriangle(canvas, pointA, pointB, pointC, paint);
                } else {
                    // Same outline steps as for the hour hand.
                    int tempColor = paint.getColor();
                    applyHandShade(widgetType, appWidgetId);
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                    fillTriangle(canvas, pointA, pointB, pointC, paint);
                    paint.setXfermode(null);
                    if (WidgetPrefs.getUseBg(widgetType, appWidgetId)) {
                        fillTriangle(canvas, pointA, pointB, pointC, paint);
                    }
                    paint.setColor(tempColor);
                    drawLine(canvas, pointA, pointB, paint);
                    drawLine(canvas, pointC, pointB, paint);
                }
            }

            if (WidgetPrefs.getHourHandsType(widgetType, appWidgetId) == 4) {// digitalni sat
                int factni = WidgetPrefs.getFactoryValue(widgetType);
                // Text six times the numeral size, for example 72 units for factory value 3 at
                // scale 1, squeezed to half width. The time sits 20 units below the centre, and
                // the seconds 45 units below it at 30 % of that size (40 % in HD).
                float textSize = 6 * scale * numeralSizes[factni-1];

                paint.setTextAlign(Paint.Align.CENTER);

                setHandPaintColor(widgetType, appWidgetId);
                paint.setTextScaleX(0.5f);
                paint.setStyle(Paint.Style.FILL);
                pointB.set(60 * scale, 60 * scale);
                translatePoint(pointB, 0, 20 * scale);
                paint.setTextSize(textSize);
                canvas.drawText(MyApplication.getAppContext().getString(R.string.sunset_chart_time_template, hour, minute), pointB.x, pointB.y, paint);
                if (WidgetPrefs.getUseSecond(widgetType, appWidgetId) || mode == 1 || mode == 2) {
                    pointB.set(60 * scale, 60 * scale);
                    translatePoint(pointB, 0, 45 * scale);
                    paint.setTextSize(textSize * 0.3f);
                    paint.setTextScaleX(0.8f);
                    if (WidgetPrefs.getHQModeLevel(widgetType, appWidgetId) == WidgetPrefs.hqModeDefaults[1]) {//high --> HD mode
                        paint.setTextSize(textSize * 0.4f);
                    }
                    canvas.drawText(MyApplication.getAppContext().getString(R.string.sunset_chart_seconds_template, second), pointB.x, pointB.y, paint);
                }
            }


            // Image hands: each style has a short drawable for the hour and a long one for the
            // minute. The switch covers every value this condition allows, so both IDs are set
            // before use.
            if (WidgetPrefs.getHourHandsType(widgetType, appWidgetId) > 5 && WidgetPrefs.getHourHandsType(widgetType, appWidgetId) <=19) {

                int byHandsShort = 0, byHandsLong = 0;
                // Image hands exist for styles 6 to 19

                switch (WidgetPrefs.getHourHandsType(widgetType, appWidgetId)) {
                    case 6:{ byHandsShort = R.drawable.hands_06_short; byHandsLong= R.drawable.hands_06_long;break;}
                    case 7:{byHandsShort = R.drawable.hands_07_short;byHandsLong= R.drawable.hands_07_long;break;}
                    case 8:{byHandsShort = R.drawable.hands_08_short;byHandsLong= R.drawable.hands_08_long;break;}
                    case 9:{byHandsShort = R.drawable.hands_09_short;byHandsLong= R.drawable.hands_09_long;break;}
                    case 10:{byHandsShort = R.drawable.hands_10_short;byHandsLong= R.drawable.hands_10_long;break;}
                    case 11:{byHandsShort = R.drawable.hands_11_short;byHandsLong= R.drawable.hands_11_long;break;}
                    case 12:{byHandsShort = R.drawable.hands_12_short;byHandsLong= R.drawable.hands_12_long;break;}
                    case 13:{byHandsShort = R.drawable.hands_13_short;byHandsLong= R.drawable.hands_13_long;break;}
                    case 14:{byHandsShort = R.drawable.hands_14_short;byHandsLong= R.drawable.hands_14_long;break;}
                    case 15:{byHandsShort = R.drawable.hands_15_short;byHandsLong= R.drawable.hands_15_long;break;}
                    case 16:{byHandsShort = R.drawable.hands_16_short;byHandsLong= R.drawable.hands_16_long;break;}
                    case 17:{byHandsShort = R.drawable.hands_17_short;byHandsLong= R.drawable.hands_17_long;break;}
                    case 18:{byHandsShort = R.drawable.hands_18_short;byHandsLong= R.drawable.hands_18_long;break;}
                    case 19:{byHandsShort = R.drawable.hands_19_short;byHandsLong= R.drawable.hands_19_long;break;}

                }
                // Hour hand (rotating)
                double angleHour = (30 * hour + (minute / 2)) % 360;
                // Half-width of the image bounds as a percentage of the bitmap width. Thick hands
                // use 32, giving bounds from 18 % to 82 %.
                int halfWidthPercent=25;
                if (WidgetPrefs.getUseThickHand(widgetType, appWidgetId))
                    halfWidthPercent=32;
                // The canvas is turned about the bitmap centre so the upright image points along
                // the hand. The matching negative rotate after drawing must stay, or every later
                // layer would be drawn turned.
                canvas.rotate((float) angleHour,canvas.getWidth()/2, canvas.getHeight()/2);
                Drawable drawable_short=null;
                if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
                    drawable_short = ContextCompat.getDrawable(MyApplication.getAppContext(), byHandsShort);
                }
                else {
                    drawable_short = MyApplication.getAppContext().getDrawable(byHandsShort);
                }

                // With halfWidthPercent 25 the bounds cover 25%–75% of the width and 15%–85% of the height,
                // centred on the bitmap, so the image turns about the centre.
                drawable_short.setBounds(canvas.getWidth() * (50 - halfWidthPercent) / 100, canvas.getHeight() * 15 / 100, canvas.getWidth() * (50 + halfWidthPercent) / 100, canvas.getHeight() * 85 / 100);
                // MULTIPLY tints the image with the hand colour that setHandPaintColor chose
                // before the hand styles.
                drawable_short.setColorFilter(paint.getColor(), PorterDuff.Mode.MULTIPLY);
                if (android.os.Build.VERSION.SDK_INT != Build.VERSION_CODES.M) {
                    drawable_short.draw(canvas);
                } else {
                    //Render to an offscreen bitmap, then draw the result on the canvas for Marshmallow.
                    Canvas bmpcanv = new Canvas();
                    // The offscreen bitmap is drawn at 0,0 while the bounds are in canvas
                    // coordinates, so it must reach past the right and bottom edges of the bounds.
                    // Example on a 240 px canvas: bounds 60..180 × 36..204 give a 960 × 672
                    // bitmap. The rotation of the main canvas still applies to drawBitmap.
                    Bitmap tempBitmap = Bitmap.createBitmap(drawable_short.getBounds().width() * 8, drawable_short.getBounds().height() * 4, Bitmap.Config.ARGB_8888);
                    bmpcanv.setBitmap(tempBitmap);
                    tempBitmap.eraseColor(Color.TRANSPARENT);
                    drawable_short.draw(bmpcanv);
                    canvas.drawBitmap(tempBitmap, 0, 0, null);
                    tempBitmap.recycle();

                }
                canvas.rotate((float) -angleHour, canvas.getWidth() / 2, canvas.getHeight() / 2);


                // Minute hand (rotating)
                double angleMinute = (6 * minute + (second / 10)) % 360;// minute * 6 + second / 10
                canvas.rotate((float) angleMinute,canvas.getWidth()/2, canvas.getHeight()/2);
                Drawable drawable_long = null;
                if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
                    drawable_long = ContextCompat.getDrawable(MyApplication.getAppContext(), byHandsLong);
                }
                else {
                    drawable_long = MyApplication.getAppContext().getDrawable(byHandsLong);
                }
                drawable_long.setBounds(canvas.getWidth() * (50 - halfWidthPercent) / 100, canvas.getHeight() * 15 / 100, canvas.getWidth() * (50 + halfWidthPercent) / 100, canvas.getHeight() * 85 / 100);
                drawable_long.setColorFilter(paint.getColor(), PorterDuff.Mode.MULTIPLY);
                if (android.os.Build.VERSION.SDK_INT != Build.VERSION_CODES.M) {
                    drawable_long.draw(canvas);
                } else {
                    //Render to an offscreen bitmap, then draw the result on the canvas for Marshmallow.
                    Canvas bmpcanv = new Canvas();
                    Bitmap tempBitmap = Bitmap.createBitmap(drawable_long.getBounds().width() * 8, drawable_long.getBounds().height() * 4, Bitmap.Config.ARGB_8888);
                    bmpcanv.setBitmap(tempBitmap);
                    tempBitmap.eraseColor(Color.TRANSPARENT);
                    drawable_long.draw(bmpcanv);
                    canvas.drawBitmap(tempBitmap, 0, 0, null);
                    tempBitmap.recycle();
                }
                canvas.rotate((float) -angleMinute, canvas.getWidth() / 2, canvas.getHeight() / 2);
            }

            // Rotation pivot
            if (WidgetPrefs.getAnimateBackground(widgetType,appWidgetId)) {
                paint.setColor(Color.WHITE);
            } else {
                paint.setColor(Color.argb(255, 255, 255, 255));
            }
            paint.setStyle(Paint.Style.FILL);
            paint.setStrokeWidth(1);

            // Second hand
            if ((WidgetPrefs.getUseSecond(widgetType, appWidgetId) || mode == 1 || mode == 2) && WidgetPrefs.getHourHandsType(widgetType, appWidgetId) != 4) {
                paint.setColor(secondHandColor);
                paint.setStrokeWidth(widthSecond);
                double angleSecond = (6 * second) % 360;

                // The longest hand: tip 53 units from the centre and tail 8 units behind it, drawn
                // in secondHandColor rather than a time-of-day colour.
                pointA.set(0, 8 * scale);
                pointB.set(0, -(60 - 7) * scale);
                rotatePoints(pointA, pointB, angleSecond);
                translatePoints(pointA, pointB, 60 * scale, 60 * scale);
                drawLine(canvas, pointA, pointB, paint);
            }

        }

        // Sunrise / sunset icon during twilight
        if (WidgetPrefs.getTrackSunset(widgetType, appWidgetId) && (mode == 0 || mode == 4 || mode == 3)
                && WidgetPrefs.getTrackTwilight(widgetType, appWidgetId) && WidgetPrefs.getUseSunsetIcon(widgetType, appWidgetId) && blendColor(0, 1) != 0 && blendColor(0, 1) != 1) {
            // The condition above uses blendColor(0, 1) as a probe: 0 means the day span, 1 the
            // night span, and anything else (a blended colour or -1) a twilight span, so the icon
            // appears only in twilight. The next lines keep whichever of the hand colour and the
            // face shade has the higher HSV value, as chooseBrighterColor does.
            float[] hsvShade = new float[3];
            float[] hsvHand = new float[3];
            setHandPaintColor(widgetType, appWidgetId);
            Color.colorToHSV(paint.getColor(), hsvHand);
            applyHandShade(widgetType, appWidgetId);
            Color.colorToHSV(paint.getColor(), hsvShade);
            if (hsvHand[2] > hsvShade[2])
                setHandPaintColor(widgetType, appWidgetId);
            else
                applyHandShade(widgetType, appWidgetId);
            int iconResId;
            // Morning and evening are split at noon. Before 12, the icon is dawn before the
            // 90.83333 morning time and sunrise after it; from 12 on, it is sunset before the
            // evening time and dusk after it. Example: with the event at 6:42, 6:30 shows dawn and
            // 6:50 shows sunrise.
            if (hour < 12) {
                SolarCalculator.computeMinutes(latitude, longitude, timezoneOffsetHours, dayOfYear, 90.83333);
                if (hour<SolarCalculator.getHours() || (hour==SolarCalculator.getHours() && minute<SolarCalculator.getMinutes())) {iconResId = R.drawable.dawn_icon;} else{ iconResId = R.drawable.sunrise_icon;}
            } else                 {
                SunCalc.computeMinutes(latitude, longitude, timezoneOffsetHours, dayOfYear, 90.83333);
                if (hour<SunCalc.getHours() || (hour==SunCalc.getHours() && minute<SunCalc.getMinutes())) {iconResId = R.drawable.sunset_icon;} else{iconResId = R.drawable.dusk_icon ;}
            }

            boolean isLollipopOrLater=android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
            // Top-right icon; the divisor is 4 in HD and 5 otherwise. With 5, 100 / 5 * 7 / 10 =
            // 14, so the icon spans 86 % to 100 % of the width and the top fifth of the height.
            // With 4, integer division gives 17, so 83 % to 100 % and the top quarter.
            int sizeDivisor = WidgetPrefs.getHQModeLevel(widgetType, appWidgetId) == WidgetPrefs.hqModeDefaults[1] ? 4 : 5;
            Drawable twilightIcon = null;
            if (!isLollipopOrLater){
                twilightIcon = ContextCompat.getDrawable(MyApplication.getAppContext(), iconResId);
                twilightIcon.setBounds((canvas.getWidth() * (100 -(100/sizeDivisor*7/10) ) / 100), 0, canvas.getWidth(), canvas.getHeight() / sizeDivisor);
                twilightIcon.setColorFilter(paint.getColor(), PorterDuff.Mode.MULTIPLY);
                twilightIcon.draw(canvas);
            }
            else
            {
                twilightIcon = MyApplication.getAppContext().getDrawable(iconResId);
                twilightIcon.setBounds((canvas.getWidth() * (100 -(100/sizeDivisor*7/10) ) / 100), 0, canvas.getWidth(), canvas.getHeight() / sizeDivisor);
                twilightIcon.setColorFilter(paint.getColor(), PorterDuff.Mode.MULTIPLY);
                twilightIcon.draw(canvas);
            }

        }



        if ((WidgetPrefs.getTrackMe(widgetType, appWidgetId) ) && (mode == 0 || mode == 4 || mode == 3)) {
            //Crtanje tacke praćene lokacije

            int sizeDivisor = WidgetPrefs.getHQModeLevel(widgetType, appWidgetId) == WidgetPrefs.hqModeDefaults[1] ? 4 : 5;

            // The placemark uses whichever of the hand colour and the face shade is brighter.
            chooseBrighterColor(widgetType, appWidgetId);
            boolean isLollipopOrLater=android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
            Drawable placemarkIcon = null;
            if (isLollipopOrLater == false){
                placemarkIcon = ContextCompat.getDrawable(MyApplication.getAppContext(), R.drawable.placemark);
            }
            else {
                placemarkIcon = MyApplication.getAppContext().getDrawable(R.drawable.placemark);
            }

            // Bottom-left marker. With divisor 5, markerPercent 20 puts the top edge at 100 - 14 =
            // 86 % of the height and the right edge at 10 % of the width; with divisor 4, at 82 %
            // and 12 %.
            int markerPercent = 100 / sizeDivisor;
            placemarkIcon.setBounds(0, (100 - markerPercent * 72 / 100) * canvas.getHeight() / 100, markerPercent * 50 / 100 * canvas.getWidth() / 100, canvas.getHeight());
            placemarkIcon.setColorFilter(paint.getColor(), PorterDuff.Mode.MULTIPLY);
            placemarkIcon.draw(canvas);
        }

        if (WidgetPrefs.getDisplayWeather(widgetType, appWidgetId) && (mode == 0 || mode == 4 || mode == 3)) {

            chooseBrighterColor(widgetType, appWidgetId);
            String _weatherIcon = WidgetPrefs.getWeatherIcon(widgetType, appWidgetId);

            // Time as decimal hours without seconds, compared with the official dusk and dawn
            // hours computed above.
            double current_n_days_hour = (hour + (minute / 60.0));
            // Day/night variant of the icon follows the local sun
            if (WidgetPrefs.getTrackSunset(widgetType, appWidgetId) && ((current_n_days_hour >= officialDuskHour) || (current_n_days_hour < officialDawnHour))) {
                // With sunset tracking, the day/night letter of the icon code follows the sun:
                // between official dusk and dawn '02d' becomes '02n', otherwise '02n' becomes
                // '02d'. Without tracking the stored code is used as is.
                _weatherIcon = _weatherIcon.replaceAll("d", "n");
            } else if (WidgetPrefs.getTrackSunset(widgetType, appWidgetId)) {
                _weatherIcon = _weatherIcon.replaceAll("n", "d");
            }
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Paint paint_da_ne_presijeca = new Paint();
            Canvas iconCanvas;
            Drawable drawable_vreme_mala = null;
            // Codes not in the switch, including an empty string, fall back to the wb_ drawable.
            switch (_weatherIcon) {
                case "01d":{drawable_vreme_mala= ( android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ) ?  ContextCompat.getDrawable(MyApplication.getAppContext(), R.drawable.w01d_) : MyApplication.getAppContext().getDrawable(R.drawable.w01d_); break;}
                case "01n":{drawable_vreme_mala= ( android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ) ?  ContextCompat.getDrawable(MyApplication.getAppContext(), R.drawable.w01n_) : MyApplication.getAppContext().getDrawable(R.drawable.w01n_); break;}
                case "02d":{drawable_vreme_mala= ( android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ) ?  ContextCompat.getDrawable(MyApplication.getAppContext(), R.drawable.w02d_) : MyApplication.getAppContext().getDrawable(R.drawable.w02d_); break;}
                case "02n":{drawable_vreme_mala= ( android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ) ?  ContextCompat.getDrawable(MyApplication.getAppContext(), R.drawable.w02n_) : MyApplication.getAppContext().getDrawable(R.drawable.w02n_); break;}
                case "03d":{drawable_vreme_mala= ( android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ) ?  ContextCompat.getDrawable(MyApplication.getAppContext(), R.drawable.w03d_) : MyApplication.getAppContext().getDrawable(R.drawable.w03d_); break;}
                case "03n":{drawable_vreme_mala= ( android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ) ?  ContextCompat.getDrawable(MyApplication.getAppContext(), R.drawable.w03n_) : MyApplication.getAppContext().getDrawable(R.drawable.w03n_); break;}
                case "04d":{drawable_vreme_mala= ( android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ) ?  ContextCompat.getDrawable(MyApplication.getAppContext(), R.drawable.w04d_) : MyApplication.getAppContext().getDrawable(R.drawable.w04d_); break;}
                case "04n":{drawable_vreme_mala= ( android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ) ?  ContextCompat.getDrawable(MyApplication.getAppContext(), R.drawable.w04n_) : MyApplication.getAppContext().getDrawable(R.drawable.w04n_); break;}
                case "09d":{drawable_vreme_mala= ( android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ) ?  ContextCompat.getDrawable(MyApplication.getAppContext(), R.drawable.w09d_) : MyApplication.getAppContext().getDrawable(R.drawable.w09d_); break;}
                case "09n":{drawable_vreme_mala= ( android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ) ?  ContextCompat.getDrawable(MyApplication.getAppContext(), R.drawable.w09n_) : MyApplication.getAppContext().getDrawable(R.drawable.w09n_); break;}
                case "10d":{drawable_vreme_mala= ( android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ) ?  ContextCompat.getDrawable(MyApplication.getAppContext(), R.drawable.w10d_) : MyApplication.getAppContext().getDrawable(R.drawable.w10d_); break;}
                case "10n":{drawable_vreme_mala= ( android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ) ?  ContextCompat.getDrawable(MyApplication.getAppContext(), R.drawable.w10n_) : MyApplication.getAppContext().getDrawable(R.drawable.w10n_); break;}
                case "11d":{drawable_vreme_mala= ( android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ) ?  ContextCompat.getDrawable(MyApplication.getAppContext(), R.drawable.w11d_) : MyApplication.getAppContext().getDrawable(R.drawable.w11d_); break;}
                case "11n":{drawable_vreme_mala= ( android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ) ?  ContextCompat.getDrawable(MyApplication.getAppContext(), R.drawable.w11n_) : MyApplication.getAppContext().getDrawable(R.drawable.w11n_); break;}
                case "13d":{drawable_vreme_mala= ( android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ) ?  ContextCompat.getDrawable(MyApplication.getAppContext(), R.drawable.w13d_) : MyApplication.getAppContext().getDrawable(R.drawable.w13d_); break;}
                case "13n":{drawable_vreme_mala= ( android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ) ?  ContextCompat.getDrawable(MyApplication.getAppContext(), R.drawable.w13n_) : MyApplication.getAppContext().getDrawable(R.drawable.w13n_); break;}
                case "50d":{drawable_vreme_mala= ( android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ) ?  ContextCompat.getDrawable(MyApplication.getAppContext(), R.drawable.w50d_) : MyApplication.getAppContext().getDrawable(R.drawable.w50d_); break;}
                case "50n":{drawable_vreme_mala= ( android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ) ?  ContextCompat.getDrawable(MyApplication.getAppContext(), R.drawable.w50n_) : MyApplication.getAppContext().getDrawable(R.drawable.w50n_); break;}
                default:{drawable_vreme_mala= ( android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ) ?  ContextCompat.getDrawable(MyApplication.getAppContext(), R.drawable.wb_) : MyApplication.getAppContext().getDrawable(R.drawable.wb_); break;}
            }

            if(drawable_vreme_mala != null ) {

                // Cut the icon's shape out of the face before drawing it
                Bitmap iconBitmap = Bitmap.createBitmap(drawable_vreme_mala.getIntrinsicWidth()/ 4, drawable_vreme_mala.getIntrinsicHeight()/ 4, Bitmap.Config.ARGB_8888);
                iconCanvas = new Canvas(iconBitmap);
                drawable_vreme_mala.setBounds(0, 0, iconCanvas.getWidth(), iconCanvas.getHeight());

                try{drawable_vreme_mala.draw(iconCanvas);}catch (Exception z){z.printStackTrace();Log.e("Jovan","Crash na " + "_"+_weatherIcon);}
                if (iconBitmap != null) {
                    iconBitmap = Bitmap.createScaledBitmap(iconBitmap, canvas.getWidth() * 290 / 1000, canvas.getHeight() * 290 / 1000, true);

                    if (iconBitmap != null) {
                        paint_da_ne_presijeca.setAntiAlias( true );
                        paint_da_ne_presijeca.setFilterBitmap( true );
                        paint_da_ne_presijeca.setDither(true);
                        paint_da_ne_presijeca.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
                        // The destination rect, 71 % to 100 % of the width and 62 % to 91 % of the
                        // height, is the same one the visible icon uses below, so the hole and the
                        // icon line up.
                        canvas.drawBitmap(iconBitmap, null, new Rect(canvas.getWidth()*710/1000,canvas.getHeight()*620/1000,canvas.getWidth()*1000/1000,canvas.getHeight()*910/1000), paint_da_ne_presijeca);

                    }

                }
            }

            Drawable drawable_vreme = null;
            switch (_weatherIcon) {
                case "01d":{drawable_vreme= ( android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ) ?  ContextCompat.getDrawable(MyApplication.getAppContext(), R.drawable.w01d) : MyApplication.getAppContext().getDrawable(R.drawable.w01d); break;}
                case "01n":{drawable_vreme= ( android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ) ?  ContextCompat.getDrawable(MyApplication.getAppContext(), R.drawable.w01n) : MyApplication.getAppContext().getDrawable(R.drawable.w01n); break;}
                case "02d":{drawable_vreme= ( android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ) ?  ContextCompat.getDrawable(MyApplication.getAppContext(), R.drawable.w02d) : MyApplication.getAppContext().getDrawable(R.drawable.w02d); break;}
                case "02n":{drawable_vreme= ( android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ) ?  ContextCompat.getDrawable(MyApplication.getAppContext(), R.drawable.w02n) : MyApplication.getAppContext().getDrawable(R.drawable.w02n); break;}
                case "03d":{drawable_vreme= ( android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ) ?  ContextCompat.getDrawable(MyApplication.getAppContext(), R.drawable.w03d) : MyApplication.getAppContext().getDrawable(R.drawable.w03d); break;}
                case "03n":{drawable_vreme= ( android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ) ?  ContextCompat.getDrawable(MyApplication.getAppContext(), R.drawable.w03n) : MyApplication.getAppContext().getDrawable(R.drawable.w03n); break;}
                case "04d":{drawable_vreme= ( android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ) ?  ContextCompat.getDrawable(MyApplication.getAppContext(), R.drawable.w04d) : MyApplication.getAppContext().getDrawable(R.drawable.w04d); break;}
                case "04n":{drawable_vreme= ( android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ) ?  ContextCompat.getDrawable(MyApplication.getAppContext(), R.drawable.w04n) : MyApplication.getAppContext().getDrawable(R.drawable.w04n); break;}
                case "09d":{drawable_vreme= ( android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ) ?  ContextCompat.getDrawable(MyApplication.getAppContext(), R.drawable.w09d) : MyApplication.getAppContext().getDrawable(R.drawable.w09d); break;}
                case "09n":{drawable_vreme= ( android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ) ?  ContextCompat.getDrawable(MyApplication.getAppContext(), R.drawable.w09n) : MyApplication.getAppContext().getDrawable(R.drawable.w09n); break;}
                case "10d":{drawable_vreme= ( android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ) ?  ContextCompat.getDrawable(MyApplication.getAppContext(), R.drawable.w10d) : MyApplication.getAppContext().getDrawable(R.drawable.w10d); break;}
                case "10n":{drawable_vreme= ( android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ) ?  ContextCompat.getDrawable(MyApplication.getAppContext(), R.drawable.w10n) : MyApplication.getAppContext().getDrawable(R.drawable.w10n); break;}
                case "11d":{drawable_vreme= ( android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ) ?  ContextCompat.getDrawable(MyApplication.getAppContext(), R.drawable.w11d) : MyApplication.getAppContext().getDrawable(R.drawable.w11d); break;}
                case "11n":{drawable_vreme= ( android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ) ?  ContextCompat.getDrawable(MyApplication.getAppContext(), R.drawable.w11n) : MyApplication.getAppContext().getDrawable(R.drawable.w11n); break;}
                case "13d":{drawable_vreme= ( android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ) ?  ContextCompat.getDrawable(MyApplication.getAppContext(), R.drawable.w13d) : MyApplication.getAppContext().getDrawable(R.drawable.w13d); break;}
                case "13n":{drawable_vreme= ( android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ) ?  ContextCompat.getDrawable(MyApplication.getAppContext(), R.drawable.w13n) : MyApplication.getAppContext().getDrawable(R.drawable.w13n); break;}
                case "50d":{drawable_vreme= ( android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ) ?  ContextCompat.getDrawable(MyApplication.getAppContext(), R.drawable.w50d) : MyApplication.getAppContext().getDrawable(R.drawable.w50d); break;}
                case "50n":{drawable_vreme= ( android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ) ?  ContextCompat.getDrawable(MyApplication.getAppContext(), R.drawable.w50n) : MyApplication.getAppContext().getDrawable(R.drawable.w50n); break;}
                default:{drawable_vreme= ( android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ) ?  ContextCompat.getDrawable(MyApplication.getAppContext(), R.drawable.wb) : MyApplication.getAppContext().getDrawable(R.drawable.wb); break;}
            }
            // Records whether the visible icon was set up; this picks the temperature colour
            // below.
            int iconDrawn = 0;

            if(drawable_vreme != null ) {

                // Tinted by MULTIPLY with the brighter colour chosen at the start of this block.
                drawable_vreme.setBounds(canvas.getWidth()*710/1000, canvas.getHeight()*620/1000, canvas.getWidth() * 1000 / 1000, canvas.getHeight() * 910 / 1000);
                drawable_vreme.setColorFilter(paint.getColor(), PorterDuff.Mode.MULTIPLY);
               iconDrawn = 1;
                try {
                    drawable_vreme.draw(canvas);
                }catch (Exception z){z.printStackTrace();Log.e("Jovan","Crash na " +_weatherIcon);
                }
            }

            // The temperature text uses the numeral size, 40 % larger in HD.
            float textSize1 = numeralSizes[WidgetPrefs.getFactoryValue(widgetType)-1] * scale;
            paint.setTextSize(textSize1);
            paint.setTextAlign(Paint.Align.CENTER);
                if(iconDrawn !=0) {
                    chooseBrighterColor(widgetType, appWidgetId);
                }else{
                    setHandPaintColor(widgetType, appWidgetId);
                }

            if (WidgetPrefs.getHQModeLevel(widgetType, appWidgetId)== WidgetPrefs.hqModeDefaults[1]) {//high --> HD mode
                textSize1 *= 1.4f;
                paint.setTextSize(textSize1);
            }

            paint.setTextScaleX(0.8f);
            paint.setStyle(Paint.Style.FILL);
            // Anchored bottom-right: the baseline is on the bottom edge (120 units) and the centre
            // is 15 units in from the right. Three-digit values move 5 units further left.
            pointB.set(120 * scale, 120 * scale);
            translatePoint(pointB, -15 * scale, 0 * scale);

            float tempCelsius = WidgetPrefs.getWeatherTemperature(widgetType, appWidgetId);
            if (!WidgetPrefs.isTempCelsius()){
                // The stored value is treated as Celsius and Fahrenheit is computed here: 20
                // becomes 68 and -10 becomes 14. The range checks below test the converted value.
                tempCelsius = tempCelsius * 9.0f / 5.0f + 32.0f;
            }
            if(tempCelsius >= 100)
            {
                translatePoint(pointB, -5 * scale, 0 * scale);
            }
            // The cast truncates toward zero, so 21.7 shows 21 and -3.6 shows -3. Values at or
            // below -100 show only a dash.
            String _temp = String.valueOf((int)tempCelsius);
            if(tempCelsius <= -100) {
                _temp = "-";
            }
            canvas.drawText(_temp + Character.toString ((char) 186) + (WidgetPrefs.isTempCelsius() ? "C" : "F"), pointB.x, pointB.y, paint);

        }

        // Sleep overlay for mode 3: the message goes 15 units below the centre at alpha 35 of 255.
        // Then the overlay image is stretched over the whole bitmap with a paint alpha of 15.
        if (mode == 3) {
            int n = WidgetPrefs.getFactoryValue(widgetType);
            float textSize1 = numeralSizes[n-1] * scale;
            paint.setTextSize(textSize1);
            paint.setTextAlign(Paint.Align.CENTER);
            setHandPaintColor(widgetType, appWidgetId);
            if (WidgetPrefs.getHQModeLevel(widgetType, appWidgetId)== WidgetPrefs.hqModeDefaults[1]) {//high --> HD mode
                textSize1 *= 1.4f;
                paint.setTextSize(textSize1);
            }
            paint.setTextScaleX(0.8f);
            paint.setStyle(Paint.Style.FILL);
            float pal_hsv[] = new float[] {0,0,0};
            Color.colorToHSV(paint.getColor(), pal_hsv);
            // The HSV round trip keeps the hue, saturation and value of the hand colour and swaps
            // in only the low alpha.
            paint.setColor(Color.HSVToColor(35,pal_hsv));
            pointB.set(60 * scale, 60 * scale);
            translatePoint(pointB, 0 * scale, 15 * scale);
            canvas.drawText(MyApplication.getAppContext().getResources().getString(R.string.sleeping_message), pointB.x, pointB.y, paint);

            float pal1_hsv[] = new float[] {0,0,0};
            Color.colorToHSV(Color.WHITE, pal1_hsv);
            paint.setColor(Color.HSVToColor(15,pal1_hsv));

            int imgres=R.drawable.sleeping_gr;
            Bitmap imageID = BitmapFactory.decodeResource(MyApplication.getAppContext().getResources(), imgres);
            Bitmap resized = Bitmap.createScaledBitmap(imageID, canvas.getWidth(), canvas.getHeight(), true);
            canvas.drawBitmap(resized, 0, 0, paint);
            imageID.recycle();
            resized.recycle();

        }

    }

    // Day colour between the morning and evening twilight, night colour outside of it,
    // and a linear blend of the two across twilight
    public final int blendColor(int beginDay, int endDay) {

        // Expects the order civilDawn < officialDawn < astroDawn < astroDusk < officialDusk <
        // civilDusk, as in the defaults 5, 6, 7, 17, 18 and 19. Day is [astroDawn, astroDusk),
        // night runs from civilDusk to before civilDawn, and the two gaps are twilight. Seconds
        // are included, so the blend changes every second.
        double currentTime24h = (second / 3600.0) + (minute / 60.0 + hour);
        if (currentTime24h >= astroDawnHour && currentTime24h < astroDuskHour)
            return beginDay;
        if (currentTime24h >= civilDuskHour || currentTime24h < civilDawnHour)
            return endDay;

        // The hour hand's angle, used as the position inside the twilight span
        double bonusAngle = (second / 120.0 + (minute / 2.0 + hour * 30.0)) % 360.0;
        double multiplier;
        int fromColor;
        int toColor;
        if (currentTime24h >= astroDuskHour && currentTime24h < civilDuskHour) {
            // The angle repeats every 12 hours, so astroDuskHour % 12 * 30 is the angle where the
            // span starts. Example: astroDusk 17.0, civilDusk 19.0 and 18:00:00 give angle 180 and
            // start 150, so (180 - 150) / 60 = 0.5, halfway.
            multiplier = (bonusAngle - astroDuskHour % 12.0 * 30.0) / ((civilDuskHour - astroDuskHour) * 30.0);
            fromColor = beginDay;
            toColor = endDay;
        } else if (currentTime24h >= civilDawnHour && currentTime24h < astroDawnHour) {
            // Dawn runs the other way, from the night colour to the day colour. Example: civilDawn
            // 5.0, astroDawn 7.0 and 05:30:00 give angle 165 and start 150, so 15 / 60 = 0.25.
            multiplier = (bonusAngle - civilDawnHour % 12.0 * 30.0) / ((astroDawnHour - civilDawnHour) * 30.0);
            fromColor = endDay;
            toColor = beginDay;
        } else {
            // Reached only when the span fields are out of the expected order; as an ARGB int, -1
            // is opaque white.
            return -1;
        }

        // Each channel is interpolated separately from fromColor toward toColor and truncated to
        // an int, with alpha fixed at 255.
        return Color.argb(255,
                (int) ((Color.red(toColor) - Color.red(fromColor)) * multiplier + Color.red(fromColor)),
                (int) ((Color.green(toColor) - Color.green(fromColor)) * multiplier + Color.green(fromColor)),
                (int) (multiplier * (Color.blue(toColor) - Color.blue(fromColor)) + Color.blue(fromColor)));
    }


    /**
     * Canvas.drawLine ignores the paint's style, so lines are stroked with the current width and
     * cap even while the style is FILL.
     */
    public final void drawLine(Canvas canvas, PointF startPoint, PointF endPoint, Paint paint) {
        canvas.drawLine(startPoint.x, startPoint.y, endPoint.x, endPoint.y, paint);
    }

    /**
     * Builds a new closed three-point path on each call and draws it with the paint's current
     * style, colour and transfer mode; the outline hands rely on this to erase with CLEAR.
     */
    public final void fillTriangle(Canvas canvas, PointF pointA, PointF pointB, PointF pointC, Paint paint) {
        Path path = new Path();
        path.setFillType(Path.FillType.EVEN_ODD);
        path.moveTo(pointA.x, pointA.y);
        path.lineTo(pointB.x, pointB.y);
        path.lineTo(pointC.x, pointC.y);
        path.lineTo(pointA.x, pointA.y);
        path.close();
        canvas.drawPath(path, paint);
    }


    /**
     * Sets paint to the face colour for the current time, from backColor and
     * nightBackgroundColor. The twilight gradient is used only with an animated background, the
     * reverse of setHandPaintColor. With a transparent background, alpha drops to 0x80 (128), or
     * to 0xA0 (160) when animated.
     */
    public final void applyHandShade(int widgetType, int appWidgetId) {
        if (WidgetPrefs.getAnimateBackground(widgetType,appWidgetId) ) {
            chooseHandColor(widgetType, appWidgetId, false, true);
        } else {
            chooseHandColor(widgetType, appWidgetId, false, false);
        }

        float[] hsv = new float[]{0, 0, 0};
        int koef = 0xFF;

        if (WidgetPrefs.getUseBgTransparent(widgetType, appWidgetId))
        {
            if (WidgetPrefs.getAnimateBackground(widgetType,appWidgetId) == false) {
                koef = 0x80;
            } else {
                koef = 0xA0;
            }
        }
        // The HSV round trip keeps hue, saturation and value and replaces only the alpha that
        // chooseHandColor left, which is 255 whenever sunset tracking is on.
        Color.colorToHSV(paint.getColor(), hsv);
        paint.setColor(Color.HSVToColor(koef, hsv));
    }


    /**
     * Leaves the paint set to whichever of the hand colour and the face shade has the higher HSV
     * value. On a tie the face shade wins, with its reduced alpha when the background is
     * transparent.
     */
    public final void chooseBrighterColor(int widgetType, int appWidgetId) {
        float[] hsbvals1 = new float[3];
        float[] hsbvals2 = new float[3];
        setHandPaintColor(widgetType, appWidgetId);
        Color.colorToHSV(paint.getColor(), hsbvals1);
        applyHandShade(widgetType, appWidgetId);
        Color.colorToHSV(paint.getColor(), hsbvals2);
        if (hsbvals1[2] > hsbvals2[2])
            setHandPaintColor(widgetType, appWidgetId);
        else
            applyHandShade(widgetType, appWidgetId);
    }

    /**
     * Hand colours. With twilight tracking, a static background uses the four-step gradient
     * through twilightColor, and an animated background uses the direct blendColor fade instead.
     */
    public final void setHandPaintColor(int widgetType, int appWidgetId) {
        if (WidgetPrefs.getAnimateBackground(widgetType,appWidgetId)) {
            chooseHandColor(widgetType, appWidgetId, true,  false);
        } else {
            chooseHandColor(widgetType, appWidgetId, true,  true);
        }
    }

    /**
     * userHandColor picks the hand colours (dayColor, nightHandColor) over the face colours
     * (backColor, nightBackgroundColor). Without sunset tracking the day colour is used with its
     * own alpha and the method returns. Otherwise night applies from official dusk to before
     * official dawn. Twilight tracking then refines this, either in four steps through
     * twilightColor or with blendColor straight from day to night. Alpha is forced to 255 at the
     * end.
     */
    public final void chooseHandColor(int widgetType, int appWidgetId, boolean userHandColor, boolean twilightGradient) {

        float hsv[] = new float[] {0,0,0};
        // Seconds are left out of this day/night test, but the twilight branch below includes
        // them.
        double currentTime24h = (minute / 60.0) + hour;
        int colorDay = userHandColor ? dayColor : backColor;
        int colorNight = userHandColor ? nightHandColor : nightBackgroundColor;
        if (!WidgetPrefs.getTrackSunset(widgetType, appWidgetId)) {
            paint.setColor(colorDay);
            return;
        }
        // Example with officialDusk 18.25: 18:14 gives 18.233 and stays day, while 18:15 gives
        // 18.25 and switches to night.
        if ((currentTime24h >= officialDuskHour) || (currentTime24h < officialDawnHour))
            paint.setColor(colorNight);
        else
            paint.setColor(colorDay);
        if (WidgetPrefs.getTrackTwilight(widgetType, appWidgetId)) {
            int handColor;
            if (twilightGradient) {
                double currentTime24h_kopija = (second / 3600.0) + (minute / 60.0 + hour);

                if ((currentTime24h_kopija >= astroDawnHour) && (currentTime24h_kopija < astroDuskHour)) {
                    handColor = colorDay;
                } else if ((currentTime24h_kopija >= civilDuskHour) || (currentTime24h_kopija < civilDawnHour)) {
                    handColor = colorNight;
                } else {
                    // Fade through the twilight colour, positioned by the hour hand's angle
                    double bojice = (second / 120.0 + (minute / 2.0 + hour * 30.0)) % 360.0;
                    double progress = 0;
                    int fromColor = 0;
                    int toColor = 0;
                    boolean inTwilight = true;

                    // Four steps across twilight: day to twilightColor before official dusk,
                    // twilightColor to night after it, and the mirror of this at dawn. Example:
                    // officialDusk 18, civilDusk 19 and 18:30:00 give angle 195 and progress (195
                    // - 180) / 30 = 0.5.
                    if ((currentTime24h_kopija >= astroDuskHour) && (currentTime24h_kopija < officialDuskHour)) {
                        progress = (bojice - astroDuskHour % 12.0 * 30.0) / ((officialDuskHour - astroDuskHour) * 30.0);
                        fromColor = colorDay;
                        toColor = twilightColor;
                    } else if ((currentTime24h_kopija >= officialDuskHour) && (currentTime24h_kopija < civilDuskHour)) {
                        progress = (bojice - officialDuskHour % 12.0 * 30.0) / ((civilDuskHour - officialDuskHour) * 30.0);
                        fromColor = twilightColor;
                        toColor = colorNight;
                    } else if ((currentTime24h_kopija >= civilDawnHour) && (currentTime24h_kopija < officialDawnHour)) {
                        progress = (bojice - civilDawnHour % 12.0 * 30.0) / ((officialDawnHour - civilDawnHour) * 30.0);
                        fromColor = colorNight;
                        toColor = twilightColor;
                    } else if ((currentTime24h_kopija >= officialDawnHour) && (currentTime24h_kopija < astroDawnHour)) {
                        progress = (bojice - officialDawnHour % 12.0 * 30.0) / ((astroDawnHour - officialDawnHour) * 30.0);
                        fromColor = twilightColor;
                        toColor = colorDay;
                    } else {
                        inTwilight = false;
                    }

                    if (inTwilight) {
                        handColor = Color.argb(255,
                                (int) ((Color.red(toColor) - Color.red(fromColor)) * progress + Color.red(fromColor)),
                                (int) ((Color.green(toColor) - Color.green(fromColor)) * progress + Color.green(fromColor)),
                                (int) (progress * (Color.blue(toColor) - Color.blue(fromColor)) + Color.blue(fromColor)));
                    } else {
                        // As an ARGB int, -1 is opaque white; this is reached only when the
                        // twilight fields are out of order.
                        handColor = -1;
                    }
                }
            }
            else {
                // Without the gradient, blendColor fades straight from day to night with no
                // twilightColor step.
                handColor = blendColor(colorDay, colorNight);
            }
            paint.setColor(handColor);
        }

        Color.colorToHSV(paint.getColor(), hsv);

        paint.setColor(Color.HSVToColor(255, hsv));

    }

    /**
     * Adds the offset in place, and a null point is ignored. Callers pass the centre, (60, 60) *
     * scale, after rotating.
     */
    public final void translatePoint(PointF point, double x, double y) {
        if (point != null) {
            point.x += x;
            point.y += y;

        }
    }

    public final void translatePoints(PointF pointA, PointF pointB, double x, double y) {
        translatePoint(pointA, x, y);
        translatePoint(pointB, x, y);
    }

    public final void translateTriangle(PointF pointA, PointF pointB, PointF pointC, double x, double y) {
        translatePoint(pointA, x, y);
        translatePoint(pointB, x, y);
        translatePoint(pointC, x, y);
    }

    /**
     * Rotates in place about the origin by angle degrees. Because canvas y points down, positive
     * angles turn clockwise: (0, -52) turned by 90° becomes (52, 0). A zero angle or a null point
     * returns unchanged, and the results are rounded to float.
     */
    public final void rotatePoint(PointF point, double angle) {
        if ((point == null) || (angle == 0))
            return;

        double x, y;
        double radian = Math.toRadians(angle);
        double cosRadian = Math.cos(radian);
        double sinRadian = Math.sin(radian);

        x = point.x * cosRadian - point.y * sinRadian;
        y = point.x * sinRadian + point.y * cosRadian;

        point.x = (float) x;
        point.y = (float) y;
    }

    public final void rotatePoints(PointF pointA, PointF pointB, double angle) {
        rotatePoint(pointA, angle);
        rotatePoint(pointB, angle);
    }

    public final void rotateTriangle(PointF pointA, PointF pointB, PointF pointC, double angle) {
        rotatePoint(pointA, angle);
        rotatePoint(pointB, angle);
        rotatePoint(pointC, angle);
    }


    /**
     * Background half of a location request: it asks for one coarse, low-power fix, delivered to a
     * LocationUpdateListener on the main looper, then waits 750 ms before finishing.
     */
    public static final class LocationRequestTask extends AsyncTask<Void, Void, Void> {

        @Override
        public final Void doInBackground(Void... dummyArgs) {
            // Runs only if refreshLocation set the flag, and clears it at once, so one flag gives
            // at most one request.
            if ((WidgetPrefs.locationRequested)) {
                WidgetPrefs.locationRequested = false;
                LocationManager mLocationManager = (LocationManager) MyApplication.appContext.getSystemService(Context.LOCATION_SERVICE);
                Criteria criteria = new Criteria();
                criteria.setAccuracy(Criteria.ACCURACY_COARSE);
                criteria.setPowerRequirement(Criteria.POWER_LOW);
                try {
                    // A missing location permission raises SecurityException. That and
                    // IllegalArgumentException are logged, and the task ends without a request.
                    mLocationManager.requestSingleUpdate(criteria, new LocationUpdateListener(), Looper.getMainLooper());
                    SystemClock.sleep(750L);
                } catch (SecurityException | IllegalArgumentException e) {
                    e.printStackTrace();
                    Log.e("Jovan", "Location update " + (e instanceof SecurityException ? "security" : "argument")
                            + " exception: " + e.getLocalizedMessage());
                }
            }
            return null;
        }

    }



    /**
     * Params in order: widget type, widget id, latitude, longitude, all as strings. Stores the locality
     * as the slot's custom time zone name, falling back to the country name and then the default
     * tracking city. Only a lookup that throws nothing goes on to wait 1.2 s and publish progress.
     */
    public static final class ReverseGeocodeTask extends AsyncTask<String, Void, Object> {

        /**
         * Filled from the string params in doInBackground and read again in onProgressUpdate,
         * which runs on the main thread after publishProgress.
         */
        public int widgetType;
        public int appWidgetId;
        public float latitude;
        public float longitude;

        @Override
        public final Object doInBackground(String... params) {
            // Integer.valueOf and Float.valueOf throw NumberFormatException for bad params. That
            // happens outside the try below, so it ends the task with an exception.
            widgetType = Integer.valueOf(params[0]);
            appWidgetId = Integer.valueOf(params[1]);
            latitude = Float.valueOf(params[2]);
            longitude = Float.valueOf(params[3]);
            SystemClock.elapsedRealtime();
            // The geocoder returns names in the device's default locale.
            Geocoder geocoder = new Geocoder(MyApplication.appContext, Locale.getDefault());
            try {
                // At most one address is requested. A null or empty list stores nothing, but the
                // task still waits and publishes progress.
                List<Address> address_list = geocoder.getFromLocation(latitude, longitude, 1);
                if ((address_list != null) && (address_list.size() > 0)) {
                    Address address = address_list.get(0);

                    String cityName = address.getLocality();
                    if (cityName == null) {
                        cityName = address.getCountryName();
                        if (cityName == null) {
                            cityName = MyApplication.appContext.getString(R.string.default_tracking_city);
                        }
                    }

                    WidgetPrefs widgetPrefs = new WidgetPrefs();
                    widgetPrefs.setCustomTimeZoneName(
                            MyApplication.appContext,
                            widgetType,
                            cityName,
                            appWidgetId
                    );
                }

                // Waits 1.2 s, then publishProgress triggers onProgressUpdate on the main thread
                // to redraw with the new name.
                SystemClock.sleep(1200L);
                publishProgress();
                return null;

            } catch (IOException e) {
                e.printStackTrace();
                // I/O failures from the geocoder and any other exception are logged; no progress
                // is published, so no redraw follows.
                Log.e("Jovan debug info:", "drawClockFace: I/O exception kod trazenja imena lokacije preko Geocodera " + WidgetPrefs.getCustomTimeZoneName(widgetType, appWidgetId) + " " + e.getLocalizedMessage());
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("Jovan debug info:", "drawClockFace: Argument exception kod trazenja imena lokacije preko Geocodera " + WidgetPrefs.getCustomTimeZoneName(widgetType, appWidgetId) + " " + e.getLocalizedMessage());
            }

            return null;
        }

        @Override
        public final void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
            // Redraws the slot only while the screen is on. It then requests weather if the last
            // update is older than the grid size in hours, converted to milliseconds; for example,
            // 3 gives 10,800,000 ms.
            if(!WidgetPrefs.isScreenOff()){
                new WidgetUpdateTask().execute(String.valueOf(widgetType)  , String.valueOf(appWidgetId), "");
            }

            if (WidgetPrefs.getDisplayWeather(widgetType,appWidgetId) && (WidgetPrefs.getTimeSinceLastWeatherUpdate(appWidgetId) > (WidgetPrefs.getWidgetGridSize()*3600L*1000L)))
                WidgetPrefs.requestWeatherUpdate(widgetType,appWidgetId);

        }


    }

    /**
     * Takes the freshest last known fix from any provider and updates latitude and longitude in
     * place. It asks for a new fix when that one is stale or missing, and starts a reverse geocode
     * when tracking shows a move of over 2 km. drawClock calls it before saving latitude and
     * longitude, so any change made here is stored.
     */
    public final void refreshLocation(int widgetType, int appWidgetId) {
        LocationManager mLocationManager = (LocationManager) MyApplication.appContext.getSystemService(Context.LOCATION_SERVICE);
        try {
            // Pick the freshest last known location of all providers
            List<String> providers = mLocationManager.getAllProviders();
            Location lokacija_svih_do_sada = null;
            long lastKnownElapsedNanos = 0L;
            // Freshness is compared by elapsed-realtime nanoseconds. A provider without a fix is
            // skipped, and if none has one the result stays null.
            for (String provider : providers) {
                Location lokacija = mLocationManager.getLastKnownLocation(provider);
                if (lokacija != null) {
                    long elapsedNanos = lokacija.getElapsedRealtimeNanos();
                    if (elapsedNanos > lastKnownElapsedNanos) {
                        lastKnownElapsedNanos = elapsedNanos;
                        lokacija_svih_do_sada = lokacija;
                    }
                }
            }

            long currentElapsedNanos=SystemClock.elapsedRealtimeNanos();

            long lastTime =  WidgetPrefs.lastLocationNanos;
            // Stale means older than refreshMinutes * 60 s, which is 1200 s with the default of
            // 20.
            if ( (((currentElapsedNanos - lastKnownElapsedNanos)/1000000000L) > refreshMinutes*60 )|| lokacija_svih_do_sada == null)
            {
                long fire_location_update=currentElapsedNanos - lastTime;

                // Integer division lets a request through only when at least one whole second has
                // passed since the last one: 0.8 s gives 0 and 1.5 s gives 1.
                if ((fire_location_update/1000000000L)>0) {
                    Log.d("Jovan debug info:", "drawClockFace: travel mode: Trazicu novo osvezavanje lokacije; vreme od poslednjeg zahteva: " + fire_location_update / 1000000000L + "s");
                    LocationRequestTask locationRequestTask = new LocationRequestTask();
                    // Marked before the task starts, since the task checks and clears the mark.
                    WidgetPrefs.locationRequested = true;
                    locationRequestTask.execute();

                    WidgetPrefs.addTravelLocation(appWidgetId,widgetType);

                    // lastLocationNanos is static and shared by every slot, so one slot's request
                    // also holds back the others for that second.
                    WidgetPrefs.lastLocationNanos = SystemClock.elapsedRealtimeNanos();
                    FirebaseCrashlytics.getInstance().log("Poziv na location update");
                }
            }

            if (lokacija_svih_do_sada != null) {
                float prevDistance = 0;
                float[] distanceResult = new float[]{prevDistance, prevDistance, prevDistance};
                // Distance in metres is measured from the coordinates currently held, before they
                // are overwritten below. Over 2000 m the slot is marked as moved; otherwise it is
                // marked unchanged.
                Location.distanceBetween(latitude, longitude, lokacija_svih_do_sada.getLatitude(), lokacija_svih_do_sada.getLongitude(), distanceResult);
                boolean locationChanged = false;

                if (distanceResult[0] > 2000.0F) {
                    locationChanged = true;
                }

                WidgetPrefs widgetPrefs = new WidgetPrefs();
                widgetPrefs.setLocationChanged(MyApplication.appContext, widgetType,locationChanged, appWidgetId );

                // From here the fix replaces latitude and longitude, which drawClock then stores
                // for the slot.
                latitude = (float) lokacija_svih_do_sada.getLatitude();
                longitude = (float) lokacija_svih_do_sada.getLongitude();
                long expiredNanos=currentElapsedNanos-WidgetPrefs.lastGeoNanos;
                // Reverse geocoding runs only for tracking slots that moved, and at most once per
                // whole second across slots. If eigenOverride is set, useEigen decides; otherwise
                // readEigenValue() does.
                if (WidgetPrefs.getTrackMe(widgetType,appWidgetId) && WidgetPrefs.getLocationChanged(widgetType,appWidgetId)){
                    if (expiredNanos/1000000000L> 0)
                    {
                        Log.d("Jovan debug info:", "drawClockFace: travel mode: Trazicu novo osvezavanje geolokacije; vreme od poslednjeg zahteva: " + expiredNanos / 1000000000L + "s");
                        if(WidgetPrefs.eigenOverride? WidgetPrefs.useEigen : WidgetPrefs.readEigenValue()) {
                            new ReverseGeocodeTask().execute(
                                    String.valueOf(widgetType),
                                    String.valueOf(appWidgetId),
                                    String.valueOf(latitude),
                                    String.valueOf(longitude)
                            );
                            WidgetPrefs.lastGeoNanos = SystemClock.elapsedRealtimeNanos();
                        }else{
                            // Without the geocode path the slot gets the default tracking city
                            // name. A stale weather reading is then refreshed 1.2 s later on the
                            // main thread through RefreshRunnable.
                            widgetPrefs.setCustomTimeZoneName(MyApplication.appContext,  widgetType, MyApplication.appContext.getString(R.string.default_tracking_city),  appWidgetId );

                            if (WidgetPrefs.getDisplayWeather(widgetType, appWidgetId) && (WidgetPrefs.getTimeSinceLastWeatherUpdate(appWidgetId) > (WidgetPrefs.getWidgetGridSize() * 3600L * 1000L)))
                                new Handler(Looper.getMainLooper()).postDelayed(new RefreshRunnable(widgetType, appWidgetId), 1200L);
                            Log.d("Jovan debug info:", "drawClockFace: travel mode: Nisam ustvari trazio novo osvezavanje geolokacije, jer korisnik nije kupio upgrade;");
                        }
                    }

                }
            }
        } catch (SecurityException e) {
            // Both catches only log, so a failure before the new fix is applied leaves latitude
            // and longitude as they were, and drawClock continues with them.
            Log.e("Jovan debug exception:", "drawClockFace: Location je bacio security exception! " + e.getLocalizedMessage());
        } catch (Exception e) {
            Log.e("Jovan debug exception:", "drawClockFace: Location je bacio nepoznati exception! " + e.getLocalizedMessage());
        }

    }


}
