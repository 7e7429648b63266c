/*
 * Holds a face-detection result together with a raw frame, and exposes the frame through a getter.
 */
package dalladex.lib;

public final class StreamConfigHolder extends ExpiredDataCleaner {
	FaceDetector.FaceDetectionResult config;
	RawFrame rawFrame;

	RawFrame getRawFrame() { return rawFrame; }
}
