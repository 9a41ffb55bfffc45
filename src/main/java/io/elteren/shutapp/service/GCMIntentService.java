/*
 * Turns incoming cloud messages into status-bar notifications on a background worker thread.
 * onHandleIntent checks that the intent is a normal message with extras and passes its text and
 * shutappId to sendNotification. sendNotification decides from the front task and the screen state
 * whether to notify and how. Both branches post under the same id, so a new notification replaces
 * the previous one.
 */
package io.elteren.shutapp.service;

import android.app.ActivityManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import io.elteren.shutapp.R;
import io.elteren.shutapp.activities.MainActivity;

import java.util.List;

public class GCMIntentService extends IntentService {
    private static final int NOTIFICATION_ID = 1;
    private NotificationManager mNotificationManager;

    public GCMIntentService() {
        super("GCMIntent service");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();

        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // Set afresh for each intent, before sendNotification reads it.
        mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        String messageType = gcm.getMessageType(intent);

        // Other message types, such as deleted or send-error notices, and empty bundles produce no
        // notification.
        if (!extras.isEmpty() && GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
            System.out.println("messageType = " + messageType);
            System.out.println("EXTRAS: " + extras.toString());

            sendNotification(extras.getString("text"), extras.getString("shutappId"));
        }

        // Reached on every path, so the wakeful delivery that started this intent is always
        // completed.
        GCMBroadcastReceiver.completeWakefulIntent(intent);
    }

    private void sendNotification(String text, String shutappId) {
        PendingIntent contentIntent;
        NotificationCompat.Builder builder;

        boolean isActivityFound = false;

        ActivityManager manager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        // Index 0 is the task in front; the list may be empty when the app has no task.
        List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(Integer.MAX_VALUE);
        // When the app's own package is in front, a notification goes out only if the screen is
        // off. It has no sound or vibration defaults and opens an empty intent.
        if (!tasks.isEmpty() && tasks.get(0).topActivity.getPackageName().equalsIgnoreCase(getPackageName())) {
            isActivityFound = true;

            PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
            if (!pm.isScreenOn()) {
                contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);

                builder = new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.icon_statusbar)
                        .setContentTitle("ShutApp")
                        .setContentText(text)
                        .setTicker(text)
                        .setAutoCancel(true);
                builder.setContentIntent(contentIntent);

                mNotificationManager.notify(NOTIFICATION_ID, builder.build());
            }
        }

        // Otherwise the notification plays the default sound and vibration and opens MainActivity
        // with the shutappId extra. FLAG_UPDATE_CURRENT replaces the extras of a pending intent
        // with the same request code 0, and FLAG_ONE_SHOT lets it fire once.
        if (!isActivityFound) {

            Intent intent = new Intent(GCMIntentService.this, MainActivity.class);
            intent.putExtra("shutappId", shutappId);
            contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
            builder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.icon_statusbar)
                    .setContentTitle("ShutApp")
                    .setContentText(text)
                    .setTicker(text)
                    .setAutoCancel(true)
                    .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
            builder.setContentIntent(contentIntent);

            mNotificationManager.notify(NOTIFICATION_ID, builder.build());
        }
    }
}
