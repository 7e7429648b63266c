/*
 * Plain holder for a SIM's state, signal strength and bandwidths, with field-by-field equality.
 */
package dalladex.lib;

class SimState {
    int state;
    int signalStrength;
    int downstreamBandwidthKbps;
    int upstreamBandwidthKbps;

    /**
     * Equal only when all four int fields match.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof SimState))
            return false;
        SimState other = (SimState) obj;
        return state == other.state &&
                signalStrength == other.signalStrength &&
                downstreamBandwidthKbps == other.downstreamBandwidthKbps &&
                upstreamBandwidthKbps == other.upstreamBandwidthKbps;
    }

    @Override
    public String toString() {
        // Fields are joined without separators, for example state 1 and signal strength 3 give
        // "SimState{state=1signalStrength=3...}".
        return "SimState" + '{' + "state=" + state +
                "signalStrength=" + signalStrength +
                "downstreamBandwidthKbps=" + downstreamBandwidthKbps +
                "upstreamBandwidthKbps=" + upstreamBandwidthKbps +
                '}';
    }
}
