/*
 * Supplies the objects the component injects: a REST client that authenticates every call, the
 * shared Profile, and a stream of users prepared for a list with section headers. provideUsers
 * receives its ApiClient from the component, so the users stream reuses the same client.
 */
package io.elteren.shutapp;

import dagger.Module;
import dagger.Provides;

import io.elteren.shutapp.data.Profile;
import io.elteren.shutapp.data.service.User;
import io.elteren.shutapp.data.service.Users;
import io.elteren.shutapp.service.ApiClient;
import io.elteren.shutapp.service.OAuthClient;

import java.util.ArrayList;

import javax.inject.Named;
import javax.inject.Singleton;

import retrofit.RestAdapter;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

@Module
public class AppModule {

    private final App app;

    public AppModule(App app) {
        this.app = app;
    }

    /**
     * Every request carries the stored access token; OAuthClient swaps it when it is refused.
     */
    @Provides
    @Singleton
    public ApiClient provideApiClient() {
        // The token is read from Profile on each request rather than once here, so a token stored
        // after login or after a refresh takes effect without rebuilding the client.
        return new RestAdapter.Builder()
                .setEndpoint(app.getString(R.string.api_endpoint))
                .setClient(new OAuthClient(app))
                .setRequestInterceptor(request -> request.addHeader("Authorization", "Bearer " + Profile.getInstance(app).getAccessToken()))
                .build()
                .create(ApiClient.class);
    }

    @Provides
    public Profile provideProfile() {
        return Profile.getInstance(app);
    }

    /**
     * The people to pick from, under the headers Recent, Facebook friends and Others, delivered on
     * the main thread.
     */
    @Provides
    @Named("users")
    public Observable<ArrayList<User>> provideUsers(ApiClient apiClient) {
        return apiClient.getUsers().map(AppModule::withHeaders).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Concatenates the groups in the order recent, Facebook friends, others, and tags each user
     * object with its group's header. For example, 2 recent users and 1 friend give a list of 3
     * with headers Recent, Recent, Facebook friends; an empty group adds nothing.
     */
    private static ArrayList<User> withHeaders(Users users) {
        ArrayList<User> list = new ArrayList<>();
        addWithHeader(list, users.recent, "Recent");
        addWithHeader(list, users.facebookFriends, "Facebook friends");
        addWithHeader(list, users.search, "Others");
        return list;
    }

    private static void addWithHeader(ArrayList<User> list, ArrayList<User> users, String header) {
        for (User u : users) {
            u.setHeader(header);
            list.add(u);
        }
    }
}
