/*
 * Keeps a long-poll request open against the server through the injected ApiClient and turns each
 * ShutApp answer into events on the shared bus. The service itself is the Retrofit callback.
 * Success builds a split of a finished session, a readable history list and per-user status
 * events. Failure schedules another poll one second later. The shouldRun flag is the only state
 * shared between these callbacks and onDestroy, and it gates each retry. Injection in onCreate has
 * to happen before onStartCommand issues the first poll, which Android's lifecycle order ensures.
 */
package io.elteren.shutapp.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import io.elteren.shutapp.App;
import io.elteren.shutapp.BusProvider;
import io.elteren.shutapp.R;
import io.elteren.shutapp.data.FinishShutAppEvent;
import io.elteren.shutapp.data.InviteEvent;
import io.elteren.shutapp.data.Profile;
import io.elteren.shutapp.data.ShowUserStatusesEvent;
import io.elteren.shutapp.data.StatusEvent;
import io.elteren.shutapp.data.StatusItem;
import io.elteren.shutapp.data.UserAndStatus;
import io.elteren.shutapp.data.enums.Status;
import io.elteren.shutapp.data.enums.UserStatus;
import io.elteren.shutapp.data.service.ShutApp;
import io.elteren.shutapp.data.service.Shutapps;
import io.elteren.shutapp.data.service.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import javax.inject.Inject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class LongpollService extends Service implements Callback<ShutApp> {

    @Inject
    ApiClient mApiClient;

    /**
     * Cleared only in onDestroy. A retry reads it when it fires, not when it is scheduled, so a
     * poll queued just before destruction is dropped.
     */
    boolean shouldRun = true;

    public LongpollService() {
    }

    @Override
    public void onCreate() {
        // Fills mApiClient from the application's component. onStartCommand and the retry path
        // both dereference it, so this has to run first.
        super.onCreate();
        ((App) getApplication()).component().inject(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start command launches its own poll, so repeated startService calls each begin a
        // separate request chain with this service as the callback.
        mApiClient.longpoll(this);
        // Asks the system to recreate the service after its process is killed. The restart calls
        // onStartCommand again, which starts polling anew.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients can only start this service, never bind to it.
        return null;
    }

    @Override
    public void success(ShutApp shutApp, Response response) {
        // An answer without a users array produces no events at all, since every branch below
        // reads the users and the status map.
        if (shutApp.getShutapp().users != null) {
            User[] users = shutApp.getShutapp().getUsers();
            // Keyed by user id, with values compared against UserStatus codes below.
            Map<String, Integer> map = shutApp.getShutapp().getUserStatuses();
            // Collects one readable line per recognised history item, in history order.
            ArrayList<StatusItem> statusList = new ArrayList<>();
            // Turned off below if the current user's own history shows a decline, a miss or a
            // failure.
            boolean shouldSend = true;
            // A finished session splits users into succeeded and everyone else for
            // FinishShutAppEvent; any user whose status is not SUCCESS lands in failList.
            if (shutApp.getShutapp().getStatus() == Status.FINISHED.getValue()) {
                ArrayList<UserAndStatus> successList = new ArrayList<>();
                ArrayList<UserAndStatus> failList = new ArrayList<>();
                for (User u : users) {

                    // For example, user A with SUCCESS and user B with ACCEPTED give successList
                    // [A] and failList [B], and B is tagged FAILED even though its status was
                    // ACCEPTED.
                    if (map.get(u.getId()) == UserStatus.SUCCESS.getValue()) {
                        successList.add(new UserAndStatus(u,UserStatus.SUCCESS.getValue()));
                        System.out.println("u = " + u.getDisplayName() + " SUCCESS");
                    } else {
                        failList.add(new UserAndStatus(u,UserStatus.FAILED.getValue()));
                        System.out.println("u = " + u.getDisplayName() + " FAILED");
                    }
                }
                BusProvider.getInstance().post(new FinishShutAppEvent(successList,failList));

            }

            // Item types are numeric codes. Code 3 adds nothing, 8 only logs, and any code outside
            // 0 to 9 is skipped, so none of these reach statusList.
            for (Shutapps.History h : shutApp.getShutapp().getHistory()) {
                switch (h.getItemType()) {
                    case 0:
                        //shutapp created
                        statusList.add(new StatusItem("Shutapp group successfully created", R.drawable.ui_friend_confirmed));
                        break;
                    case 1:
                        //active
                        statusList.add(new StatusItem("ShutApp is active", R.drawable.ui_friend_looping));
                        break;
                    case 2:
                        //finished
                        statusList.add(new StatusItem("Shutapp group finished", R.drawable.ui_friend_confirmed));
                        break;
                    case 3:
                        break;
                    case 4:
                        //user accepted
                        for (User u : users) {
                            if (u.getId().equals(h.getUserId())) {
                                System.out.println("USER ACCEPTED: " + u.getDisplayName());
                                statusList.add(new StatusItem(u.getDisplayName() + " accepted invite", R.drawable.ui_friend_confirmed));
                            }
                        }
                        break;
                    case 5:
                        //user declined
                        for (User u : users) {
                            if (u.getId().equals(h.getUserId())) {
                                System.out.println("USER DECLINED: " + u.getDisplayName());
                                statusList.add(new StatusItem(u.getDisplayName() + " declined invite", R.drawable.ui_friend_declined));
                            }
                        }
                        break;
                    case 6:
                        //user failed
                        for (User u : users) {
                            if (u.getId().equals(h.getUserId())) {
                                System.out.println("USER FAILED: " + u.getDisplayName());
                                statusList.add(new StatusItem(u.getDisplayName() + " failed ShuttingApp", R.drawable.ui_friend_waiting));
                            }
                        }
                        break;
                    case 7:
                        //sticky
                        statusList.add(new StatusItem("ShutApp is starting in 1 minute", R.drawable.ui_friend_looping));
                        break;
                    case 8:
                        //user succeeded
                        for (User u : users) {
                            if (map.get(u.getId()) == UserStatus.SUCCESS.getValue()) {
                                System.out.println("USER SUCCEEDED: " + u.getDisplayName());
                            }
                        }
                        break;
                    case 9:
                        //user missed
                        for (User u : users) {
                            if (u.getId().equals(h.getUserId())) {
                                System.out.println("USER MISSED: " + u.getDisplayName());
                                statusList.add(new StatusItem(u.getDisplayName() + " missed your invitation", R.drawable.ui_friend_declined));

                            }
                        }
                        break;
                }
            }
            //Don't show the status list if the current user declined, missed or failed
            for (Shutapps.History h : shutApp.getShutapp().getHistory()) {
                // Every history item is checked and the flag is never set back to true, so one
                // matching item anywhere in the history hides the list for this answer.
                if (h.getItemType() == 5 && h.getUserId().equals(Profile.getInstance(getApplicationContext()).getId())) {
                    shouldSend = false;
                } else if (h.getItemType() == 9 && h.getUserId().equals(Profile.getInstance(getApplicationContext()).getId())) {
                    shouldSend = false;
                } else if (h.getItemType() == 6 && h.getUserId().equals(Profile.getInstance(getApplicationContext()).getId())) {
                    shouldSend = false;
                }
            }
            if (shouldSend) {
                // Posts the raw ArrayList of StatusItem, so subscribers must listen for that list
                // type itself.
                BusProvider.getInstance().post(statusList);
            } else {
                // Instead of an empty list, subscribers get an explicit signal to hide the user
                // statuses.
                BusProvider.getInstance().post(new ShowUserStatusesEvent(false));

            }


        // Runs after the history handling and emits one StatusEvent per user whose status is
        // ACCEPTED, DECLINED or FAILED. Users in STARTED or SUCCESS produce nothing here.
        for (User u : shutApp.getShutapp().users) {
            if (map.get(u.getId()) == UserStatus.ACCEPTED.getValue()) {
                //accepted

                BusProvider.getInstance().post(new StatusEvent(u, UserStatus.ACCEPTED.getValue(), shutApp));
            }
            if (map.get(u.getId()) == UserStatus.INVITED.getValue()) {
                //invited
                System.out.println("USER INVITED: " + u.getDisplayName());
                // Only the current profile's own pending invite is raised as an InviteEvent,
                // carrying the session duration, all users and the session id. Invites to other
                // users are only logged.
                if (u.getId().equals(Profile.getInstance(this).getId())) {
                    BusProvider.getInstance().post(new InviteEvent(shutApp.getShutapp().getDuration(), Arrays.asList(shutApp.getShutapp().getUsers()), shutApp.getShutapp()
                            .get_id()));
                }
            }
            if (map.get(u.getId()) == UserStatus.DECLINED.getValue()) {
                // declined
                BusProvider.getInstance().post(new StatusEvent(u, UserStatus.DECLINED.getValue(), shutApp));
            }
            if (map.get(u.getId()) == UserStatus.STARTED.getValue()) {
            }
            if (map.get(u.getId()) == UserStatus.FAILED.getValue()) {
                BusProvider.getInstance().post(new StatusEvent(u, UserStatus.FAILED.getValue(), shutApp));
            }
            if (map.get(u.getId()) == UserStatus.SUCCESS.getValue()) {
            }

        }

    }

        if (shouldRun) {
            mApiClient.longpoll(this);
        }
}

    @Override
    public void failure(RetrofitError error) {

        // The Handler binds to the looper of the thread delivering this callback, and the retry
        // runs there after 1000 ms, so a failing server is polled at most about once a second.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (shouldRun) {
                    mApiClient.longpoll(LongpollService.this);
                }
            }
        }, 1000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops future retries. A request already in flight still calls back into this instance.
        shouldRun = false;
    }
}
