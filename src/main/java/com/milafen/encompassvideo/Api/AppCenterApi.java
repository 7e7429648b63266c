/*
 * Declares one Retrofit GET that fetches the latest release details for an app and a distribution
 * group, both placed into the path.
 */
package com.milafen.encompassvideo.Api;

import com.milafen.encompassvideo.Models.ReleaseDetails;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface AppCenterApi {

    @GET("public/sdk/apps/{app_secret}/distribution_groups/{distribution_group_id}/releases/latest")
    Call<ReleaseDetails> getReleaseDetails(@Path("app_secret") String appSecret,
            @Path("distribution_group_id") String distributionGroupId);

}
