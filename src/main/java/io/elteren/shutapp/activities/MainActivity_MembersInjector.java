/*
 * Fills MainActivity's @Inject field. injectMembers first runs the supertype injector for
 * InstabugActivity, then takes an ApiClient from the provider and assigns it. Which client comes
 * back depends on the provider passed to create; the component passes its scoped one, so every
 * MainActivity shares one client.
 */
package io.elteren.shutapp.activities;

import com.instabug.wrapper.support.activity.InstabugActivity;

import dagger.MembersInjector;

import io.elteren.shutapp.service.ApiClient;

import javax.inject.Provider;

public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  private final MembersInjector<InstabugActivity> supertypeInjector;
  private final Provider<ApiClient> mApiClientProvider;

  public MainActivity_MembersInjector(MembersInjector<InstabugActivity> supertypeInjector,
      Provider<ApiClient> mApiClientProvider) {
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert mApiClientProvider != null;
    this.mApiClientProvider = mApiClientProvider;
  }

  @Override
  public void injectMembers(MainActivity instance) {
    // A null activity fails here with a clear message rather than later, at the field assignment.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    supertypeInjector.injectMembers(instance);
    instance.mApiClient = mApiClientProvider.get();
  }

  public static MembersInjector<MainActivity> create(
      MembersInjector<InstabugActivity> supertypeInjector,
      Provider<ApiClient> mApiClientProvider) {
    return new MainActivity_MembersInjector(
        supertypeInjector, mApiClientProvider);
  }
}
