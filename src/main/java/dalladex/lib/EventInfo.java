package dalladex.lib;

/**
 * Event class to store the event details.
 */
class EventInfo {
    /**
     * Plain holder. Times are kept as strings, and unset fields are null or 0.
     */
    int metricId;
    String endTS;
    String eventStartTime;
    String extraIns;
    String fileName;
    int mp4AttemptCount;
    int resolutionId;
    int bitrateId;
    String timeZone;
    String tripDocName;
    String tripId;
}
