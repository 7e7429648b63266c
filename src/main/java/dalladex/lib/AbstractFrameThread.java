/*
 * Base class for a worker thread that reads RawFrame packets from a FramePool and exposes the head
 * packet's data and metadata through protected fields. run calls begin once, then calls loop
 * repeatedly while running is true, then calls end; subclasses override these hooks. Inside loop,
 * a subclass calls peekNextPkt to block for the head packet, then advance to pop it and reset the
 * per-packet fields. shutdown clears running and interrupts the thread, so a blocked wait returns
 * and the loop exits.
 */
package dalladex.lib;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

abstract class AbstractFrameThread extends Thread implements DataFlusher {
    protected int frameNum;
    protected int width = 1280;
    protected int height = 720;
    protected long presentationTime;
    protected float speed;
    @NonNull
    ADASParameters adasParameters = null;
    protected Context context;
    @NonNull
    protected LocationTracker storageManager;
    @Nullable
    protected FrameInfo frameInfo;
    @Nullable
    protected LMLocation location;
    @Nullable
    protected byte[] frameData = null;
    @Nullable
    private RawFrame currentPacket;
    private long recordTime;
    int colorMode;
    @NonNull
    FramePool<RawFrame> packetQueue;
    protected volatile boolean running = true;
    private int totalFramesForProcessing;

    protected final TripDataRecorder tripDataRecorder;

    AbstractFrameThread(Context applicationContext, @NonNull LocationTracker locationBuffer, TripDataRecorder tripDataRecorder) {
        adasParameters = tripDataRecorder.getADASParamaters();
        this.context = applicationContext;
        this.storageManager = locationBuffer;
        this.tripDataRecorder = tripDataRecorder;
    }

    /**
     * The default does nothing, so run spins without blocking unless a subclass overrides it.
     */
    protected void loop() throws InterruptedException {
        // do nothing by default
    }

    @Override
    public void run() {
        super.run();
        begin();
        while (running) {
            // An interrupt only ends the current loop call; the thread exits once running is
            // false, which shutdown sets before it interrupts.
            try {
                loop();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        end();
    }

    protected void begin() {

    }

    protected void end() {

    }

    protected void peekNextPkt() throws InterruptedException {
        currentPacket = packetQueue.awaitHead();
        // A null head leaves every field as it was. The metadata copy needs both frameInfo and
        // location: with no location, frameData and frameInfo are set but speed, frameNum and
        // presentationTime keep their earlier values, which are zero after advance.
        if (currentPacket != null) {
            frameData = currentPacket.data;
            frameInfo = currentPacket.info;
            if (frameInfo != null) {
                location = frameInfo.location;
                if (location != null) {
                    speed = location.speed;
                    frameNum = frameInfo.frameNum;
                    presentationTime = frameInfo.getTimestampSeconds();
                    recordTime = frameInfo.processTimestamp;
                    colorMode = frameInfo.colorMode;
                }
            }
        }
    }

    /**
     * recordTime and colorMode are not reset here, so currentFormattedTimeStamp still reports
     * the last packet that had a location.
     */
    protected void advance() throws InterruptedException {
        packetQueue.pop();
        currentPacket = null;
        frameData = null;
        frameInfo = null;
        location = null;
        speed = 0;
        frameNum = 0;
        presentationTime = 0;
    }

    protected String currentFormattedTimeStamp() {
        return TimeFormats.formatIso(recordTime);
    }

    protected void clear() {
        // packetQueue is nulled too, so peekNextPkt and advance dereference null until it is
        // assigned again.
        packetQueue = null;
        currentPacket = null;
        frameData = null;
        frameInfo = null;
        location = null;
        speed = 0;
        frameNum = 0;
        presentationTime = 0;
    }

    final void shutdown() {
        // running is volatile and is set before the interrupt, so the woken thread sees false when
        // it re-checks the loop condition.
        running = false;
        try {
            interrupt();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getTotalFramesForProcessing() {
        return totalFramesForProcessing;
    }

    public void setTotalFramesForProcessing(int totalFramesForProcessing) {
        this.totalFramesForProcessing = totalFramesForProcessing;
    }
}
