/*
 * Checks two background parts of the app. The first is the timer service, through the events it
 * posts on the Otto bus, its wake lock, its foreground notification, and its answer to a restart
 * with no intent. The second is the notification built for a push message, which is loud or silent
 * depending on what is in front and whether the screen is interactive. A Listener registered on
 * the shared bus records the ticks and finish events in arrival order. It is unregistered in a
 * finally block, so it collects nothing after the test.
 */
package io.elteren.shutapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.squareup.otto.Subscribe;

import io.elteren.shutapp.activities.MainActivity;
import io.elteren.shutapp.data.FinishedEvent;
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
        /**
         * Synchronized, so waitFor can read the size while subscribers add to the list.
         */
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
            // A duration extra of 3 gives ticks 0, 1 and 2 and then a FinishedEvent, four events
            // in all.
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

        // Restarted by the system after its process was killed: nothing to count.
        TimerService restarted = Robolectric.buildService(TimerService.class).create().get();
        // A null intent with the retry flag is the restart case; the service asks not to be
        // restarted again and stops itself.
        assertEquals(Service.START_NOT_STICKY, restarted.onStartCommand(null, Service.START_FLAG_RETRY, 2));
        assertTrue(shadowOf(restarted).isStoppedBySelf());
    }

    @Test
    public void aPushMessageNotifiesLoudlyInTheBackgroundAndSilentlyInFrontWithTheScreenOff() throws Exception {
        // With the launcher as the front package, the app counts as background: sound and
        // vibration, and a tap opens MainActivity for session s1.
        Notification background = push("com.android.launcher", "s1");
        assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE, background.defaults);
        Intent open = shadowOf(background.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("s1", open.getStringExtra("shutappId"));

        // With no front package given, the notification is loud as well.
        assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE, push(null, "s1").defaults);

        // The silent case needs both the app's own package in front and a screen that is not
        // interactive.
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        Notification front = push(app.getPackageName(), "s1");
        assertEquals(0, front.defaults);
    }
}
