/*
 * Single-method contract taking an LMLocation and returning an LMLocation.
 */
package dalladex.lib;

interface LatestLocationProvider {
    LMLocation getLatestLocation(LMLocation location);
}
