/*
 * A single no-argument callback; implementers are notified through tripUpdate().
 */
package dalladex.lib;

interface TripUpdate {
    void tripUpdate();
}
