/*
 * Runs timer sessions on the main screen and checks the countdown, the ringer mode and the
 * notifications while the app is left, then the sessions the server records. The last test covers
 * the friend-picking strip. Sessions are started as hours and minutes, so (0, 1) is 60 seconds and
 * (0, 5) is 300, and fake time is run forward between checks. A session that runs forces the
 * ringer to silent; every way a session ends must restore normal mode.
 */
package io.elteren.shutapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import io.elteren.shutapp.activities.MainActivity;
import io.elteren.shutapp.data.enums.UserStatus;
import io.elteren.shutapp.util.Utils;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;

public class TimerTest extends MainScreenTestCase {

    @Test
    public void aOneMinuteLocalSessionEndsInTheSuccessDialogAndIsRecorded() throws Exception {
        startSession(0, 1);
        assertEquals(View.VISIBLE, view(R.id.countdown).getVisibility());
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        runFor(20);
        assertEquals("00:00:41", text(R.id.countdownHour) + ":" + text(R.id.countdownMinute) + ":" + text(R.id.countdownSecond));

        runFor(40);
        waitFor("the success dialog", () -> main.getSupportFragmentManager().findFragmentByTag("dialog") != null);
        View dialog = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog")).getView();
        // 60 seconds shows as 0 hours 1 minute. A successful session's dialog has no Done button,
        // unlike the failed one below.
        assertEquals("0H 1MIN", ((TextView) dialog.findViewById(R.id.totalTimeValue)).getText().toString());
        assertEquals(Utils.getDateFromMillis(System.currentTimeMillis(), "MM/dd/yyyy"), ((TextView) dialog.findViewById(R.id.dateValue)).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.btnDone).getVisibility());
        assertEquals(View.GONE, view(R.id.countdown).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.btnShutApp).getVisibility());
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        // Exactly one session is recorded, with Pat's status SUCCESS and the full 60-second
        // duration.
        assertEquals(1, sessions().length);
        assertEquals(UserStatus.SUCCESS.getValue(), (int) sessions()[0].getUserStatuses().get(me.id));
        assertEquals(60, sessions()[0].getDuration());
    }

    @Test
    public void zeroTimeStartsNothing() {
        // Zero hours and zero minutes: no countdown appears and the ringer is left alone.
        startSession(0, 0);
        assertEquals(View.GONE, view(R.id.countdown).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.btnShutApp).getVisibility());
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
    }

    @Test
    public void leavingForTenSecondsFailsTheSessionAndTheResultShowsOnReturn() throws Exception {
        ActivityController<?> controller = controllers.get(0);
        startSession(0, 5);
        // Stopping the activity during a session counts as leaving the app, and a warning
        // notification gives ten seconds to come back.
        controller.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Please return in ShutApp, you have 10 seconds.", shadowOf(notifications).getAllNotifications().get(0).extras.getString("android.text"));

        // After those ten seconds the same notification slot reads the failure, and the wake lock
        // is released.
        runFor(10);
        assertEquals("ShutApp failed", shadowOf(notifications).getAllNotifications().get(0).extras.getString("android.text"));
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        // packageName + "_preferences" is the file behind Android's default shared preferences;
        // the flag and the recorded session are both awaited.
        waitFor("the failed session", () -> sessions().length == 1 && app.getSharedPreferences(app.getPackageName() + "_preferences", 0).getBoolean("io.elteren.shutapp.SHOW_LOCAL_DIALOG", false));
        assertEquals(UserStatus.FAILED.getValue(), (int) sessions()[0].getUserStatuses().get(me.id));

        // On return the failure dialog appears, this time with its Done button.
        controller.start().resume();
        idle();
        View dialog = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog")).getView();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.btnDone).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.btnShutApp).getVisibility());
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
    }

    @Test
    public void tappingTheWarningAndComingBackWithinTenSecondsKeepsTheSession() throws Exception {
        ActivityController<?> controller = controllers.get(0);
        startSession(0, 5);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A pause followed at once by resume, without stop, raises no warning.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(0, shadowOf(notifications).size());

        controller.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        runFor(5);
        // Sending the warning's own intent reopens MainActivity within the ten seconds. After 30
        // more seconds the session still counts down and nothing is recorded.
        shadowOf(notifications).getAllNotifications().get(0).contentIntent.send();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        controller.start().resume();
        runFor(30);
        assertEquals(View.VISIBLE, view(R.id.countdown).getVisibility());
        assertEquals("04:26", text(R.id.countdownMinute) + ":" + text(R.id.countdownSecond));
        assertEquals(0, sessions().length);
    }

    @Test
    public void aRingerChangeDuringASessionIsUndone() {
        startSession(0, 5);
        // The ringer is changed and the system's broadcast is sent by hand; the app sets silent
        // again.
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        app.sendBroadcast(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION));
        idle();
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
    }

    @Test
    public void exitingTheAppStopsTheSession() {
        startSession(0, 5);
        // Back leaves the app. The session ends, the ringer returns to normal and the minute
        // picker is reset to 0.
        main.onBackPressed();
        idle();
        assertTrue(main.isFinishing());
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        assertEquals(0, ((NumberPicker) view(R.id.minutePicker)).getValue());
    }

    @Test
    public void aLocalSessionRunningWhenTheScreenIsDestroyedIsReported() throws Exception {
        startSession(0, 5);
        runFor(30);
        TextView rate = (TextView) main.findViewById(R.id.successRateValue);
        // Waiting for the statistics means the screen's first requests have been answered before
        // it is destroyed.
        waitFor("the statistics", () -> rate.getText().length() > 0);
        controllers.get(0).pause().stop().destroy();
        waitFor("the reported session", () -> sessions().length == 1);
        // The report carries the full 300 seconds that were set, not the 30 that ran.
        assertEquals(300, sessions()[0].getDuration());
    }

    @Test
    public void searchingSelectingAndConfirmingFriendsFillsTheStripAndBackDiscardsNewPicks() throws Exception {
        // A counter-based tag keeps these accounts apart from those of other tests, since the
        // friend search matches on names.
        String tag = "Pick" + names.incrementAndGet();
        Account a = account(tag + "a");
        Account b = account(tag + "b");
        account(tag + "c");
        // The third account is left unpicked here; it is picked in the panel below and then
        // discarded.
        pickFriends(tag, a, b);
        assertEquals("SELECT USERS(2)", text(R.id.btnSelectUsers));
        RecyclerView strip = (RecyclerView) view(R.id.recyclerview);
        // The strip holds the two picked friends and, at position 2, the add button.
        assertEquals(3, strip.getAdapter().getItemCount());
        assertEquals(View.GONE, view(R.id.table).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.inviteLayout).getVisibility());

        View placeholder = strip.getChildAt(2);
        float x = placeholder.getWidth() / 2f + placeholder.getLeft(), y = placeholder.getHeight() / 2f + placeholder.getTop();
        // A down and an up 10 ms apart at the centre of the add button form a tap for the strip,
        // which opens the invite panel.
        strip.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        strip.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        settle();
        assertEquals(View.VISIBLE, view(R.id.inviteLayout).getVisibility());

        click(row(tag + "c Tester"));
        idle();
        assertEquals("SELECT USERS(3)", text(R.id.btnSelectUsers));
        // The tag is the one FragmentPagerAdapter gives the page at position 0, and back is sent
        // to that page's view.
        main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0").getView()
                .dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        settle();
        assertEquals(View.INVISIBLE, view(R.id.inviteLayout).getVisibility());
        click(view(R.id.btnAdd));
        settle();
        // The count is 2 again, so the pick made in the panel was not kept.
        assertEquals("SELECT USERS(2)", text(R.id.btnSelectUsers));

        // A row that showed an avatar, bound again as the add button, shows no avatar.
        @SuppressWarnings("unchecked")
        RecyclerView.Adapter<RecyclerView.ViewHolder> images = strip.getAdapter();
        RecyclerView.ViewHolder row = strip.getChildViewHolder(strip.getChildAt(0));
        ImageView image = (ImageView) row.itemView.findViewById(R.id.image);
        // A real avatar must be shown first, so that the null check below proves the rebind
        // cleared it.
        waitFor("the avatar", () -> image.getDrawable() != null);
        images.onBindViewHolder(row, 2);
        assertNull(image.getDrawable());
    }
}
