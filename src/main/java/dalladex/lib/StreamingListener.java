/*
 * Callback pair notified when streaming starts and when it stops.
 */
package dalladex.lib;

interface StreamingListener {

  void onStreamingStarted();

  void onStreamingStopped();
}
