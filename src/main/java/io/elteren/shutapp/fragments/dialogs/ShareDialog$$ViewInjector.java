/*
 * Binds the views of a ShareDialog layout to that dialog's fields, wires its share button, and
 * later clears those fields. inject looks up each view by resource id in source through the
 * Finder, casts it to the field's type and stores it on target. reset sets the same eleven fields
 * back to null. ButterKnife.inject and ButterKnife.reset in ShareDialog lead to these two calls,
 * so inject has to run after the layout is inflated and before any field is read.
 */
package io.elteren.shutapp.fragments.dialogs;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import io.elteren.shutapp.R;

public class ShareDialog$$ViewInjector<T extends ShareDialog> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws if source holds no view with this id, and the quoted text only names
    // the field in that error. castView then casts the view to the field's declared type, here
    // TextView.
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
    // This single lookup serves both the mBtnShare field and the click binding, which is why its
    // description also names the share method.
    view = finder.findRequiredView(source, R.id.btnShare, "field 'mBtnShare' and method 'share'");
    target.mBtnShare = finder.castView(view, R.id.btnShare, "field 'mBtnShare'");
    // The debouncing listener drops further clicks until the main thread has run the re-enable
    // step posted after the current click, so a quick double tap reaches share() once. target is
    // final so that this listener can capture it.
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
  }

  /**
   * Nulling the fields keeps the fragment from holding views after onDestroyView. The click
   * listener is not detached here and goes away with the button view.
   */
  @Override public void reset(T target) {
    target.mTitle = null;
    target.mDateOfShutApp = null;
    target.mDateValue = null;
    target.mTotalTime = null;
    target.mTotalTimeValue = null;
    target.mBtnShare = null;
    target.mDateOfShutAppFacebook = null;
    target.mDateValueFacebook = null;
    target.mTotalTimeFacebook = null;
    target.mTotalTimeValueFacebook = null;
    target.mShare = null;
  }
}
