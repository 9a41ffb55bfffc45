/*
 * Declares the server's HTTP API; Retrofit builds the implementation from the annotations. Methods
 * that take a Callback run asynchronously and report success or failure to it, refreshToken
 * returns its result directly and blocks the caller, and getUsers returns an RxJava Observable.
 * Form-encoded calls send their @Field values as the request body. Several operations share one
 * path and differ only in those fields, such as the three calls to /oauth/token and the four PUTs
 * to /user.
 */
package io.elteren.shutapp.service;

import io.elteren.shutapp.data.service.Login;
import io.elteren.shutapp.data.service.PostImage;
import io.elteren.shutapp.data.service.ShutApp;
import io.elteren.shutapp.data.service.Shutapps;
import io.elteren.shutapp.data.service.User;
import io.elteren.shutapp.data.service.Users;

import retrofit.Callback;
import retrofit.http.DELETE;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;

import rx.Observable;

public interface ApiClient {

    /**
     * Synchronous, so it must not run on the Android main thread, where network access throws.
     */
    @FormUrlEncoded
    @POST("/oauth/token")
    public Login refreshToken(@Field("grant_type") String grantType,
                              @Field("refresh_token") String refreshToken,
                              @Field("client_id") String clientId,
                              @Field("client_secret") String clientSecret
    );

    /**
     * The grant_type value selects the token flow on the server; the client id and secret travel
     * alongside the credentials.
     */
    @FormUrlEncoded
    @POST("/oauth/token")
    public void loginWithUsername(@Field("grant_type") String grantType,
                                  @Field("username") String username,
                                  @Field("password") String password,
                                  @Field("client_id") String clientId,
                                  @Field("client_secret") String clientSecret,
                                  Callback<Login> callback
    );

    /**
     * The fixed User-Agent header applies to this request only.
     */
    @GET("/shutapps/longpoll")
    @Headers("User-Agent: ShutApp Android")
    public void longpoll(Callback<ShutApp> cb);

    @GET("/shutapp/active")
    public void getActiveShutApp(Callback<ShutApp> cb);

    @FormUrlEncoded
    @POST("/user")
    public void registerWithEmail(@Field("grant_type") String grantType,
                                  @Field("firstName") String firstName,
                                  @Field("lastName") String lastName,
                                  @Field("avatarUrl") String avatarUrl,
                                  @Field("email") String email,
                                  @Field("password") String password,
                                  Callback<User> cb
    );

    @FormUrlEncoded
    @POST("/oauth/token")
    public void loginWithFacebook(@Field("grant_type") String grantType,
                                  @Field("facebookId") String facebookId,
                                  @Field("firstname") String firstname,
                                  @Field("lastname") String lastname,
                                  @Field("avatarUrl") String avatarUrl,
                                  @Field("email") String email,
                                  @Field("client_id") String client_id,
                                  @Field("client_secret") String client_secret,
                                  @Field("facebookAccessToken") String facebookAccessToken,
                                  Callback<Login> callback
    );

    /**
     * type=nearby is part of the path, and Retrofit appends text as a second query parameter.
     */
    @GET("/users/list?type=nearby")
    public void search(@Query("text") String query, Callback<Users> cb);

    /**
     * Same endpoint as search without the text parameter; the request is made when the Observable
     * is subscribed.
     */
    @GET("/users/list?type=nearby")
    public Observable<Users> getUsers();

    /**
     * Each PUT /user call sends only the fields it declares.
     */
    @FormUrlEncoded
    @PUT("/user")
    public void updatePushToken(@Field("gcmPushToken") String gcmPushToken, Callback<User> cb);

    @FormUrlEncoded
    @PUT("/user")
    public void updateUserName(@Field("firstname") String firstName,
                               @Field("lastname") String lastName,
                               Callback<User> cb
    );

    @FormUrlEncoded
    @PUT("/user")
    public void changePassword(@Field("password") String password, Callback<User> cb);

    /**
     * Retrofit repeats the users[] field once per array element, so three ids become three users[]
     * entries in the body; StartDialog.accept passes the duration in seconds.
     */
    @FormUrlEncoded
    @POST("/shutapp")
    public void shutApp(@Field("users[]") String[] userIds, @Field("duration") int durationSeconds, Callback<ShutApp> cb);

    @FormUrlEncoded
    @PUT("/shutapp/local")
    public void shutappLocal(@Field("duration") int duration, @Field("startedSecondsAgo") int startedSecondsAgo, @Field("result") int res, Callback<ShutApp> cb);

    @FormUrlEncoded
    @PUT("/user")
    public void setVirgin(@Field("virgin") boolean isVirgin, Callback<User> cb);

    @DELETE("/user")
    public void delete(Callback<User> cb);

    @POST("/user/logout")
    public void logout(Callback<User> cb);

    @GET("/user")
    public void getUser(Callback<User> cb);

    @GET("/shutapps")
    public void getShutApps(Callback<Shutapps[]> cb);

    /**
     * The image goes as one string field in a form body, so its length sets the request size.
     */
    @FormUrlEncoded
    @POST("/user/avatar")
    public void postAvatarBase64(@Field("image") String imageString, Callback<PostImage> cb);

    /**
     * {shutappId} is replaced by the URL-encoded argument. accept, decline, fail, scheduleFail and
     * unscheduleFail all use this form as PUTs with no body.
     */
    @PUT("/shutapp/{shutappId}/accept")
    public void accept(@Path("shutappId") String shutappId, Callback<ShutApp> cb);

    @PUT("/shutapp/{shutappId}/decline")
    public void decline(@Path("shutappId") String shutappId, Callback<ShutApp> cb);

    @PUT("/shutapp/{shutappId}/fail")
    public void fail(@Path("shutappId") String shutappId, Callback<ShutApp> cb);

    @PUT("/shutapp/{shutappId}/scheduleFail")
    public void scheduleFail(@Path("shutappId") String shutappId, Callback<ShutApp> cb);

    @PUT("/shutapp/{shutappId}/unscheduleFail")
    public void unscheduleFail(@Path("shutappId") String shutappId, Callback<ShutApp> cb);

    @DELETE("/user/avatar")
    public void deleteAvatar(Callback<PostImage> cb);
}
