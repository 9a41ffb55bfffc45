/*
 * Wraps OkClient so that a request answered with 401 or 403 triggers a synchronous token refresh.
 * The new tokens are stored in Profile, the Authorization header is rewritten and the request is
 * sent one more time. A 400 instead logs the user out, restarts at SplashActivity on a cleared
 * task and returns null to the caller. The retried response is returned whatever its status, so
 * each execute call refreshes at most once.
 */
package io.elteren.shutapp.service;

import android.content.Intent;

import io.elteren.shutapp.App;
import io.elteren.shutapp.AppModule;
import io.elteren.shutapp.activities.SplashActivity;
import io.elteren.shutapp.data.Profile;
import io.elteren.shutapp.data.service.Login;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import retrofit.client.Header;
import retrofit.client.OkClient;
import retrofit.client.Request;
import retrofit.client.Response;

public class OAuthClient extends OkClient {

    private App context;

    public OAuthClient(App context) {
        this.context = context;
    }

    /**
     * Copies the headers, drops every Authorization entry and adds a single fresh Bearer header
     * only if one was removed. For example, [Accept, Authorization: Bearer old] becomes [Accept,
     * Authorization: Bearer new], while a request with no Authorization header is resent
     * unchanged.
     */
    private Request changeTokenInRequest(Request request) {
        List<Header> headers = new ArrayList<>();
        headers.addAll(request.getHeaders());
        Iterator<Header> iter = headers.iterator();
        boolean hadAuthHeader = false;
        while (iter.hasNext()) {
            Header h = iter.next();
            if (h.getName().equals("Authorization")) {
                iter.remove();
                hadAuthHeader = true;
            }
        }
        if (hadAuthHeader) {
            headers.add(new Header("Authorization", "Bearer " + Profile.getInstance(context).getAccessToken()));
        }
        return new Request(request.getMethod(), request.getUrl(), headers, request.getBody());
    }

    @Override
    public Response execute(Request request) throws IOException {
        Response response = super.execute(request);
        if (response.getStatus() == 401 || response.getStatus() == 403) {
            // The refused answer is dropped, so its body is closed to free the connection.
            if (response.getBody() != null) response.getBody().in().close();
            //Refresh token
            Login data = new AppModule(context).provideApiClient().refreshToken("refresh_token", Profile.getInstance(context).getRefreshToken(), "123", "456");
            Profile.getInstance(context).setTokenType(data.getTokenType());
            Profile.getInstance(context).setAccessToken(data.getAccessToken());
            Profile.getInstance(context).setRefreshToken(data.getRefreshToken());
            Request newRequest = changeTokenInRequest(request);
            response = super.execute(newRequest);
        } else if (response.getStatus() == 400) {
            //Login Error
            Profile.getInstance(context).setLoggedIn(false);

            Intent intent = new Intent(context, SplashActivity.class);
            // The context is the Application, not an Activity, so NEW_TASK is required to start an
            // activity, and CLEAR_TASK removes the activities already on that task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
            response= null;
        }
        return response;
    }
}
