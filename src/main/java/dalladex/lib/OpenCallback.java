package dalladex.lib;

/**
 * Receives the outcome of an open attempt through one of two calls.
 */
interface OpenCallback {
  /**
   * Called when opening fails
   */
  void openFailed();

  /**
   * Called when opening succeeds
   */
  void openSuccess();
}
