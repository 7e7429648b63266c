/*
 * Holds a fleet id and an asset id. Jackson fills both through the no-arg creator, both are
 * required and must be non-blank, and equality and hashing compare the two ids.
 */
package dalladex.lib;

import androidx.annotation.NonNull;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

/* Fleet & asset id for device. */
class FleetDetails {
    @JsonProperty(required = true) @NotNull @NotBlank String fleetId;
    @JsonProperty(required = true) @NotNull @NotBlank String assetId;

    FleetDetails(@NonNull String fleetId, @NonNull String assetId) {
        this.fleetId = fleetId;
        this.assetId = assetId;
    }

    /**
     * Used only for deserialization; both ids stay null until Jackson sets them.
     */
    @JsonCreator
    FleetDetails() {}

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FleetDetails)) return false;
        FleetDetails that = (FleetDetails) o;
        return Objects.equals(fleetId, that.fleetId) &&
                Objects.equals(assetId, that.assetId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(fleetId, assetId);
    }
}
