package io.elteren.shutapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.squareup.otto.Subscribe;

import io.elteren.shutapp.activities.MainActivity;
import io.elteren.shutapp.data.FinishedEvent;
import io.elteren.shutapp.service.GCMIntentService;
import io.elteren.shutapp.service.TimerService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPowerManager;

public class ServicesTest extends AppTestCase {

    /** What TimerService posts on the bus. */
    public static class Listener {
        final List<Object> events = Collections.synchronizedList(new ArrayList<>());

        @Subscribe
        public void onTick(Long tick) {
            events.add(tick);
        }

        @Subscribe
        public void onFinished(FinishedEvent event) {
            events.add(event);
        }
    }

    @Test
    public void theTimerServiceHoldsAWakeLockPostsEachTickAndThenFinishes() throws Exception {
        Listener listener = new Listener();
        BusProvider.getInstance().register(listener);
        try {
            TimerService service = Robolectric.buildService(TimerService.class, new Intent().putExtra("duration", 3)).create().startCommand(0, 1).get();
            PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
            assertTrue(wakeLock.isHeld());
            assertTrue(shadowOf(service).getLastForegroundNotificationId() != 0);
            waitFor("the finish", () -> listener.events.size() == 4);
            assertEquals(Long.valueOf(0), listener.events.get(0));
            assertEquals(Long.valueOf(2), listener.events.get(2));
            assertTrue(listener.events.get(3) instanceof FinishedEvent);
        } finally {
            BusProvider.getInstance().unregister(listener);
        }
    }

    /** Delivers a push message as the host does, with the given app in front. */
    Notification push(String frontPackage) throws Exception {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(frontPackage, "Front");
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                .putExtra("text", "Ann invited you").putExtra("shutappId", "s1"));
        idle();
        Intent wakeful = shadowOf(app).getNextStartedService();
        assertEquals(GCMIntentService.class.getName(), wakeful.getComponent().getClassName());
        Robolectric.buildService(GCMIntentService.class, wakeful).create().startCommand(0, 1);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor("the notification", () -> shadowOf(notifications).size() == 1);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        notifications.cancelAll();
        assertEquals("Ann invited you", notification.extras.getString(Notification.EXTRA_TEXT));
        return notification;
    }

    @Test
    public void aPushMessageNotifiesLoudlyInTheBackgroundAndSilentlyInFrontWithTheScreenOff() throws Exception {
        Notification background = push("com.android.launcher");
        assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE, background.defaults);
        Intent open = shadowOf(background.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("s1", open.getStringExtra("shutappId"));

        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        Notification front = push(app.getPackageName());
        assertEquals(0, front.defaults);
    }
}
