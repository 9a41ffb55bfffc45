/*
 * Fills StartDialog's injected field. injectMembers first runs the DialogFragment injector, then
 * sets mApiClient from the provider, which is asked again on every call.
 */
package io.elteren.shutapp.fragments.dialogs;

import android.app.DialogFragment;

import dagger.MembersInjector;

import io.elteren.shutapp.service.ApiClient;

import javax.inject.Provider;

public final class StartDialog_MembersInjector implements MembersInjector<StartDialog> {
  private final MembersInjector<DialogFragment> supertypeInjector;
  private final Provider<ApiClient> mApiClientProvider;

  public StartDialog_MembersInjector(MembersInjector<DialogFragment> supertypeInjector, Provider<ApiClient> mApiClientProvider) {  
    // These asserts run only when assertions are enabled; otherwise a null argument is stored as
    // given.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert mApiClientProvider != null;
    this.mApiClientProvider = mApiClientProvider;
  }

  @Override
  public void injectMembers(StartDialog instance) {
    // A null instance fails at once, before the supertype injector is reached.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    supertypeInjector.injectMembers(instance);
    instance.mApiClient = mApiClientProvider.get();
  }

  public static MembersInjector<StartDialog> create(MembersInjector<DialogFragment> supertypeInjector, Provider<ApiClient> mApiClientProvider) {  
      return new StartDialog_MembersInjector(supertypeInjector, mApiClientProvider);
  }
}
