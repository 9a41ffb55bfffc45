/*
 * Fills InviteGroupDialog's ApiClient field for Dagger. injectMembers first runs the supertype
 * injector for DialogFragment, then takes a value from the ApiClient provider. create builds an
 * injector from these two dependencies.
 */
package io.elteren.shutapp.fragments.dialogs;

import android.app.DialogFragment;

import dagger.MembersInjector;

import io.elteren.shutapp.service.ApiClient;

import javax.inject.Provider;

public final class InviteGroupDialog_MembersInjector
    implements MembersInjector<InviteGroupDialog> {
  private final MembersInjector<DialogFragment> supertypeInjector;
  private final Provider<ApiClient> mApiClientProvider;

  public InviteGroupDialog_MembersInjector(
      MembersInjector<DialogFragment> supertypeInjector,
      Provider<ApiClient> mApiClientProvider) {
    // The asserts run only when assertions are enabled; otherwise a null argument is accepted here
    // and fails later, at injection time.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert mApiClientProvider != null;
    this.mApiClientProvider = mApiClientProvider;
  }

  @Override
  public void injectMembers(InviteGroupDialog instance) {
    // A null instance is rejected with NullPointerException before any field is touched.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The supertype runs first, so the inherited DialogFragment members are injected before this
    // class's own field.
    supertypeInjector.injectMembers(instance);
    // Each call asks the provider anew; whether every dialog gets the same ApiClient depends on
    // that provider.
    instance.mApiClient = mApiClientProvider.get();
  }

  public static MembersInjector<InviteGroupDialog> create(
      MembersInjector<DialogFragment> supertypeInjector,
      Provider<ApiClient> mApiClientProvider) {
    return new InviteGroupDialog_MembersInjector(supertypeInjector, mApiClientProvider);
  }
}
