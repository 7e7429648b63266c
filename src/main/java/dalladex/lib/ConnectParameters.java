/*
 * Connect parameters that add only an SSID regex to the base parameters; instances come from the
 * shared builder through build().
 */
package dalladex.lib;

/**
 * Parameters for DeviceCam connect.
 */
public class ConnectParameters extends BaseConnectParameters {

    ConnectParameters(Builder builder) {
        super(builder);
    }

    @Override
    final String getSsidPattern() {
        // Three groups: the literal DV, zero or more digits followed by an underscore, then
        // letters and digits; for example DV12_ab3 matches.
        return "(DV)([0-9]*_)([0-9a-zA-Z]*)";
    }

    public static class Builder extends BaseConnectParameters.Builder<Builder> {
        public ConnectParameters build() {
            return new ConnectParameters(this);
        }
    }
}
