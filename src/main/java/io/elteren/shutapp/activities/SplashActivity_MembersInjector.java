/*
 * Fills the injectable fields of a SplashActivity for Dagger. It first fills the inherited
 * InstabugActivity fields through the supertype injector, then sets mApiClient from the provider.
 * The create factory and the constructor only store the two collaborators, and the asserts apply
 * only when Java assertions are enabled.
 */
package io.elteren.shutapp.activities;

import com.instabug.wrapper.support.activity.InstabugActivity;

import dagger.MembersInjector;

import io.elteren.shutapp.service.ApiClient;

import javax.inject.Provider;

public final class SplashActivity_MembersInjector implements MembersInjector<SplashActivity> {
  private final MembersInjector<InstabugActivity> supertypeInjector;
  private final Provider<ApiClient> mApiClientProvider;

  public SplashActivity_MembersInjector(MembersInjector<InstabugActivity> supertypeInjector,
      Provider<ApiClient> mApiClientProvider) {
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert mApiClientProvider != null;
    this.mApiClientProvider = mApiClientProvider;
  }

  @Override
  public void injectMembers(SplashActivity instance) {
    // A null activity is rejected with NullPointerException before any injection starts.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The superclass injection runs first, so inherited fields are set before the activity's own
    // field.
    supertypeInjector.injectMembers(instance);
    // Each injection calls the provider anew, so whether the client is shared depends on how it is
    // bound.
    instance.mApiClient = mApiClientProvider.get();
  }

  public static MembersInjector<SplashActivity> create(
      MembersInjector<InstabugActivity> supertypeInjector,
      Provider<ApiClient> mApiClientProvider) {
    return new SplashActivity_MembersInjector(
        supertypeInjector, mApiClientProvider);
  }
}
