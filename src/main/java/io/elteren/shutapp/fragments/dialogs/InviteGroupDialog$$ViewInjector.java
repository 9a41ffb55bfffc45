/*
 * Binds the invitation dialog's seven views by id into InviteGroupDialog's fields and routes
 * clicks on the decline and accept buttons to decline() and accept(). reset nulls the same seven
 * fields. Each lookup uses findRequiredView, so the layout must contain every id or inject throws,
 * naming the field in its message.
 */
package io.elteren.shutapp.fragments.dialogs;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import io.elteren.shutapp.R;

public class InviteGroupDialog$$ViewInjector<T extends InviteGroupDialog> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.recyclerview, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.recyclerview, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.invitation, "field 'mInvitation'");
    target.mInvitation = finder.castView(view, R.id.invitation, "field 'mInvitation'");
    view = finder.findRequiredView(source, R.id.description, "field 'mDescription'");
    target.mDescription = finder.castView(view, R.id.description, "field 'mDescription'");
    view = finder.findRequiredView(source, R.id.group, "field 'mGroup'");
    target.mGroup = finder.castView(view, R.id.group, "field 'mGroup'");
    // The listener set just below attaches to this same view, the decline button.
    view = finder.findRequiredView(source, R.id.btnDecline, "field 'mBtnDecline' and method 'decline'");
    target.mBtnDecline = finder.castView(view, R.id.btnDecline, "field 'mBtnDecline'");
    // Debouncing keeps a double tap from calling decline() twice in quick succession, which would
    // send two decline requests.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.decline();
      }
    });
    // view is reassigned before the second listener is set, so each button stays tied to its own
    // method.
    view = finder.findRequiredView(source, R.id.btnAccept, "field 'mBtnAccept' and method 'accept'");
    target.mBtnAccept = finder.castView(view, R.id.btnAccept, "field 'mBtnAccept'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.accept();
      }
    });
    // The duration field gets a view only; no click is bound to it.
    view = finder.findRequiredView(source, R.id.duration, "field 'mDuration'");
    target.mDuration = finder.castView(view, R.id.duration, "field 'mDuration'");
  }

  /**
   * ButterKnife.reset in onDestroyView dispatches here.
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
