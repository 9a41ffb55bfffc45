/*
 * Group-session tests for the main screen. The device's user (me) deals with other accounts that
 * act through their synchronous ApiClients, while a LongpollService, run by hand, brings their
 * changes to the screen. Each test takes a fresh tag from the shared counter as the prefix of its
 * accounts' first names, so the friend search finds only this test's users. The backend clock
 * moves through BackendServer.advanceClock, the Rx computation clock through runFor, and the main
 * looper through idle, settle or idleFor; waitFor polls until the status list, the indicators or
 * the dialogs show the expected state.
 */
package io.elteren.shutapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import io.elteren.shutapp.activities.MainActivity;
import io.elteren.shutapp.data.InviteEvent;
import io.elteren.shutapp.data.StatusItem;
import io.elteren.shutapp.data.UserAndStatus;
import io.elteren.shutapp.data.enums.UserStatus;
import io.elteren.shutapp.data.service.ShutApp;
import io.elteren.shutapp.data.service.Shutapps;
import io.elteren.shutapp.fragments.TimerFragment;
import io.elteren.shutapp.fragments.dialogs.InviteGroupDialog;
import io.elteren.shutapp.fragments.dialogs.StartDialog;
import io.elteren.shutapp.service.LongpollService;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import retrofit.Callback;

public class GroupTest extends MainScreenTestCase {

    /**
     * Replaced when a test restarts the app, so stopLongpoll destroys the current service.
     */
    ServiceController<LongpollService> longpoll;
    String tag;

    /** The long poll that MainActivity starts, run as Android runs a started service. */
    @Before
    public void startLongpoll() {
        // JUnit runs the superclass @Before methods first, so MainActivity has already asked for
        // LongpollService; the recorded start is consumed and the service is started by hand.
        assertEquals(LongpollService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        longpoll = Robolectric.buildService(LongpollService.class).create().startCommand(0, 1);
        // Used as the first-name prefix of this test's accounts and as the friend-search text.
        tag = "Group" + names.incrementAndGet();
    }

    @After
    public void stopLongpoll() {
        // JUnit runs this before AppTestCase.closeApp, so the service goes before the activities.
        longpoll.destroy();
    }

    List<String> statusList() {
        ListView list = (ListView) view(R.id.list);
        List<String> lines = new ArrayList<>();
        // Gives an empty list while the list has no adapter yet, so waitFor callers keep polling.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            lines.add(((StatusItem) list.getAdapter().getItem(i)).getStatus());
        }
        return lines;
    }

    int indicator(int position) {
        RecyclerView strip = (RecyclerView) view(R.id.recyclerview);
        // Reads the resource id that Robolectric recorded as the source of the indicator's
        // background drawable, to compare it with R.drawable values.
        return shadowOf(strip.getChildAt(position).findViewById(R.id.indicator).getBackground()).getCreatedFromResId();
    }

    Shutapps session(Account account) {
        // The account's active session, as the backend reports it.
        return AppTestCase.<ShutApp>call(account.api::getActiveShutApp).getShutapp();
    }

    int status(Account viewer, Account member) {
        Shutapps[] all = call(viewer.api::getShutApps);
        // Reads member's status code from the first session the backend lists for viewer; the
        // value is unboxed, so a member missing from it throws NullPointerException.
        return all[0].getUserStatuses().get(member.id);
    }

    @Test
    public void aStartedGroupSessionFollowsItsFriendsAndEndsInTheGroupResult() throws Exception {
        Account b = account(tag + "b");
        Account c = account(tag + "c");
        pickFriends(tag, b, c);
        startSession(0, 1);
        View start = main.getFragmentManager().findFragmentByTag("dialog").getView();
        // The dialog shows hours:minutes, so the one minute set by startSession(0, 1) reads 00:01.
        assertEquals("00:01", ((TextView) start.findViewById(R.id.duration)).getText().toString());
        assertTrue(((TextView) start.findViewById(R.id.description)).getText().toString().startsWith("Shutapp will finish at "));
        assertEquals(2, ((RecyclerView) start.findViewById(R.id.recyclerview)).getAdapter().getItemCount());
        // Declining the start dialog closes it without creating a session.
        click(start.findViewById(R.id.btnDecline));
        settle();
        assertEquals(null, main.getFragmentManager().findFragmentByTag("dialog"));

        // With the backend refusing requests, accepting must show the failure toast and leave the
        // waiting view hidden.
        BackendServer.down = true;
        click(view(R.id.btnShutApp));
        click(main.getFragmentManager().findFragmentByTag("dialog").getView().findViewById(R.id.btnAccept));
        waitFor("the refusal", () -> ShadowToast.showedToast("Could not start the ShutApp"));
        assertEquals(View.INVISIBLE, view(R.id.waitingForFriends).getVisibility());
        BackendServer.down = false;

        click(view(R.id.btnShutApp));
        click(main.getFragmentManager().findFragmentByTag("dialog").getView().findViewById(R.id.btnAccept));
        waitFor("the waiting countdown", () -> view(R.id.waitingForFriends).getVisibility() == View.VISIBLE);
        waitFor("the new session", () -> statusList().contains("ShutApp is starting in 1 minute"));
        // b's active session is the one the app has just created.
        String id = session(b).get_id();
        // b accepts and c declines through their own clients; only the long poll can bring these
        // answers to the screen.
        call((Callback<ShutApp> cb) -> b.api.accept(id, cb));
        call((Callback<ShutApp> cb) -> c.api.decline(id, cb));
        waitFor("the answers", () -> statusList().contains(tag + "c Tester declined invite"));
        assertTrue(statusList().contains(tag + "b Tester accepted invite"));
        settle();
        // Strip positions follow the order of picking: b first, c second.
        assertEquals(R.drawable.ui_friend_confirmed, indicator(0));
        assertEquals(R.drawable.ui_friend_declined, indicator(1));

        // Moves the backend one minute ahead to the session's start, and the main looper by the
        // same 60 s so that delayed work on the screen also fires.
        BackendServer.advanceClock(60000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        waitFor("the active session", () -> statusList().contains("ShutApp is active"));
        assertEquals(View.VISIBLE, view(R.id.countdown).getVisibility());
        runFor(20);

        // b asks the backend to fail it; moving the backend clock 11 s lets that failure take
        // effect, and b's indicator turns to declined.
        call((Callback<ShutApp> cb) -> b.api.scheduleFail(id, cb));
        BackendServer.advanceClock(11000);
        waitFor("B's failure", () -> statusList().contains(tag + "b Tester failed ShuttingApp"));
        settle();
        assertEquals(R.drawable.ui_friend_declined, indicator(0));

        // After 20 + 40 = 60 s on the Rx clock the one-minute session is over on screen and the
        // start button is back, while the backend still lists exactly one session for me.
        runFor(40);
        assertEquals(View.VISIBLE, view(R.id.btnShutApp).getVisibility());
        assertEquals(1, sessions().length);
        // The backend clock now stands at 60 + 11 + 50 = 121 s, past the session's minute, and the
        // group result opens in the support fragment manager.
        BackendServer.advanceClock(50000);
        waitFor("the group result", () -> main.getSupportFragmentManager().findFragmentByTag("dialog") != null);
        DialogFragment result = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog");
        @SuppressWarnings("unchecked")
        ArrayList<UserAndStatus> succeeded = (ArrayList<UserAndStatus>) result.getArguments().getSerializable("successList");
        @SuppressWarnings("unchecked")
        ArrayList<UserAndStatus> failed = (ArrayList<UserAndStatus>) result.getArguments().getSerializable("failList");
        assertEquals(1, succeeded.size());
        // me is the only success, and b is the first entry of the failed list.
        assertEquals(me.id, succeeded.get(0).getUser().getId());
        assertEquals(b.id, failed.get(0).getUser().getId());
        assertEquals(2, ((RecyclerView) result.getView().findViewById(R.id.failList)).getAdapter().getItemCount());
    }

    List<InviteGroupDialog> invitations() {
        List<InviteGroupDialog> dialogs = new ArrayList<>();
        for (Fragment fragment : main.getFragmentManager().getFragments()) {
            // Only dialogs still added count, so a dismissed dialog is not seen as open.
            if (fragment instanceof InviteGroupDialog && fragment.isAdded()) {
                dialogs.add((InviteGroupDialog) fragment);
            }
        }
        return dialogs;
    }

    /** Waits for the one invitation: a minute long, with its finish time and the two others. */
    View invitation() throws InterruptedException {
        // Exactly one: a second dialog for the same invitation keeps the condition false until
        // waitFor times out.
        waitFor("the invitation", () -> invitations().size() == 1);
        View invite = invitations().get(0).getView();
        assertEquals("00:01", ((TextView) invite.findViewById(R.id.duration)).getText().toString());
        assertTrue(((TextView) invite.findViewById(R.id.description)).getText().toString().startsWith("Shutapp will finish at "));
        assertEquals(2, ((RecyclerView) invite.findViewById(R.id.recyclerview)).getAdapter().getItemCount());
        return invite;
    }

    /** What the long poll posts while no screen takes it. */
    public static class Missed {
        /**
         * onInvite runs on whichever thread posts to the bus, while waitFor reads the list on the
         * test thread.
         */
        final List<InviteEvent> invitations = Collections.synchronizedList(new ArrayList<>());

        @Subscribe
        public void onInvite(InviteEvent event) {
            invitations.add(event);
        }
    }

    /**
     * A invites this user while the app is in the background, which the long poll answers to no
     * screen; then the push message's notification is tapped, with the app still in the
     * background or closed, and the invitation it brings up is accepted.
     */
    void acceptTheInvitationOfATappedPushMessage(boolean closed) throws Exception {
        Account a = account(tag + "a");
        Account c = account(tag + "c");
        // Entry 0 is the MainActivity that openTimer launched.
        ActivityController<?> controller = controllers.get(0);
        // Pausing and stopping put the app in the background before the invitation exists.
        controller.pause().stop();
        Missed missed = new Missed();
        // Missed listens on the same bus, so the test can tell when the long poll has delivered;
        // it is unregistered once the event has arrived.
        BusProvider.getInstance().register(missed);
        String id = invited(a, c);
        waitFor("the long poll's answer", () -> !missed.invitations.isEmpty());
        BusProvider.getInstance().unregister(missed);
        // The push arrives with the launcher in front, so the app is in the background; the
        // notification's content intent is what tapping it starts.
        Intent open = shadowOf(push("com.android.launcher", id).contentIntent).getSavedIntent();
        if (closed) {
            // Closed case: the activity and the long poll are destroyed, then a fresh MainActivity
            // is launched with the tapped intent and a new long poll is started.
            controller.destroy();
            longpoll.destroy();
            main = launch(MainActivity.class, open);
            longpoll = Robolectric.buildService(LongpollService.class).create().startCommand(0, 1);
        } else {
            // Background case: the stopped activity receives the intent through onNewIntent and
            // comes back to the front.
            controller.start().newIntent(open).resume();
        }
        View invite = invitation();
        click(invite.findViewById(R.id.btnAccept));
        waitFor("the waiting countdown", () -> view(R.id.countdownText).getVisibility() == View.VISIBLE);
        assertEquals(UserStatus.ACCEPTED.getValue(), status(a, me));
        if (!closed) {
            // Delivering the same intent again must not reopen the answered invitation; the loop
            // gives 10 × 500 ms = 5 s of looper time and 10 × 50 ms = 0.5 s of real time.
            controller.pause().newIntent(open).resume();
            for (int i = 0; i < 10; i++) {
                settle();
                Thread.sleep(50);
            }
            assertEquals(0, invitations().size());
        }
    }

    @Test
    public void aTappedPushMessageShowsTheInvitationThatTheAppMissedInTheBackgroundOnce() throws Exception {
        acceptTheInvitationOfATappedPushMessage(false);
    }

    @Test
    public void aTappedPushMessageOpensTheClosedAppOnTheInvitation() throws Exception {
        acceptTheInvitationOfATappedPushMessage(true);
    }

    /** Someone else invites this device's user and a third one to a one-minute session. */
    String invited(Account creator, Account other) {
        // The invitation dialog shows the 60 given here as 00:01.
        return AppTestCase.<ShutApp>call(cb -> creator.api.shutApp(new String[]{me.id, other.id}, 60, cb)).getShutapp().get_id();
    }

    @Test
    public void anAcceptedInvitationCountsDownAndRunsAndLeavingFailsOnlyAfterTheGracePeriod() throws Exception {
        Account a = account(tag + "a");
        Account c = account(tag + "c");
        String id = invited(a, c);
        View invite = invitation();
        // c declines while the dialog is open; the status list shows it, but the dialog must stay.
        call((Callback<ShutApp> cb) -> c.api.decline(id, cb));
        waitFor("the next answer", () -> statusList().contains(tag + "c Tester declined invite"));
        assertEquals(1, invitations().size());

        click(invite.findViewById(R.id.btnAccept));
        waitFor("the waiting countdown", () -> view(R.id.countdownText).getVisibility() == View.VISIBLE);
        // Accepting closes the dialog and shows the waiting countdown with the other two members
        // in the strip.
        assertEquals(0, invitations().size());
        assertEquals(View.VISIBLE, view(R.id.waitingForFriends).getVisibility());
        assertEquals(2, ((RecyclerView) view(R.id.recyclerview)).getAdapter().getItemCount());

        // The backend and the looper both move 60 s to the session's start; the minute picker then
        // reads the session's one minute.
        BackendServer.advanceClock(60000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals(View.VISIBLE, view(R.id.countdown).getVisibility());
        assertEquals(1, ((NumberPicker) view(R.id.minutePicker)).getValue());
        runFor(10);

        ActivityController<?> controller = controllers.get(0);
        // TimerFragment's private scheduledFail flag is read by reflection from page 0's fragment,
        // found by the pager's fragment tag.
        Field scheduled = TimerFragment.class.getDeclaredField("scheduledFail");
        scheduled.setAccessible(true);
        Object timer = main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0");
        // Leaving the app while the session runs must make the timer page schedule a failure.
        controller.pause().stop();
        settle();
        waitFor("the scheduled fail", () -> {
            try {
                return scheduled.getBoolean(timer);
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        // Returning before the backend clock moves; after 11 s more on the backend, me is still
        // STARTED there.
        controller.start().resume();
        for (int i = 0; i < 10; i++) {
            settle();
            Thread.sleep(50);
        }
        BackendServer.advanceClock(11000);
        assertEquals(UserStatus.STARTED.getValue(), status(a, me));

        // Leaving again without coming back: 10 s on the Rx clock and 11 s on the backend clock,
        // after which the backend marks me FAILED.
        controller.pause().stop();
        settle();
        runFor(10);
        BackendServer.advanceClock(11000);
        waitFor("the failure", () -> status(a, me) == UserStatus.FAILED.getValue());
        controller.start().resume();
        settle();
        assertEquals(View.VISIBLE, view(R.id.btnShutApp).getVisibility());
    }

    /** Recreates the main screen as after the process was killed: static fields are gone too. */
    void recreateAfterProcessDeath(Class<?> dialog) throws Exception {
        // Sets each static non-final field of the dialog class to null, as a new process would
        // start without them; final fields are skipped because reflection cannot set static
        // finals.
        for (Field field : dialog.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                field.setAccessible(true);
                field.set(null, null);
            }
        }
        // recreate destroys the activity and builds a new one from its saved state in the same
        // controller, so main must be read again.
        controllers.get(0).recreate();
        main = (MainActivity) controllers.get(0).get();
        settle();
    }

    @Test
    public void theInvitationTheStartDialogAndTheWaitingCountdownOutliveARecreatedScreen() throws Exception {
        Account a = account(tag + "a");
        Account c = account(tag + "c");
        invited(a, c);
        invitation();
        // The invitation must come back from saved state alone and can still be declined.
        recreateAfterProcessDeath(InviteGroupDialog.class);
        click(invitation().findViewById(R.id.btnDecline));
        waitFor("the declined invitation", () -> invitations().isEmpty());

        pickFriends(tag, a, c);
        startSession(0, 1);
        // The start dialog survives recreation with its two picked friends.
        recreateAfterProcessDeath(StartDialog.class);
        View start = main.getFragmentManager().findFragmentByTag("dialog").getView();
        assertEquals(2, ((RecyclerView) start.findViewById(R.id.recyclerview)).getAdapter().getItemCount());
        click(start.findViewById(R.id.btnAccept));
        waitFor("the waiting countdown", () -> view(R.id.waitingForFriends).getVisibility() == View.VISIBLE);
        // The backend now lists two sessions for me: the declined invitation and the one just
        // started.
        assertEquals(2, sessions().length);
        // Recreated again while waiting; main still points to the destroyed activity, so the wait
        // below reads the controller's current one.
        controllers.get(0).recreate();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        // Both sessions run out, and the long poll has told all, before the next test.
        BackendServer.advanceClock(130000);
        waitFor("the group result", () -> ((MainActivity) controllers.get(0).get()).getSupportFragmentManager().findFragmentByTag("dialog") != null);
    }

    @Test
    public void declineAndBackDeclineTheInvitationAndHideTheStatusList() throws Exception {
        Account a = account(tag + "a");
        Account c = account(tag + "c");
        String first = invited(a, c);
        waitFor("the invitation", () -> invitations().size() == 1);
        // Declining by button closes the dialog and hides the status list.
        click(invitations().get(0).getView().findViewById(R.id.btnDecline));
        waitFor("the declined invitation", () -> invitations().isEmpty());
        assertEquals(View.INVISIBLE, view(R.id.list).getVisibility());

        String second = invited(a, c);
        waitFor("the second invitation", () -> invitations().size() == 1);
        // The back key on the dialog must decline as well.
        invitations().get(0).getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waitFor("the declined invitation", () -> invitations().isEmpty());
        // Every session a sees is one of the two invitations and records me as DECLINED, so both
        // ways of closing the dialog reached the backend.
        for (Shutapps session : AppTestCase.<Shutapps[]>call(a.api::getShutApps)) {
            assertTrue(Arrays.asList(first, second).contains(session.get_id()));
            assertEquals(UserStatus.DECLINED.getValue(), (int) session.getUserStatuses().get(me.id));
        }
    }
}
