/*
 * Declares static native entry points and loads two JNI libraries when the class is first
 * initialized. The detector calls come as initialize, process-frame and destroy functions that
 * share a handle array. Most calls return an int and pass state and results through array
 * arguments, which native code can modify in place.
 */
package dalladex.lib;

class NativeLMLibFunc {


    /**
     * Java passes primitives by value, so array parameters such as currentEventType and
     * isEventOccurred are the only way this signature can carry values back besides its int
     * return.
     */
    static native int analyzeProcessSensor(float[] absoluteGravityAccel, float[] LinearAccelerations, float[] speedSmooth, boolean isForwardSpeedValid, boolean isHarshBrakeSuppressed,
                                           int harshBrakeSuppressionTimerSec, long currentTimestampSec, long simNanoTime, long currentTimeNumberTrips,
                                           long[] currentEventType, float[] eventData, boolean[] isAggTillTripEnd, boolean[] isAggInSameDay, boolean[] isAggInSameHour, boolean[] isAggregationDisabled, boolean[] isDxCallback, boolean[] isEventOccurred, int[] getEventGForce);

    /**
     * These detector calls declare the checked nativeException, so every caller must catch or
     * rethrow it; the process sensor calls do not.
     */
    static native int destroyForlaneDetect(long[] handler) throws nativeException;
    static native int destroyForFullSignDetect(long[] handler) throws nativeException;
    static native int destroyForVehicleDetect(long[] handler) throws nativeException;

    /**
     * A long array lets native code store a handle into it, which a plain long parameter could not
     * do.
     */
    static native int destroyProcessSensor(long[] handle);
    static native int initializeProcessSensor(long[] handle, int vehicleType, int drivingType, int configByteArray, float[] configFloatArray, int debugInfo);



    static native int initializeForlaneDetect(long[] handler, int width, int height, int format) throws nativeException;
    static native int initializeForFullSignDetect(long[] handler, int width, int height, int depth, int imageFormat, int[] croppedRegionCoordinates) throws nativeException;
    static native int initializeForVehicleDetect(long[] handler, int width, int height, float focal_x, float focal_y, int isDebugOutputEnabled, int videoOut, int width1, int[] imageData) throws nativeException;

    static native int processFrameForlaneDetect(long[] handler, byte[] yuvByteArray, int width, int height, int[] laneResultArray, int[] laneDetected, byte[] processedByteArray) throws nativeException;
    static native int processFrameForFullSignDetect(long[] handler, byte[] yuv_frame, int width, int height, int[] speedLimit, int[] size, byte[] signsArray, int[] signCoordinatesX, int[] signCoordinatesY, int[] signWidths, int[] signHeights, int[] signConfidences, int[] signTypes, int processRegion_0_1_2, int[] debugFrame) throws nativeException;
    static native int processFrameForVehicleDetect(long[] handler, byte[] yuv_frame, int width, int height, int[] count, int[] distances, byte[] debugFrameData, int[] vehicleHeights, int[] vehicleWidths, int[] vehicleXPositions, int processRegion_0_1_2, float[] vehicleTypes, int[] label, float[] direction) throws nativeException;

    static native int setLaneInfoForFullSign(long[] handler, int[] laneInfo) throws nativeException;
    static native int resetLTProcessSensor(long[] handle);
    static native int performEncrypt(byte[] destData, int srcLength, byte[] data, int dataOffset);

    static native int performLMWebEncrypt(byte[] destData, int srcLength, byte[] data, int dataOffset, byte[] key, int tag);

    static native int getEncryptFileSize(int lengthIndex);
    static native int performWebDecrypt(byte[] destData, int srcLength, byte[] data, int dataOffset, byte[] key, byte tag);
    static native int getDecryptFileSize(byte[] encryptedData);
    static native int performDecrypt(byte[] decryptedData, int decryptedLength, byte[] encryptedData, int encryptedLength);
    static native int convertYUVToARGB8888(byte[] yuvBuffer, byte[] argbBuffer, int outputWidth, int outputHeight, int paddingVertical, int paddingHorizontal);


    static native int getStdDev(long[] decoder,int rotation, int width, boolean debugOn, long deltaTime, float roadStartRatio, float icWidthRatio, float icHeightRatio, int downSampleCounter, float contrastThreshold, int xInterval, float[] contrastDelta, float[] accelerationDelta, boolean headPose, int flipMode);
    static {
        try {
            System.loadLibrary("LMLibJni");
        } catch (UnsatisfiedLinkError e) {
            new StringBuilder("Library not loaded").append(e);
            new StringBuilder("static initializer").append(":").append("Failed to load ADAS library").append(":").append(e);
        }
        try {
            System.loadLibrary("LMLibEncDec");
        } catch (UnsatisfiedLinkError e) {
            new StringBuilder("static initializer").append(":").append("Failed to load Encode Decoder").append(":").append(e);
        }
    }
}
