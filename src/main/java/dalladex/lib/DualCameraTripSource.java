/*
 * Dual-camera source whose trip recorder is a DualCameraRecorder built from this source and the
 * trip start parameters.
 */
package dalladex.lib;

final class DualCameraTripSource extends DualCameraSource
{
   DualCameraTripSource(SdkInstance sdkInstance)
   {
	  super(sdkInstance);
   }

   @Override
   final RideMonitor createRecorder(TripStartParameters tripStartParameters)
   {
	  return new DualCameraRecorder(environment, this, tripStartParameters);
   }
}
