/*
 * JSON-mapped record of a cluster with its position, speed, bearing, accuracy, a speed sign value,
 * and school-zone and deleted flags.
 */
package dalladex.lib;

import com.fasterxml.jackson.annotation.JsonProperty;

class Cluster {

    @JsonProperty
    long clusterId;

    @JsonProperty
    double latitude;

    @JsonProperty
    double longitude;

    @JsonProperty
    double speed;

    @JsonProperty
    double bearing;

    @JsonProperty
    double accuracy;

    @JsonProperty
    int speedSignValue;

    @JsonProperty
    boolean schoolZone;

    @JsonProperty
    boolean deleted;

    /**
     * Compares every field except deleted, using exact double comparison, so a cluster equals its
     * deleted copy but differs from a copy whose coordinate differs in the last digit.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;

        if (obj instanceof Cluster) {
            Cluster cluster = (Cluster) obj;
            if (cluster.clusterId != this.clusterId ||
                    cluster.latitude != this.latitude ||
                    cluster.longitude != this.longitude ||
                    cluster.bearing != this.bearing ||
                    cluster.speed != this.speed ||
                    cluster.accuracy != this.accuracy ||
                    cluster.speedSignValue != this.speedSignValue ||
                    cluster.schoolZone != this.schoolZone)
                return false;
            else
                return true;
        }
        return false;
    }
}
