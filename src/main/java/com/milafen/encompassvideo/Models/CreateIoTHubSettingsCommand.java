/*
 * Request body holding one device id, which Gson writes under the key DeviceId.
 */
package com.milafen.encompassvideo.Models;

import com.google.gson.annotations.SerializedName;

public class CreateIoTHubSettingsCommand {
    @SerializedName("DeviceId")
    private String deviceId;

    public void setDeviceId(String deviceId) { this.deviceId = deviceId; }
}
