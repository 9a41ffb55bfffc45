/*
 * Static helpers around system services and formatting. They post the app's notification, vibrate,
 * set the ringer mode, convert dp to pixels and format a time given in milliseconds. Each helper
 * looks its service up from the given Context on every call, so the class keeps no state beyond
 * one constant.
 */
package io.elteren.shutapp.util;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;

import io.elteren.shutapp.R;
import io.elteren.shutapp.activities.MainActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utils {

    /**
     * Serves both as the notification id and as the PendingIntent request code. Each notify call
     * with it replaces the notification shown before.
     */
    private static final int NOTIFICATION_ID = 2;

    /**
     * Each notification replaces the previous one; tapping it brings back MainActivity.
     */
    public static void showNotification(Context context, String text) {
        // Auto-cancel removes the notification once it is tapped. The content intent then starts
        // MainActivity with no extras and no flags.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.icon_statusbar)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(text)
                .setTicker(text)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, NOTIFICATION_ID, new Intent(context, MainActivity.class), 0));
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, builder.build());
    }

    /**
     * Vibrates once, for 500 milliseconds.
     */
    public static void vibrate(Context context) {
        ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(500);
    }

    /**
     * ringerMode should be one of AudioManager's RINGER_MODE values.
     */
    public static void changeRingerMode(Context context, int ringerMode) {
        ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(ringerMode);
    }

    public static float convertDpToPixel(float dp, Context context) {
        // Multiplies by the screen's density factor. For example, 2 dp at density 2.0 gives 4.0
        // pixels; the result is not rounded.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static String getDateFromMillis(long millis, String format) {
        // millis counts from the epoch. A new SimpleDateFormat is built on every call, so no
        // formatter is shared between threads; it uses the default locale and time zone.
        return new SimpleDateFormat(format, Locale.getDefault()).format(new Date(millis));
    }
}
