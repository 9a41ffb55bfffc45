/*
 * Builds the users Observable at each get() by first asking apiClientProvider for the client and
 * then passing it to provideUsers. The component passes its scoped ApiClient provider, so every
 * stream shares the one client while each caller still gets a fresh Observable. A null result
 * throws NullPointerException.
 */
package io.elteren.shutapp;

import dagger.internal.Factory;

import io.elteren.shutapp.data.service.User;
import io.elteren.shutapp.service.ApiClient;

import java.util.ArrayList;

import javax.inject.Provider;

import rx.Observable;

public final class AppModule_ProvideUsersFactory implements Factory<Observable<ArrayList<User>>> {
  private final AppModule module;
  private final Provider<ApiClient> apiClientProvider;

  public AppModule_ProvideUsersFactory(AppModule module, Provider<ApiClient> apiClientProvider) {  
    assert module != null;
    this.module = module;
    assert apiClientProvider != null;
    this.apiClientProvider = apiClientProvider;
  }

  @Override
  public Observable<ArrayList<User>> get() {  
    Observable<ArrayList<User>> provided = module.provideUsers(apiClientProvider.get());
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<Observable<ArrayList<User>>> create(AppModule module, Provider<ApiClient> apiClientProvider) {  
    return new AppModule_ProvideUsersFactory(module, apiClientProvider);
  }
}
