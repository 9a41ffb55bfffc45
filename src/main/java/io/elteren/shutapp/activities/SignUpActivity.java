/*
 * Checks that all four fields are filled, then registers the account with the password hashed the
 * same way as at login. On success it hands the same email and hash to SplashActivity.logIn, which
 * stores the tokens and profile and opens MainActivity. Errors show on the field concerned:
 * missing values on each empty field, a refused registration on the email, and a refused login on
 * the password.
 */
package io.elteren.shutapp.activities;

import android.os.Bundle;
import android.text.TextUtils;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.instabug.wrapper.support.activity.InstabugActivity;
import com.rengwuxian.materialedittext.MaterialEditText;

import io.elteren.shutapp.App;
import io.elteren.shutapp.R;
import io.elteren.shutapp.data.service.User;
import io.elteren.shutapp.service.ApiClient;

import javax.inject.Inject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Registers a new account with email and password, then logs in as SplashActivity does.
 */
public class SignUpActivity extends InstabugActivity {

    @InjectView(R.id.firstName)
    MaterialEditText mFirstName;
    @InjectView(R.id.lastName)
    MaterialEditText mLastName;
    @InjectView(R.id.email)
    MaterialEditText mEmail;
    @InjectView(R.id.password)
    MaterialEditText mPassword;

    @Inject
    ApiClient mApiClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        ButterKnife.inject(this);
        ((App) getApplication()).component().inject(this);
    }

    @OnClick(R.id.btnSignUp)
    void signUp() {
        final String email = mEmail.getText().toString();
        // The non-short-circuit & makes every isFilled call run, so all empty fields get their
        // error at once; with && only the first empty one would be marked.
        boolean complete = isFilled(mFirstName, "Please enter first name") & isFilled(mLastName, "Please enter last name")
                & isFilled(mEmail, "Please enter email") & isFilled(mPassword, "Please enter password");
        if (!complete) {
            return;
        }
        // Hashed once and reused, so the login that follows sends exactly the hash that was
        // registered.
        final String passwordHash = SplashActivity.hash(mPassword.getText().toString());
        // The avatar is left to the server, which gives a new user its default one.
        mApiClient.registerWithEmail("password", mFirstName.getText().toString(), mLastName.getText().toString(), "", email, passwordHash, new Callback<User>() {
            @Override
            public void success(User user, Response response) {
                SplashActivity.logIn(SignUpActivity.this, mApiClient, email, passwordHash, mPassword);
            }

            @Override
            public void failure(RetrofitError error) {
                mEmail.setError("Could not sign up with this email");
            }
        });
    }

    /**
     * Only empty text counts as missing; whitespace alone passes.
     */
    private boolean isFilled(MaterialEditText field, String error) {
        if (TextUtils.isEmpty(field.getText().toString())) {
            field.setError(error);
            return false;
        }
        return true;
    }
}
