/*
 * Computes a sun event time from latitude, longitude, timezone offset, day of year and zenith
 * angle. The result is stored in one static field, `minutes`, which getHours and getMinutes then
 * read, so computeMinutes must run first and the last call's result is what they report. The class
 * also holds conversions between FailedState and Results.Failure values, an int bit mixer, and
 * hooks that run a Task or read a provider's value.
 */
package app.solar;

import android.content.Context;

import function.UnaryFunction;
import internal.CaseAction;
import internal.CaseHandler;
import internal.ContextListener;
import internal.EventInfo;
import internal.NamedToken;
import internal.ObjectConsumer;
import internal.Task;
import outcome.Results;
import providers.ProviderRegistry;
import state.CancellableValue;
import state.FailedState;

public class SunCalc implements ValueSource, ObjectConsumer, ContextListener {

    public static final SunCalc firstInstance = new SunCalc();

    public static final NamedToken conditionFalse = new NamedToken("CONDITION_FALSE", 1);

    public static final SunCalc secondInstance = new SunCalc();

    public static final CaseAction sunriseHelper = new CaseAction(1);

    public static final SunCalc thirdInstance = new SunCalc();

    public static final CaseHandler sunsetHelper = new CaseHandler(1);


    @Override
    public Object getValue() {
        SharedState state = SharedStates.instance;
        // Returns the current value from the provider registry.
        return ProviderRegistry.INSTANCE.get().value();
    }

    public static void computeMinutes(double latitude, double longitude, double timezoneOffset, int dayOfYear, double zenithDegrees) {
        double latitudeRadians = latitude / 180.0d * 3.1415927d;
        // Converts longitude into an hour offset relative to the timezone's central meridian.
        double longitudeHours = (longitude - timezoneOffset * 15.0d) * 60.0d / 15.0d / 60.0d + timezoneOffset;
        double approximateDay = (18.0d - longitudeHours) / 24.0d + dayOfYear;
        double meanAnomalyDegrees = 0.9856d * approximateDay - 3.289d;
        double correctedAnomalyDegrees = Math.sin(meanAnomalyDegrees * 3.1415927d / 180.0d) * 1.916d + meanAnomalyDegrees;
        double trueLongitudeDegrees = Math.sin(meanAnomalyDegrees * 2.0d * 3.1415927d / 180.0d) * 0.02d + correctedAnomalyDegrees + 282.634d;
        if (trueLongitudeDegrees >= 360.0d) {
            trueLongitudeDegrees -= 360.0d;
        }
        if (trueLongitudeDegrees < 0.0d) {
            trueLongitudeDegrees += 360.0d;
        }
        double trueLongitudeRadians = (trueLongitudeDegrees * 3.1415927d) / 180.0d;
        // Because atan only returns -90..90 degrees, the result is folded into 0..360 here and
        // then moved into the true longitude's quadrant below.
        double rightAscensionDegrees = Math.atan(Math.tan(trueLongitudeRadians) * 0.91764d) * 57.29577866666166d;
        if (rightAscensionDegrees >= 360.0d) {
            rightAscensionDegrees -= 360.0d;
        }
        if (rightAscensionDegrees < 0.0d) {
            rightAscensionDegrees += 360.0d;
        }
        // Worked example: a true longitude of 100° gives tan·0.91764 ≈ -5.20 and atan ≈ -79.1°,
        // which wraps to 280.9°; the correction is 90 − 270 = −180, so right ascension becomes
        // 100.9°, or about 6.73 hours.
        double quadrantCorrection = ((double) (((int) (trueLongitudeDegrees / 90.0d)) * 90)) - ((double) (((int) (rightAscensionDegrees / 90.0d)) * 90));
        double rightAscensionHours = (quadrantCorrection + rightAscensionDegrees) / 15.0d;
        double sinDeclination = 0.39782d * Math.sin(trueLongitudeRadians);
        double cosDeclination = Math.cos(Math.asin(sinDeclination));
        double cosHourAngle = (Math.cos((zenithDegrees * 3.1415927d) / 180.0d) - (Math.sin(latitudeRadians) * sinDeclination)) / (Math.cos(latitudeRadians) * cosDeclination);
        // A cosine outside −1..1 has no hour angle: above 1 stores 0 minutes, so getHours and
        // getMinutes both give 0; below −1 stores 1440, so getHours gives 24 and getMinutes gives
        // 0.
        if (cosHourAngle > 1.0d) {
            minutes = 0.0d;
        } else if (cosHourAngle < -1.0d) {
            minutes = 1440.0d;
        } else {
            // Multiplies by 180 here and divides by pi on the next line, turning acos's radians
            // into degrees; dividing by 15 then turns degrees into hours.
            double localHourDegrees = 180.0d * Math.acos(cosHourAngle);
            double totalHours = ((((((localHourDegrees / 3.1415927d) / 15.0d) + rightAscensionHours) - (0.06571d * approximateDay)) - 6.622d) - longitudeHours) + timezoneOffset;
            if (totalHours < 0.0d) {
                totalHours += 24.0d;
            }
            if (totalHours >= 24.0d) {
                totalHours -= 24.0d;
            }
            // For example, 6.5 hours becomes 390 minutes, which getHours reports as 6 and
            // getMinutes as 30.
            minutes = totalHours * 60.0d;
        }
    }

    public static int getHours() {
        return (int) Math.floor(minutes / 60.0d);
    }

    public static int getMinutes() {
        return ((int) minutes) % 60;
    }

    /**
     * Turns a FailedState into a Results.Failure carrying the same cause and passes any other
     * value through unchanged.
     */
    public final static Object unwrapResult(Object value) {
        if (value instanceof FailedState) {
            return new Results.Failure(((FailedState) value).cause);
        }
        return value;
    }

    public final static Object mapResult(Object result, UnaryFunction transform) {
        Throwable error = Results.failureOf(result);
        // A failure becomes a FailedState. A success is wrapped with its transform in a
        // CancellableValue, or returned as is when there is no transform.
        Object res = error == null ? transform != null ? new CancellableValue(result, transform) : result : new FailedState(error);
        return res;
    }

    public static int hashInt(int value) {
        // Multiplies, rotates left by 15 bits and multiplies again to spread the input's bits.
        // Overflow wraps silently under int arithmetic.
        return (int) (Integer.rotateLeft((int) (value * -862048943), 15) * 461845907);
    }

    @Override
    public void run(Object obj) {
        // Any argument that is not a Task throws ClassCastException.
        Task task = (Task) obj;
        task.execute();
    }

    @Override
    public void onChanged(boolean state, Context context, EventInfo eventInfo) {
    }

    public static double minutes;
}
