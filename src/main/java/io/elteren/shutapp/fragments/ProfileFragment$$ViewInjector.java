/*
 * Copies each view of the profile layout onto the matching field of a ProfileFragment, and hooks
 * click handlers to the three period buttons and the share button; reset later clears the same
 * fields. inject runs once for each created view, with source being the root view the fragment
 * inflated. Each field takes a find step by resource id and then a cast step to the field's
 * declared type. The string passed with each id only names the field or method, so a failed lookup
 * or cast can report which binding broke.
 */
package io.elteren.shutapp.fragments;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import io.elteren.shutapp.R;

import android.widget.TextView;

/**
 * Typed on T extends ProfileFragment so the target's fields and its buttons and share methods can
 * be reached directly, without casts.
 */
public class ProfileFragment$$ViewInjector<T extends ProfileFragment> implements ButterKnife.Injector<T> {
  /**
   * finder decides where views are looked up; here source is the fragment's inflated root, passed
   * in by ButterKnife.inject(this, v). The local view is reused for each binding and still holds
   * the last found view when its click listener is set.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Every view is required: findRequiredView fails injection when the id is missing from source,
    // and castView fails when the view is not the field's type, such as pinkProgress not being a
    // ProgressBar.
    view = finder.findRequiredView(source, R.id.pinkProgress, "field 'mPinkProgress'");
    target.mPinkProgress = finder.castView(view, R.id.pinkProgress, "field 'mPinkProgress'");
    view = finder.findRequiredView(source, R.id.image, "field 'mImage'");
    target.mImage = finder.castView(view, R.id.image, "field 'mImage'");
    view = finder.findRequiredView(source, R.id.shutapp, "field 'mShutapp'");
    target.mShutapp = finder.castView(view, R.id.shutapp, "field 'mShutapp'");
    view = finder.findRequiredView(source, R.id.total, "field 'mTotal'");
    target.mTotal = finder.castView(view, R.id.total, "field 'mTotal'");
    view = finder.findRequiredView(source, R.id.number, "field 'mTotalNumber'");
    target.mTotalNumber = finder.castView(view, R.id.number, "field 'mTotalNumber'");
    view = finder.findRequiredView(source, R.id.times, "field 'mTimes'");
    target.mTimes = finder.castView(view, R.id.times, "field 'mTimes'");
    view = finder.findRequiredView(source, R.id.best, "field 'mBest'");
    target.mBest = finder.castView(view, R.id.best, "field 'mBest'");
    view = finder.findRequiredView(source, R.id.time, "field 'mTime'");
    target.mTime = finder.castView(view, R.id.time, "field 'mTime'");
    view = finder.findRequiredView(source, R.id.bestTimeNumber, "field 'mBestTimeNumber'");
    target.mBestTimeNumber = finder.castView(view, R.id.bestTimeNumber, "field 'mBestTimeNumber'");
    view = finder.findRequiredView(source, R.id.min, "field 'mMin'");
    target.mMin = finder.castView(view, R.id.min, "field 'mMin'");
    view = finder.findRequiredView(source, R.id.success, "field 'mSuccess'");
    target.mSuccess = finder.castView(view, R.id.success, "field 'mSuccess'");
    view = finder.findRequiredView(source, R.id.fail, "field 'mFail'");
    target.mFail = finder.castView(view, R.id.fail, "field 'mFail'");
    view = finder.findRequiredView(source, R.id.successFailRate, "field 'mSuccessFailRate'");
    target.mSuccessFailRate = finder.castView(view, R.id.successFailRate, "field 'mSuccessFailRate'");
    // This description names the method too, because the same view also gets a click listener
    // below that calls buttons.
    view = finder.findRequiredView(source, R.id.btn24Hrs, "field 'mBtn24Hrs' and method 'buttons'");
    target.mBtn24Hrs = finder.castView(view, R.id.btn24Hrs, "field 'mBtn24Hrs'");
    // DebouncingOnClickListener drops further taps on bound views until the current click has been
    // handled, so a quick double tap runs buttons once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          // castParam turns the clicked View into the TextView that buttons takes; the extra
          // arguments name the listener and the target parameter for its error message. All three
          // period buttons land in this same method, which tells them apart by view id.
          target.buttons(
            finder.<TextView>castParam(p0, "doClick", 0, "buttons", 0)
          );
        }
      });
    // Same wiring as the 24-hour button; only the id and the target field differ.
    view = finder.findRequiredView(source, R.id.btnWeek, "field 'mBtnWeek' and method 'buttons'");
    target.mBtnWeek = finder.castView(view, R.id.btnWeek, "field 'mBtnWeek'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.buttons(
            finder.<TextView>castParam(p0, "doClick", 0, "buttons", 0)
          );
        }
      });
    view = finder.findRequiredView(source, R.id.btnMonth, "field 'mBtnMonth' and method 'buttons'");
    target.mBtnMonth = finder.castView(view, R.id.btnMonth, "field 'mBtnMonth'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.buttons(
            finder.<TextView>castParam(p0, "doClick", 0, "buttons", 0)
          );
        }
      });
    view = finder.findRequiredView(source, R.id.totalTimes, "field 'mTotalTimes'");
    target.mTotalTimes = finder.castView(view, R.id.totalTimes, "field 'mTotalTimes'");
    view = finder.findRequiredView(source, R.id.totalTimesValue, "field 'mTotalTimesValue'");
    target.mTotalTimesValue = finder.castView(view, R.id.totalTimesValue, "field 'mTotalTimesValue'");
    view = finder.findRequiredView(source, R.id.bestTime, "field 'mBestTime'");
    target.mBestTime = finder.castView(view, R.id.bestTime, "field 'mBestTime'");
    view = finder.findRequiredView(source, R.id.bestTimeValue, "field 'mBestTimeValue'");
    target.mBestTimeValue = finder.castView(view, R.id.bestTimeValue, "field 'mBestTimeValue'");
    view = finder.findRequiredView(source, R.id.successRate, "field 'mSuccessRate'");
    target.mSuccessRate = finder.castView(view, R.id.successRate, "field 'mSuccessRate'");
    view = finder.findRequiredView(source, R.id.successRateValue, "field 'mSuccessRateValue'");
    target.mSuccessRateValue = finder.castView(view, R.id.successRateValue, "field 'mSuccessRateValue'");
    view = finder.findRequiredView(source, R.id.name, "field 'mName'");
    target.mName = finder.castView(view, R.id.name, "field 'mName'");
    view = finder.findRequiredView(source, R.id.blackProgressShare, "field 'mBlackProgressShare'");
    target.mBlackProgressShare = finder.castView(view, R.id.blackProgressShare, "field 'mBlackProgressShare'");
    view = finder.findRequiredView(source, R.id.totalTimesValueShare, "field 'mTotalTimesValueShare'");
    target.mTotalTimesValueShare = finder.castView(view, R.id.totalTimesValueShare, "field 'mTotalTimesValueShare'");
    view = finder.findRequiredView(source, R.id.bestTimeValueShare, "field 'mBestTimeValueShare'");
    target.mBestTimeValueShare = finder.castView(view, R.id.bestTimeValueShare, "field 'mBestTimeValueShare'");
    view = finder.findRequiredView(source, R.id.successRateValueShare, "field 'mSuccessRateValueShare'");
    target.mSuccessRateValueShare = finder.castView(view, R.id.successRateValueShare, "field 'mSuccessRateValueShare'");
    view = finder.findRequiredView(source, R.id.percentage, "field 'mPercentage'");
    target.mPercentage = finder.castView(view, R.id.percentage, "field 'mPercentage'");
    view = finder.findRequiredView(source, R.id.share, "field 'mShare'");
    target.mShare = finder.castView(view, R.id.share, "field 'mShare'");
    // The share button is bound last; its listener ignores the clicked view because share takes no
    // arguments.
    view = finder.findRequiredView(source, R.id.btnShare, "field 'mBtnShare' and method 'share'");
    target.mBtnShare = finder.castView(view, R.id.btnShare, "field 'mBtnShare'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.share();
        }
      });
  }

  /**
   * Nulls exactly the fields that inject assigned, and is reached through ButterKnife.reset in
   * onDestroyView, so the fragment keeps no references to a destroyed view tree. Click listeners
   * are not detached here; they remain only on the discarded views.
   */
  @Override public void reset(T target) {
    target.mPinkProgress = null;
    target.mImage = null;
    target.mShutapp = null;
    target.mTotal = null;
    target.mTotalNumber = null;
    target.mTimes = null;
    target.mBest = null;
    target.mTime = null;
    target.mBestTimeNumber = null;
    target.mMin = null;
    target.mSuccess = null;
    target.mFail = null;
    target.mSuccessFailRate = null;
    target.mBtn24Hrs = null;
    target.mBtnWeek = null;
    target.mBtnMonth = null;
    target.mTotalTimes = null;
    target.mTotalTimesValue = null;
    target.mBestTime = null;
    target.mBestTimeValue = null;
    target.mSuccessRate = null;
    target.mSuccessRateValue = null;
    target.mName = null;
    target.mBlackProgressShare = null;
    target.mTotalTimesValueShare = null;
    target.mBestTimeValueShare = null;
    target.mSuccessRateValueShare = null;
    target.mPercentage = null;
    target.mShare = null;
    target.mBtnShare = null;
  }
}
