/*
 * Binds the five child views of a user list row onto the matching fields of a
 * UsersAdapter.ViewHolder, and clears them again. inject looks up each id in the source with
 * findRequiredView, which throws if the id is not found, and then casts the view to the field's
 * declared type. reset nulls every field so the holder stops referring to the row's views.
 */
package io.elteren.shutapp.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import io.elteren.shutapp.R;

public class UsersAdapter$ViewHolder$$ViewInjector<T extends UsersAdapter.ViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    // The quoted string names the target field, so a lookup or cast failure points at the field
    // that could not be bound.
    view = finder.findRequiredView(source, R.id.circleBg, "field 'mCircleBg'");
    target.mCircleBg = finder.castView(view, R.id.circleBg, "field 'mCircleBg'");
    view = finder.findRequiredView(source, R.id.image, "field 'mImage'");
    target.mImage = finder.castView(view, R.id.image, "field 'mImage'");
    view = finder.findRequiredView(source, R.id.circularLayout, "field 'mCircularLayout'");
    target.mCircularLayout = finder.castView(view, R.id.circularLayout, "field 'mCircularLayout'");
    view = finder.findRequiredView(source, R.id.name, "field 'mName'");
    target.mName = finder.castView(view, R.id.name, "field 'mName'");
    view = finder.findRequiredView(source, R.id.indicator, "field 'mIndicator'");
    target.mIndicator = finder.castView(view, R.id.indicator, "field 'mIndicator'");
  }

  @Override public void reset(T target) {
    target.mCircleBg = null;
    target.mImage = null;
    target.mCircularLayout = null;
    target.mName = null;
    target.mIndicator = null;
  }
}
