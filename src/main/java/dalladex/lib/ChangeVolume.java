/*
 * Carries a volume-change exchange: Request holds the requested volume, which the validation
 * annotations require to be present and between 0 and 15, and Response returns a volume. The outer
 * class keeps an active flag and a NetworkCapabilities reference, set and read through plain
 * accessors and not linked to the nested messages.
 */
package dalladex.lib;

import android.net.NetworkCapabilities;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import javax.validation.constraints.Max;
import javax.validation.constraints.Min;
import javax.validation.constraints.NotNull;

final class ChangeVolume {

    private boolean active;
    private NetworkCapabilities networkCapabilities;

    final boolean isActive() {
        return active;
    }

    final void setActive(boolean active) {
        this.active = active;
    }

    final NetworkCapabilities getNetworkCapabilities() {
        return networkCapabilities;
    }

    final void setNetworkCapabilities(NetworkCapabilities networkCapabilities) {
        this.networkCapabilities = networkCapabilities;
    }

    static class Request extends HeaderHolder {
        @JsonProperty(required = true)
        @Min(value = 0, message = "volume cannot be greater than {min}")
        @Max(value = 15, message = "volume cannot be greater than {max}")
        @NotNull
        Integer volume;

        @JsonCreator
        Request() {
        }

        Request(int volume) {
            this.volume = volume;
        }
    }

    static class Response {
        int volume;

        @JsonCreator
        Response() {
        }

        Response(int volume) {
            this.volume = volume;
        }
    }
}
