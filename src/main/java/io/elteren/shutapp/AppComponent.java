/*
 * Declares the injection entry points. Each inject overload fills the @Inject fields of one
 * activity, fragment, dialog or service from the bindings in AppModule, and the Singleton scope
 * lets the component keep one ApiClient for its lifetime.
 */
package io.elteren.shutapp;

import dagger.Component;

import io.elteren.shutapp.activities.EditProfileActivity;
import io.elteren.shutapp.activities.MainActivity;
import io.elteren.shutapp.activities.SignUpActivity;
import io.elteren.shutapp.activities.SplashActivity;
import io.elteren.shutapp.fragments.ProfileFragment;
import io.elteren.shutapp.fragments.StatsFragment;
import io.elteren.shutapp.fragments.TimerFragment;
import io.elteren.shutapp.fragments.dialogs.InviteGroupDialog;
import io.elteren.shutapp.fragments.dialogs.StartDialog;
import io.elteren.shutapp.service.LongpollService;

import javax.inject.Singleton;

/**
 * This Singleton matches the Singleton on provideApiClient; an unscoped component cannot hold that
 * scoped binding.
 */
@Singleton
@Component(modules = AppModule.class)
public interface AppComponent {
    void inject(LongpollService service);

    void inject(TimerFragment fragment);

    void inject(ProfileFragment fragment);

    void inject(StatsFragment fragment);

    void inject(EditProfileActivity activity);

    void inject(MainActivity activity);

    void inject(SplashActivity activity);

    void inject(SignUpActivity activity);

    void inject(StartDialog dialog);

    void inject(InviteGroupDialog dialog);
}
