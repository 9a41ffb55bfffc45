package io.elteren.shutapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import io.elteren.shutapp.activities.EditProfileActivity;
import io.elteren.shutapp.activities.MainActivity;
import io.elteren.shutapp.activities.SignUpActivity;
import io.elteren.shutapp.activities.SplashActivity;
import io.elteren.shutapp.data.Profile;
import io.elteren.shutapp.data.service.User;
import io.elteren.shutapp.fragments.TimerFragment;
import io.elteren.shutapp.service.ApiClient;
import io.elteren.shutapp.service.LongpollService;

import org.junit.Test;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AccountTest extends AppTestCase {

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static CharSequence error(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getError();
    }

    @Test
    public void twoNewUsersSignUpAndLandOnTheMainScreen() throws Exception {
        for (String first : new String[]{"Ann", "Bob"}) {
            Profile.getInstance(app).setLoggedIn(false);
            Activity splash = launch(SplashActivity.class, null);
            click(splash.findViewById(R.id.btnSignUp));
            Activity signUp = next(splash);
            assertTrue(signUp instanceof SignUpActivity);

            click(signUp.findViewById(R.id.btnSignUp));
            idle();
            assertEquals("Please enter first name", error(signUp, R.id.firstName));
            assertEquals("Please enter password", error(signUp, R.id.password));
            assertNull(shadowOf(signUp).getNextStartedActivity());

            String email = first.toLowerCase() + names.incrementAndGet() + "@example.com";
            type(signUp, R.id.firstName, first);
            type(signUp, R.id.lastName, "Signer");
            type(signUp, R.id.email, email);
            type(signUp, R.id.password, "secret");
            click(signUp.findViewById(R.id.btnSignUp));
            waitFor("the main screen", () -> shadowOf(signUp).peekNextStartedActivity() != null);
            assertTrue(next(signUp) instanceof MainActivity);
            Profile profile = Profile.getInstance(app);
            assertTrue(profile.isLoggedIn());
            assertEquals(email, profile.getEmail());
            assertEquals(first, profile.getFirstName());
            assertEquals(call(client(profile.getAccessToken())::getUser).getId(), profile.getId());
        }
    }

    @Test
    public void logInShowsErrorsForAWrongPasswordAndEmptyFieldsThenOpensTheMainScreen() throws Exception {
        Account account = account("Cleo");
        Activity splash = launch(SplashActivity.class, null);
        type(splash, R.id.email, account.email);
        click(splash.findViewById(R.id.btnLogin));
        idle();
        assertEquals("Please enter password", error(splash, R.id.password));

        type(splash, R.id.password, "wrong");
        click(splash.findViewById(R.id.btnLogin));
        waitFor("the log-in error", () -> "Wrong email or password".equals(String.valueOf(error(splash, R.id.password))));
        assertFalse(Profile.getInstance(app).isLoggedIn());
        assertNull(shadowOf(splash).getNextStartedActivity());

        type(splash, R.id.password, "secret");
        click(splash.findViewById(R.id.btnLogin));
        waitFor("the main screen", () -> shadowOf(splash).peekNextStartedActivity() != null);
        assertTrue(next(splash) instanceof MainActivity);
        assertEquals(account.id, Profile.getInstance(app).getId());
        assertEquals("Cleo", Profile.getInstance(app).getFirstName());
    }

    @Test
    public void aLoggedInStartGoesStraightToTheMainScreen() throws Exception {
        loggedIn("Dan");
        Activity splash = launch(SplashActivity.class, null);
        assertTrue(splash.isFinishing());
        assertTrue(next(splash) instanceof MainActivity);
    }

    @Test
    public void anExpiredTokenIsRefreshedAndARefusedRefreshLogsOut() throws Exception {
        loggedIn("Eve");
        Profile profile = Profile.getInstance(app);
        profile.setAccessToken("expired");
        ApiClient api = new AppModule(app).provideApiClient();
        User[] user = new User[1];
        RetrofitError[] failure = new RetrofitError[1];
        Callback<User> callback = new Callback<User>() {
            @Override
            public void success(User u, Response response) {
                user[0] = u;
            }

            @Override
            public void failure(RetrofitError error) {
                failure[0] = error;
            }
        };
        api.getUser(callback);
        waitFor("the refreshed call", () -> user[0] != null);
        assertEquals("Eve", user[0].getFirstname());
        assertNotEquals("expired", profile.getAccessToken());

        profile.setAccessToken("expired");
        profile.setRefreshToken("refused");
        api.getUser(callback);
        waitFor("the failed call", () -> failure[0] != null);
        assertFalse(profile.isLoggedIn());
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, intent.getFlags());
    }

    @Test
    public void theMainScreenShowsThePagesStartsTheLongPollAndOpensEditProfile() throws Exception {
        loggedIn("Fay");
        MainActivity main = launch(MainActivity.class, null);
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0") instanceof TimerFragment);
        assertEquals(LongpollService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        View indicator = main.findViewById(R.id.pagerIndicator);
        assertEquals(View.VISIBLE, indicator.getVisibility());
        main.setPagerIndicatorVisible(false);
        assertEquals(View.INVISIBLE, indicator.getVisibility());

        click(main.findViewById(R.id.btnEditProfile));
        assertTrue(next(main) instanceof EditProfileActivity);
    }
}
