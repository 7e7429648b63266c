/*
 * Closable source; LocationTracker.stop closes it before quitting its thread.
 */
package dalladex.lib;

interface LocationSource {
    void close();
}
