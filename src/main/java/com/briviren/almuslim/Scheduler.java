/*
 * Manages alarms and Do Not Disturb for prayer times. scheduleAll() sets an exact broadcast to
 * PrayerReceiver for each upcoming prayer over three days. startSilent() saves the current ringer
 * mode and interruption filter, silences the device, and sets one alarm that calls restore()
 * later. The silent_active flag connects the two, so the saved state is taken only once and
 * restored only once.
 */
package com.briviren.almuslim;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;

import java.util.Calendar;

public final class Scheduler {
    public static final String ACTION_PRAYER = "com.briviren.almuslim.PRAYER";
    public static final String ACTION_RESTORE = "com.briviren.almuslim.RESTORE";
    public static final String CHANNEL = "prayer";

    private Scheduler() {
    }

    public static void ensureChannel(Context c) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm.getNotificationChannel(CHANNEL) == null) {
                // The channel is created only once, so later
                // changes to it here have no effect on existing installs.
                NotificationChannel ch = new NotificationChannel(CHANNEL, "تنبيهات الصلاة", NotificationManager.IMPORTANCE_HIGH);
                ch.setDescription("تنبيه عند دخول وقت الصلاة");
                nm.createNotificationChannel(ch);
            }
        }
    }

    public static void scheduleAll(Context ctx) {
        ensureChannel(ctx);
        AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        long now = System.currentTimeMillis();
        // Three days are covered, starting today, and cal.add moves forward by day of
        // year.
        for (int day = 0; day < 3; day++) {
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.DAY_OF_YEAR, day);
            double[] times = PrayerCalc.times(Prefs.lat(ctx), Prefs.lng(ctx), cal, PrayerCalc.isRamadan(cal));
            // Index 1, sunrise, is skipped, so no alarm is set for it.
            for (int p : new int[]{PrayerCalc.FAJR, PrayerCalc.DHUHR, PrayerCalc.ASR, PrayerCalc.MAGHRIB, PrayerCalc.ISHA}) {
                long when = PrayerCalc.millis(cal, times[p]);
                // The request code is unique for each day and prayer slot, for example day 2 with
                // Asr gives 1023. Rescheduling the same slot replaces its earlier alarm.
                int code = 1000 + (day * 10) + p;
                if (when <= now) {
                    cancel(am, ctx, code);
                } else if (!Prefs.notifyOn(ctx) && !Prefs.silentFor(ctx, p)) {
                    cancel(am, ctx, code);
                } else {
                    Intent it = new Intent(ctx, PrayerReceiver.class).setAction(ACTION_PRAYER);
                    it.putExtra("prayer", p);
                    setExact(am, when, PendingIntent.getBroadcast(ctx, code, it, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
                }
            }
        }
    }

    private static void cancel(AlarmManager am, Context ctx, int code) {
        // With FLAG_NO_CREATE | FLAG_IMMUTABLE a match is only looked up
        // and null comes back when none exists. A match needs the same action and component.
        PendingIntent pi = PendingIntent.getBroadcast(ctx, code, new Intent(ctx, PrayerReceiver.class).setAction(ACTION_PRAYER), PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        if (pi != null) {
            am.cancel(pi);
            pi.cancel();
        }
    }

    public static void setExact(AlarmManager am, long when, PendingIntent pi) {
        // On API 31 and above without the exact-alarm permission, it falls
        // back to an inexact alarm that can still fire while the device is idle.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || am.canScheduleExactAlarms()) {
            am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, when, pi);
        } else {
            am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, when, pi);
        }
    }

    public static void startSilent(Context ctx, int prayer) {
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        AudioManager am = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
        // Without notification-policy access the ringer and filter cannot be changed, so nothing
        // at all is done.
        if (nm.isNotificationPolicyAccessGranted()) {
            SharedPreferences s = Prefs.sp(ctx);
            // The previous state is saved only when no silence is active. If prayers overlap, this
            // keeps the user's original settings rather than the silent ones.
            if (!s.getBoolean("silent_active", false)) {
                s.edit().putInt("prev_ringer", am.getRingerMode()).putInt("prev_filter", nm.getCurrentInterruptionFilter()).putBoolean("silent_active", true).apply();
            }
            try {
                // Each call is wrapped on its own, so if one fails the other still runs.
                am.setRingerMode(AudioManager.RINGER_MODE_SILENT);
            } catch (Exception e) {
            }
            try {
                nm.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_NONE);
            } catch (Exception e2) {
            }
            // The window ends at now plus the prayer's duration; 30 minutes adds 1,800,000 ms.
            long until = System.currentTimeMillis() + (((long) Prefs.silentMinutesFor(ctx, prayer)) * 60000);
            s.edit().putLong("silent_until", until).apply();
            // Request code 2000 is shared by every window, so a newer window replaces the pending
            // restore instead of adding one.
            setExact((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE), until, PendingIntent.getBroadcast(ctx, 2000, new Intent(ctx, PrayerReceiver.class).setAction(ACTION_RESTORE), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
    }

    public static void restore(Context ctx) {
        SharedPreferences s = Prefs.sp(ctx);
        if (s.getBoolean("silent_active", false)) {
            NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
            AudioManager am = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
            try {
                // If nothing was saved, the defaults are INTERRUPTION_FILTER_ALL and
                // RINGER_MODE_NORMAL.
                nm.setInterruptionFilter(s.getInt("prev_filter", NotificationManager.INTERRUPTION_FILTER_ALL));
            } catch (Exception e) {
            }
            try {
                am.setRingerMode(s.getInt("prev_ringer", AudioManager.RINGER_MODE_NORMAL));
            } catch (Exception e2) {
            }
            // Clearing the flag and silent_until stops the boot check from restoring a second
            // time.
            s.edit().putBoolean("silent_active", false).remove("silent_until").apply();
        }
    }
}
