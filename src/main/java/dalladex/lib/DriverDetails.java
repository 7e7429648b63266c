/*
 * Driver identity sent as JSON. Under the Jackson and validation annotations driverId is required
 * and must not be blank, while driverName is optional.
 */
package dalladex.lib;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

class DriverDetails {
    @NotNull
    @NotBlank
    @JsonProperty(required = true)
    String driverId;

    @Nullable
    String driverName;

    DriverDetails(@NonNull String driverId, @Nullable String driverName) {
        this.driverId = driverId;
        this.driverName = driverName;
    }

    /**
     * No-argument constructor for Jackson, which then fills the fields.
     */
    @JsonCreator
    DriverDetails() {

    }

    @Override
    public boolean equals(Object o) {
        // Equal only for the same class with a matching id and name, with two nulls counting as
        // equal.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DriverDetails that = (DriverDetails) o;
        return Objects.equals(driverId, that.driverId) &&
                Objects.equals(driverName, that.driverName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(driverId, driverName);
    }
}
