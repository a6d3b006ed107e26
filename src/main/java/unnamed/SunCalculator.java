/*
 * Works through the sunrise equation in stages. It counts days from a reference epoch, corrected
 * for longitude, and from them gets the sun's mean anomaly, its ecliptic longitude, the time of
 * solar noon and the declination. Last it finds the hour angle at which the sun meets the given
 * zenith.
 */
package unnamed;

/**
 * Sunrise and sunset by the sunrise equation.
 */
public final class SunCalculator {

    /**
     * Minutes after 0:00 UTC of the day that starts at julianDay when the sun's centre crosses
     * the given zenith angle, rising or setting at lat, lon (degrees, east positive); +Infinity
     * when the sun stays below it all day, -Infinity when it stays above.
     */
    public static double eventMinutes(boolean sunrise, double julianDay, double lat, double lon, double zenithDeg) {
        // Longitude shifts the count by lon/360 of a day, so 90 degrees east subtracts a quarter
        // day.
        double days = julianDay + 0.5 - 2451545.0 - lon / 360.0;
        double anomaly = Math.toRadians(wrap(357.5291 + 0.98560028 * days, 0, 360));
        double center = 1.9148 * Math.sin(anomaly) + 0.02 * Math.sin(2 * anomaly) + 0.0003 * Math.sin(3 * anomaly);
        double ecliptic = Math.toRadians(wrap(Math.toDegrees(anomaly) + center + 180 + 102.9372, 0, 360));
        double transit = 2451545.0 + days + 0.0053 * Math.sin(anomaly) - 0.0069 * Math.sin(2 * ecliptic);
        double declination = Math.asin(Math.sin(ecliptic) * Math.sin(Math.toRadians(23.44)));
        double phi = Math.toRadians(lat);
        double cosHour = (Math.cos(Math.toRadians(zenithDeg)) - Math.sin(phi) * Math.sin(declination))
                / (Math.cos(phi) * Math.cos(declination));
        if (cosHour > 1) {
            return Double.POSITIVE_INFINITY;
        }
        if (cosHour < -1) {
            return Double.NEGATIVE_INFINITY;
        }
        // The half-arc as a fraction of a day, taken before or after transit; the distance from
        // julianDay times 1440 gives minutes, so 0.25 day is 360.
        double hour = Math.toDegrees(Math.acos(cosHour)) / 360.0;
        return ((sunrise ? transit - hour : transit + hour) - julianDay) * 1440.0;
    }

    /** v brought into [min, max) by whole periods. */
    public static double wrap(double v, double min, double max) {
        double period = max - min;
        // wrap(370, 0, 360) is 10 and wrap(-10, 0, 360) is 350.
        return v - period * Math.floor((v - min) / period);
    }
}
