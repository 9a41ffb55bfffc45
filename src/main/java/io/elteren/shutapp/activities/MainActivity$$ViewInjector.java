/*
 * Binds MainActivity's views after setContentView. It finds each required view by id, casts it to
 * the field's type, and routes clicks on the edit button to editProfile(); reset nulls the fields
 * again. findRequiredView throws an exception naming the field when the id is missing from the
 * layout.
 */
package io.elteren.shutapp.activities;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import io.elteren.shutapp.R;

public class MainActivity$$ViewInjector<T extends MainActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.pager, "field 'mPager'");
    target.mPager = finder.castView(view, R.id.pager, "field 'mPager'");
    view = finder.findRequiredView(source, R.id.pagerIndicator, "field 'mPagerIndicator'");
    target.mPagerIndicator = finder.castView(view, R.id.pagerIndicator, "field 'mPagerIndicator'");
    view = finder.findRequiredView(source, R.id.btnEditProfile, "field 'mBtnEditProfile' and method 'editProfile'");
    target.mBtnEditProfile = view;
    // Debounced so that a quick double tap calls editProfile() only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.editProfile();
      }
    });
  }

  @Override public void reset(T target) {
    target.mPager = null;
    target.mPagerIndicator = null;
    target.mBtnEditProfile = null;
  }
}
