/*
 * Hosts the three pages and coordinates invitations. onCreate wires views and injection, starts
 * LongpollService (which runs until onDestroy stops it), and registers for push on a worker
 * thread. The activity listens on the bus only between onResume and onPause, so InviteEvent and
 * StatisticsEvent posted while it is paused do not reach it. Invitations from the bus and from a
 * push intent both go through onInvite.
 */
package io.elteren.shutapp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.Gson;
import com.instabug.wrapper.support.activity.InstabugActivity;
import com.squareup.otto.Subscribe;

import io.elteren.shutapp.App;
import io.elteren.shutapp.BusProvider;
import io.elteren.shutapp.R;
import io.elteren.shutapp.data.DialogEvent;
import io.elteren.shutapp.data.ExitAppEvent;
import io.elteren.shutapp.data.InviteEvent;
import io.elteren.shutapp.data.Profile;
import io.elteren.shutapp.data.StatisticsEvent;
import io.elteren.shutapp.data.UpdateStatsEvent;
import io.elteren.shutapp.data.enums.UserStatus;
import io.elteren.shutapp.data.service.ShutApp;
import io.elteren.shutapp.data.service.Shutapps;
import io.elteren.shutapp.data.service.User;
import io.elteren.shutapp.fragments.ProfileFragment;
import io.elteren.shutapp.fragments.StatsFragment;
import io.elteren.shutapp.fragments.TimerFragment;
import io.elteren.shutapp.fragments.dialogs.InviteGroupDialog;
import io.elteren.shutapp.fragments.dialogs.SingleSuccessDialog;
import io.elteren.shutapp.service.ApiClient;
import io.elteren.shutapp.service.LongpollService;

import java.io.IOException;
import java.util.Arrays;

import javax.inject.Inject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The app's pages (timer, profile, statistics) with their indicator. It registers for push, runs
 * the long poll while it lives, shows invitations one at a time (also the one that a tapped push
 * message names) and the result of a local session that ended while the user was away.
 */
public class MainActivity extends InstabugActivity {

    @InjectView(R.id.pager)
    ViewPager mPager;
    @InjectView(R.id.pagerIndicator)
    LinearLayout mPagerIndicator;
    @InjectView(R.id.btnEditProfile)
    View mBtnEditProfile;

    @Inject
    ApiClient mApiClient;

    /**
     * Set when an invitation dialog is shown and reset only by a DialogEvent. While it is true,
     * further InviteEvents are dropped, not queued.
     */
    boolean inviteShowing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.inject(this);
        ((App) getApplication()).component().inject(this);

        // A limit of 2 keeps all three pages alive from any position, so switching pages never
        // recreates a fragment's view.
        mPager.setOffscreenPageLimit(2);
        mPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Position 0 maps to the timer, 1 to the profile, and anything else to statistics.
                // Since getCount is 3, the pager only asks for positions 0 to 2.
                return position == 0 ? new TimerFragment() : position == 1 ? new ProfileFragment() : new StatsFragment();
            }

            @Override
            public int getCount() {
                return 3;
            }
        });
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectIndicator(position);
                mBtnEditProfile.setVisibility(position == 1 ? View.VISIBLE : View.GONE);
                if (position > 0) {
                    BusProvider.getInstance().post(new UpdateStatsEvent());
                }
            }
        });
        // onPageSelected is not called for the initial page, so the first indicator dot is
        // selected here directly.
        selectIndicator(0);

        startService(new Intent(this, LongpollService.class));
        registerForPush();
        // Runs only on a fresh start, so a recreation such as a rotation does not fetch and show
        // the same invitation again.
        if (savedInstanceState == null) {
            showInvitation(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        showInvitation(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopService(new Intent(this, LongpollService.class));
    }

    @Override
    protected void onResume() {
        super.onResume();
        BusProvider.getInstance().register(this);
        Profile profile = Profile.getInstance(this);
        // The flag is cleared before the dialog is built, so the result shows only once. This step
        // needs lastLocalShutapp to hold a session's JSON with this user's id among its statuses.
        if (profile.isShowLocalDialog()) {
            profile.setShowLocalDialog(false);
            ShutApp shutApp = new Gson().fromJson(profile.getLastLocalShutapp(), ShutApp.class);
            SingleSuccessDialog.newInstance(shutApp.getShutapp().getUserStatuses().get(profile.getId()), shutApp.getShutapp().getCreatedSecondsAgo(), shutApp.getShutapp().getDuration())
                    .show(getSupportFragmentManager(), "dialog");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        BusProvider.getInstance().unregister(this);
    }

    @Override
    public void onBackPressed() {
        // Posted before super.onBackPressed finishes the activity; on the main thread the bus
        // delivers it immediately.
        BusProvider.getInstance().post(new ExitAppEvent(true));
        super.onBackPressed();
    }

    @Subscribe
    public void onInvite(InviteEvent event) {
        // Drops the event while a dialog is already up, for example when a push-opened invitation
        // arrives while a long-poll invite is showing.
        if (!inviteShowing) {
            inviteShowing = true;
            // InviteGroupDialog is a framework DialogFragment, so it goes to getFragmentManager()
            // and not to the support manager used for SingleSuccessDialog.
            InviteGroupDialog.newInstance(event.getDuration(), event.getUsers(), event.getShutappId()).show(getFragmentManager(), "invite");
        }
    }

    @Subscribe
    public void onDialogEvent(DialogEvent event) {
        inviteShowing = event.isShowing();
    }

    @Subscribe
    public void onStatistics(StatisticsEvent event) {
        BusProvider.getInstance().post(new UpdateStatsEvent());
    }

    @OnClick(R.id.btnEditProfile)
    void editProfile() {
        startActivity(new Intent(this, EditProfileActivity.class));
    }

    /**
     * GCM's register blocks, so it runs off the main thread; the token goes to the backend.
     */
    private void registerForPush() {
        new Thread(() -> {
            try {
                // An IOException from register skips the token upload entirely.
                String token = GoogleCloudMessaging.getInstance(this).register(getString(R.string.gcm_sender_id));
                mApiClient.updatePushToken(token, new Callback<User>() {
                    @Override
                    public void success(User user, Response response) {

                    }

                    @Override
                    public void failure(RetrofitError error) {

                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
            }
        }).start();
    }

    /**
     * Opened from a push message with a session id: the user's waiting session is shown as an
     * invitation, as an InviteEvent does, while the user is still invited to it.
     */
    private void showInvitation(Intent intent) {
        // Intents without a shutappId extra do nothing. The extra's value is not sent; the
        // server's active session is fetched instead.
        if (intent.getStringExtra("shutappId") != null) {
            mApiClient.getActiveShutApp(new Callback<ShutApp>() {
                @Override
                public void success(ShutApp shutApp, Response response) {
                    Shutapps s = shutApp.getShutapp();
                    // Compares the user's numeric status in that session with INVITED's value. Any
                    // other status, or a failed request, shows nothing.
                    if (s.getUserStatuses().get(Profile.getInstance(MainActivity.this).getId()) == UserStatus.INVITED.getValue()) {
                        onInvite(new InviteEvent(s.getDuration(), Arrays.asList(s.getUsers()), s.get_id()));
                    }
                }

                @Override
                public void failure(RetrofitError error) {

                }
            });
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the indicator's space, so the layout does not shift.
     */
    public void setPagerIndicatorVisible(boolean visible) {
        mPagerIndicator.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Only the child at position is marked selected; for example, with three dots and position 1,
     * dots 0 and 2 are cleared.
     */
    private void selectIndicator(int position) {
        for (int i = 0; i < mPagerIndicator.getChildCount(); i++) {
            mPagerIndicator.getChildAt(i).setSelected(i == position);
        }
    }
}
