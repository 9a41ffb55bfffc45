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

import com.google.gson.Gson;
import com.instabug.wrapper.support.activity.InstabugActivity;
import com.squareup.otto.Subscribe;

import io.elteren.shutapp.BusProvider;
import io.elteren.shutapp.R;
import io.elteren.shutapp.data.DialogEvent;
import io.elteren.shutapp.data.ExitAppEvent;
import io.elteren.shutapp.data.InviteEvent;
import io.elteren.shutapp.data.Profile;
import io.elteren.shutapp.data.StatisticsEvent;
import io.elteren.shutapp.data.UpdateStatsEvent;
import io.elteren.shutapp.data.service.ShutApp;
import io.elteren.shutapp.fragments.ProfileFragment;
import io.elteren.shutapp.fragments.StatsFragment;
import io.elteren.shutapp.fragments.TimerFragment;
import io.elteren.shutapp.fragments.dialogs.InviteGroupDialog;
import io.elteren.shutapp.fragments.dialogs.SingleSuccessDialog;
import io.elteren.shutapp.service.LongpollService;

/**
 * The app's pages (timer, profile, statistics) with their indicator. It starts the long poll,
 * shows invitations one at a time and the result of a local session that ended while the user was
 * away.
 */
public class MainActivity extends InstabugActivity {

    @InjectView(R.id.pager)
    ViewPager mPager;
    @InjectView(R.id.pagerIndicator)
    LinearLayout mPagerIndicator;

    boolean inviteShowing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.inject(this);

        mPager.setOffscreenPageLimit(2);
        mPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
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
                if (position > 0) {
                    BusProvider.getInstance().post(new UpdateStatsEvent());
                }
            }
        });
        selectIndicator(0);

        startService(new Intent(this, LongpollService.class));
    }

    @Override
    protected void onResume() {
        super.onResume();
        BusProvider.getInstance().register(this);
        Profile profile = Profile.getInstance(this);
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
        BusProvider.getInstance().post(new ExitAppEvent(true));
        super.onBackPressed();
    }

    @Subscribe
    public void onInvite(InviteEvent event) {
        if (!inviteShowing) {
            inviteShowing = true;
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

    public void setPagerIndicatorVisible(boolean visible) {
        mPagerIndicator.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    private void selectIndicator(int position) {
        for (int i = 0; i < mPagerIndicator.getChildCount(); i++) {
            mPagerIndicator.getChildAt(i).setSelected(i == position);
        }
    }
}
