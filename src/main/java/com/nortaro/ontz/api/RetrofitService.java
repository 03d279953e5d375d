/*
 * Declares the server's HTTP endpoints, which RetrofitFactory turns into a working instance. Each
 * method returns a Call that the caller runs. Form bodies are sent URL-encoded, and replies are
 * parsed by Gson into JSON trees. The Authorization header is supplied by the caller on every
 * request that needs one.
 */
package com.nortaro.ontz.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;

public interface RetrofitService {
    /**
     * Sends the credentials as form fields and returns the server's JSON reply unparsed into any
     * model.
     */
    @FormUrlEncoded
    @POST("api/auth")
    Call<JsonElement> auth(
            @Field("email") String email,
            @Field("password") String password
    );

    @FormUrlEncoded
    @POST("api/auth/google")
    Call<JsonElement> authGoogle(
            @Field("access_token") String access_token
    );

    @FormUrlEncoded
    @POST("api/auth/register")
    Call<JsonElement> registration(
            @Field("email") String email,
            @Field("name") String name,
            @Field("surname") String surname,
            @Field("patronymic") String patronymic,
            @Field("password") String password
    );

    @FormUrlEncoded
    @POST("api/auth/recover")
    Call<JsonElement> recover(
            @Field("email") String email
    );

    /**
     * Uses the same path as login, but with PUT and an Authorization header.
     */
    @FormUrlEncoded
    @PUT("api/auth")
    Call<JsonElement> update(
            @Header("Authorization") String authorization,
            @Field("name") String name,
            @Field("surname") String surname,
            @Field("patronymic") String patronymic
    );

    /**
     * Conversion fails if the response body is not a JSON array of objects.
     */
    @GET("api/groups")
    Call<List<JsonObject>> getSubscriptions(
            @Header("Authorization") String authorization
    );

    /**
     * The p query is fixed in the path, and Retrofit appends c, q and t after it. The reply is
     * kept as a raw body with no conversion.
     */
    @POST("api/signedCdnUrl?p=YOUR_PARTNER_KEY")
    Call<ResponseBody> getCdnScriptUrl(
            @Header("Authorization") String authorization,
            @Query("c") String channel,
            @Query("q") int quality,
            @Query("t") String token
    );

    /**
     * All four time and stream values are sent as strings, exactly as the caller formats them.
     */
    @POST("api/signedDvrUrl?p=YOUR_PARTNER_KEY")
    Call<ResponseBody> getDvrScriptUrl(
            @Header("Authorization") String authorization,
            @Query("stream") String stream,
            @Query("time") String time,
            @Query("duration") String duration,
            @Query("t") String token
    );
}
