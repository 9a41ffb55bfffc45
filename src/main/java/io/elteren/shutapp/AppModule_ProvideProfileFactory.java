/*
 * Hands out the module's Profile at every get() with no caching of its own; a null from the module
 * throws NullPointerException instead of being injected.
 */
package io.elteren.shutapp;

import dagger.internal.Factory;

import io.elteren.shutapp.data.Profile;

public final class AppModule_ProvideProfileFactory implements Factory<Profile> {
  private final AppModule module;

  public AppModule_ProvideProfileFactory(AppModule module) {  
    assert module != null;
    this.module = module;
  }

  @Override
  public Profile get() {  
    Profile provided = module.provideProfile();
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<Profile> create(AppModule module) {  
    return new AppModule_ProvideProfileFactory(module);
  }
}
