/*
 * Receives diagnostics log lines, raw stream bytes, a close code and a stream-start failure.
 */
package dalladex.lib;

interface DiagnosticsSink {
    void addLog(String string);

    void addStream(byte[] inputData, int i, int inputLength);

    void closeDiagnosticsLog(int reason);

    void unableToStartStream();
}
