/*
 * Implements AppComponent by wiring factories into providers once at construction, then serving
 * each inject call from a prebuilt members injector. The ApiClient provider is wrapped in
 * ScopedProvider, so the client is created on first use and shared by every injected class and by
 * the users stream. Profile and the users Observable come from unscoped factories and are rebuilt
 * per request. Instances are created only through Builder, which requires an AppModule.
 */
package io.elteren.shutapp;

import android.app.DialogFragment;
import android.app.Service;
import android.support.v4.app.Fragment;

import com.instabug.wrapper.support.activity.InstabugActivity;

import dagger.MembersInjector;
import dagger.internal.MembersInjectors;
import dagger.internal.ScopedProvider;

import io.elteren.shutapp.activities.EditProfileActivity;
import io.elteren.shutapp.activities.EditProfileActivity_MembersInjector;
import io.elteren.shutapp.activities.MainActivity;
import io.elteren.shutapp.activities.MainActivity_MembersInjector;
import io.elteren.shutapp.activities.SignUpActivity;
import io.elteren.shutapp.activities.SignUpActivity_MembersInjector;
import io.elteren.shutapp.activities.SplashActivity;
import io.elteren.shutapp.activities.SplashActivity_MembersInjector;
import io.elteren.shutapp.data.Profile;
import io.elteren.shutapp.data.service.User;
import io.elteren.shutapp.fragments.ProfileFragment;
import io.elteren.shutapp.fragments.ProfileFragment_MembersInjector;
import io.elteren.shutapp.fragments.StatsFragment;
import io.elteren.shutapp.fragments.StatsFragment_MembersInjector;
import io.elteren.shutapp.fragments.TimerFragment;
import io.elteren.shutapp.fragments.TimerFragment_MembersInjector;
import io.elteren.shutapp.fragments.dialogs.InviteGroupDialog;
import io.elteren.shutapp.fragments.dialogs.InviteGroupDialog_MembersInjector;
import io.elteren.shutapp.fragments.dialogs.StartDialog;
import io.elteren.shutapp.fragments.dialogs.StartDialog_MembersInjector;
import io.elteren.shutapp.service.ApiClient;
import io.elteren.shutapp.service.LongpollService;
import io.elteren.shutapp.service.LongpollService_MembersInjector;

import java.util.ArrayList;

import javax.inject.Provider;

import rx.Observable;

/**
 * AppComponent in the form Dagger 2.0 generates it: one ApiClient for the app, a Profile and the
 * users Observable made anew for each injection.
 */
public final class DaggerAppComponent implements AppComponent {
  /**
   * Wrapped in ScopedProvider: the first get() creates the client, and later calls return that
   * same instance.
   */
  private Provider<ApiClient> provideApiClientProvider;
  /**
   * Unscoped: each get() calls provideProfile again.
   */
  private Provider<Profile> provideProfileProvider;
  /**
   * Unscoped and built on provideApiClientProvider, so each get() makes a new Observable over the
   * shared client.
   */
  private Provider<Observable<ArrayList<User>>> provideUsersProvider;
  /**
   * One injector per inject overload; each is built once in initialize and reused for every call.
   */
  private MembersInjector<LongpollService> longpollServiceMembersInjector;
  private MembersInjector<TimerFragment> timerFragmentMembersInjector;
  private MembersInjector<ProfileFragment> profileFragmentMembersInjector;
  private MembersInjector<StatsFragment> statsFragmentMembersInjector;
  private MembersInjector<EditProfileActivity> editProfileActivityMembersInjector;
  private MembersInjector<MainActivity> mainActivityMembersInjector;
  private MembersInjector<SplashActivity> splashActivityMembersInjector;
  private MembersInjector<SignUpActivity> signUpActivityMembersInjector;
  private MembersInjector<StartDialog> startDialogMembersInjector;
  private MembersInjector<InviteGroupDialog> inviteGroupDialogMembersInjector;

  /**
   * Private so that instances come only from Builder.build(), which has already checked appModule.
   */
  private DaggerAppComponent(Builder builder) {  
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {  
    return new Builder();
  }

  /**
   * Order matters here. The ApiClient provider is assigned before the users provider and the
   * members injectors, because each of them captures the provider reference at creation and would
   * otherwise capture null.
   */
  private void initialize(final Builder builder) {  
    this.provideApiClientProvider = ScopedProvider.create(AppModule_ProvideApiClientFactory.create(builder.appModule));
    this.provideProfileProvider = AppModule_ProvideProfileFactory.create(builder.appModule);
    this.provideUsersProvider = AppModule_ProvideUsersFactory.create(builder.appModule, provideApiClientProvider);
    // Each injector receives a no-op supertype injector, so nothing in the base classes is
    // injected; only each class's own @Inject fields are filled.
    this.longpollServiceMembersInjector = LongpollService_MembersInjector.create(MembersInjectors.<Service>noOp(), provideApiClientProvider);
    this.timerFragmentMembersInjector = TimerFragment_MembersInjector.create(MembersInjectors.<Fragment>noOp(), provideApiClientProvider, provideUsersProvider);
    this.profileFragmentMembersInjector = ProfileFragment_MembersInjector.create(MembersInjectors.<Fragment>noOp(), provideApiClientProvider);
    this.statsFragmentMembersInjector = StatsFragment_MembersInjector.create(MembersInjectors.<Fragment>noOp(), provideApiClientProvider);
    // EditProfileActivity is the only target that also receives Profile, and TimerFragment is the
    // only one that receives the users stream.
    this.editProfileActivityMembersInjector = EditProfileActivity_MembersInjector.create(MembersInjectors.<InstabugActivity>noOp(), provideApiClientProvider, provideProfileProvider);
    this.mainActivityMembersInjector = MainActivity_MembersInjector.create(MembersInjectors.<InstabugActivity>noOp(), provideApiClientProvider);
    this.splashActivityMembersInjector = SplashActivity_MembersInjector.create(MembersInjectors.<InstabugActivity>noOp(), provideApiClientProvider);
    this.signUpActivityMembersInjector = SignUpActivity_MembersInjector.create(MembersInjectors.<InstabugActivity>noOp(), provideApiClientProvider);
    this.startDialogMembersInjector = StartDialog_MembersInjector.create(MembersInjectors.<DialogFragment>noOp(), provideApiClientProvider);
    this.inviteGroupDialogMembersInjector = InviteGroupDialog_MembersInjector.create(MembersInjectors.<DialogFragment>noOp(), provideApiClientProvider);
  }

  /**
   * Each overload forwards to the injector that initialize built for its parameter type, so an
   * inject call needs no lookup.
   */
  @Override
  public void inject(LongpollService service) {  
    longpollServiceMembersInjector.injectMembers(service);
  }

  @Override
  public void inject(TimerFragment fragment) {  
    timerFragmentMembersInjector.injectMembers(fragment);
  }

  @Override
  public void inject(ProfileFragment fragment) {  
    profileFragmentMembersInjector.injectMembers(fragment);
  }

  @Override
  public void inject(StatsFragment fragment) {  
    statsFragmentMembersInjector.injectMembers(fragment);
  }

  @Override
  public void inject(EditProfileActivity activity) {  
    editProfileActivityMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(MainActivity activity) {  
    mainActivityMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(SplashActivity activity) {  
    splashActivityMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(SignUpActivity activity) {  
    signUpActivityMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(StartDialog dialog) {  
    startDialogMembersInjector.injectMembers(dialog);
  }

  @Override
  public void inject(InviteGroupDialog dialog) {  
    inviteGroupDialogMembersInjector.injectMembers(dialog);
  }

  /**
   * Collects the one required module. Every build() call makes a separate component with its own
   * scoped ApiClient.
   */
  public static final class Builder {
    private AppModule appModule;
  
    private Builder() {  
    }
  
    public AppComponent build() {  
      // A missing module fails here, before any factory is created with a null module.
      if (appModule == null) {
        throw new IllegalStateException("appModule must be set");
      }
      return new DaggerAppComponent(this);
    }
  
    public Builder appModule(AppModule appModule) {  
      // Rejects null immediately, so build() sees a null module only when appModule was never
      // called.
      if (appModule == null) {
        throw new NullPointerException("appModule");
      }
      this.appModule = appModule;
      return this;
    }
  }
}
