/*
 * Computes a day's six prayer times using solar-position formulas, from a latitude, a longitude
 * and a Calendar day. times() turns the date into a Julian day and gets the sun's declination and
 * equation of time from sunPosition(). sunAngleTime() then finds when the sun reaches each angle,
 * and the results are shifted into local minutes after midnight. The other static helpers turn
 * those minutes into epoch milliseconds or a 12-hour Arabic label, and isRamadan() decides the
 * longer Isha interval.
 */
package com.briviren.almuslim;

import android.icu.util.IslamicCalendar;
import android.icu.util.TimeZone;

import java.util.Calendar;

public final class PrayerCalc {
    public static final int ASR = 3;
    /**
     * Each entry is a preset city with its coordinates in degrees; Prefs picks one by its stored
     * array index.
     */
    public static final City[] CITIES = {new City("الرياض", 24.7136d, 46.6753d), new City("مكة المكرمة", 21.4225d, 39.8262d), new City("المدينة المنورة", 24.4672d, 39.6111d), new City("جدة", 21.4858d, 39.1925d), new City("الدمام", 26.4207d, 50.0888d), new City("الخبر", 26.2172d, 50.1971d), new City("الأحساء", 25.3833d, 49.5833d), new City("الطائف", 21.2703d, 40.4158d), new City("تبوك", 28.3838d, 36.5662d), new City("بريدة", 26.326d, 43.975d), new City("خميس مشيط", 18.3064d, 42.7292d), new City("أبها", 18.2164d, 42.5053d), new City("حائل", 27.5114d, 41.7208d), new City("نجران", 17.4924d, 44.1277d), new City("جازان", 16.8892d, 42.5511d), new City("ينبع", 24.0895d, 38.0618d), new City("الجبيل", 27.0046d, 49.646d), new City("حفر الباطن", 28.4328d, 45.9708d), new City("عرعر", 30.9753d, 41.0381d), new City("سكاكا", 29.9697d, 40.2064d), new City("الباحة", 20.0129d, 41.4677d), new City("الخرج", 24.1556d, 47.3346d), new City("الدوادمي", 24.5074d, 44.3924d), new City("القريات", 31.3318d, 37.3428d)};
    public static final int DHUHR = 2;
    public static final int FAJR = 0;
    public static final int ISHA = 5;
    public static final int MAGHRIB = 4;
    /**
     * The name at each position matches the index constants FAJR through ISHA, which are also the
     * positions in the array returned by times().
     */
    public static final String[] NAMES = {"الفجر", "الشروق", "الظهر", "العصر", "المغرب", "العشاء"};
    public static final int SUNRISE = 1;

    private PrayerCalc() {
    }

    public static final class City {
        public final double lat;
        public final double lng;
        public final String name;

        public City(String name, double lat, double lng) {
            this.name = name;
            this.lat = lat;
            this.lng = lng;
        }
    }

    /** Returns the six prayer times of the given day as minutes after local midnight. */
    public static double[] times(double latitude, double longitude, Calendar cal, boolean ramadan) {
        // MONTH is zero-based, hence +1.
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);
        // The offset in hours comes from the zone's rule at this instant, so daylight saving is
        // included; for example UTC+3 gives 3.0.
        double offset = cal.getTimeZone().getOffset(cal.getTimeInMillis()) / 3600000.0d;
        // Subtracting longitude/360 moves the Julian day by the site's fraction of a day from
        // Greenwich.
        double jd = julian(year, month, day) - (longitude / 360.0d);
        // Fajr is the time before noon when the sun is 18.5° below the horizon; sunrise and
        // maghrib use 0.833° to allow for refraction and the sun's disc.
        double fajr = sunAngleTime(18.5d, jd, latitude, true);
        double sunrise = sunAngleTime(0.833d, jd, latitude, true);
        double dhuhr = midDay(jd);
        double asr = asrTime(1.0d, jd, latitude);
        double maghrib = sunAngleTime(0.833d, jd, latitude, false);
        // Isha is not found from a sun angle: it is maghrib plus a fixed 1.5 hours, or 2 hours
        // when ramadan is true.
        double isha = (ramadan ? 120.0d : 90.0d) / 60.0d;
        double[] t = {fajr, sunrise, dhuhr, asr, maghrib, maghrib + isha};
        for (int i = 0; i < t.length; i++) {
            // Each time is in hours at the site's mean solar time. Adding the zone offset and
            // removing longitude/15 gives local clock hours, which are wrapped into [0,24) and
            // multiplied by 60. For example, 12.0 at 46.5°E with UTC+3 gives 12 + 3 − 3.1 = 11.9
            // hours, or 714 minutes.
            t[i] = fixHour(t[i] + offset - longitude / 15.0d) * 60.0d;
        }
        return t;
    }

    /**
     * The Hijri month field is zero-based, so RAMADAN is 8, the ninth month. Any failure, such as an
     * unavailable ICU calendar, gives false.
     */
    public static boolean isRamadan(Calendar cal) {
        try {
            IslamicCalendar hijri = new IslamicCalendar(TimeZone.getTimeZone(cal.getTimeZone().getID()));
            hijri.setTimeInMillis(cal.getTimeInMillis());
            if (hijri.get(IslamicCalendar.MONTH) == IslamicCalendar.RAMADAN) {
                return true;
            }
            return false;
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * base is cloned so the caller's Calendar is left unchanged. The clone is moved to midnight
     * (hour, minute, second and millisecond set to 0), then the minutes are added as rounded
     * seconds; 330.5 minutes adds 19,830 s.
     */
    public static long millis(Calendar base, double minutes) {
        Calendar c = (Calendar) base.clone();
        int total = (int) Math.round(minutes * 60.0d);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis() + (((long) total) * 1000);
    }

    public static String fmt(double minutes) {
        // The double modulo wraps any value, negative ones included, into one day; −30 becomes
        // 1410, which is 23:30 and prints as "11:30 م".
        int m = (((int) Math.round(minutes)) % 1440 + 1440) % 1440;
        int h = m / 60;
        int mn = m % 60;
        String period = h < 12 ? "ص" : "م";
        int hh = h % 12;
        // Hours 0 and 12 are shown as 12, in the usual 12-hour style.
        if (hh == 0) {
            hh = 12;
        }
        return String.valueOf(hh) + ":" + (mn < 10 ? "0" : "") + mn + " " + period;
    }

    /**
     * Standard Gregorian Julian-day formula. January and February count as months 13 and 14 of the
     * previous year, and A is the century term used for the leap-year correction.
     */
    private static double julian(int year, int month, int day) {
        int y = year;
        int m = month;
        if (m <= 2) {
            y--;
            m += 12;
        }
        double A = Math.floor(y / 100.0d);
        return Math.floor(365.25d * (y + 4716)) + Math.floor(30.6001d * (m + 1)) + day + ((2.0d - A) + Math.floor(A / 4.0d)) - 1524.5d;
    }

    /**
     * d is the number of days since the J2000 epoch. The result holds the declination in degrees
     * at [0] and the equation of time in hours at [1].
     */
    private static double[] sunPosition(double jd) {
        double d = jd - 2451545.0d;
        double g = fixAngle(357.529d + (0.98560028d * d));
        double q = fixAngle(280.459d + (0.98564736d * d));
        double L = fixAngle(q + (sin(g) * 1.915d) + (sin(2.0d * g) * 0.02d));
        double e = 23.439d - (3.6E-7d * d);
        // atan2 keeps the right ascension in the correct quadrant, and dividing by 15 turns
        // degrees into hours.
        double z = Math.toDegrees(Math.atan2(cos(e) * sin(L), cos(L)));
        double ra = fixHour(z / 15.0d);
        return new double[]{Math.toDegrees(Math.asin(sin(e) * sin(L))), (q / 15.0d) - ra};
    }

    private static double midDay(double jd) {
        // Solar noon is 12:00 mean time minus the equation of time.
        return fixHour(12.0d - sunPosition(jd)[1]);
    }

    private static double sunAngleTime(double angle, double jd, double lat, boolean before) {
        double decl = sunPosition(jd)[0];
        double noon = midDay(jd);
        // This is the hour-angle formula: the cosine of the hour angle comes from the target
        // altitude (−angle), the declination and the latitude. Dividing degrees by 15 gives hours
        // on either side of noon.
        double t = Math.toDegrees(Math.acos(((-sin(angle)) - (sin(decl) * sin(lat))) / (cos(decl) * cos(lat)))) / 15.0d;
        if (before) {
            return noon - t;
        }
        return noon + t;
    }

    private static double asrTime(double factor, double jd, double lat) {
        // The Asr altitude is the one where an object's shadow equals factor times its length plus
        // its noon shadow. It is passed negated because sunAngleTime treats its angle as a
        // depression below the horizon.
        return sunAngleTime(-Math.toDegrees(Math.atan(1.0d / (factor + tan(Math.abs(lat - sunPosition(jd)[0]))))), jd, lat, false);
    }

    private static double sin(double d) {
        return Math.sin(Math.toRadians(d));
    }

    private static double cos(double d) {
        return Math.cos(Math.toRadians(d));
    }

    private static double tan(double d) {
        return Math.tan(Math.toRadians(d));
    }

    /**
     * Java's % keeps the sign of the dividend, so negative remainders are moved into [0,360);
     * fixHour does the same for [0,24).
     */
    private static double fixAngle(double a) {
        double a2 = a % 360.0d;
        if (a2 < 0.0d) {
            return a2 + 360.0d;
        }
        return a2;
    }

    private static double fixHour(double a) {
        double a2 = a % 24.0d;
        if (a2 < 0.0d) {
            return a2 + 24.0d;
        }
        return a2;
    }
}
