/*
 * Base for the app tests. Before each test it starts the HTTP backend on port 8089, clears
 * Profile's static instance and takes the Robolectric Application. After each test it drains the
 * main looper, tears down each activity launched here that is not yet destroyed, newest first, and
 * resets the RxJava hooks. Helpers drive the UI (launch, next, click, idle, waitFor) and deliver a
 * push message through the broadcast receiver and GCMIntentService. Other helpers register backend
 * accounts whose ApiClient runs its callbacks on the calling thread, so call can return an answer
 * directly.
 */
package io.elteren.shutapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.google.common.base.Charsets;
import com.google.common.hash.Hashing;

import io.elteren.shutapp.data.Profile;
import io.elteren.shutapp.data.service.Login;
import io.elteren.shutapp.data.service.User;
import io.elteren.shutapp.service.ApiClient;
import io.elteren.shutapp.service.GCMIntentService;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import backend.BackendServer;
import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import rx.plugins.RxJavaHooks;

/**
 * Runs the app in Robolectric against the backend stand-in; other users act through their own
 * ApiClient, synchronously.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    /**
     * Must match the port given to BackendServer.start in startApp.
     */
    static final String ENDPOINT = "http://127.0.0.1:8089";
    /**
     * Shared by every test in the JVM; each increment yields a suffix not used before in this run,
     * so emails and group tags from earlier tests never collide.
     */
    static final AtomicInteger names = new AtomicInteger();
    /** What the app sends for the password "secret". */
    static final String SECRET_HASH = Hashing.sha512().hashString("secret", Charsets.UTF_8).toString();

    /**
     * Filled by launch in launch order, which closeApp walks backwards.
     */
    final List<ActivityController<?>> controllers = new ArrayList<>();
    App app;

    /** An account on the stand-in: its id, access token and email. */
    static class Account {
        /**
         * Holds the token pair from the log-in, the server-assigned id and avatar URL, the
         * generated email and the first name used to find the user in searches.
         */
        String id, token, refreshToken, email, first, avatarUrl;
        ApiClient api;
    }

    @Before
    public void startApp() throws Exception {
        BackendServer.start(8089);
        // Reset here so that a test that left the backend refusing requests does not affect the
        // next one.
        BackendServer.down = false;
        // Nulls Profile's static instance field by reflection, so the object an earlier test
        // filled through loggedIn is no longer held there.
        Field instance = Profile.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        app = (App) RuntimeEnvironment.getApplication();
    }

    @After
    public void closeApp() {
        // ButterKnife's click debouncing waits for a posted runnable; let it run before the reset.
        idle();
        // Newest first, so an activity opened from another is torn down before the one that opened
        // it; activities that a test already destroyed are skipped.
        for (int i = controllers.size() - 1; i >= 0; i--) {
            if (!controllers.get(i).get().isDestroyed()) {
                controllers.get(i).pause().stop().destroy();
            }
        }
        // Undoes scheduler hooks such as those MainScreenTestCase installs, so Rx in the next test
        // runs on its default schedulers.
        RxJavaHooks.reset();
    }

    <T extends Activity> T launch(Class<T> activityClass, Intent intent) {
        // setup takes the activity through create, start and resume and makes it visible; the
        // controller is kept for closeApp.
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
        controllers.add(controller);
        // Lets work posted during start-up run before the caller inspects views.
        idle();
        return controller.get();
    }

    /** Starts the activity that the app asked for last. */
    Activity next(Activity from) throws Exception {
        // Robolectric removes the recorded intent when it is read, so each call moves on to the
        // next start; with nothing recorded the intent is null and the test fails here.
        Intent intent = shadowOf(from).getNextStartedActivity();
        return launch(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    /** Taps the view; ButterKnife takes the next tap once the main looper has run. */
    static void click(View view) {
        view.performClick();
        idle();
    }

    static void idle() {
        // Runs every task due now on the main looper, without moving its clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for at most 10 s. */
    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // 500 rounds with a 20 ms sleep give the 10 s limit; the sleep lets the backend and
        // background threads make progress between idles.
        for (int i = 0; i < 500; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    /**
     * Delivers a push message for the session as the host does, with the given app in front, or
     * none.
     */
    Notification push(String frontPackage, String shutappId) throws Exception {
        List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<>();
        // A null package leaves the task list empty, so no app counts as in front.
        if (frontPackage != null) {
            tasks.add(new ActivityManager.RunningTaskInfo());
            tasks.get(0).topActivity = new ComponentName(frontPackage, "Front");
        }
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(tasks);
        // The intent carries the app's package as its category, with the message text and the
        // session id as extras.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                .putExtra("text", "Ann invited you").putExtra("shutappId", shutappId));
        idle();
        // Robolectric only records service starts, so the test checks that the receiver asked for
        // GCMIntentService, then builds and starts that service itself with the recorded intent.
        Intent wakeful = shadowOf(app).getNextStartedService();
        assertEquals(GCMIntentService.class.getName(), wakeful.getComponent().getClassName());
        Robolectric.buildService(GCMIntentService.class, wakeful).create().startCommand(0, 1);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Expects exactly one notification; cancelling it below lets a later push in the same test
        // again find exactly one.
        waitFor("the notification", () -> shadowOf(notifications).size() == 1);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        notifications.cancelAll();
        assertEquals("Ann invited you", notification.extras.getString(Notification.EXTRA_TEXT));
        return notification;
    }

    static ApiClient client(String token) {
        // Both executors run inline, so Retrofit makes the request and invokes the callback on the
        // calling thread before the API method returns, which call relies on.
        return new RestAdapter.Builder().setEndpoint(ENDPOINT).setExecutors(Runnable::run, Runnable::run)
                .setRequestInterceptor(request -> request.addHeader("Authorization", "Bearer " + token))
                .build().create(ApiClient.class);
    }

    /** Makes a call through a synchronous client and gives its answer. */
    @SuppressWarnings("unchecked")
    static <T> T call(Consumer<Callback<T>> request) {
        // A one-element array, because the anonymous callback can only write into an effectively
        // final variable.
        Object[] answer = new Object[1];
        request.accept(new Callback<T>() {
            @Override
            public void success(T t, Response response) {
                answer[0] = t;
            }

            @Override
            public void failure(RetrofitError error) {
                // Rethrows on the caller's thread, so a failed request fails the test where call
                // was made.
                throw error;
            }
        });
        // Null if the callback never ran, so the client must be one built by client.
        return (T) answer[0];
    }

    /** Registers a new user with a unique email and logs them in. */
    static Account account(String first) {
        Account account = new Account();
        account.first = first;
        account.email = first.toLowerCase() + names.incrementAndGet() + "@example.com";
        // Registration and log-in go out with an empty bearer token, since no token exists yet.
        ApiClient anonymous = client("");
        // The type witness fixes T, because the discarded result gives no target type to infer it
        // from.
        AppTestCase.<User>call(cb -> anonymous.registerWithEmail("password", first, "Tester", "", account.email, SECRET_HASH, cb));
        Login login = call(cb -> anonymous.loginWithUsername("password", account.email, SECRET_HASH, "123", "456", cb));
        account.token = login.getAccessToken();
        account.refreshToken = login.getRefreshToken();
        account.api = client(account.token);
        // Fetched with the new token to learn the server-assigned id and avatar URL.
        User user = call(account.api::getUser);
        account.id = user.getId();
        account.avatarUrl = user.getAvatarUrl();
        return account;
    }

    /** Stores the account in the app's profile as a log-in does. */
    Account loggedIn(String first) {
        Account account = account(first);
        // Writes the account's tokens, id, names and avatar into the app's Profile and marks it
        // logged in; the last name "Tester" matches the one used at registration.
        Profile profile = Profile.getInstance(app);
        profile.setAccessToken(account.token);
        profile.setRefreshToken(account.refreshToken);
        profile.setId(account.id);
        profile.setFirstName(first);
        profile.setLastName("Tester");
        profile.setAvatarUrl(account.avatarUrl);
        profile.setLoggedIn(true);
        return account;
    }
}
