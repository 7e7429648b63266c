package dalladex.lib;

/**
 * Receives each location that LocationTracker accepts.
 */
interface LMLocationCallback {
    void onNewLMLocation(LMLocation location);
}
