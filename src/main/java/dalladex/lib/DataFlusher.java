/*
 * Declares one callback that flushes data into a given MetricsRecorder.
 */
package dalladex.lib;

interface DataFlusher {
    void flushData(MetricsRecorder metricsRecorder);
}
