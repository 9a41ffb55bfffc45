/*
 * Robolectric tests of the account flow against BackendServer: sign-up, log-in, the logged-in
 * start, silent token refresh, a log-out made elsewhere, and the main screen's pages. Each test
 * creates its accounts and activities through AppTestCase helpers. After any click that needs the
 * server, the test polls with waitFor. After a click checked only on the device, it calls idle.
 */
package io.elteren.shutapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import io.elteren.shutapp.activities.EditProfileActivity;
import io.elteren.shutapp.activities.MainActivity;
import io.elteren.shutapp.activities.SignUpActivity;
import io.elteren.shutapp.activities.SplashActivity;
import io.elteren.shutapp.data.Profile;
import io.elteren.shutapp.data.service.ShutApp;
import io.elteren.shutapp.data.service.User;
import io.elteren.shutapp.fragments.TimerFragment;
import io.elteren.shutapp.service.LongpollService;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import backend.BackendServer;

public class AccountTest extends AppTestCase {

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * getError gives the error text set on the field, or null when there is none.
     */
    static CharSequence error(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getError();
    }

    @Test
    public void twoNewUsersSignUpAndLandOnTheMainScreen() throws Exception {
        for (String first : new String[]{"Ann", "Bob"}) {
            // A logged-out profile keeps the splash open; in the logged-in test it finishes at
            // once.
            Profile.getInstance(app).setLoggedIn(false);
            Activity splash = launch(SplashActivity.class, null);
            click(splash.findViewById(R.id.btnSignUp));
            Activity signUp = next(splash);
            assertTrue(signUp instanceof SignUpActivity);

            // With every field empty, the click must set the first-name and password errors and
            // start no activity.
            click(signUp.findViewById(R.id.btnSignUp));
            idle();
            assertEquals("Please enter first name", error(signUp, R.id.firstName));
            assertEquals("Please enter password", error(signUp, R.id.password));
            assertNull(shadowOf(signUp).getNextStartedActivity());

            // Every incrementAndGet gives a new number, so each loop pass signs up with an e-mail
            // the server has not seen.
            String email = first.toLowerCase() + names.incrementAndGet() + "@example.com";
            type(signUp, R.id.firstName, first);
            type(signUp, R.id.lastName, "Signer");
            type(signUp, R.id.email, email);
            type(signUp, R.id.password, "secret");
            click(signUp.findViewById(R.id.btnSignUp));
            // peekNextStartedActivity leaves the intent in place for next to take.
            waitFor("the main screen", () -> shadowOf(signUp).peekNextStartedActivity() != null);
            assertTrue(next(signUp) instanceof MainActivity);
            Profile profile = Profile.getInstance(app);
            assertTrue(profile.isLoggedIn());
            assertEquals(email, profile.getEmail());
            assertEquals(first, profile.getFirstName());
            // The id stored in the profile must match what the server reports for the same access
            // token.
            assertEquals(call(client(profile.getAccessToken())::getUser).getId(), profile.getId());
        }
    }

    @Test
    public void logInShowsErrorsForAWrongPasswordAndEmptyFieldsThenOpensTheMainScreenAndRegistersForPush() throws Exception {
        Account account = account("Cleo");
        Activity splash = launch(SplashActivity.class, null);
        type(splash, R.id.email, account.email);
        click(splash.findViewById(R.id.btnLogin));
        idle();
        // A missing password is reported after a plain idle, with no wait for the server.
        assertEquals("Please enter password", error(splash, R.id.password));

        type(splash, R.id.password, "wrong");
        click(splash.findViewById(R.id.btnLogin));
        // A wrong password is only found by the server, so this waits for the error text.
        waitFor("the log-in error", () -> "Wrong email or password".equals(String.valueOf(error(splash, R.id.password))));
        assertFalse(Profile.getInstance(app).isLoggedIn());
        assertNull(shadowOf(splash).getNextStartedActivity());

        type(splash, R.id.password, "secret");
        click(splash.findViewById(R.id.btnLogin));
        waitFor("the main screen", () -> shadowOf(splash).peekNextStartedActivity() != null);
        assertTrue(next(splash) instanceof MainActivity);
        assertEquals(account.id, Profile.getInstance(app).getId());
        assertEquals("Cleo", Profile.getInstance(app).getFirstName());
        String token = GoogleCloudMessaging.getInstance(app).register(app.getString(R.string.gcm_sender_id));
        // The test fetches the device's push token itself and waits until the server holds that
        // same token for the account.
        waitFor("the push token", () -> token.equals(BackendServer.pushToken(account.id)));
    }

    @Test
    public void aLoggedInStartGoesStraightToTheMainScreen() throws Exception {
        loggedIn("Dan");
        Activity splash = launch(SplashActivity.class, null);
        assertTrue(splash.isFinishing());
        assertTrue(next(splash) instanceof MainActivity);
    }

    @Test
    public void afterTheTokenExpiresTheProfileAndStatisticsPagesRefreshItAtOnceAndStayLoggedIn() throws Exception {
        Account account = loggedIn("Eve");
        // One session is recorded through the API first, so the statistics pages have exactly one
        // count and one row.
        AppTestCase.<ShutApp>call(cb -> account.api.shutappLocal(600, 600, 1, cb));
        MainActivity main = launch(MainActivity.class, null);
        String expired = Profile.getInstance(app).getAccessToken();
        // Advances the server's clock so that the stored access token has expired.
        BackendServer.advanceClock(3601000);
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        pager.setCurrentItem(1);
        waitFor("the figures", () -> ((TextView) main.findViewById(R.id.number)).getText().toString().equals("1"));
        pager.setCurrentItem(2);
        ListView list = (ListView) main.findViewById(R.id.list);
        waitFor("the sessions", () -> list.getAdapter() != null && list.getChildCount() == 1);
        assertTrue(Profile.getInstance(app).isLoggedIn());
        // A new token and no started activity show that the refresh took place without sending the
        // user to the splash.
        assertNotEquals(expired, Profile.getInstance(app).getAccessToken());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aLogOutElsewhereReturnsToTheSplashScreenOnceAndLoggingInAgainOpensTheMainScreen() throws Exception {
        Account account = loggedIn("Gil");
        MainActivity main = launch(MainActivity.class, null);
        // Waits until the start-up calls have finished, so the remote log-out does not race them.
        waitFor("the start's calls", () -> ((TextView) main.findViewById(R.id.name)).getText().toString().equals("Gil Tester")
                && BackendServer.pushToken(account.id) != null);
        AppTestCase.<User>call(account.api::logout);
        // The long-poll service started after the API log-out is what reports it to the app.
        ServiceController<LongpollService> longpoll = Robolectric.buildService(LongpollService.class).create().startCommand(0, 1);
        waitFor("the log-out", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), intent.getComponent().getClassName());
        // Exactly these two flags: the splash opens in a fresh task with nothing under it.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, intent.getFlags());
        assertFalse(Profile.getInstance(app).isLoggedIn());

        // CLEAR_TASK ends MainActivity, and Android stops the service that it stops.
        controllers.get(0).pause().stop().destroy();
        assertEquals(LongpollService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        longpoll.destroy();
        Activity splash = launch(SplashActivity.class, intent);
        type(splash, R.id.email, account.email);
        type(splash, R.id.password, "secret");
        // Lets ten seconds of main-looper time and about one second of real time pass. The assert
        // below shows that no second splash or main screen was started, so the log-out was handled
        // once.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(100);
        }
        assertNull(shadowOf(app).getNextStartedActivity());
        click(splash.findViewById(R.id.btnLogin));
        waitFor("the main screen", () -> shadowOf(splash).peekNextStartedActivity() != null);
        assertTrue(next(splash) instanceof MainActivity);
    }

    @Test
    public void theMainScreenShowsThePagesStartsTheLongPollAndOpensEditProfileFromTheProfilePage() throws Exception {
        loggedIn("Fay");
        MainActivity main = launch(MainActivity.class, null);
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        // FragmentPagerAdapter tags each page's fragment as android:switcher, then the pager id,
        // then the position.
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0") instanceof TimerFragment);
        assertEquals(LongpollService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        View indicator = main.findViewById(R.id.pagerIndicator);
        assertEquals(View.VISIBLE, indicator.getVisibility());
        main.setPagerIndicatorVisible(false);
        // INVISIBLE, not GONE, so the indicator keeps its space in the layout.
        assertEquals(View.INVISIBLE, indicator.getVisibility());

        View edit = main.findViewById(R.id.btnEditProfile);
        // The edit button is shown only on the profile page, at index 1.
        assertEquals(View.GONE, edit.getVisibility());
        pager.setCurrentItem(1);
        assertEquals(View.VISIBLE, edit.getVisibility());
        click(edit);
        assertTrue(next(main) instanceof EditProfileActivity);
        pager.setCurrentItem(2);
        assertEquals(View.GONE, edit.getVisibility());
    }
}
