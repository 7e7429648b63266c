/*
 * Asset record whose id, active flag and duty type Gson maps from capitalised JSON names.
 */
package com.milafen.encompassvideo.Models;

import com.google.gson.annotations.SerializedName;

public class LightMetricAsset {
    @SerializedName("AssetId")
    public String assetId;
    @SerializedName("Active")
    public boolean active;
    @SerializedName("DutyType")
    public String dutyType;
}
