/*
 * Reads the app's settings from one SharedPreferences file and applies their defaults. The
 * location comes from stored device coordinates when use_location is on and they exist; otherwise
 * it comes from the chosen preset city. Silent-mode settings combine a global switch and duration
 * with optional per-prayer overrides.
 */
package com.briviren.almuslim;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class Prefs {
    private Prefs() {
    }

    public static SharedPreferences sp(Context c) {
        // Every getter here reads from this single file.
        return c.getSharedPreferences("briviren", Context.MODE_PRIVATE);
    }

    public static double lat(Context c) {
        SharedPreferences s = sp(c);
        if (s.getBoolean("use_location", false) && s.contains("loc_lat")) {
            // Coordinates are stored as raw double bits in a long, so they must be written with
            // Double.doubleToRawLongBits or doubleToLongBits.
            return Double.longBitsToDouble(s.getLong("loc_lat", 0));
        }
        // The stored city is an index into PrayerCalc.CITIES and defaults to 0, the first entry.
        return PrayerCalc.CITIES[s.getInt("city", 0)].lat;
    }

    public static double lng(Context c) {
        SharedPreferences s = sp(c);
        if (s.getBoolean("use_location", false) && s.contains("loc_lng")) {
            return Double.longBitsToDouble(s.getLong("loc_lng", 0));
        }
        return PrayerCalc.CITIES[s.getInt("city", 0)].lng;
    }

    public static String placeName(Context c) {
        SharedPreferences s = sp(c);
        // Only loc_lat is checked here, while lat() and lng() each check their own key.
        if (s.getBoolean("use_location", false) && s.contains("loc_lat")) {
            return "موقع الجهاز";
        }
        return PrayerCalc.CITIES[s.getInt("city", 0)].name;
    }

    public static boolean notifyOn(Context c) {
        return sp(c).getBoolean("notify", true);
    }

    public static boolean silentOn(Context c) {
        return sp(c).getBoolean("silent", false);
    }

    public static int silentMinutes(Context c) {
        return sp(c).getInt("silent_min", 30);
    }

    public static int silentMinutesFor(Context c, int idx) {
        // If a prayer has no value of its own, the global duration is used, which defaults to 30
        // minutes.
        return sp(c).getInt("silent_min_" + idx, silentMinutes(c));
    }

    public static boolean silentFor(Context c, int idx) {
        // A prayer is silenced only when the global switch is on; the per-prayer flag defaults to
        // true.
        return silentOn(c) && sp(c).getBoolean("silent_prayer_" + idx, true);
    }

    public static boolean dark(Context c) {
        return sp(c).getBoolean("dark", false);
    }

    public static float fontScale(Context c) {
        return sp(c).getFloat("font_scale", 1.0f);
    }

    public static String today() {
        // Locale.US keeps the digits ASCII, so the string stays a stable key whatever the device
        // language.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }
}
