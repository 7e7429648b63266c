/*
 * Room result pairing a Trip's columns with its TripMetadata's columns in one embedded row.
 */
package dalladex.lib;

import androidx.room.Embedded;

public class TripAndMetadata {
    @Embedded
    public Trip trip;

    @Embedded
    public TripMetadata tripMetadata;

}
