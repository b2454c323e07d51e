package app.crypto;

/**
 * The rising (morning) twin of app.solar.SunCalc: computeMinutes stores the local time at which the
 * sun rises through the given zenith in the static field minutes, which getHours and getMinutes
 * read, so compute before reading.
 */
public final class SolarCalculator {

    public static double minutes;

    public static void computeMinutes(double latitude, double longitude, double timezoneOffset, int dayOfYear, double zenithDegrees) {
        double longitudeHours = longitude / 15.0d;
        double approximateDay = dayOfYear + (6.0d - longitudeHours) / 24.0d;
        double meanAnomaly = 0.9856d * approximateDay - 3.289d;
        double trueLongitude = wrap(meanAnomaly + 1.916d * Math.sin(Math.toRadians(meanAnomaly))
                + 0.02d * Math.sin(Math.toRadians(2.0d * meanAnomaly)) + 282.634d, 360.0d);
        double rightAscension = wrap(Math.toDegrees(Math.atan(0.91764d * Math.tan(Math.toRadians(trueLongitude)))), 360.0d);
        // Right ascension goes into the quadrant of the true longitude, which atan loses.
        rightAscension += Math.floor(trueLongitude / 90.0d) * 90.0d - Math.floor(rightAscension / 90.0d) * 90.0d;
        double sinDeclination = 0.39782d * Math.sin(Math.toRadians(trueLongitude));
        double cosHourAngle = (Math.cos(Math.toRadians(zenithDegrees)) - sinDeclination * Math.sin(Math.toRadians(latitude)))
                / (Math.cos(Math.asin(sinDeclination)) * Math.cos(Math.toRadians(latitude)));
        if (cosHourAngle > 1.0d || cosHourAngle < -1.0d) {
            // The sun stays below or above that zenith all day: no rising, stored as midnight.
            minutes = 0.0d;
            return;
        }
        double hourAngleHours = (360.0d - Math.toDegrees(Math.acos(cosHourAngle))) / 15.0d;
        double localMeanTime = hourAngleHours + rightAscension / 15.0d - 0.06571d * approximateDay - 6.622d;
        minutes = wrap(localMeanTime - longitudeHours + timezoneOffset, 24.0d) * 60.0d;
    }

    public static int getHours() {
        return (int) Math.floor(minutes / 60.0d);
    }

    public static int getMinutes() {
        return ((int) minutes) % 60;
    }

    public static void checkNotNull(Object value, String name) {
        if (value == null) {
            throw new NullPointerException(name + " must not be null");
        }
    }

    private static double wrap(double value, double range) {
        return ((value % range) + range) % range;
    }
}
