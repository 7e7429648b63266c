/*
 * Declares one Retrofit POST whose full URL, Authorization header and message-type header are
 * supplied on each call, with the body serialized by Gson.
 */
package com.milafen.encompassvideo.Api;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface AzureIoTHubApi {

    @POST
    Call<Object> submitEventData(@Url String url,
                                 @Header("Authorization") String authorizationString,
                                 @Header("iothub-app-messagetype") String messageType,
                                 @Body Object body);
}
