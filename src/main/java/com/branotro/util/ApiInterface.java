/*
 * Declares Retrofit endpoints in which every method takes the full request address through @Url
 * and its headers through @HeaderMap, so callers build the URL and any auth headers themselves.
 * The methods differ in HTTP verb, body encoding and how the response is typed: Gson JsonObject or
 * JsonArray, raw ResponseBody, String, Void or untyped Object.
 */
package com.branotro.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;

public interface ApiInterface {

    @GET
    public Call<JsonObject> getJObjFromServer(@retrofit2.http.Url String fetchUrl, @HeaderMap Map<String, String> header);

    /**
     * The params map is sent as an application/x-www-form-urlencoded body, one form field per map
     * entry.
     */
    @FormUrlEncoded
    @POST
    public Call<JsonObject> oldPostCall(@retrofit2.http.Url String url, @FieldMap Map<String, String> params, @HeaderMap Map<String, String> headers);

    @FormUrlEncoded
    @PUT
    public Call<JsonObject> allPutCall(@retrofit2.http.Url String url, @FieldMap Map<String, String> params, @HeaderMap Map<String, String> headers);

    @GET
    public Call<JsonArray> allJGetCall(@retrofit2.http.Url String fetchUrl, @HeaderMap Map<String, String> header);

    /**
     * Unlike the form-encoded calls, the whole JsonObject is serialized by the configured
     * converter as the request body.
     */
    @POST
    public Call<JsonObject> allJPostCall(@retrofit2.http.Url String url, @Body JsonObject params, @HeaderMap Map<String, String> headers);

    @PUT
    public Call<JsonObject> allJPutCall(@retrofit2.http.Url String url, @Body JsonObject params, @HeaderMap Map<String, String> headers);

    @DELETE
    public Call<JsonObject> removeItemfromServer(@retrofit2.http.Url String url, @HeaderMap Map<String, String> header);

    /**
     * Sends the image as one part of a multipart/form-data POST and returns the raw ResponseBody
     * unparsed.
     */
    @Multipart
    @POST
    Call<ResponseBody> postImage(@retrofit2.http.Url String url, @Part MultipartBody.Part image, @HeaderMap Map<String, String> headers);

    @GET
    Call<String> getSSLFromServer(@retrofit2.http.Url String url, @HeaderMap Map<String, String> header);

    /**
     * With Call<Void> the response body is discarded, so only the status and headers reach the
     * caller.
     */
    @GET
    Call<Void> getCommonCounterCall(@retrofit2.http.Url String url, @HeaderMap Map<String, String> header);

    @GET
    public Call<Object> allGeneralGetCall(@retrofit2.http.Url String fetchUrl, @HeaderMap Map<String, String> header);
}
