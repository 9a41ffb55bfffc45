/*
 * Binds StartDialog's layout views to its fields, wires its two buttons to decline() and accept(),
 * and clears the bindings again. ButterKnife.inject(this, v) in StartDialog runs inject with the
 * inflated view as source, and ButterKnife.reset in onDestroyView runs reset.
 */
package io.elteren.shutapp.fragments.dialogs;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import io.elteren.shutapp.R;

public class StartDialog$$ViewInjector<T extends StartDialog> implements ButterKnife.Injector<T> {
  /**
   * Each view is looked up with findRequiredView, which fails with the quoted field description
   * when the id is absent, then cast to the field's type. The shared view local is reused, so each
   * click listener attaches to the view found just before it.
   */
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.recyclerview, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.recyclerview, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.invitation, "field 'mInvitation'");
    target.mInvitation = finder.castView(view, R.id.invitation, "field 'mInvitation'");
    view = finder.findRequiredView(source, R.id.description, "field 'mDescription'");
    target.mDescription = finder.castView(view, R.id.description, "field 'mDescription'");
    view = finder.findRequiredView(source, R.id.group, "field 'mGroup'");
    target.mGroup = finder.castView(view, R.id.group, "field 'mGroup'");
    view = finder.findRequiredView(source, R.id.btnDecline, "field 'mBtnDecline' and method 'decline'");
    target.mBtnDecline = finder.castView(view, R.id.btnDecline, "field 'mBtnDecline'");
    // DebouncingOnClickListener drops taps that arrive before the current one has been handled, so
    // one quick double press cannot call decline() twice.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View view) {
          target.decline();
        }
      });
    view = finder.findRequiredView(source, R.id.btnAccept, "field 'mBtnAccept' and method 'accept'");
    target.mBtnAccept = finder.castView(view, R.id.btnAccept, "field 'mBtnAccept'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View view) {
          target.accept();
        }
      });
    view = finder.findRequiredView(source, R.id.duration, "field 'mDuration'");
    target.mDuration = finder.castView(view, R.id.duration, "field 'mDuration'");
  }

  /**
   * Nulls every bound field so the fragment holds no views once its view hierarchy is destroyed.
   */
  @Override public void reset(T target) {
    target.mRecyclerView = null;
    target.mInvitation = null;
    target.mDescription = null;
    target.mGroup = null;
    target.mBtnDecline = null;
    target.mBtnAccept = null;
    target.mDuration = null;
  }
}
