/*
 * Holds one process-wide record of the running trip id and notifies registered listeners, on the
 * calling thread, each time a trip starts or ends; isTripRunning is true exactly while the stored
 * id is non-null.
 */
package dalladex.lib;

import java.util.concurrent.ConcurrentLinkedQueue;

class TripStatus {

    /**
     * Volatile so the double-checked lock in getInstance never hands out a partly constructed
     * object.
     */
    private static volatile TripStatus instance;

    static TripStatus getInstance() {
        if(instance == null) {
            synchronized(TripStatus.class) {
                if(instance == null) {
                    instance = new TripStatus();
                }
            }
        }
        return instance;
    }

    /**
     * The concurrent queue lets listeners be added or removed while notifyListeners is iterating.
     */
    private ConcurrentLinkedQueue<TripStatusChange> listeners = new ConcurrentLinkedQueue<>();

    private volatile String tripId;

    void tripStarted(String tripId) {
        this.tripId = tripId;
        notifyListeners();
    }

    void tripEnded(String tripId) {
        this.tripId = null;
        notifyListeners();
    }

    boolean isTripRunning() {
        return (getRunningTripId() != null);
    }

    String getRunningTripId() {
        return tripId;
    }

    void listen(TripStatusChange tripStatusChange) {
        listeners.add(tripStatusChange);
    }

    void stopListening(TripStatusChange tripStatusChange) {
        listeners.remove(tripStatusChange);
        new StringBuilder("stopListening: Removed:").append(listeners.size());
    }

    private void notifyListeners() {
        for(TripStatusChange listener: listeners) {
            listener.onTripStatusChange();
        }
    }

    static interface TripStatusChange {
        void onTripStatusChange();
    }

}
