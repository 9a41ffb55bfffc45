/*
 * Injects the two fields of a TimerFragment for Dagger: its ApiClient and an Observable that emits
 * lists of users. The constructor, or create, keeps the Fragment injector and one provider for
 * each field. injectMembers runs the Fragment injector first, then takes one value from each
 * provider and stores it.
 */
package io.elteren.shutapp.fragments;

import android.support.v4.app.Fragment;

import dagger.MembersInjector;

import io.elteren.shutapp.data.service.User;
import io.elteren.shutapp.service.ApiClient;

import java.util.ArrayList;

import javax.inject.Provider;

import rx.Observable;

public final class TimerFragment_MembersInjector implements MembersInjector<TimerFragment> {
  private final MembersInjector<Fragment> supertypeInjector;
  private final Provider<ApiClient> mApiClientProvider;
  private final Provider<Observable<ArrayList<User>>> mUsersObservableProvider;

  /**
   * The three asserts guard only when assertions are enabled. Otherwise a null provider is kept
   * and the failure shows up at get inside injectMembers.
   */
  public TimerFragment_MembersInjector(MembersInjector<Fragment> supertypeInjector, Provider<ApiClient> mApiClientProvider, Provider<Observable<ArrayList<User>>> mUsersObservableProvider) {  
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert mApiClientProvider != null;
    this.mApiClientProvider = mApiClientProvider;
    assert mUsersObservableProvider != null;
    this.mUsersObservableProvider = mUsersObservableProvider;
  }

  @Override
  public void injectMembers(TimerFragment instance) {  
    // A null fragment is rejected before any provider is asked for a value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The Fragment supertype's members come first; then the client and the user-list Observable
    // are set, in that order.
    supertypeInjector.injectMembers(instance);
    instance.mApiClient = mApiClientProvider.get();
    instance.mUsersObservable = mUsersObservableProvider.get();
  }

  public static MembersInjector<TimerFragment> create(MembersInjector<Fragment> supertypeInjector, Provider<ApiClient> mApiClientProvider, Provider<Observable<ArrayList<User>>> mUsersObservableProvider) {  
      return new TimerFragment_MembersInjector(supertypeInjector, mApiClientProvider, mUsersObservableProvider);
  }
}
