/*
 * Dagger members injector for EditProfileActivity: it first runs the injector for
 * InstabugActivity, then sets apiClient and profile from their providers. The app component calls
 * it from the activity's onCreate, and create is the factory that builds it.
 */
package io.elteren.shutapp.activities;

import com.instabug.wrapper.support.activity.InstabugActivity;

import dagger.MembersInjector;

import io.elteren.shutapp.data.Profile;
import io.elteren.shutapp.service.ApiClient;

import javax.inject.Provider;

public final class EditProfileActivity_MembersInjector implements MembersInjector<EditProfileActivity> {
  private final MembersInjector<InstabugActivity> supertypeInjector;
  private final Provider<ApiClient> apiClientProvider;
  private final Provider<Profile> profileProvider;

  /**
   * The asserts check for null providers only when Java assertions are enabled.
   */
  public EditProfileActivity_MembersInjector(MembersInjector<InstabugActivity> supertypeInjector, Provider<ApiClient> apiClientProvider, Provider<Profile> profileProvider) {  
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert apiClientProvider != null;
    this.apiClientProvider = apiClientProvider;
    assert profileProvider != null;
    this.profileProvider = profileProvider;
  }

  @Override
  public void injectMembers(EditProfileActivity instance) {  
    // A null instance fails here rather than partway through the field assignments.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The superclass members are injected first, so the activity's own fields are set last.
    supertypeInjector.injectMembers(instance);
    // Each call asks the provider for a value; whether that value is shared or new depends on how
    // the component binds it.
    instance.apiClient = apiClientProvider.get();
    instance.profile = profileProvider.get();
  }

  public static MembersInjector<EditProfileActivity> create(MembersInjector<InstabugActivity> supertypeInjector, Provider<ApiClient> apiClientProvider, Provider<Profile> profileProvider) {  
      return new EditProfileActivity_MembersInjector(supertypeInjector, apiClientProvider, profileProvider);
  }
}
