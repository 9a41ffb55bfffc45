/*
 * Fills the injected fields of a LongpollService by running the Service supertype injector first
 * and then taking mApiClient from its provider. The asserts guard the constructor arguments only
 * when assertions are enabled, while a null instance always fails with NullPointerException.
 * create is a static factory for the same pairing.
 */
package io.elteren.shutapp.service;

import android.app.Service;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LongpollService_MembersInjector
    implements MembersInjector<LongpollService> {
  private final MembersInjector<Service> supertypeInjector;
  private final Provider<ApiClient> mApiClientProvider;

  public LongpollService_MembersInjector(
      MembersInjector<Service> supertypeInjector,
      Provider<ApiClient> mApiClientProvider) {  
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert mApiClientProvider != null;
    this.mApiClientProvider = mApiClientProvider;
  }

  @Override
  public void injectMembers(LongpollService instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    supertypeInjector.injectMembers(instance);
    instance.mApiClient = mApiClientProvider.get();
  }

  public static MembersInjector<LongpollService> create(
      MembersInjector<Service> supertypeInjector,
      Provider<ApiClient> mApiClientProvider) {  
    return new LongpollService_MembersInjector(supertypeInjector, mApiClientProvider);
  }
}
