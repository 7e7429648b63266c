/*
 * Room entity for the wifi_access_points table that is also read and written as JSON. SSID is the
 * primary key and is required in JSON. The password is optional. netId and timestamp are stored in
 * the database but kept out of JSON. Equality and hashing use SSID and password only, so records
 * that differ just in netId or timestamp compare equal. toString shows the SSID but never the
 * password.
 */
package dalladex.lib;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

@Entity(tableName = "wifi_access_points")
public class WIFIAccessPoint {

    /**
     * ssid associated with this access point
     */
    @JsonProperty(required = true)
    @NotBlank
    @NonNull
    @NotNull
    @PrimaryKey
    @ColumnInfo(name = "ssid")
    String SSID;

    /**
     * Password of the ssid to connect
     */
    String password;

    @JsonIgnore
    @ColumnInfo(name = "net_id")
    int netId;

    @JsonIgnore
    long timestamp;

    @JsonCreator
    WIFIAccessPoint() {
    }

    @Ignore
    WIFIAccessPoint(@NonNull String SSID, String password, long timestamp) {
        this.SSID = SSID;
        this.password = password;
        this.timestamp = timestamp;
    }

    @NonNull
    @Ignore
    public String getSSID() {
        return SSID;
    }

    @Ignore
    String getPassword() {
        return password;
    }

    @Ignore
    long getTimestamp() {
        return timestamp;
    }

    @Override
    @NonNull
    public String toString() {
        return "SSID - " + "\"" + SSID + "\"";
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof WIFIAccessPoint)) {
            return false;
        }
        WIFIAccessPoint p = (WIFIAccessPoint) obj;
        // Objects.equals lets two null passwords match, while a null password never matches a set
        // one.
        return this.getSSID().equals(p.getSSID()) &&
                Objects.equals(this.getPassword(), p.getPassword());
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.getSSID(), this.getPassword());
    }
}
