/*
 * Single-method contract for writing configuration into a supplied Event.EventBuilder.
 */
package dalladex.lib;

interface LanePersistWriter {
    void writeLanePersistConfig(Event.EventBuilder builder);
}
