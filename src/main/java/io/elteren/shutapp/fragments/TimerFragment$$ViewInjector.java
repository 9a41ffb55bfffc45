/*
 * Binds every view of the timer screen's layout into the matching TimerFragment field, hooks three
 * buttons to fragment methods, and later drops those same references. For each id, inject asks the
 * Finder to look the id up in source, casts the result to the field's declared type and stores it
 * on target. reset sets each field that inject filled back to null. TimerFragment reaches inject
 * through ButterKnife.inject in onCreateView and reset through ButterKnife.reset in onDestroyView.
 * The text passed with each lookup names the field, and the method where there is one, so a failed
 * lookup reports which binding broke.
 */
package io.elteren.shutapp.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.rengwuxian.materialedittext.MaterialEditText;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import io.elteren.shutapp.R;
import io.elteren.shutapp.views.NumberPicker;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * The bound T lets one injector serve TimerFragment and its subclasses. Because fields are written
 * directly on target, every bound field must stay non-private and visible from this package.
 */
public class TimerFragment$$ViewInjector<T extends TimerFragment> implements ButterKnife.Injector<T> {
  /**
   * Every lookup is required, so the layout must contain all 26 ids; a missing id makes
   * findRequiredView throw and stops binding at that point. castView throws if a found view does
   * not match the field's type.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup. Each click listener is attached right after the cast,
    // while view still refers to that button.
    View view;
    view = finder.findRequiredView(source, R.id.hourPicker, "field 'mHourPicker'");
    target.mHourPicker = finder.castView(view, R.id.hourPicker, "field 'mHourPicker'");
    view = finder.findRequiredView(source, R.id.minutePicker, "field 'mMinutePicker'");
    target.mMinutePicker = finder.castView(view, R.id.minutePicker, "field 'mMinutePicker'");
    view = finder.findRequiredView(source, R.id.pinkProgress, "field 'mPinkProgress'");
    target.mPinkProgress = finder.castView(view, R.id.pinkProgress, "field 'mPinkProgress'");
    view = finder.findRequiredView(source, R.id.btnAdd, "field 'mBtnAdd' and method 'showList'");
    target.mBtnAdd = finder.castView(view, R.id.btnAdd, "field 'mBtnAdd'");
    // The debouncing listener ignores a second click until the main thread has handled the first,
    // so a quick double tap calls showList only once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.showList();
        }
      });
    // The start button runs shutApp through the same debouncing, so two quick taps cannot start
    // two sessions from one gesture.
    view = finder.findRequiredView(source, R.id.btnShutApp, "field 'mBtnShutApp' and method 'shutApp'");
    target.mBtnShutApp = finder.castView(view, R.id.btnShutApp, "field 'mBtnShutApp'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.shutApp();
        }
      });
    view = finder.findRequiredView(source, R.id.search, "field 'mSearch'");
    target.mSearch = finder.castView(view, R.id.search, "field 'mSearch'");
    // The confirm button for the user list is wired to selectUsers in the same way.
    view = finder.findRequiredView(source, R.id.btnSelectUsers, "field 'mBtnSelectUsers' and method 'selectUsers'");
    target.mBtnSelectUsers = finder.castView(view, R.id.btnSelectUsers, "field 'mBtnSelectUsers'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.selectUsers();
        }
      });
    view = finder.findRequiredView(source, R.id.inviteLayout, "field 'mInviteLayout'");
    target.mInviteLayout = finder.castView(view, R.id.inviteLayout, "field 'mInviteLayout'");
    view = finder.findRequiredView(source, R.id.recyclerview, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.recyclerview, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.table, "field 'mTable'");
    target.mTable = finder.castView(view, R.id.table, "field 'mTable'");
    view = finder.findRequiredView(source, R.id.countdownText, "field 'mCountdownText'");
    target.mCountdownText = finder.castView(view, R.id.countdownText, "field 'mCountdownText'");
    view = finder.findRequiredView(source, R.id.linearLayout, "field 'mLinearLayout'");
    target.mLinearLayout = finder.castView(view, R.id.linearLayout, "field 'mLinearLayout'");
    view = finder.findRequiredView(source, R.id.usersList, "field 'mUsersList'");
    target.mUsersList = finder.castView(view, R.id.usersList, "field 'mUsersList'");
    view = finder.findRequiredView(source, R.id.slidingLayout, "field 'mSlidingLayout'");
    target.mSlidingLayout = finder.castView(view, R.id.slidingLayout, "field 'mSlidingLayout'");
    view = finder.findRequiredView(source, R.id.blackProgress, "field 'mBlackProgress'");
    target.mBlackProgress = finder.castView(view, R.id.blackProgress, "field 'mBlackProgress'");
    view = finder.findRequiredView(source, R.id.list, "field 'mList'");
    target.mList = finder.castView(view, R.id.list, "field 'mList'");
    view = finder.findRequiredView(source, R.id.searchLayout, "field 'mSearchLayout'");
    target.mSearchLayout = finder.castView(view, R.id.searchLayout, "field 'mSearchLayout'");
    view = finder.findRequiredView(source, R.id.waitingForFriends, "field 'mWaitingForFriends'");
    target.mWaitingForFriends = finder.castView(view, R.id.waitingForFriends, "field 'mWaitingForFriends'");
    view = finder.findRequiredView(source, R.id.colon, "field 'mColon'");
    target.mColon = finder.castView(view, R.id.colon, "field 'mColon'");
    view = finder.findRequiredView(source, R.id.countdownHour, "field 'mCountdownHour'");
    target.mCountdownHour = finder.castView(view, R.id.countdownHour, "field 'mCountdownHour'");
    view = finder.findRequiredView(source, R.id.countdownColon, "field 'mCountdownColon'");
    target.mCountdownColon = finder.castView(view, R.id.countdownColon, "field 'mCountdownColon'");
    view = finder.findRequiredView(source, R.id.countdownMinute, "field 'mCountdownMinute'");
    target.mCountdownMinute = finder.castView(view, R.id.countdownMinute, "field 'mCountdownMinute'");
    view = finder.findRequiredView(source, R.id.countdownSecond, "field 'mCountdownSecond'");
    target.mCountdownSecond = finder.castView(view, R.id.countdownSecond, "field 'mCountdownSecond'");
    view = finder.findRequiredView(source, R.id.timeLeft, "field 'mTimeLeft'");
    target.mTimeLeft = finder.castView(view, R.id.timeLeft, "field 'mTimeLeft'");
    view = finder.findRequiredView(source, R.id.countdown, "field 'mCountdown'");
    target.mCountdown = finder.castView(view, R.id.countdown, "field 'mCountdown'");
    view = finder.findRequiredView(source, R.id.pullLayout, "field 'mPullLayout'");
    target.mPullLayout = finder.castView(view, R.id.pullLayout, "field 'mPullLayout'");
  }

  /**
   * Only field references are cleared here; the listeners set in inject stay on their views. After
   * reset, any code in the fragment that touches a bound field before the next inject sees null.
   */
  @Override public void reset(T target) {
    target.mHourPicker = null;
    target.mMinutePicker = null;
    target.mPinkProgress = null;
    target.mBtnAdd = null;
    target.mBtnShutApp = null;
    target.mSearch = null;
    target.mBtnSelectUsers = null;
    target.mInviteLayout = null;
    target.mRecyclerView = null;
    target.mTable = null;
    target.mCountdownText = null;
    target.mLinearLayout = null;
    target.mUsersList = null;
    target.mSlidingLayout = null;
    target.mBlackProgress = null;
    target.mList = null;
    target.mSearchLayout = null;
    target.mWaitingForFriends = null;
    target.mColon = null;
    target.mCountdownHour = null;
    target.mCountdownColon = null;
    target.mCountdownMinute = null;
    target.mCountdownSecond = null;
    target.mTimeLeft = null;
    target.mCountdown = null;
    target.mPullLayout = null;
  }
}
