/*
 * Plain holder for app configuration values, filled by GlobalState.createFrom through Gson, which
 * writes the private fields by name from the merged appsettings JSON. There are no setters, so
 * values only arrive through that JSON binding. Most getters return a field as is, but two of them
 * apply a floor or a default, so callers never see the raw value for those settings.
 */
package com.milafen.encompassvideo.Configuration;

public class AppSettings {
    /**
     * Gson matches JSON keys to these exact field names, so renaming a field stops its value from
     * loading. A key missing from the JSON leaves the field at its Java default (null, 0 or
     * false).
     */
    private String kmbSecretKey;
    private String kmbRestServicesUrl;
    private int kmbRequestUserInfoIntervalMinutes;
    private int userLogoutDelayMinutes;
    private String pendoActivationKey;
    private int applicationDataSyncIntervalMinutes;
    private int periodicDataSyncIntervalMinutes;
    private String tempDataDirectory;
    private int maxErrorLogFileSize;
    private int maxAppCenterAttachmentFileSize;
    private int logFileMaxBackups;
    private String distributionGroupKey;
    private String appCenterApiUrl;
    private String appCenterApplicationKey;
    private String appCenterLogUrl;
    private String contactUsPhone;
    private String contactUsEmail;
    private int cameraConnectionTimeoutSeconds;
    private String baselineFirmwareVersion;
    private String cameraWifiPrefix;
    private String cameraWifiPassword;
    private int submitVideoTripDelayMinutes;
    private int mediaRetentionDays;
    private String lmAuthenticationKeyId;
    private String lmAuthenticationKey;
    private boolean useLMDevPortal;
    private int userDataPurgeDays;
    private boolean enableDebugOptions;

    public String getKmbSecretKey() {
        return kmbSecretKey;
    }

    public String getKmbRestServicesUrl() {
        return kmbRestServicesUrl;
    }

    public int getKmbRequestUserInfoIntervalMinutes() {
        return kmbRequestUserInfoIntervalMinutes;
    }

    public String getAppCenterApplicationKey() {
        return appCenterApplicationKey;
    }

    public String getAppCenterLogUrl() {
        return appCenterLogUrl;
    }

    public String getTempDataDirectory() {
        return tempDataDirectory;
    }

    public int getMaxErrorLogFileSize() {
        return maxErrorLogFileSize;
    }

    public int getMaxAppCenterAttachmentFileSize() {
        return maxAppCenterAttachmentFileSize;
    }

    public int getLogFileMaxBackups() {
        return logFileMaxBackups;
    }

    public int getApplicationDataSyncIntervalMinutes() {
        return applicationDataSyncIntervalMinutes;
    }

    public int getPeriodicDataSyncIntervalMinutes() {
        // Enforces a floor of 15 minutes. A configured 10 returns 15, a configured 30 returns 30,
        // and a missing key (0) returns 15.
        return this.periodicDataSyncIntervalMinutes < 15 ? 15 : this.periodicDataSyncIntervalMinutes;
    }

    public int getCameraConnectionTimeoutSeconds() {
        return cameraConnectionTimeoutSeconds;
    }

    public String getCameraWifiPrefix() {
        return cameraWifiPrefix;
    }

    public String getLmAuthenticationKeyId() {
        return lmAuthenticationKeyId;
    }

    public String getLmAuthenticationKey() {
        return lmAuthenticationKey;
    }

    public String getBaselineFirmwareVersion() {
        return baselineFirmwareVersion;
    }

    public String getAppCenterApiUrl() {
        return appCenterApiUrl;
    }

    public String getDistributionGroupKey() {
        return distributionGroupKey;
    }

    public String getContactUsPhone() {
        return contactUsPhone;
    }
    public String getContactUsEmail() {
        return contactUsEmail;
    }

    public String getPendoActivationKey() {
        return pendoActivationKey;
    }

    public int getSubmitVideoTripDelayMinutes() {return submitVideoTripDelayMinutes;}

    public int getMediaRetentionDays() {return mediaRetentionDays;}

    public boolean getUseLMDevPortal() {
        return useLMDevPortal;
    }

    public int getUserLogoutDelayMinutes() {
        return userLogoutDelayMinutes;
    }

    public int getUserDataPurgeDays() {
        // Zero or negative counts as unset and falls back to 14 days. A missing key gives 0, which
        // returns 14, while a configured 30 returns 30.
        return userDataPurgeDays <= 0 ? 14 : userDataPurgeDays;
    }

    public boolean getEnableDebugOptions() {
        return enableDebugOptions;
    }
    public String getCameraWifiPassword() {
        return cameraWifiPassword;
    }
}
