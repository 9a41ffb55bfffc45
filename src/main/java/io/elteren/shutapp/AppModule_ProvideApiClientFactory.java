/*
 * Builds an ApiClient by calling provideApiClient on the module at every get(). The component
 * wraps this factory in a ScopedProvider, so only the first call reaches the module. A null result
 * throws NullPointerException.
 */
package io.elteren.shutapp;

import dagger.internal.Factory;

import io.elteren.shutapp.service.ApiClient;

public final class AppModule_ProvideApiClientFactory implements Factory<ApiClient> {
  private final AppModule module;

  public AppModule_ProvideApiClientFactory(AppModule module) {  
    assert module != null;
    this.module = module;
  }

  @Override
  public ApiClient get() {  
    ApiClient provided = module.provideApiClient();
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<ApiClient> create(AppModule module) {  
    return new AppModule_ProvideApiClientFactory(module);
  }
}
