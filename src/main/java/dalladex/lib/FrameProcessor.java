/*
 * Contract for a frame consumer: start it with stream parameters, a location tracker and a trip
 * recorder, feed it RawFrames through addFrame, and end it with stop, which can be interrupted; it
 * also reports darkness and its required buffer size.
 */
package dalladex.lib;

interface FrameProcessor extends DataFlusher {
    boolean isConditionDark();

    int requiredBufferSize();

    void addFrame(RawFrame rawFrame);

    void stop() throws InterruptedException;

    void start(StreamParam streamParam, LocationTracker locationTracker, TripDataRecorder tripDataRecorder);

    void setTGNotif(boolean enabled);

    void setSignModule(int index, int value);
}
