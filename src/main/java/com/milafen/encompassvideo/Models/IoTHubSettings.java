package com.milafen.encompassvideo.Models;

import com.google.gson.annotations.SerializedName;

import org.joda.time.DateTime;

/**
 * Where and how video trips are sent to the IoT hub: the events URI, its token and when the token
 * expires.
 */
public class IoTHubSettings {
    @SerializedName("EventsUri")
    private String eventsUri;
    @SerializedName("Token")
    private String token;
    @SerializedName("ExpirationUtc")
    private DateTime expirationUtc;

    public String getEventsUri() { return eventsUri; }
    public String getToken() { return token; }
    public DateTime getExpirationUtc() { return expirationUtc; }

    @Override
    public String toString() {
        return String.format("EventsUri: %s, ExpirationUtc: %s", eventsUri, expirationUtc);
    }
}
