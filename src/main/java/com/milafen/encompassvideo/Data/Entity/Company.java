/*
 * Room table of companies keyed by companyId alone, with each field filled by Gson from the JSON
 * key named in its @SerializedName.
 */
package com.milafen.encompassvideo.Data.Entity;

import androidx.annotation.NonNull;
import androidx.room.Entity;

import com.google.gson.annotations.SerializedName;

@Entity(primaryKeys = {"companyId"})
public class Company {

    @SerializedName("DmoCompanyId")
    @NonNull
    public String companyId;

    @SerializedName("DmoCompanyName")
    @NonNull
    public String companyName;

    @SerializedName("DmoUsername")
    @NonNull
    public String dmoUserName;

    @SerializedName("DmoPasswordEncrypt")
    @NonNull
    public String dmoPassword;

    @SerializedName("ActivationCode")
    @NonNull
    public String activationCode;

    @SerializedName("LMFleetId")
    @NonNull
    public String lmFleetId;

    // A primitive, so it reads false when the JSON omits the key, while each String above is
    // declared @NonNull and needs a value before the row is stored.
    @SerializedName("IsVideoIntegrationEnabled")
    public boolean isVideoIntegrationEnabled;
}
