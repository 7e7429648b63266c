package dalladex.lib;

import android.content.Context;
import android.os.Bundle;

/**
 * The interface represents a processing service with methods to start and stop processing.
 */
interface ProcessingService {
    /**
     * Returns the id of the processing service
     * @return the id of the processing service
     */
    int getID();
    /**
     * Starts processing.
     * @param params extra parameters for the start type
     * @param pl listener passed to the processing service
     */
    void startProcessing(Context context, Bundle params, ProcessListener pl);

    /**
     * Stops processing of the processing service that implements the interface.
     */
    void stopProcessing();

    /**
     * Gets the name of the service.
     */
    String getServiceName();
}
