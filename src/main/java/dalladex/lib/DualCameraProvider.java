/*
 * Trip source that exposes its player as a DualCameraPlayer.
 */
package dalladex.lib;

interface DualCameraProvider extends TripSource {
    DualCameraPlayer getDualCameraPlayer();
}
