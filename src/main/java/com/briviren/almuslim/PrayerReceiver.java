/*
 * Broadcast entry point for the prayer alarms. After boot or a change of time or time zone, it
 * restores any silence window that has already ended and reschedules everything. On a restore
 * alarm it lifts the silence and reschedules. On a prayer alarm it may start silent mode, may post
 * a notification, and then reschedules, so the scheduled alarms always cover the days ahead.
 */
package com.briviren.almuslim;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class PrayerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context ctx, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_BOOT_COMPLETED.equals(action) || Intent.ACTION_TIME_CHANGED.equals(action) || Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
            long until = Prefs.sp(ctx).getLong("silent_until", 0);
            // A silence window can end while the device is off, and then its restore alarm never
            // fired; this brings back the saved sound settings.
            if (Prefs.sp(ctx).getBoolean("silent_active", false) && until > 0 && until <= System.currentTimeMillis()) {
                Scheduler.restore(ctx);
            }
            Scheduler.scheduleAll(ctx);
        } else if (Scheduler.ACTION_RESTORE.equals(action)) {
            Scheduler.restore(ctx);
            Scheduler.scheduleAll(ctx);
        } else if (Scheduler.ACTION_PRAYER.equals(action)) {
            // If the extra is missing, the prayer index defaults to Dhuhr.
            int prayer = intent.getIntExtra("prayer", PrayerCalc.DHUHR);
            if (Prefs.silentFor(ctx, prayer)) {
                Scheduler.startSilent(ctx, prayer);
            }
            if (Prefs.notifyOn(ctx)) {
                notify(ctx, prayer);
            }
            // Each alarm fires once, so scheduling again here adds the next ones and cancels any
            // that are now past.
            Scheduler.scheduleAll(ctx);
        }
    }

    private void notify(Context ctx, int prayer) {
        Scheduler.ensureChannel(ctx);
        Intent open = new Intent(ctx, MainActivity.class);
        // The flags are FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_CLEAR_TOP; a new task is needed
        // because a receiver has no activity task.
        open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code prayer+3000 gives each prayer its own PendingIntent. The flags are
        // FLAG_UPDATE_CURRENT | FLAG_IMMUTABLE.
        PendingIntent pi = PendingIntent.getActivity(ctx, prayer + 3000, open, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder b = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? new Notification.Builder(ctx, Scheduler.CHANNEL) : new Notification.Builder(ctx);
        b.setSmallIcon(R.drawable.ic_stat).setContentTitle("دخل وقت صلاة " + PrayerCalc.NAMES[prayer]).setContentText(Prefs.placeName(ctx) + " - حي على الصلاة").setContentIntent(pi).setAutoCancel(true).setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            // The notification id prayer+4000 means a new alert for the same prayer replaces the
            // old one. Errors from posting are ignored.
            nm.notify(prayer + 4000, b.build());
        } catch (Exception e) {
        }
    }
}
