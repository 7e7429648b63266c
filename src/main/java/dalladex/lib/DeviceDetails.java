/*
 * Carries device model, vendor and provisioning details through read-only getters, with equality,
 * hashing and toString all covering the same six fields.
 */
package dalladex.lib;

import java.util.Objects;

/**
 * Immutable Object defining device details
 */
public class DeviceDetails {
    /**
     * No constructor or setter is declared, so new DeviceDetails() leaves every string null and
     * provisioned false.
     */
    private String deviceModel;
    private String vendorId;
    private boolean provisioned;
    private String fleetId;
    private String assetId;
    private String provisionedAt;

    public String getDeviceModel() {
        return deviceModel;
    }

    public String getVendorId() {
        return vendorId;
    }

    public boolean isProvisioned() {
        return provisioned;
    }

    public String getFleetId() {
        return fleetId;
    }

    public String getAssetId() {
        return assetId;
    }

    public String getProvisionedAt() {
        return provisionedAt;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass comparison means a subclass instance is never equal to a DeviceDetails, and
        // Objects.equals treats two null fields as equal.
        if (o == null || getClass() != o.getClass()) return false;
        DeviceDetails other = (DeviceDetails) o;
        return provisioned == other.provisioned &&
                Objects.equals(deviceModel, other.deviceModel) &&
                Objects.equals(vendorId, other.vendorId) &&
                Objects.equals(fleetId, other.fleetId) &&
                Objects.equals(assetId, other.assetId) &&
                Objects.equals(provisionedAt, other.provisionedAt);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields equals compares, so equal objects always share a hash code.
        return Objects.hash(deviceModel, vendorId, provisioned, fleetId, assetId, provisionedAt);
    }

    @Override
    public String toString() {
        // Null strings print as 'null' inside the quotes.
        return "DeviceDetails{" +
                "deviceModel='" + deviceModel + '\'' +
                ", vendorId='" + vendorId + '\'' +
                ", provisioned=" + provisioned +
                ", fleetId='" + fleetId + '\'' +
                ", assetId='" + assetId + '\'' +
                ", provisionedAt='" + provisionedAt + '\'' +
                '}';
    }
}
