/*
 * Binds the dialog's five views from the inflated layout into the target's fields, wires the done
 * button to target.done(), and clears those fields again on reset. inject looks up each id with
 * findRequiredView, which throws with the given description if the view is absent, and castView
 * converts it to the field's type. ButterKnife.inject and ButterKnife.reset in GroupSuccessDialog
 * dispatch to these two methods.
 */
package io.elteren.shutapp.fragments.dialogs;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import io.elteren.shutapp.R;

public class GroupSuccessDialog$$ViewInjector<T extends GroupSuccessDialog> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.success, "field 'mSuccess'");
    target.mSuccess = finder.castView(view, R.id.success, "field 'mSuccess'");
    view = finder.findRequiredView(source, R.id.successList, "field 'mSuccessList'");
    target.mSuccessList = finder.castView(view, R.id.successList, "field 'mSuccessList'");
    view = finder.findRequiredView(source, R.id.fail, "field 'mFail'");
    target.mFail = finder.castView(view, R.id.fail, "field 'mFail'");
    view = finder.findRequiredView(source, R.id.failList, "field 'mFailList'");
    target.mFailList = finder.castView(view, R.id.failList, "field 'mFailList'");
    // The description names both the field and the method because this one lookup serves the field
    // and the click binding below.
    view = finder.findRequiredView(source, R.id.btnDone, "field 'mBtnDone' and method 'done'");
    target.mBtnDone = finder.castView(view, R.id.btnDone, "field 'mBtnDone'");
    // DebouncingOnClickListener ignores clicks that arrive before it re-enables, so a rapid double
    // tap reaches done() once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.done();
      }
    });
  }

  /**
   * Nulling the fields lets the fragment outlive its view without holding on to the old view
   * hierarchy.
   */
  @Override public void reset(T target) {
    target.mSuccess = null;
    target.mSuccessList = null;
    target.mFail = null;
    target.mFailList = null;
    target.mBtnDone = null;
  }
}
