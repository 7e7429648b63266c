/*
 * Declares one GET that exchanges an activation code, placed in the path, for the company
 * configuration.
 */
package com.milafen.encompassvideo.Api;

import com.milafen.encompassvideo.Data.Entity.Company;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface KmbActivationApi {

    @GET("activate/{activationCode}")
    Call<Company> getCompanyConfig(@Path("activationCode") String activationCode);

}
