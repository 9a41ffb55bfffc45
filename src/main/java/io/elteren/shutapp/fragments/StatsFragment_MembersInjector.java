/*
 * Injects the ApiClient field of a StatsFragment for Dagger. The constructor, or create, stores
 * the Fragment injector and a provider of clients. injectMembers runs the Fragment injector, then
 * sets mApiClient from the provider.
 */
package io.elteren.shutapp.fragments;

import android.support.v4.app.Fragment;

import dagger.MembersInjector;

import io.elteren.shutapp.service.ApiClient;

import javax.inject.Provider;

public final class StatsFragment_MembersInjector implements MembersInjector<StatsFragment> {
  private final MembersInjector<Fragment> supertypeInjector;
  private final Provider<ApiClient> mApiClientProvider;

  public StatsFragment_MembersInjector(MembersInjector<Fragment> supertypeInjector, Provider<ApiClient> mApiClientProvider) {  
    // These asserts check only when the VM enables assertions, so a null provider could still
    // reach injectMembers.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert mApiClientProvider != null;
    this.mApiClientProvider = mApiClientProvider;
  }

  @Override
  public void injectMembers(StatsFragment instance) {  
    // Injecting into null throws NullPointerException before either injector is touched.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Supertype injection comes first; mApiClient is set last.
    supertypeInjector.injectMembers(instance);
    instance.mApiClient = mApiClientProvider.get();
  }

  public static MembersInjector<StatsFragment> create(MembersInjector<Fragment> supertypeInjector, Provider<ApiClient> mApiClientProvider) {  
      return new StatsFragment_MembersInjector(supertypeInjector, mApiClientProvider);
  }
}
