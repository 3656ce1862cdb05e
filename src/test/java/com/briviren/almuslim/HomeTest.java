package com.briviren.almuslim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    @Test
    public void homeShowsThePlaceAndTodaysTimesWithTheNextMarkedAndSchedules() {
        MainActivity a = Robolectric.setupActivity(MainActivity.class);
        Calendar today = Calendar.getInstance();
        double[] t = PrayerCalc.times(24.7136, 46.6753, today, PrayerCalc.isRamadan(today));
        String shown = Screens.text(a);
        assertTrue(shown.startsWith("الرياض\n"));
        for (int i = 0; i < 6; i++) {
            assertTrue(shown, shown.contains(PrayerCalc.NAMES[i] + "   " + PrayerCalc.fmt(t[i])));
        }
        assertEquals(1, shown.split("الصلاة القادمة").length - 1);
        assertTrue(shadowOf(a.getSystemService(AlarmManager.class)).getScheduledAlarms().size() >= 10);
        assertEquals("android.permission.POST_NOTIFICATIONS", shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void nextPrayerSkipsSunriseAndWrapsToFajrAfterIsha() {
        double[] t = {300, 360, 720, 900, 1050, 1140};
        assertEquals(0, MainActivity.nextPrayer(t, 200));
        assertEquals(2, MainActivity.nextPrayer(t, 310));
        assertEquals(0, MainActivity.nextPrayer(t, 1200));
    }
}
