package dalladex.lib;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Jackson-bound payload holding an array of Cluster changes and the requestedAt text, both kept as
 * received.
 */
class SpeedSignDiff {
    @JsonProperty
    Cluster[] changes;
    @JsonProperty
    String requestedAt;
}
