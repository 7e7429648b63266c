/*
 * Attribute names written into a trip so the back end can read them. They are grouped by dotted
 * prefixes: engineModel for model selections, circularBuffer for stream skip counters, sensor for
 * accelerometer statistics, and a few flat keys for driver and trip state. Only the string values
 * are stored and seen by the back end; the constant names are used only in Java. Changing a string
 * therefore changes the stored key and breaks its match with older rows and with the back end.
 */
package dalladex.lib;

/**
 * Set of constants to record into trip attributes to be available on the back end.
 */
interface TripAttributeKeys {
    String INSCRIPTION_DATE_FORMAT = "inscriptionDateFormat";
    String DISABLE_INSCRIPTION = "disableMediaInscription";
    String BACKEND_BASEURL = "backendBaseURL";
    String MOUNTING_STATUS = "mountingStatus";
    /**
     * Model names per engine backend and region; all of them share the engineModel prefix.
     */
    String SNPE_FACE_MODEL = "engineModel.snpeFaceModel";
    String SNPE_US_CANADA_ADAS_MODEL = "engineModel.snpeUSCanadaAdasModel";
    String SNPE_EUROPE_ADAS_MODEL = "engineModel.snpeEuropeAdasModel";
    String SNPE_POSE_MODEL = "engineModel.snpePoseModel";
    String CPU_FACE_MODEL_CONFIG = "engineModel.cpuFaceModelCfg";
    String CPU_FACE_MODEL_WEIGHT = "engineModel.cpuFaceModelWeight";
    String CPU_POSE_MODEL = "engineModel.cpuPoseModelName";

    /**
     * Each circularBuffer entry is stored under its string, so match a count or packetsSkipped
     * entry by its value rather than by its constant name.
     */
    String STREAM_SKIP_BUFFER_FULL_INSTANCES = "circularBuffer.bufferFull.packetsSkipped";
    String STREAM_SKIP_BUFFER_FULL = "circularBuffer.bufferFull.count";
    String STREAM_SKIP_SYNC_REQUEST_INSTANCES = "circularBuffer.syncRequest.count";
    String STREAM_SKIP_SYNC_REQUEST = "circularBuffer.syncRequest.packetsSkipped";
    String STREAM_UNCONSUMED_SKIP_INSTANCES = "circularBuffer.highUnconsumedSkip.count";
    String STREAM_UNCONSUMED_SKIP = "circularBuffer.highUnconsumedSkip.packetsSkipped";
    String STREAM_G_SENSOR = "circularBuffer.gSensor";
    String STREAM_BITRATE = "circularBuffer.bitrate";
    String STREAM_KEY_FRAMES = "circularBuffer.keyFrames";




    //Sensor data recorded into the trip
    //number of samples, acc data space
    String SENSOR_DATA_SIZE = "sensor.size";
    /**
     * Keys for the size figures of the recorded sensor data, next to the number of samples.
     */
    String SENSOR_SAMPLE_SIZE = "sensor.sampleSize";
    //mean accelerometer data in all 3 directions
    String SENSOR_ACC_X_MEAN = "sensor.mean.x";
    String SENSOR_ACC_Y_MEAN = "sensor.mean.y";
    String SENSOR_ACC_Z_MEAN = "sensor.mean.z";
    //accelerometer minimum values
    String SENSOR_ACC_X_MIN = "sensor.min.x";
    String SENSOR_ACC_Y_MIN = "sensor.min.y";
    String SENSOR_ACC_Z_MIN = "sensor.min.z";
    //accelerometer maximum values
    String SENSOR_ACC_X_MAX = "sensor.max.x";
    String SENSOR_ACC_Y_MAX = "sensor.max.y";
    String SENSOR_ACC_Z_MAX = "sensor.max.z";
    //accelerometer variances
    String SENSOR_ACC_X_VAR = "sensor.variance.x";
    String SENSOR_ACC_Y_VAR = "sensor.variance.y";
    String SENSOR_ACC_Z_VAR = "sensor.variance.z";

    /**
     * Sample driver image recorded for the trip, together with the coordinates of the face box in
     * that image.
     */
    String FR_IMAGE_FOR_TRIP = "sampleDriverImage";
    String FR_IMAGE_FACE_BOX = "sampleDriverImageFaceCoordinates";
    /**
     * Whether the trip is closed, and the driver name recorded for it.
     */
    String CLOSED = "closed";
    String DRIVER_NAME = "driverName";

    /**
     * Key holding the driver's time-lapse consent.
     */
    String TL_CONSENT = "timeLapseConsent";
}
