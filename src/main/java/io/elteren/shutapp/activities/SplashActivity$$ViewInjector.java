/*
 * Binds SplashActivity's pager and login fields by id, casting each to its field type, and routes
 * clicks on btnLogin to login() and on btnSignUp to signUp(); reset nulls the three fields but
 * leaves the listeners. It runs only when SplashActivity reaches ButterKnife.inject, which a
 * logged-in start skips.
 */
package io.elteren.shutapp.activities;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import io.elteren.shutapp.R;

public class SplashActivity$$ViewInjector<T extends SplashActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.pager, "field 'mPager'");
    target.mPager = finder.castView(view, R.id.pager, "field 'mPager'");
    view = finder.findRequiredView(source, R.id.email, "field 'mEmail'");
    target.mEmail = finder.castView(view, R.id.email, "field 'mEmail'");
    view = finder.findRequiredView(source, R.id.password, "field 'mPassword'");
    target.mPassword = finder.castView(view, R.id.password, "field 'mPassword'");
    view = finder.findRequiredView(source, R.id.btnLogin, "method 'login'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.login();
      }
    });
    // The view variable is reused for the second button; each listener captures target, not view.
    view = finder.findRequiredView(source, R.id.btnSignUp, "method 'signUp'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.signUp();
      }
    });
  }

  @Override public void reset(T target) {
    target.mPager = null;
    target.mEmail = null;
    target.mPassword = null;
  }
}
