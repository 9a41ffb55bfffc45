/*
 * Base for main-screen tests. After AppTestCase's setup it routes Rx's computation scheduler to a
 * TestScheduler, so session timers move only through runFor. It also makes the IO scheduler run
 * work at once, logs in a user named Tim and launches MainActivity. View lookups go through the
 * fragment of the pager's first page. Helpers set the time pickers, pick friends through the
 * search and let the looper or the Rx clock run.
 */
package io.elteren.shutapp;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import io.elteren.shutapp.activities.MainActivity;
import io.elteren.shutapp.data.service.Shutapps;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.Before;

import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;
import rx.schedulers.TestScheduler;

/**
 * Starts a logged-in user's main screen on the timer page, with Rx's clock in the test's hands.
 */
public abstract class MainScreenTestCase extends AppTestCase {

    /**
     * Virtual time starting at zero; it moves only when runFor advances it.
     */
    final TestScheduler clock = new TestScheduler();
    Account me;
    MainActivity main;
    AudioManager audio;

    @Before
    public void openTimer() {
        RxJavaHooks.setOnComputationScheduler(scheduler -> clock);
        // IO work then runs on the subscribing thread before subscribe returns.
        RxJavaHooks.setOnIOScheduler(scheduler -> Schedulers.immediate());
        me = loggedIn("Tim");
        main = launch(MainActivity.class, null);
        audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
    }

    View view(int id) {
        // The tag is the one the pager's fragment adapter gives page 0; lookups fail with a
        // NullPointerException before that page exists.
        return main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0").getView().findViewById(id);
    }

    String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    void startSession(int hours, int minutes) {
        ((NumberPicker) view(R.id.hourPicker)).setValue(hours);
        ((NumberPicker) view(R.id.minutePicker)).setValue(minutes);
        click(view(R.id.btnShutApp));
        idle();
    }

    /** Lets the session's clock run second by second, as the main thread sees it. */
    void runFor(int seconds) {
        for (int i = 0; i < seconds; i++) {
            // One-second steps, each followed by an idle, so per-second ticks reach the main
            // thread in order; for example, runFor(20) makes twenty steps.
            clock.advanceTimeBy(1, TimeUnit.SECONDS);
            idle();
        }
    }

    Shutapps[] sessions() {
        return call(me.api::getShutApps);
    }

    /** The picker row that shows this name, as the user taps it. */
    View row(String name) {
        ArrayList<View> found = new java.util.ArrayList<>();
        view(R.id.usersList).findViewsWithText(found, name, View.FIND_VIEWS_WITH_TEXT);
        // Throws if no row shows the name; otherwise climbs from the matched text view to the
        // nearest ancestor with a click listener.
        View row = found.get(0);
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        return row;
    }

    void settle() {
        // Moves the main looper's clock 500 ms on, running tasks delayed by up to that much.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Opens the picker, searches for the tag, taps each friend's row and confirms. */
    void pickFriends(String tag, Account... friends) throws Exception {
        click(view(R.id.btnAdd));
        settle();
        ((TextView) view(R.id.search)).setText(tag.toLowerCase());
        waitFor("the search results", () -> {
            settle();
            ArrayList<View> found = new ArrayList<>();
            view(R.id.usersList).findViewsWithText(found, tag, View.FIND_VIEWS_WITH_TEXT);
            // Done once at least one match per friend is shown.
            return found.size() >= friends.length;
        });
        for (Account friend : friends) {
            click(row(friend.first + " Tester"));
        }
        click(view(R.id.btnSelectUsers));
        settle();
    }
}
