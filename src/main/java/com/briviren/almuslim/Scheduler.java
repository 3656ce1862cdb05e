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
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager nm = (NotificationManager) c.getSystemService("notification");
            if (nm.getNotificationChannel(CHANNEL) == null) {
                // Importance 4 is IMPORTANCE_HIGH. The channel is created only once, so later
                // changes to it here have no effect on existing installs.
                NotificationChannel ch = new NotificationChannel(CHANNEL, "تنبيهات الصلاة", 4);
                ch.setDescription("تنبيه عند دخول وقت الصلاة");
                nm.createNotificationChannel(ch);
            }
        }
    }

    public static void scheduleAll(Context ctx) {
        ensureChannel(ctx);
        AlarmManager am = (AlarmManager) ctx.getSystemService("alarm");
        long now = System.currentTimeMillis();
        // Three days are covered, starting today, and cal.add(6, day) moves forward by day of
        // year.
        for (int day = 0; day < 3; day++) {
            Calendar cal = Calendar.getInstance();
            cal.add(6, day);
            double[] times = PrayerCalc.times(Prefs.lat(ctx), Prefs.lng(ctx), cal, PrayerCalc.isRamadan(cal));
            // Index 1, sunrise, is skipped, so no alarm is set for it.
            for (int p : new int[]{0, 2, 3, 4, 5}) {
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
                    setExact(am, when, PendingIntent.getBroadcast(ctx, code, it, 201326592));
                }
            }
        }
    }

    private static void cancel(AlarmManager am, Context ctx, int code) {
        // The flags 603979776 are FLAG_NO_CREATE | FLAG_IMMUTABLE, so a match is only looked up
        // and null comes back when none exists. A match needs the same action and component.
        PendingIntent pi = PendingIntent.getBroadcast(ctx, code, new Intent(ctx, PrayerReceiver.class).setAction(ACTION_PRAYER), 603979776);
        if (pi != null) {
            am.cancel(pi);
            pi.cancel();
        }
    }

    public static void setExact(AlarmManager am, long when, PendingIntent pi) {
        // Type 0 is RTC_WAKEUP. On API 31 and above without the exact-alarm permission, it falls
        // back to an inexact alarm that can still fire while the device is idle.
        if (Build.VERSION.SDK_INT < 31 || am.canScheduleExactAlarms()) {
            am.setExactAndAllowWhileIdle(0, when, pi);
        } else {
            am.setAndAllowWhileIdle(0, when, pi);
        }
    }

    public static void startSilent(Context ctx, int prayer) {
        NotificationManager nm = (NotificationManager) ctx.getSystemService("notification");
        AudioManager am = (AudioManager) ctx.getSystemService("audio");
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
                // Ringer mode 0 is RINGER_MODE_SILENT and filter 3 is INTERRUPTION_FILTER_NONE.
                // Each call is wrapped on its own, so if one fails the other still runs.
                am.setRingerMode(0);
            } catch (Exception e) {
            }
            try {
                nm.setInterruptionFilter(3);
            } catch (Exception e2) {
            }
            // The window ends at now plus the prayer's duration; 30 minutes adds 1,800,000 ms.
            long until = System.currentTimeMillis() + (((long) Prefs.silentMinutesFor(ctx, prayer)) * 60000);
            s.edit().putLong("silent_until", until).apply();
            // Request code 2000 is shared by every window, so a newer window replaces the pending
            // restore instead of adding one.
            setExact((AlarmManager) ctx.getSystemService("alarm"), until, PendingIntent.getBroadcast(ctx, 2000, new Intent(ctx, PrayerReceiver.class).setAction(ACTION_RESTORE), 201326592));
        }
    }

    public static void restore(Context ctx) {
        SharedPreferences s = Prefs.sp(ctx);
        if (s.getBoolean("silent_active", false)) {
            NotificationManager nm = (NotificationManager) ctx.getSystemService("notification");
            AudioManager am = (AudioManager) ctx.getSystemService("audio");
            try {
                // If nothing was saved, the defaults are 1, INTERRUPTION_FILTER_ALL, and 2,
                // RINGER_MODE_NORMAL.
                nm.setInterruptionFilter(s.getInt("prev_filter", 1));
            } catch (Exception e) {
            }
            try {
                am.setRingerMode(s.getInt("prev_ringer", 2));
            } catch (Exception e2) {
            }
            // Clearing the flag and silent_until stops the boot check from restoring a second
            // time.
            s.edit().putBoolean("silent_active", false).remove("silent_until").apply();
        }
    }
}
