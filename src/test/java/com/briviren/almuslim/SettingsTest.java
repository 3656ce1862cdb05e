package com.briviren.almuslim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private Application app;
    private SharedPreferences sp;
    private MainActivity a;

    @Before
    public void openSettings() {
        app = RuntimeEnvironment.getApplication();
        sp = Prefs.sp(app);
        a = Robolectric.setupActivity(MainActivity.class);
        Screens.tap(a, "الإعدادات");
    }

    private static String times(double lat, double lng) {
        Calendar today = Calendar.getInstance();
        double[] t = PrayerCalc.times(lat, lng, today, PrayerCalc.isRamadan(today));
        return PrayerCalc.NAMES[0] + "   " + PrayerCalc.fmt(t[0]);
    }

    @Test
    public void changingTheCitySavesItReschedulesAndHomeShowsItsTimes() {
        Screens.pick(a, "المدينة", 14);
        assertEquals(14, sp.getInt("city", 0));
        assertEquals("المدينة: جازان", Screens.find(a, "المدينة").getText().toString());
        a.onBackPressed();
        String home = Screens.text(a);
        assertTrue(home, home.startsWith("جازان\n") && home.contains(times(16.8892, 42.5511)));
    }

    @Test
    public void deviceLocationStoresTheLastKnownPlaceAndOffGoesBackToTheCity() {
        shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION");
        Location l = new Location("gps");
        l.setLatitude(30.0);
        l.setLongitude(31.2);
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(l);
        Screens.tap(a, "موقع الجهاز");
        assertEquals(31.2, Double.longBitsToDouble(sp.getLong("loc_lng", 0)), 0);
        a.onBackPressed();
        String home = Screens.text(a);
        assertTrue(home, home.startsWith("موقع الجهاز\n") && home.contains(times(30.0, 31.2)));
        Screens.tap(a, "الإعدادات");
        Screens.tap(a, "موقع الجهاز");
        a.onBackPressed();
        assertTrue(Screens.text(a).startsWith("الرياض\n"));
    }

    @Test
    public void deniedLocationPermissionLeavesTheCity() {
        Screens.tap(a, "موقع الجهاز");
        assertEquals("android.permission.ACCESS_FINE_LOCATION", shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        a.onRequestPermissionsResult(2, new String[]{"android.permission.ACCESS_FINE_LOCATION"}, new int[]{-1});
        assertFalse(sp.getBoolean("use_location", false));
        assertFalse(((Switch) Screens.find(a, "موقع الجهاز")).isChecked());
    }

    @Test
    public void notifyAndSilentOffLeaveNoPrayerAlarm() {
        Screens.tap(a, "التنبيه");
        assertFalse(sp.getBoolean("notify", true));
        assertTrue(shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms().isEmpty());
    }

    @Test
    public void silentOnAsksForPolicyAccessOnlyWhenItIsMissing() {
        shadowOf(a).clearNextStartedActivities();
        Screens.tap(a, "الوضع الصامت");
        assertTrue(sp.getBoolean("silent", false));
        assertEquals("android.settings.NOTIFICATION_POLICY_ACCESS_SETTINGS", shadowOf(a).getNextStartedActivity().getAction());
        Screens.tap(a, "الوضع الصامت");
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationPolicyAccessGranted(true);
        Screens.tap(a, "الوضع الصامت");
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void silentMinutesAndEachPrayersOwnSwitchAndMinutesAreSaved() {
        Screens.pick(a, "مدة الصمت", 0);
        Screens.tap(a, "صمت العصر");
        Screens.pick(a, "دقائق العصر", 4);
        assertEquals(10, Prefs.silentMinutes(app));
        assertFalse(sp.getBoolean("silent_prayer_3", true));
        assertEquals(45, Prefs.silentMinutesFor(app, 3));
        assertEquals(10, Prefs.silentMinutesFor(app, 2));
    }

    @Test
    public void darkAndFontScaleChangeHome() {
        float before = Screens.find(a, "الإعدادات").getTextSize();
        Screens.tap(a, "الوضع الليلي");
        Screens.pick(a, "حجم الخط", 3);
        a.onBackPressed();
        TextView place = Screens.find(a, "الرياض");
        assertEquals(0xFFEEEEEE, place.getCurrentTextColor());
        assertEquals(0xFF121212, ((ColorDrawable) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0).getBackground()).getColor());
        assertEquals(before * 1.3f, place.getTextSize(), 0.5f);
    }
}
