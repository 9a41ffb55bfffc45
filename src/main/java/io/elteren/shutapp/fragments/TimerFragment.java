/*
 * Runs the timer screen. The user picks hours and minutes, may select other users, and then starts
 * a timed session that silences the ringer and counts down once per second. A solo session starts
 * at once from shutApp and reports its result through ApiClient.shutappLocal. A group session goes
 * through StartDialog, then a 60 second waiting countdown, started by a CreatedEvent or by the
 * user's own accepted StatusEvent, before startShutApp runs. Lifecycle callbacks, Otto subscribers
 * and timers share the flags active, localShutApp, localShutAppFailed, scheduledFail and
 * countdownActive. onPause arms a 10 second leave timer, and onResume cancels it.
 */
package io.elteren.shutapp.fragments;

import android.app.KeyguardManager;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SlidingPaneLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.nhaarman.listviewanimations.appearance.StickyListHeadersAdapterDecorator;
import com.nhaarman.listviewanimations.appearance.simple.SwingLeftInAnimationAdapter;
import com.nhaarman.listviewanimations.util.StickyListHeadersListViewWrapper;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.squareup.otto.Subscribe;

import io.elteren.shutapp.App;
import io.elteren.shutapp.BusProvider;
import io.elteren.shutapp.R;
import io.elteren.shutapp.activities.MainActivity;
import io.elteren.shutapp.adapters.ImageAdapter;
import io.elteren.shutapp.adapters.StatusAdapter;
import io.elteren.shutapp.adapters.UsersAdapter;
import io.elteren.shutapp.data.ExitAppEvent;
import io.elteren.shutapp.data.FinishShutAppEvent;
import io.elteren.shutapp.data.PersonCountEvent;
import io.elteren.shutapp.data.Profile;
import io.elteren.shutapp.data.ShowUserStatusesEvent;
import io.elteren.shutapp.data.SoundChangedEvent;
import io.elteren.shutapp.data.StatisticsEvent;
import io.elteren.shutapp.data.StatusEvent;
import io.elteren.shutapp.data.StatusItem;
import io.elteren.shutapp.data.UserAndStatus;
import io.elteren.shutapp.data.database.CreatedEvent;
import io.elteren.shutapp.data.enums.LocalShutAppStatus;
import io.elteren.shutapp.data.enums.Status;
import io.elteren.shutapp.data.enums.UserStatus;
import io.elteren.shutapp.data.service.ShutApp;
import io.elteren.shutapp.data.service.User;
import io.elteren.shutapp.data.service.Users;
import io.elteren.shutapp.fragments.dialogs.GroupSuccessDialog;
import io.elteren.shutapp.fragments.dialogs.SingleSuccessDialog;
import io.elteren.shutapp.fragments.dialogs.StartDialog;
import io.elteren.shutapp.service.ApiClient;
import io.elteren.shutapp.service.AppExitHandler;
import io.elteren.shutapp.util.Utils;
import io.elteren.shutapp.views.CustomLayoutManager;
import io.elteren.shutapp.views.NumberPicker;
import io.elteren.shutapp.views.RecyclerItemClickListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Named;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * PanelSlideListener is implemented with empty callbacks. TextWatcher is implemented so each edit
 * of mSearch triggers a user search in onTextChanged.
 */
public class TimerFragment extends Fragment implements SlidingPaneLayout.PanelSlideListener, TextWatcher {

    @InjectView(R.id.hourPicker)
    NumberPicker mHourPicker;
    @InjectView(R.id.minutePicker)
    NumberPicker mMinutePicker;
    @InjectView(R.id.pinkProgress)
    ProgressBar mPinkProgress;
    @InjectView(R.id.btnAdd)
    ImageButton mBtnAdd;
    @InjectView(R.id.btnShutApp)
    ImageButton mBtnShutApp;
    @InjectView(R.id.search)
    MaterialEditText mSearch;
    @InjectView(R.id.btnSelectUsers)
    Button mBtnSelectUsers;
    @InjectView(R.id.inviteLayout)
    RelativeLayout mInviteLayout;
    @InjectView(R.id.recyclerview)
    RecyclerView mRecyclerView;
    @InjectView(R.id.table)
    TableRow mTable;
    @InjectView(R.id.countdownText)
    TextView mCountdownText;
    @InjectView(R.id.linearLayout)
    LinearLayout mLinearLayout;
    @InjectView(R.id.usersList)
    StickyListHeadersListView mUsersList;
    @InjectView(R.id.slidingLayout)
    SlidingUpPanelLayout mSlidingLayout;
    @InjectView(R.id.blackProgress)
    ProgressBar mBlackProgress;
    @InjectView(R.id.list)
    ListView mList;
    @InjectView(R.id.searchLayout)
    RelativeLayout mSearchLayout;
    @InjectView(R.id.waitingForFriends)
    TextView mWaitingForFriends;
    @InjectView(R.id.colon)
    TextView mColon;
    @InjectView(R.id.countdownHour)
    TextView mCountdownHour;
    @InjectView(R.id.countdownColon)
    TextView mCountdownColon;
    @InjectView(R.id.countdownMinute)
    TextView mCountdownMinute;
    @InjectView(R.id.countdownSecond)
    TextView mCountdownSecond;
    @InjectView(R.id.timeLeft)
    TextView mTimeLeft;
    @InjectView(R.id.countdown)
    LinearLayout mCountdown;
    @InjectView(R.id.pullLayout)
    RelativeLayout mPullLayout;

    /**
     * True from the moment startShutApp starts a session until shutAppFinished or stopShutApp ends
     * it. Code that touches wakeLock or timerSubscription checks it first, because both are set
     * only inside startShutApp.
     */
    private boolean active = false;
    private ImageAdapter mAdapter;
    /**
     * Holds the candidate users together with their selection flags. It is replaced as a whole by
     * the users observable, by PersonCountEvent and by search results, and updateUsersAdapter
     * rebuilds the list adapter from whichever list is current.
     */
    private ArrayList<User> mUsers = new ArrayList<>();
    /**
     * Holds the users shown in the horizontal strip, each with a status value. After selectUsers
     * it may end in a placeholder entry whose status is -1.
     */
    private ArrayList<UserAndStatus> userAndStatuses = new ArrayList<>();
    /**
     * The listener is kept so that selectUsers can remove it before adding a new one. Without
     * this, one tap would run several handlers.
     */
    private RecyclerItemClickListener listener;
    private StatusAdapter statusAdapter;
    private AppExitHandler mExitHandler;
    /**
     * True between onResume and onPause. The delayed leave check reads it, and finishLocalShutApp
     * uses it to choose between showing a dialog and saving the result.
     */
    boolean inApp;
    /**
     * Session length in seconds, set by startShutApp from the pickers. For example, 01:15 gives
     * 4500.
     */
    int duration;
    /**
     * True for a solo session, started with no users selected. False for a group session.
     */
    boolean localShutApp;

    @Inject ApiClient mApiClient;
    UsersAdapter mUsersAdapter;

    @Inject
    @Named("users")
    Observable<ArrayList<User>> mUsersObservable;

    /**
     * Set when the leave timer fails a session and cleared when a local report succeeds. While it
     * is set, onResume keeps the FAIL status and leaves exitSubscription alone.
     */
    boolean localShutAppFailed;
    /**
     * The 10 second leave timer armed in onPause.
     */
    Subscription exitSubscription;
    private Tracker mTracker;

    /**
     * Holds the status value sent with a local report. It starts as SUCCESS and becomes FAIL only
     * when the leave timer fires.
     */
    int localShutAppStatus = LocalShutAppStatus.SUCCESS.getValue();
    /**
     * The per-second countdown of a running session. It is assigned only in startShutApp.
     */
    Subscription timerSubscription;
    boolean newGuy;
    /**
     * Set once the server accepts scheduleFail. While it is set, onResume asks the server to
     * unschedule the fail for a group session.
     */
    boolean scheduledFail;
    /**
     * The running session's wake lock and the waiting phase's countdown, to let go of them when the
     * session stops early or the screen goes.
     */
    PowerManager.WakeLock wakeLock;
    CountDownTimer waitingTimer;

    /**
     * The tracker is fetched here because shutApp, showList and selectUsers each send an analytics
     * event.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Obtain the shared Tracker instance.
        App application = (App) getActivity().getApplication();
        mTracker = application.getDefaultTracker();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_timer, container, false);
        // Binding must come first, because every view access below it uses injected fields. The
        // component injection that follows sets mApiClient and mUsersObservable, which the
        // subscription further down needs.
        ButterKnife.inject(this, v);

        ((App) getActivity().getApplication()).component().inject(this);

        ((MainActivity)getActivity()).setPagerIndicatorVisible(true);


        // The strip scrolls horizontally, with item sizing taken from getLayoutManager.
        mRecyclerView.setLayoutManager(getLayoutManager());
        // The sliding panel stays locked until history arrives or a session starts.
        mSlidingLayout.setTouchEnabled(false);

        mBtnSelectUsers.setTypeface(App.fontRegular);
        mWaitingForFriends.setTypeface(App.fontBook);
        mColon.setTypeface(App.fontThin);
        mCountdownText.setTypeface(App.fontThin);
        mCountdownHour.setTypeface(App.fontThin);
        mCountdownMinute.setTypeface(App.fontThin);
        mCountdownSecond.setTypeface(App.fontThin);
        mCountdownColon.setTypeface(App.fontThin);
        mTimeLeft.setTypeface(App.fontThin);


        mUsersList.setFitsSystemWindows(true);


        // onResume posts a Message whose what is 0 to this handler. The leave timer treats a
        // still-pending what-0 message as a sign that the user came back.
        mExitHandler = new AppExitHandler();

        // The hours picker covers 0 to 23 and the minutes picker 0 to 59, both shown with two
        // digits. The default is 01:15.
        mHourPicker.setMinValue(0);
        mHourPicker.setMaxValue(23);
        mHourPicker.setValue(1);
        mHourPicker.setFormatter(NumberPicker.getTwoDigitFormatter());
        mMinutePicker.setMinValue(0);
        mMinutePicker.setMaxValue(59);
        mMinutePicker.setValue(15);
        mMinutePicker.setFormatter(NumberPicker.getTwoDigitFormatter());

        // The status history is disabled, so it only displays entries and does not take touches.
        mList.setEnabled(false);
        mList.setAdapter(statusAdapter);

        // The latest user list from the observable replaces mUsers. An error only prints a line.
        mUsersObservable.subscribe(users -> mUsers = users, error -> System.out.println("error"));

        // This runs on every layout pass and places the table and the strip at half the progress
        // bar's top minus 27 pixels. For example, a progress bar at y 400 puts both at 173.
        mPinkProgress.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            mTable.setY(mPinkProgress.getY() / 2 - 27);
            mRecyclerView.setY(mPinkProgress.getY() / 2 - 27);

        });

        mSearch.addTextChangedListener(this);
        // The Done key hides the keyboard and clears focus, and returning true consumes the
        // action. Any other action returns false and gets default handling.
        mSearch.setOnEditorActionListener((textView, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mSearch.getWindowToken(), 0);
                mSearch.clearFocus();
                return true;
            }
            return false;
        });

        // The root must be focusable in touch mode to receive key events such as Back.
        v.setFocusableInTouchMode(true);
        // Back while the invite layout or user list is showing discards unconfirmed picks. It
        // first clears every selection, then reselects the users already in the strip, then fades
        // the invite layout out. Returning true consumes the key; otherwise false lets the
        // activity handle Back.
        v.setOnKeyListener((view, keyCode, keyEvent) -> {
            if ( keyCode == KeyEvent.KEYCODE_BACK) {
                mSearch.clearFocus();
                if (mInviteLayout.isShown() || mUsersList.isShown()) {
                    for (User user : mUsers) {
                        user.setSelected(false);
                    }
                    for (UserAndStatus selected : userAndStatuses) {
                        for (User user : mUsers) {
                            if (user.equals(selected.getUser())) {
                                user.setSelected(true);
                            }
                        }
                    }
                    // The fade takes 300 ms, after which the view becomes INVISIBLE so it no
                    // longer draws or takes touches.
                    mInviteLayout.animate().alpha(0).setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(300).withEndAction(() -> {
                        mInviteLayout.setVisibility(View.INVISIBLE);
                    });

                    return true;
                }
            }
            return false;
        });

        // The same Back handling sits on the search field, because key events go to the focused
        // view and the root does not see them while the field has focus.
        mSearch.setOnKeyListener((view, keyCode, keyEvent) -> {
            if ( keyCode == KeyEvent.KEYCODE_BACK) {
                mSearch.clearFocus();
                if (mInviteLayout.isShown() || mUsersList.isShown()) {
                    for (User user : mUsers) {
                        user.setSelected(false);
                    }
                    for (UserAndStatus selected : userAndStatuses) {
                        for (User user : mUsers) {
                            if (user.equals(selected.getUser())) {
                                user.setSelected(true);
                            }
                        }
                    }
                    mInviteLayout.animate().alpha(0).setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(300).withEndAction(() -> {
                        mInviteLayout.setVisibility(View.INVISIBLE);
                    });

                    return true;
                }
            }
            return false;
        });

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The fragment registers on the bus only while resumed. onPause unregisters it, so events
        // posted while paused are not delivered here.
        BusProvider.getInstance().register(this);
        inApp = true;

        // This message marks the return, so a leave timer that fires now sees a pending what-0
        // message.
        mExitHandler.sendMessage(new Message());
        // FAIL is kept only while a failure has not yet been reported successfully.
        if (!localShutAppFailed) {
            localShutAppStatus = LocalShutAppStatus.SUCCESS.getValue();
        }
        // A return within 10 seconds cancels the leave timer. When localShutAppFailed is set, the
        // timer has already fired.
        if (active && !localShutAppFailed && exitSubscription != null) {
            exitSubscription.unsubscribe();
        }
        // For a group session whose fail was scheduled, the server is asked to cancel it, and both
        // results are ignored. scheduledFail is not cleared here, so later resumes repeat the call
        // until the leave timer resets the flag.
        if (scheduledFail && !localShutApp) {
            mApiClient.unscheduleFail(shutappId, new Callback<ShutApp>() {
                @Override
                public void success(ShutApp shutApp, Response response) {

                }

                @Override
                public void failure(RetrofitError error) {

                }
            });
        }
        // The panel collapses on every return.
        mSlidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
    }

    /**
     * After 500 ms, a leave counts only if the user has not come back, the screen is still on and
     * the keyguard is not showing. Turning the screen off or locking the phone therefore never
     * fails a session.
     */
    @Override
    public void onPause() {
        super.onPause();
        // Unregistering pairs with the register call in onResume.
        BusProvider.getInstance().unregister(this);
        inApp = false;

        // The handler is created on the main thread, so the delayed check runs there after 500 ms.
        final Handler handler = new Handler();
        handler.postDelayed(() -> {
            try {
                PowerManager pm = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
                if (!inApp && pm.isScreenOn()) {
                    KeyguardManager keyguardManager = (KeyguardManager) getActivity().getSystemService(Context.KEYGUARD_SERVICE);
                    if (!keyguardManager.inKeyguardRestrictedInputMode()) {
                        // The warning and vibration happen only while a session runs; the 10
                        // seconds in the text match the timer armed below.
                        if (active) {
                            Utils.showNotification(getActivity(), "Please return in ShutApp, you have 10 seconds.");
                            Utils.vibrate(getActivity());
                        }
                        // Only a group session asks the server to schedule a fail. A successful
                        // call sets scheduledFail.
                        if (active && !localShutApp) {
                            mApiClient.scheduleFail(shutappId, new Callback<ShutApp>() {
                                @Override
                                public void success(ShutApp shutApp, Response response) {
                                    scheduledFail = true;
                                }

                                @Override
                                public void failure(RetrofitError error) {

                                }
                            });
                        }
                        // The timer is armed even when no session is active. The tick itself
                        // checks active and does nothing when the flag is false.
                        exitSubscription = Observable.timer(10, TimeUnit.SECONDS)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(tick -> {
                                    // The session fails only if it is still running, the fragment
                                    // is not resumed and no what-0 return message is pending.
                                    if (active && !isResumed() && !mExitHandler.hasMessages(0)) {
                                        scheduledFail = false;
                                        localShutAppFailed = true;
                                        localShutAppStatus = LocalShutAppStatus.FAIL.getValue();
                                        // A solo session is reported with FAIL; a group session
                                        // sends nothing from here.
                                        if (localShutApp) {
                                            finishLocalShutApp(duration, localShutAppStatus);
                                        }
                                        // Unsubscribing first keeps the countdown's onCompleted
                                        // from running the finish path a second time.
                                        timerSubscription.unsubscribe();
                                        Utils.showNotification(getActivity(), "ShutApp failed");
                                        Utils.vibrate(getActivity());
                                        // stopShutApp runs while active is still true, so it can
                                        // release the wake lock. shutAppFinished then resets the
                                        // screen to idle.
                                        stopShutApp();
                                        shutAppFinished();
                                    }
                                });
                    }
                }
            } catch (Exception e) {
                // If the fragment has detached by the time the check runs, getActivity returns
                // null. The resulting exception is caught and printed here.
                e.printStackTrace();
            }
        }, 500);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears every bound view field, so view code must not run after this point.
        ButterKnife.reset(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A local session that is still running when the fragment is destroyed is reported with
        // its current status. The countdowns stop with the fragment, as their views are gone.
        if (active && localShutApp) {
            finishLocalShutApp(duration, localShutAppStatus);
        }
        // When active is true, startShutApp has run, so timerSubscription and wakeLock are set.
        if (active) {
            timerSubscription.unsubscribe();
            if (wakeLock.isHeld()) wakeLock.release();
        }
        // waitingTimer is null when no waiting countdown was ever started.
        if (waitingTimer != null) waitingTimer.cancel();
    }

    /**
     * The event is tracked and the panel unlocked even when the picked time is 00:00, but a zero
     * time starts nothing. With no users selected, a solo session starts unless one is already
     * running. Otherwise StartDialog is shown for a group session.
     */
    @OnClick(R.id.btnShutApp)
    void shutApp() {
        mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Create Shutapp Event")
                        .setAction("Start Local Shutapp")
                        .setValue(getPickedTime())
                        .build()
        );
        mSlidingLayout.setTouchEnabled(true);

        if (mHourPicker.getValue() != 0 || mMinutePicker.getValue() != 0) {
            int size = 0;
            for (User u : mUsers) {
                if (u.isSelected()) {
                    size++;
                }
            }
            if (!(size > 0)) {
                if (!active) {
                    mTable.setVisibility(View.GONE);
                    localShutApp = true;
                    startShutApp(localShutApp);
                }
            } else {
                localShutApp = false;
                showStartDialog();
            }

        }
    }

    /**
     * Fades the invite layout in to alpha 0.99 over 500 ms and refreshes the selection count on
     * the button. It then rebuilds the user list with a 100 ms animation delay.
     */
    @OnClick(R.id.btnAdd)
    void showList() {
        mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Create Shutapp Event")
                        .setAction("Add users")
                        .build()
        );
        mInviteLayout.setAlpha(0);
        mInviteLayout.setVisibility(View.VISIBLE);
        mInviteLayout.animate().alpha(0.99F).setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(500);
        int count = 0;
        for (int i = 0; i < mUsers.size(); i++) {
            if (mUsers.get(i).isSelected()) {
                count++;
            }
        }
        mBtnSelectUsers.setText("SELECT USERS(" + count + ")");
        updateUsersAdapter(100);
    }

    /**
     * Confirms the picked users as the strip contents. Each starts as invited.
     */
    @OnClick(R.id.btnSelectUsers)
    void selectUsers() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mSearch.getWindowToken(), 0);
        // The strip is rebuilt from scratch from the current selection, so users who were
        // deselected drop out.
        userAndStatuses.clear();
        for (User user : mUsers) {
            if (user.isSelected()) {
                userAndStatuses.add(new UserAndStatus(user, UserStatus.INVITED.getValue()));
            }
        }

        // A trailing entry with status -1 acts as the "add" button that reopens the user list
        if (!(userAndStatuses.size() > 0) || (userAndStatuses.get(userAndStatuses.size()-1).getStatus() == -1)) {
            if (userAndStatuses.size() == 1 && (userAndStatuses.get(0).getStatus() == -1)) {
                userAndStatuses = new ArrayList<>();
            }
        } else {
            // With two users selected, the strip holds three entries, the last being this
            // placeholder whose avatar URL is "add". An empty selection gets no placeholder, which
            // leaves the strip empty.
            User u = new User();
            u.setAvatarUrl("add");
            userAndStatuses.add(new UserAndStatus(u, -1));
        }
        // This count covers real selected users only, not the placeholder.
        int count = 0;
        for (int i = 0; i < mUsers.size(); i++) {
            if (mUsers.get(i).isSelected()) {
                count++;
            }
        }
        mBtnSelectUsers.setText("SELECT USERS(" + count + ")");

        mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Create Shutapp Event")
                        .setAction("Select user")
                        .setValue(count)
                        .build()
        );

        // After 100 ms, the invite layout fades out and the strip's adapter and touch listener are
        // replaced.
        new Handler().postDelayed(() -> {
            mInviteLayout.animate().alpha(0).setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(300).withEndAction(() -> {
                mInviteLayout.setVisibility(View.INVISIBLE);
            });
            mAdapter = new ImageAdapter(getActivity(), userAndStatuses);
            mRecyclerView.setAdapter(mAdapter);

            if (listener != null) {
                mRecyclerView.removeOnItemTouchListener(listener);
            }
            listener = new RecyclerItemClickListener(getActivity(), (view, position) -> {
                // Tapping the last entry reopens the list. That entry is the placeholder whenever
                // the strip is not empty.
                if ((position == userAndStatuses.size() - 1)) {
                    showList();
                }
            });
            mRecyclerView.addOnItemTouchListener(listener);

            // The table shows only when the strip is empty.
            if (userAndStatuses.size() > 0) {
                mTable.setVisibility(View.GONE);
            } else {
                mTable.setVisibility(View.VISIBLE);
            }
        }, 100);
    }

    /**
     * When a group session is created, this starts a 60 second waiting countdown that ticks every
     * 50 ms and shows whole seconds left. It sets countdownActive first, and only one waiting
     * countdown runs at a time.
     */
    @SuppressWarnings("unused")
    @Subscribe
    public void onShutAppCreated(final CreatedEvent event) {

        // One waiting countdown at a time: the long poll's status event may have started it first.
        if (event.isEventCreated() && !countdownActive) {
            countdownActive = true;

            mLinearLayout.setVisibility(View.INVISIBLE);
            mCountdownText.setVisibility(View.VISIBLE);
            mBtnShutApp.setVisibility(View.INVISIBLE);

            // The maximum is 60000 so it matches millisUntilFinished. For example, 30000 ms left
            // fills the bar halfway.
            mPinkProgress.setMax(60000);
            mWaitingForFriends.setVisibility(View.VISIBLE);

            // The strip is rebuilt from the selected users as INVITED, without a placeholder.
            userAndStatuses = new ArrayList<>();
            for (User u : mUsers) {
                if (u.isSelected()) {
                    userAndStatuses.add(new UserAndStatus(u, UserStatus.INVITED.getValue()));
                }
            }
            mRecyclerView.setAdapter(new ImageAdapter(getActivity(), userAndStatuses));

            try {
                waitingTimer = new CountDownTimer(60000, 50) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        countdownActive = true;
                        // The text shows whole seconds left. For example, 59999 ms left shows 59.
                        mCountdownText.setText("" + millisUntilFinished / 1000);
                        mPinkProgress.setProgress((int) millisUntilFinished);
                    }


                    @Override
                    public void onFinish() {
                        countdownActive = false;
                        mPinkProgress.setProgress(0);
                        mLinearLayout.setVisibility(View.VISIBLE);
                        mCountdownText.setVisibility(View.INVISIBLE);
                        mWaitingForFriends.setVisibility(View.INVISIBLE);
                        // When the countdown ends, a group session starts with the current picker
                        // values, unless one is already running.
                        if (!active) {
                            startShutApp(false);
                        }
                    }


                }
                        .start();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Server id of the current session. It is set from status events and from a successful local
     * report, and scheduleFail and unscheduleFail use it. It starts empty.
     */
    private String shutappId = "";
    @Subscribe
    public void onNewGuy(PersonCountEvent event) {
        mUsers = event.getUsers();
        int count = 0;
        for (int i = 0; i < mUsers.size(); i++) {
            if (mUsers.get(i).isSelected()) {
                count++;
            }
        }
        mBtnSelectUsers.setText("SELECT USERS(" + count + ")");
    }

    @Subscribe
    public void onAppExit(ExitAppEvent event) {
        if (event.isDestroy()) {
            stopShutApp();
        }
    }

    @Subscribe
    public void getHistory(ArrayList<StatusItem> items) {
        mSlidingLayout.setTouchEnabled(true);
        Collections.reverse(items);
        statusAdapter = new StatusAdapter(getActivity(), items);
        mList.setAdapter(statusAdapter);
        boolean listShouldShow = true;
        for (StatusItem item : items) {
            if (item.getStatus().contains("group finished")) {
                listShouldShow = false;
            }
        }
        if (listShouldShow) {
            mList.setVisibility(View.VISIBLE);
            mSlidingLayout.setTouchEnabled(true);
        } else {
            mList.setVisibility(View.INVISIBLE);
            mSlidingLayout.setTouchEnabled(false);
        }
    }

    @Subscribe
    public void showUserStatuses(ShowUserStatusesEvent event) {
        if (event.isShowUserStatus()) {
            mList.setVisibility(View.VISIBLE);
            mSlidingLayout.setTouchEnabled(true);
        } else {
            mList.setVisibility(View.INVISIBLE);
            mSlidingLayout.setTouchEnabled(false);
        }
    }

    /**
     * True while a waiting countdown runs. It keeps CreatedEvent and StatusEvent from each
     * starting a second countdown.
     */
    private boolean countdownActive = false;
    @Subscribe
    public void onUserStatusChange(final StatusEvent event) {
        if (!localShutApp) {
            shutappId = event.getShutApp().getShutapp().get_id();
            if (userAndStatuses != null) {
                for (UserAndStatus us : userAndStatuses) {
                    if (event.getUser().getId().equals(us.getUser().getId())) {
                        us.setStatus(event.getStatus());
                    }
                }
                mAdapter = new ImageAdapter(getActivity(), userAndStatuses);
                mRecyclerView.setAdapter(mAdapter);

                if (
                                event.getShutApp().getShutapp().getStatus() == Status.STARTING.getValue() &&
                                event.getUser().getId().equals(Profile.getInstance(getActivity()).getId()) &&
                                event.getStatus() == UserStatus.ACCEPTED.getValue() &&
                                !countdownActive
                        )
                {
                    mLinearLayout.setVisibility(View.INVISIBLE);
                    mCountdownText.setVisibility(View.VISIBLE);
                    mBtnShutApp.setVisibility(View.INVISIBLE);
                    mPinkProgress.setMax(60000);
                    mWaitingForFriends.setVisibility(View.VISIBLE);
                    countdownActive = true;

                    // The countdown is shortened by the session's age plus one more second. For
                    // example, a session created 12 seconds ago gives 60000 - 12000 - 1000 = 47000
                    // ms, ticking every 100 ms.
                    waitingTimer = new CountDownTimer(60000 - ((int)(event.getShutApp().getShutapp().getCreatedSecondsAgo()) * 1000) - 1000, 100) {

                        @Override
                        public void onTick(long millisUntilFinished) {
                            countdownActive = true;
                            mCountdownText.setText("" + millisUntilFinished / 1000);
                            mPinkProgress.setProgress((int) millisUntilFinished);
                        }


                        @Override
                        public void onFinish() {
                            countdownActive = false;
                            mPinkProgress.setProgress(0);
                            mLinearLayout.setVisibility(View.VISIBLE);
                            mCountdownText.setVisibility(View.INVISIBLE);
                            if (!active) {
                                // The server duration is written into the pickers because
                                // startShutApp reads them. For example, 4500 seconds sets 1 hour
                                // and (4500 % 3600) / 60 = 15 minutes; anything under 3600 sets 0
                                // hours.
                                int seconds = event.getShutApp().getShutapp().getDuration();
                                int hours = 0;
                                if (seconds/3600 >= 1) {
                                    hours = seconds/3600;
                                }
                                int minutes = (seconds%3600)/60;
                                mHourPicker.setValue(hours);
                                mMinutePicker.setValue(minutes);
                                mWaitingForFriends.setVisibility(View.INVISIBLE);
                                startShutApp(false);
                            }
                        }
                    }
                    .start();

                    userAndStatuses = new ArrayList<>();

                    // The statuses come from the server's map, keyed by user id.
                    Map<String, Integer> map = event.getShutApp().getShutapp().userStatuses;

                    for (User u : event.getShutApp().getShutapp().getUsers()) {
                        UserAndStatus uas = new UserAndStatus(u, map.get(u.getId()));
                        // The current user is left out of the strip.
                        if (!u.getId().equals(Profile.getInstance(getActivity()).getId()))
                            userAndStatuses.add(uas);
                    }

                    // The event's own status overrides the map's value for the user who triggered
                    // it.
                    for (UserAndStatus us : userAndStatuses) {
                        if (event.getUser().getId().equals(us.getUser().getId())) {
                            us.setStatus(event.getStatus());
                        }
                    }

                    mAdapter = new ImageAdapter(getActivity(), userAndStatuses);
                    mRecyclerView.setAdapter(mAdapter);
                }

                assert userAndStatuses != null;
                // The table is hidden while the strip has entries, and shown again only when no
                // session is running.
                if (userAndStatuses.size() > 0) {
                    mTable.setVisibility(View.GONE);
                } else if (!active){
                    mTable.setVisibility(View.VISIBLE);
                }

                // This refreshes the history, which the status change may affect.
                if (statusAdapter != null) {
                    statusAdapter.notifyDataSetChanged();
                }
            }
        }
    }


    @Override
    public void onPanelSlide(View panel, float slideOffset) {

    }

    @Override
    public void onPanelOpened(View panel) {

    }

    @Override
    public void onPanelClosed(View panel) {

    }

    /**
     * Resets the screen to idle: pickers at 00:00 and enabled, progress full, all users
     * deselected, ringer back to normal and strip emptied. It also posts a StatisticsEvent, as
     * startShutApp does.
     */
    public void shutAppFinished() {
        active = false;
        enablePickers(true);
        mMinutePicker.setValue(0);
        mHourPicker.setValue(0);
        mPinkProgress.setProgress(mPinkProgress.getMax());
        for (User u : mUsers) {
            u.setSelected(false);
        }
        BusProvider.getInstance().post(new StatisticsEvent(true));

        mBtnSelectUsers.setText("SELECT USERS(0)");
        updateUsersAdapter(100);
        Utils.changeRingerMode(getActivity(), AudioManager.RINGER_MODE_NORMAL);

        ((MainActivity) getActivity()).setPagerIndicatorVisible(true);

        mLinearLayout.setVisibility(View.VISIBLE);
        mBtnShutApp.setEnabled(true);
        mBtnShutApp.getBackground().setColorFilter(null);
        mBtnShutApp.setVisibility(View.VISIBLE);
        mCountdown.setVisibility(View.GONE);

        userAndStatuses = new ArrayList<>();
        try {
            // statusAdapter or mAdapter is null if it was never created. The exception is caught
            // and printed, and the reset continues.
            statusAdapter.notifyDataSetChanged();
            mAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }

        mList.setVisibility(View.INVISIBLE);
        mAdapter = new ImageAdapter(getActivity(), userAndStatuses);
        mRecyclerView.setAdapter(mAdapter);
        mTable.setVisibility(View.VISIBLE);
        mSlidingLayout.setTouchEnabled(false);

    }

    /**
     * Returns seconds. For example, 01:15 gives 3600 + 900 = 4500.
     */
    public long getPickedTime() {
        return (60*60*mHourPicker.getValue()) + (60*mMinutePicker.getValue());
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onFinishShutAppEvent(final FinishShutAppEvent event) {
        // Vibrates, then shows the group result with its lists of successful and failed users.
        Utils.vibrate(getActivity());
        final DialogFragment groupSuccessDialog = GroupSuccessDialog.newInstance(event.getSuccessUsers(), event.getFailUsers());
        groupSuccessDialog.show(getActivity().getSupportFragmentManager(), "dialog");
    }


    @Subscribe
    public void someoneChangedSoundEvent(SoundChangedEvent event) {
        if (active) {
            if (event.isSoundChanged()) {
                Utils.changeRingerMode(getActivity(), AudioManager.RINGER_MODE_SILENT);
            }
        }
    }

    /**
     * Passes the picked seconds and the selected users to the start dialog. This uses the
     * activity's framework FragmentManager, while the result dialogs use the support manager.
     */
    public void showStartDialog() {
        List<User> users = new ArrayList<>();
        for (User u : mUsers) {
            if (u.isSelected()) {
                users.add(u);
            }
        }
        int seconds = (60*60*mHourPicker.getValue()) + (60*mMinutePicker.getValue());
        StartDialog newFragment = StartDialog.newInstance(seconds, users);
        newFragment.show(getActivity().getFragmentManager(), "dialog");
    }

    /**
     * Wraps a new UsersAdapter in a swing-in animation and then a sticky-header decorator. delay
     * is the animation's initial delay in ms: 100 when the list is opened and 0 after a search.
     */
    public void updateUsersAdapter(int delay) {
        mUsersAdapter = new UsersAdapter(getActivity(), mUsers, userAndStatuses);

        SwingLeftInAnimationAdapter sliaa = new SwingLeftInAnimationAdapter(mUsersAdapter);
        StickyListHeadersAdapterDecorator stickyListHeadersAdapterDecorator = new StickyListHeadersAdapterDecorator(sliaa);
        stickyListHeadersAdapterDecorator.setListViewWrapper(new StickyListHeadersListViewWrapper(mUsersList));
        assert sliaa.getViewAnimator() != null;
        sliaa.getViewAnimator().setInitialDelayMillis(delay);
        assert stickyListHeadersAdapterDecorator.getViewAnimator() != null;
        stickyListHeadersAdapterDecorator.getViewAnimator().setInitialDelayMillis(delay);

        mUsersList.setAdapter(stickyListHeadersAdapterDecorator);

    }

    /**
     * Enables or disables both pickers and shows or hides the picker row and the table to match.
     */
    public void enablePickers(boolean enablePickers) {
        mMinutePicker.setEnabled(enablePickers);
        mHourPicker.setEnabled(enablePickers);
        if (!enablePickers) {
            mLinearLayout.setVisibility(View.GONE);
            mTable.setVisibility(View.GONE);
        } else {
            mLinearLayout.setVisibility(View.VISIBLE);
            mTable.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Does nothing when the picked time is zero. Otherwise the interval emits 0 through duration -
     * 1, one per second, then completes. For 4500 seconds, the first tick shows 01:15:00 and the
     * last shows 00:00:01.
     */
    private void startShutApp(final boolean single) {
        duration = (mMinutePicker.getValue() * 60) + (mHourPicker.getValue() * 60) * 60;
        if (duration > 0) {
            ((MainActivity) getActivity()).setPagerIndicatorVisible(false);
            enablePickers(false);
            mLinearLayout.setVisibility(View.INVISIBLE);
            mCountdown.setVisibility(View.VISIBLE);

            mPinkProgress.setMax(duration);
            mPinkProgress.setProgress(duration);
            mPinkProgress.setSecondaryProgress(mPinkProgress.getMax());


            PowerManager pm = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Don't die shutapp");
            // The wake lock times out after the session length in ms. At the pickers' maximum of
            // 86340 seconds, 1000 * duration = 86340000, which still fits in an int.
            wakeLock.acquire(1000 * duration);
            timerSubscription = Observable
                    .interval(1000, TimeUnit.MILLISECONDS)
                    .take(duration)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Long>() {
                        @Override
                        public void onCompleted() {
                            // Only a solo session reports its successful end to the server.
                            if (single) {
                                localShutAppStatus = LocalShutAppStatus.SUCCESS.getValue();
                                finishLocalShutApp(duration, localShutAppStatus);
                            }
                            shutAppFinished();
                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onNext(Long elapsed) {
                            mCountdownColon.setVisibility(View.VISIBLE);
                            mTimeLeft.setVisibility(View.VISIBLE);
                            // Remaining seconds split into parts. For example, elapsed 0 of 4500
                            // gives hours 1, minutes 75 % 60 = 15 and seconds 0.
                            mPinkProgress.setProgress((int) (duration - elapsed));
                            mPinkProgress.setMax(duration);
                            mPinkProgress.setSecondaryProgress(mPinkProgress.getMax());
                            long hours = ((duration - elapsed) / 3600);
                            long minutes = ((duration - elapsed) / 60) % 60;
                            long second = (duration - elapsed) % 60;
                            mCountdownHour.setText(String.format("%02d", hours));
                            mCountdownMinute.setText(String.format("%02d", minutes));
                            mCountdownSecond.setText(String.format("%02d", second));
                        }
                    });

            // active is set only after the countdown is subscribed. The ringer is then silenced
            // and the start button hidden.
            active = true;
            Utils.changeRingerMode(getActivity(), AudioManager.RINGER_MODE_SILENT);
            mBtnShutApp.setVisibility(View.GONE);
            BusProvider.getInstance().post(new StatisticsEvent(true));
        }
    }

    /**
     * Sends duration in both duration slots. On success it stores the session id and clears the
     * fail flag. If the user is in the app it shows the result dialog; otherwise it saves the
     * result as JSON in Profile for later. A failed call is only logged, and localShutAppFailed
     * keeps its value.
     */
    private void finishLocalShutApp(final int duration, int status) {
        mApiClient.shutappLocal(duration, duration, status, new Callback<ShutApp>() {
            @Override
            public void success(ShutApp shutApp, Response response) {
                shutappId = shutApp.getShutapp().get_id();
                localShutAppFailed = false;
                if (inApp) {
                    DialogFragment singleSuccessDialog = SingleSuccessDialog.newInstance(shutApp.getShutapp().getUserStatuses().get(Profile.getInstance(getActivity()).getId()), shutApp.getShutapp().getCreatedSecondsAgo(), shutApp.getShutapp().getDuration());
                    singleSuccessDialog.show(getActivity().getSupportFragmentManager(), "dialog");
                } else {
                    Profile.getInstance(getActivity()).setShowLocalDialog(true);
                    Profile.getInstance(getActivity()).setLastLocalShutapp(new Gson().toJson(shutApp, ShutApp.class));
                }
                localShutAppStatus = LocalShutAppStatus.SUCCESS.getValue();
            }

            @Override
            public void failure(RetrofitError error) {
                Log.d("LocalShutApp Fail", error.toString());
            }
        });
    }

    private void stopShutApp() {
        // The wake lock exists only while active is true, so it is checked first.
        if (active && wakeLock.isHeld()) wakeLock.release();
        active = false;
        enablePickers(true);
        mMinutePicker.setValue(0);
        mHourPicker.setValue(0);
        mPinkProgress.setProgress(0);
        mBtnShutApp.setEnabled(true);
        mBtnShutApp.getBackground().setColorFilter(null);
        Utils.changeRingerMode(getActivity(), AudioManager.RINGER_MODE_NORMAL);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Each text change runs one search. The answer rebuilds mUsers in the order Recent, Facebook
     * friends, Others, keeping earlier selections by id and appending selected users that the
     * results lack. The answer is ignored once the view is gone.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        mApiClient.search(s.toString(), new Callback<Users>() {
            @Override
            public void success(Users users, Response response) {
                // The screen may have gone before the answer came.
                if (getView() == null) return;
                ArrayList<User> tempList = new ArrayList<>();
                for (User u : mUsers) {
                    if (u.isSelected()) {
                        tempList.add(u);
                    }
                }

                mUsers = new ArrayList<>();
                for (User u : users.recent) {
                    u.setHeader("Recent");
                    if (hasUser(u, tempList)) {
                        u.setSelected(true);
                    }
                    mUsers.add(u);
                }
                for (User u : users.facebookFriends) {
                    u.setHeader("Facebook friends");
                    if (hasUser(u, tempList)) {
                        u.setSelected(true);
                    }
                    mUsers.add(u);
                }
                for (User u : users.search) {
                    u.setHeader("Others");
                    if (hasUser(u, tempList)) {
                        u.setSelected(true);
                    }
                    mUsers.add(u);
                }

                // contains uses User.equals here, while hasUser above matches by id.
                for (User u: tempList) {
                    if (!mUsers.contains(u)) {
                        mUsers.add(u);
                    }
                }

                updateUsersAdapter(0);
                // Posting this also reaches this fragment's onNewGuy, which takes the users from
                // the event and refreshes the button count.
                BusProvider.getInstance().post(new PersonCountEvent(true, mUsers));
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    /**
     * Builds a horizontal CustomLayoutManager from the stored device width and 55 dp converted to
     * pixels.
     */
    private RecyclerView.LayoutManager getLayoutManager() {
        CustomLayoutManager clm = new CustomLayoutManager(getActivity(), Profile.getInstance(getActivity()).getDeviceWidth(), (int) Utils.convertDpToPixel(55, getActivity()));
        clm.setOrientation(LinearLayoutManager.HORIZONTAL);
        return clm;
    }

    /**
     * Matches by id and stops at the first match. It returns false for an empty list.
     */
    public boolean hasUser(User u, ArrayList<User> list) {
        boolean has = false;
        for (User user : list) {
            if (user.getId().equals(u.getId())) {
                has = true;
                break;
            }
        }
        return has;
    }
}
