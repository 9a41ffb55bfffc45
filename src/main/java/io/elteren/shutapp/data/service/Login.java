/*
 * Gson fills this token answer from JSON. Each SerializedName maps a snake_case key of the answer
 * onto its camel-case field, and the getters only read those fields back.
 */
package io.elteren.shutapp.data.service;

import com.google.gson.annotations.SerializedName;

/**
 * OAuth token answer of /oauth/token.
 */
public class Login {

    @SerializedName("access_token")
    private String accessToken;
    @SerializedName("token_type")
    private String tokenType;
    @SerializedName("refresh_token")
    private String refreshToken;
    @SerializedName("expires_in")
    private int expiresIn;

    public String getAccessToken() {
        return accessToken;
    }

    public String getTokenType() {
        return tokenType;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public int getExpiresIn() {
        return expiresIn;
    }
}
