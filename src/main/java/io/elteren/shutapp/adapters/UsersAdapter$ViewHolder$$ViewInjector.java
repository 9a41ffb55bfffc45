package io.elteren.shutapp.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import io.elteren.shutapp.R;

/**
 * ButterKnife injector that binds the ViewHolder fields from a row view.
 */
public class UsersAdapter$ViewHolder$$ViewInjector<T extends UsersAdapter.ViewHolder> implements ButterKnife.Injector<T> {
  /**
   * findRequiredView throws if an id is missing from the layout. castView throws if the view has a
   * different type. The field name string appears in those error messages.
   */
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.circleBg, "field 'mCircleBg'");
    target.mCircleBg = (ImageView) finder.castView(view, R.id.circleBg, "field 'mCircleBg'");
    view = (View) finder.findRequiredView(source, R.id.image, "field 'mImage'");
    target.mImage = (ImageView) finder.castView(view, R.id.image, "field 'mImage'");
    view = (View) finder.findRequiredView(source, R.id.circularLayout, "field 'mCircularLayout'");
    target.mCircularLayout = (RelativeLayout) finder.castView(view, R.id.circularLayout, "field 'mCircularLayout'");
    view = (View) finder.findRequiredView(source, R.id.name, "field 'mName'");
    target.mName = (TextView) finder.castView(view, R.id.name, "field 'mName'");
    view = (View) finder.findRequiredView(source, R.id.indicator, "field 'mIndicator'");
    target.mIndicator = (ImageView) finder.castView(view, R.id.indicator, "field 'mIndicator'");
  }

  /**
   * reset nulls every bound field so the holder no longer refers to the row's views.
   */
  @Override public void reset(T target) {
    target.mCircleBg = null;
    target.mImage = null;
    target.mCircularLayout = null;
    target.mName = null;
    target.mIndicator = null;
  }
}
