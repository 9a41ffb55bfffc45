/*
 * Decides at launch between MainActivity and the login screen, and holds the login sequence that
 * SignUpActivity reuses. logIn chains two requests. The token response is saved to Profile so the
 * request interceptor can authenticate the second request, getUser, whose fields complete the
 * profile before it is marked logged in. Each step reports failure on the errorField the caller
 * passes in and leaves the user on the current screen.
 */
package io.elteren.shutapp.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.google.common.base.Charsets;
import com.google.common.hash.Hashing;
import com.instabug.wrapper.support.activity.InstabugActivity;
import com.rengwuxian.materialedittext.MaterialEditText;

import io.elteren.shutapp.App;
import io.elteren.shutapp.R;
import io.elteren.shutapp.adapters.SplashAdapter;
import io.elteren.shutapp.data.Profile;
import io.elteren.shutapp.data.service.Login;
import io.elteren.shutapp.data.service.User;
import io.elteren.shutapp.service.ApiClient;

import javax.inject.Inject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The launcher: a logged-in user goes straight to MainActivity; anyone else sees the tour and logs
 * in or goes to sign-up.
 */
public class SplashActivity extends InstabugActivity {

    @InjectView(R.id.pager)
    ViewPager mPager;
    @InjectView(R.id.email)
    MaterialEditText mEmail;
    @InjectView(R.id.password)
    MaterialEditText mPassword;

    @Inject
    ApiClient mApiClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Profile profile = Profile.getInstance(this);
        // Stored on every launch, before the logged-in check, so the width is available whether or
        // not this screen is shown.
        profile.setDeviceWidth(getResources().getDisplayMetrics().widthPixels);
        if (profile.isLoggedIn()) {
            startActivity(new Intent(this, MainActivity.class));
            // finish removes the splash from the back stack, and the return skips binding views
            // and injection, which a logged-in start never needs.
            finish();
            return;
        }
        setContentView(R.layout.activity_splash);
        ButterKnife.inject(this);
        ((App) getApplication()).component().inject(this);
        mPager.setAdapter(new SplashAdapter(this));
    }

    @OnClick(R.id.btnLogin)
    void login() {
        String email = mEmail.getText().toString();
        String password = mPassword.getText().toString();
        // Each empty field gets its own error; the request goes out only when both are filled.
        if (TextUtils.isEmpty(email)) {
            mEmail.setError("Please enter email");
        }
        if (TextUtils.isEmpty(password)) {
            mPassword.setError("Please enter password");
        }
        if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(password)) {
            logIn(this, mApiClient, email, hash(password), mPassword);
        }
    }

    @OnClick(R.id.btnSignUp)
    void signUp() {
        startActivity(new Intent(this, SignUpActivity.class));
    }

    /**
     * Passwords travel as the SHA-512 of their UTF-8 bytes, in hex.
     */
    static String hash(String password) {
        // The result is always 128 lowercase hex characters, whatever the password's length.
        return Hashing.sha512().hashString(password, Charsets.UTF_8).toString();
    }

    /**
     * Stores the tokens, then the user, marks the profile logged in and opens MainActivity. A
     * refused login shows its error on errorField.
     */
    static void logIn(final Activity activity, final ApiClient apiClient, String email, String passwordHash, final MaterialEditText errorField) {
        final Profile profile = Profile.getInstance(activity);
        // The tokens must be saved before getUser runs, because the ApiClient's interceptor reads
        // the access token from Profile for that call.
        apiClient.loginWithUsername("password", email, passwordHash, "123", "456", new Callback<Login>() {
            @Override
            public void success(Login login, Response response) {
                profile.setTokenType(login.getTokenType());
                profile.setAccessToken(login.getAccessToken());
                profile.setRefreshToken(login.getRefreshToken());
                profile.setExpiresIn(login.getExpiresIn());
                apiClient.getUser(new Callback<User>() {
                    @Override
                    public void success(User user, Response response) {
                        profile.setId(user.getId());
                        profile.setFirstName(user.getFirstname());
                        profile.setLastName(user.getLastname());
                        profile.setEmail(user.getEmail());
                        profile.setAvatarUrl(user.getAvatarUrl());
                        // Set last, after all profile fields, so a failed getUser leaves the
                        // profile logged out even though its tokens are stored.
                        profile.setLoggedIn(true);
                        Intent intent = new Intent(activity, MainActivity.class);
                        // NEW_TASK with CLEAR_TASK removes every activity below, including
                        // SplashActivity when called from SignUpActivity, so pressing back in
                        // MainActivity leaves the app.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        activity.startActivity(intent);
                        activity.finish();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        errorField.setError("Could not load your profile");
                    }
                });
            }

            @Override
            public void failure(RetrofitError error) {
                errorField.setError("Wrong email or password");
            }
        });
    }
}
