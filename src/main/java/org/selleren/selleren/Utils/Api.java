/*
 * Retrofit interface describing the server's HTTP requests. Retrofit generates the implementation,
 * and each method returns an unstarted Call that the caller runs with execute or enqueue. Calls
 * made after sign-in take a complete Authorization header string from the caller. Reply bodies are
 * converted to the model classes, except sendToken, which returns the raw body.
 */
package org.selleren.selleren.Utils;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

import org.selleren.selleren.Models.AddBugResponse;
import org.selleren.selleren.Models.AddCommentResponse;
import org.selleren.selleren.Models.BugsResponse;
import org.selleren.selleren.Models.DashboardResponse;
import org.selleren.selleren.Models.LanguageResponse;
import org.selleren.selleren.Models.LikeResponse;
import org.selleren.selleren.Models.RequestToken;
import org.selleren.selleren.Models.SingleBugResponse;

/** The app's API server: the calls the screens make. Paths are relative to R.string.api_base_url. */
public interface Api {

    /**
     * Takes no Authorization header, so it can run before sign-in. Its parameters come longitude
     * first, while getDashboard takes latitude first, so callers must follow each signature.
     */
    @GET("api/languages")
    Call<LanguageResponse> getLanguage(
            @Query("longitude") double longitude,
            @Query("latitude") double latitude);

    /**
     * Form-encoded: Retrofit URL-encodes each field into the request body.
     */
    @FormUrlEncoded
    @POST("oauth/token")
    Call<RequestToken> login(
            @Field("grant_type") String grantType,
            @Field("provider") String provider,
            @Field("client_id") String clientId,
            @Field("client_secret") String clientSecret,
            @Field("access_token") String accessToken);

    @GET("api/dashboard")
    Call<DashboardResponse> getDashboard(
            @Header("Authorization") String auth,
            @Query("locale") String locale,
            @Query("latitude") double latitude,
            @Query("longitude") double longitude);

    /**
     * Each map entry becomes a query parameter using its value's toString; Retrofit throws on a
     * null value.
     */
    @GET("api/bugs")
    Call<BugsResponse> getBugs(
            @Header("Authorization") String auth,
            @QueryMap Map<String, Object> filter);

    // The id is a query parameter: Retrofit allows no @Path after the @Query that the callers pass first
    @GET("api/bug")
    Call<SingleBugResponse> getSingleBug(
            @Header("Authorization") String auth,
            @Query("locale") String locale,
            @Query("id") int id);

    @Multipart
    @POST("api/bugs")
    Call<AddBugResponse> createBug(
            @Header("Authorization") String auth,
            @Part("locale") String locale,
            @Part("longitude") double longitude,
            @Part("latitude") double latitude,
            @Part("address") String address,
            @Part("address_notes") String addressNotes,
            @Part("description") String description,
            @Part("category_id") int categoryId,
            @Part MultipartBody.Part[] images);

    /**
     * bugId fills {id} in the path. A null image is left out by Retrofit, so a comment can be text
     * only.
     */
    @Multipart
    @POST("api/bugs/{id}/comments")
    Call<AddCommentResponse> comment(
            @Header("Authorization") String auth,
            @Path("id") int bugId,
            @Part("comment") String text,
            @Part MultipartBody.Part image);

    /**
     * type and id fill the two path segments as given, URL-encoded by Retrofit.
     */
    @POST("api/{type}/{id}/like")
    Call<LikeResponse> like(
            @Header("Authorization") String auth,
            @Path("type") String type,
            @Path("id") int id);

    /**
     * Returns the raw body, which the caller must close once it is read or discarded.
     */
    @FormUrlEncoded
    @POST("api/device_tokens")
    Call<ResponseBody> sendToken(
            @Header("Authorization") String auth,
            @Field("device_token") String deviceToken);
}
