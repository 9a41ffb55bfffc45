/*
 * Binds the twelve views of a SingleSuccessDialog layout to that dialog's fields and makes the
 * done button call share(); reset clears them again. inject finds each view by id in source
 * through the Finder, casts it to the field's type and assigns it to target. ButterKnife.inject
 * and ButterKnife.reset in SingleSuccessDialog lead to these calls, so no field may be read before
 * inject or after reset.
 */
package io.elteren.shutapp.fragments.dialogs;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import io.elteren.shutapp.R;

public class SingleSuccessDialog$$ViewInjector<T extends SingleSuccessDialog> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws, naming the quoted field, if the id is absent from source. castView
    // casts the found view to the field's type.
    view = finder.findRequiredView(source, R.id.title, "field 'mTitle'");
    target.mTitle = finder.castView(view, R.id.title, "field 'mTitle'");
    view = finder.findRequiredView(source, R.id.dateOfShutApp, "field 'mDateOfShutApp'");
    target.mDateOfShutApp = finder.castView(view, R.id.dateOfShutApp, "field 'mDateOfShutApp'");
    view = finder.findRequiredView(source, R.id.dateValue, "field 'mDateValue'");
    target.mDateValue = finder.castView(view, R.id.dateValue, "field 'mDateValue'");
    view = finder.findRequiredView(source, R.id.totalTime, "field 'mTotalTime'");
    target.mTotalTime = finder.castView(view, R.id.totalTime, "field 'mTotalTime'");
    view = finder.findRequiredView(source, R.id.totalTimeValue, "field 'mTotalTimeValue'");
    target.mTotalTimeValue = finder.castView(view, R.id.totalTimeValue, "field 'mTotalTimeValue'");
    // The btnDone lookup feeds both the field and the click binding, so its description mentions
    // the method as well.
    view = finder.findRequiredView(source, R.id.btnDone, "field 'mBtnDone' and method 'share'");
    target.mBtnDone = finder.castView(view, R.id.btnDone, "field 'mBtnDone'");
    // The debouncing listener ignores repeat clicks until its posted re-enable step runs, and the
    // final target lets it call share().
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.share();
        }
      });
    view = finder.findRequiredView(source, R.id.dateOfShutAppFacebook, "field 'mDateOfShutAppFacebook'");
    target.mDateOfShutAppFacebook = finder.castView(view, R.id.dateOfShutAppFacebook, "field 'mDateOfShutAppFacebook'");
    view = finder.findRequiredView(source, R.id.dateValueFacebook, "field 'mDateValueFacebook'");
    target.mDateValueFacebook = finder.castView(view, R.id.dateValueFacebook, "field 'mDateValueFacebook'");
    view = finder.findRequiredView(source, R.id.totalTimeFacebook, "field 'mTotalTimeFacebook'");
    target.mTotalTimeFacebook = finder.castView(view, R.id.totalTimeFacebook, "field 'mTotalTimeFacebook'");
    view = finder.findRequiredView(source, R.id.totalTimeValueFacebook, "field 'mTotalTimeValueFacebook'");
    target.mTotalTimeValueFacebook = finder.castView(view, R.id.totalTimeValueFacebook, "field 'mTotalTimeValueFacebook'");
    view = finder.findRequiredView(source, R.id.share, "field 'mShare'");
    target.mShare = finder.castView(view, R.id.share, "field 'mShare'");
    // mShutappStatus is the ImageView that later receives the success or failure icon.
    view = finder.findRequiredView(source, R.id.shutappStatus, "field 'mShutappStatus'");
    target.mShutappStatus = finder.castView(view, R.id.shutappStatus, "field 'mShutappStatus'");
  }

  /**
   * Every field set in inject is nulled here, in the same order, so the fragment keeps no views
   * once its view is destroyed.
   */
  @Override public void reset(T target) {
    target.mTitle = null;
    target.mDateOfShutApp = null;
    target.mDateValue = null;
    target.mTotalTime = null;
    target.mTotalTimeValue = null;
    target.mBtnDone = null;
    target.mDateOfShutAppFacebook = null;
    target.mDateValueFacebook = null;
    target.mTotalTimeFacebook = null;
    target.mTotalTimeValueFacebook = null;
    target.mShare = null;
    target.mShutappStatus = null;
  }
}
