package com.briviren.almuslim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
    private final TimeZone zone = TimeZone.getDefault();
    private Application app;
    private SharedPreferences sp;
    private ShadowAlarmManager alarms;
    private NotificationManager nm;
    private AudioManager audio;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        sp = Prefs.sp(app);
        alarms = shadowOf(app.getSystemService(AlarmManager.class));
        nm = app.getSystemService(NotificationManager.class);
        audio = app.getSystemService(AudioManager.class);
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    private List<Intent> sent(String action) {
        List<Intent> out = new ArrayList<>();
        for (ScheduledAlarm a : alarms.getScheduledAlarms()) {
            Intent it = shadowOf(a.operation).getSavedIntent();
            if (action.equals(it.getAction())) {
                out.add(it);
            }
        }
        return out;
    }

    private void fire(String action, int prayer) {
        for (ScheduledAlarm a : alarms.getScheduledAlarms()) {
            Intent it = shadowOf(a.operation).getSavedIntent();
            if (action.equals(it.getAction()) && it.getIntExtra("prayer", prayer) == prayer) {
                alarms.fireAlarm(a);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no alarm " + action + " " + prayer);
    }

    private void broadcast(String action) {
        app.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void openingTheAppSchedulesTheFuturePrayersOfThreeDaysAndCancelsPastOnes() {
        // Late evening in a zone whose solar noon is near 12:00, so every prayer of today is past.
        int hour = (int) (System.currentTimeMillis() / 3600000 % 24);
        int offset = 22 - hour;
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
        sp.edit().putBoolean("use_location", true).putLong("loc_lat", Double.doubleToRawLongBits(21.0))
                .putLong("loc_lng", Double.doubleToRawLongBits(offset * 15.0 - (offset > 12 ? 360 : 0))).apply();
        AlarmManager am = app.getSystemService(AlarmManager.class);
        for (int p : new int[]{0, 2, 3, 4, 5}) {
            Intent stale = new Intent(app, PrayerReceiver.class).setAction(Scheduler.ACTION_PRAYER);
            am.set(0, System.currentTimeMillis() + 60000, PendingIntent.getBroadcast(app, 1000 + p, stale, 201326592));
        }
        Robolectric.setupActivity(MainActivity.class);
        List<Intent> prayers = sent(Scheduler.ACTION_PRAYER);
        assertEquals(10, prayers.size());
        for (ScheduledAlarm a : alarms.getScheduledAlarms()) {
            assertTrue(a.triggerAtTime > System.currentTimeMillis() + 3600000);
        }
        for (Intent it : prayers) {
            assertEquals(PrayerReceiver.class.getName(), it.getComponent().getClassName());
            assertNotEquals(1, it.getIntExtra("prayer", 1));
        }
    }

    @Test
    public void aPrayerWithNeitherAlertNorSilenceGetsNoAlarm() {
        sp.edit().putBoolean("notify", false).putBoolean("silent", true).putBoolean("silent_prayer_2", false).apply();
        Scheduler.scheduleAll(app);
        assertFalse(sent(Scheduler.ACTION_PRAYER).isEmpty());
        for (Intent it : sent(Scheduler.ACTION_PRAYER)) {
            assertNotEquals(2, it.getIntExtra("prayer", 2));
        }
    }

    @Test
    public void thePrayerAlarmPostsTheNotification() {
        Robolectric.setupActivity(MainActivity.class);
        fire(Scheduler.ACTION_PRAYER, 3);
        Notification n = shadowOf(nm).getNotification(4003);
        assertEquals("دخل وقت صلاة العصر", n.extras.getString(Notification.EXTRA_TITLE));
        assertTrue(n.extras.getString(Notification.EXTRA_TEXT).startsWith("الرياض"));
        assertEquals(R.drawable.ic_stat, n.getSmallIcon().getResId());
        assertEquals(MainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals(audio.getRingerMode(), 2);
    }

    @Test
    public void silenceLastsThePrayersMinutesAndTheRestoreAlarmEndsIt() {
        shadowOf(nm).setNotificationPolicyAccessGranted(true);
        sp.edit().putBoolean("silent", true).putInt("silent_min_4", 20).apply();
        Robolectric.setupActivity(MainActivity.class);
        long start = System.currentTimeMillis();
        fire(Scheduler.ACTION_PRAYER, 4);
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        assertEquals(NotificationManager.INTERRUPTION_FILTER_NONE, nm.getCurrentInterruptionFilter());
        long until = sp.getLong("silent_until", 0);
        assertTrue(until >= start + 20 * 60000 && until < start + 21 * 60000);
        // A second prayer while silent keeps the state saved before the first.
        fire(Scheduler.ACTION_PRAYER, 5);
        assertEquals(1, sent(Scheduler.ACTION_RESTORE).size());
        fire(Scheduler.ACTION_RESTORE, 0);
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        assertEquals(NotificationManager.INTERRUPTION_FILTER_ALL, nm.getCurrentInterruptionFilter());
        assertFalse(sp.getBoolean("silent_active", true));
    }

    @Test
    public void withoutPolicyAccessSilenceChangesNothing() {
        sp.edit().putBoolean("silent", true).apply();
        Robolectric.setupActivity(MainActivity.class);
        fire(Scheduler.ACTION_PRAYER, 2);
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        assertTrue(sent(Scheduler.ACTION_RESTORE).isEmpty());
        assertFalse(sp.getBoolean("silent_active", false));
    }

    @Test
    public void bootRestoresAnExpiredSilenceAndSchedulesAgain() {
        shadowOf(nm).setNotificationPolicyAccessGranted(true);
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        sp.edit().putBoolean("silent_active", true).putLong("silent_until", System.currentTimeMillis() - 1000).putInt("prev_ringer", AudioManager.RINGER_MODE_VIBRATE).apply();
        broadcast(Intent.ACTION_BOOT_COMPLETED);
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        assertTrue(sent(Scheduler.ACTION_PRAYER).size() >= 10);
    }

    @Test
    public void aTimeChangeKeepsASilenceThatHasNotEnded() {
        shadowOf(nm).setNotificationPolicyAccessGranted(true);
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        sp.edit().putBoolean("silent_active", true).putLong("silent_until", System.currentTimeMillis() + 600000).apply();
        broadcast(Intent.ACTION_TIMEZONE_CHANGED);
        broadcast(Intent.ACTION_TIME_CHANGED);
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        assertTrue(sent(Scheduler.ACTION_PRAYER).size() >= 10);
    }
}
