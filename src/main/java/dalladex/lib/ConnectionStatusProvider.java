/*
 * Exposes a connection status as an int to whoever implements it.
 */
package dalladex.lib;

interface ConnectionStatusProvider {
    int getConnectionStatus();
}
