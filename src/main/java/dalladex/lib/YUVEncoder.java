/*
 * Base for encoders that move raw YUV frames from an input generator through a MediaCodec and pass
 * the encoded output to a FrameWriter, with codec-specific frame-type parsing left to subclasses.
 * The constructor starts a dedicated thread that starts the codec, then loops: fill an input
 * buffer, record its FrameInfo by timestamp, queue it, and drain output once more than two frames
 * are pending. Draining keeps the first codec config buffer and writes it ahead of key frames,
 * then returns older FrameInfos to a 50-entry pool. After an exception the loop resets its state
 * and retries until stop() is called.
 */
package dalladex.lib;

import android.content.Context;
import android.media.MediaCodec;
import android.os.Build;
import android.util.LongSparseArray;

import androidx.annotation.Nullable;
import androidx.core.util.Pools;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public abstract class YUVEncoder {
    /**
     * Never assigned in this class; it must be non-null by the time startEncoder runs after
     * prepareWriter.
     */
    protected MediaCodec encoder;
    protected AppLogger logger;
    private MediaCodec.BufferInfo bufferInfo;
    /**
     * FrameInfo for each queued input, keyed by its presentation timestamp, so that each output
     * buffer can be matched back to its frame.
     */
    private LongSparseArray<FrameInfo> frameInfos;
    /**
     * Refilled with 50 objects on each loop pass; an empty pool throws, which sends the loop into
     * its restart path.
     */
    private Pools.Pool<FrameInfo> frameInfoPool;

    /**
     * Presentation time of the last drained output buffer; codec config buffers are
     * matched to this time (or to the start time if nothing was drained yet).
     */
    private long lastPresentationTimeUs;
    private FrameWriter writer;

    protected YuvEncoderInputGenerator inputGenerator;

    /**
     * Byte count passed to queueInputBuffer for every frame, copied from the generator on each
     * codec start.
     */
    private int frameSize;

    /**
     * These arrays are only read below API 21, where buffers are reached by index; they are
     * refreshed after INFO_OUTPUT_BUFFERS_CHANGED.
     */
    private ByteBuffer[] inputBuffers;

    private ByteBuffer[] outputBuffers;

    // Codec config data, written ahead of key frames
    @Nullable
    private ByteBuffer keyFrameBuffer;
    /**
     * Offset 0 and the size of keyFrameBuffer, passed to the writer along with it.
     */
    private MediaCodec.BufferInfo keyFrameInfo;

    /**
     * Inputs queued minus outputs written; draining starts only when this exceeds 2, so after the
     * third queued frame it is 3 and output is pulled.
     */
    private int pendingFrames;
    protected static String TAG = "YUVEncoder";


    /**
     * Set once the encoder is stopped; until then the encoding loop restarts
     * the encoder after a failure.
     */
    private volatile boolean stopped = false;

    private Thread encoderThread;
    /**
     * Timestamp of the queue's head frame when a loop pass begins; config buffers use it until a
     * frame has been drained.
     */
    private long startTimeUs;
    YUVEncoder(Context context, YuvEncoderInputGenerator inputGenerator, FrameWriter writer) {
        this.logger = AppLogger.getInstance(context);
        bufferInfo = new MediaCodec.BufferInfo();
        lastPresentationTimeUs = 0;
        this.inputGenerator = inputGenerator;
        this.writer = writer;

        if (writer != null) {
            writer.setResolution(this.inputGenerator.width, this.inputGenerator.height);
            writer.setUVSwapped(inputGenerator.isNv21());
        }
        // The writer setup above is repeated in startEncoder, on the first start and on every
        // restart.
        encoderThread = new Thread(this::runEncodingLoop, "Encoder");
        encoderThread.start();
    }


    private void runEncodingLoop() {
        //Start encoding loop
        try {
            // The first start is outside the retry loop, so an IOException here ends the thread
            // through the outer catch and the finally block.
            startEncoder();

            while (!stopped) {
                try {
                    // The map and pool are rebuilt on each pass so FrameInfos from a failed run
                    // are not carried over.
                    frameInfos = new LongSparseArray<>();
                    frameInfoPool = new Pools.SimplePool<>(50);
                    for (int i = 0; i < 50; i++) {
                        frameInfoPool.release(new FrameInfo());
                    }

                    startTimeUs = inputGenerator.frameQueue.awaitHead().info.timestamp;
                    while (!stopped) {
                        // The timeout is 10000 microseconds (10 ms), so the stopped flag is
                        // rechecked often even when the codec has no free input buffer.
                        int inputBufIndex = encoder.dequeueInputBuffer(10000);
                        if (inputBufIndex >= 0) {
                            ByteBuffer buffer;
                            if (Build.VERSION.SDK_INT >= 21) {
                                buffer = encoder.getInputBuffer(inputBufIndex);
                            } else {
                                buffer = inputBuffers[inputBufIndex];
                            }
                            if (buffer != null) {
                                buffer.clear();
                                FrameInfo frameInfo = frameInfoPool.acquire();
                                // The pool runs dry when 50 FrameInfos are still mapped; they are
                                // released only when drained output moves past their time.
                                if (frameInfo == null) {
                                    throw new RuntimeException("Pool was empty!");
                                }
                                inputGenerator.fillBuffer(buffer, frameInfo);
                                frameInfos.put(frameInfo.timestamp, frameInfo);
                                // The size is always frameSize, and the flags are 0; the timestamp
                                // set by fillBuffer is how the output is matched back through
                                // frameInfos.
                                encoder.queueInputBuffer(inputBufIndex, 0, frameSize, frameInfo.timestamp, 0);
                                ++pendingFrames;
                            }
                        }
                        // drain the backlog of frames
                        if (pendingFrames > 2) {
                            drainOutputBuffers();
                        }
                    }
                } catch (Exception e) {
                    // While not stopped, a failure is logged, state is reset, the codec is
                    // restarted, and the loop pauses 2 seconds before retrying; once stopped, the
                    // exception just ends the loop.
                    if (!stopped) {
                        logger.logErrorToFile(TAG, "start",
                                ("Exception, "+ " stacktrace=" + (SystemUtil.getStackTrace(e))));
                        // Cleared so the next config buffer is captured again and config timing
                        // falls back to the new start time.
                        lastPresentationTimeUs = 0;
                        keyFrameBuffer = null;
                        keyFrameInfo = null;
                        pendingFrames = 0;
                        startTimeUs = 0;
                        if (encoder != null) {
                            try {
                                encoder.stop();
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                            encoder.release();
                        }
                        startEncoder();
                        // An interrupt from stop() during this pause throws InterruptedException,
                        // which ends the thread through the outer catch.
                        Thread.sleep(2000);
                        continue;
                    }
                    break;
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Whenever the loop ends, the codec is stopped and released on this thread, not on the
            // thread calling stop().
            if (encoder != null) {
                try {
                    encoder.stop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                encoder.release();
            }
        }
    }


    /**
     * Stops the encoding loop and waits for its thread to end.
     */
    final void stop() throws InterruptedException {
        // Interrupts repeat every 100 ms until the thread has exited; a second call finds stopped
        // set and does nothing.
        if (!stopped) {
            stopped = true;
            while (encoderThread.isAlive()) {
                encoderThread.interrupt();
                encoderThread.join(100);
            }
        }
    }

    private void startEncoder() throws IOException {
        // prepareWriter runs first, and the buffer arrays are read only after encoder.start(),
        // which legacy MediaCodec buffer access requires.
        prepareWriter();
        writer.setResolution(this.inputGenerator.width, this.inputGenerator.height);
        writer.setUVSwapped(inputGenerator.isNv21());
        frameSize = inputGenerator.frameSize;
        encoder.start();
        inputBuffers = encoder.getInputBuffers();
        outputBuffers = encoder.getOutputBuffers();
    }

    abstract void prepareWriter() throws IOException;

    /**
     * Finds the start code of the first key-frame NAL unit in the current output buffer.
     *
     * @return the offset of that start code from the buffer info's offset, or -1
     */
    private int findKeyFrameOffset(ByteBuffer buffer) {
        int seekPos = bufferInfo.offset;
        int seekLimit = bufferInfo.size + bufferInfo.offset;
        ByteOrder originalOrder = buffer.order();
        // Big-endian order makes getInt read bytes in stream order, so 00 00 00 01 reads as 1; the
        // caller's order is restored before returning.
        buffer.order(ByteOrder.BIG_ENDIAN);
        int keyFrameTypePos;
        do {
            byte firstByte = buffer.get(seekPos);
            keyFrameTypePos = -1;
            int step = 1;
            if (firstByte == 0) {
                int maybeHeader = buffer.getInt(seekPos);
                byte nalUnitType;
                if (maybeHeader == 1) {
                    nalUnitType = buffer.get(seekPos + 4);
                    step = 4;
                } else if ((maybeHeader >> 8) == 1) {
                    nalUnitType = buffer.get(seekPos + 3);
                    step = 3;
                } else {
                    // No start code here, so step stays 1 and the scan moves on by one byte.
                    nalUnitType = -1;
                }
                if (nalUnitType != -1 && isKeyFrame(nalUnitType)) {
                    keyFrameTypePos = seekPos - bufferInfo.offset;
                    break;
                }
            }
            seekPos += step;
        } while (seekPos + 3 < seekLimit);
        new StringBuilder("getStartOfKeyFrame: ").append(bufferInfo.flags).append(" : ")
                .append(bufferInfo.size).append(" : ").append(keyFrameTypePos);
        buffer.order(originalOrder);
        return keyFrameTypePos;
    }

    /**
     * Drains all available output buffers from the encoder and hands them to the writer.
     */
    private void drainOutputBuffers() throws IllegalArgumentException {

        int encoderStatus;
        do {
            // A negative status (no buffer yet, format change or buffers changed) ends draining
            // after a 10 ms wait.
            encoderStatus = encoder.dequeueOutputBuffer(bufferInfo, 10000);
            if (encoderStatus < 0) {
                break;
            }
            ByteBuffer encodedData;
            if (Build.VERSION.SDK_INT >= 21) {
                encodedData = encoder.getOutputBuffer(encoderStatus);
            } else {
                encodedData = outputBuffers[encoderStatus];
            }
            long effectivePresentationTimeUs;
            effectivePresentationTimeUs = bufferInfo.presentationTimeUs;
            // The flags must equal the config flag exactly; such buffers take the last drained
            // time, or startTimeUs before any, so the lookup below finds a FrameInfo.
            if (bufferInfo.flags == MediaCodec.BUFFER_FLAG_CODEC_CONFIG) {
                effectivePresentationTimeUs = lastPresentationTimeUs == 0 ? startTimeUs : lastPresentationTimeUs;
            }

            // Only the first config buffer is copied; setting size to 0 makes the discard check
            // skip writing it as a frame.
            if (bufferInfo.flags == MediaCodec.BUFFER_FLAG_CODEC_CONFIG &&
                    keyFrameBuffer == null && encodedData != null) {
                keyFrameBuffer = ByteBuffer.allocate(bufferInfo.size);
                encodedData.position(bufferInfo.offset);
                encodedData.limit(bufferInfo.offset + bufferInfo.size);
                keyFrameBuffer.put(encodedData);
                keyFrameInfo = new MediaCodec.BufferInfo();
                keyFrameInfo.offset = 0;
                keyFrameInfo.size = bufferInfo.size;
                bufferInfo.size = 0;
            }
            boolean discardFrame = encodedData == null || (bufferInfo.size == 0);

            if (!discardFrame) {
                // The lookup key is the presentation time under which the matching input was
                // queued.
                int keyIndex = frameInfos.indexOfKey(effectivePresentationTimeUs);
                FrameInfo frameInfo = frameInfos.valueAt(keyIndex);
                byte frameType = getFrameType(encodedData, bufferInfo);
                // Each key frame is preceded by the saved config data, written with the same
                // FrameInfo and the default frame type.
                if (isKeyFrame(frameType)) {
                    if (keyFrameBuffer != null) {
                        writer.write(keyFrameBuffer, frameInfo, keyFrameInfo, getDefaultFrameType());
                    }
                } else if (bufferInfo.flags == MediaCodec.BUFFER_FLAG_SYNC_FRAME &&
                        isInterFrame(frameType)) {
                    // Skip to the key frame inside this buffer
                    int keyFrameStart = findKeyFrameOffset(encodedData);
                    if (keyFrameStart != -1) {
                        if (keyFrameBuffer != null) {
                            writer.write(keyFrameBuffer, frameInfo, keyFrameInfo, getDefaultFrameType());
                        }
                        bufferInfo.offset += keyFrameStart;
                        bufferInfo.size -= keyFrameStart;
                        frameType = getPrefixType();
                    }
                }
                // Only written buffers lower the pending count; discarded config buffers do not.
                --pendingFrames;
                // Adjust the ByteBuffer values to match BufferInfo.
                encodedData.position(bufferInfo.offset);
                encodedData.limit(bufferInfo.offset + bufferInfo.size);
                writer.write(encodedData, frameInfo, bufferInfo, frameType);
            }

            // Each dequeued buffer is returned to the codec whether it was written or discarded.
            encoder.releaseOutputBuffer(encoderStatus, false);
            if (bufferInfo.presentationTimeUs > 0) {
                // Return the previous frame's info to the pool
                if (lastPresentationTimeUs < bufferInfo.presentationTimeUs) {
                    int lastIndex = frameInfos.indexOfKey(lastPresentationTimeUs);
                    if (lastIndex != -1) {
                        FrameInfo frameInfo = frameInfos.valueAt(lastIndex);
                        frameInfoPool.release(frameInfo);
                        frameInfos.removeAt(lastIndex);
                    }
                }
                lastPresentationTimeUs = bufferInfo.presentationTimeUs;
            }
        } while (encoderStatus >= 0);
        // This status is the one that ended the loop; the cached arrays are refreshed for the
        // pre-21 index paths.
        if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
            inputBuffers = encoder.getInputBuffers();
            outputBuffers = encoder.getOutputBuffers();
        }
    }

    /**
     * Subclass hooks: read a buffer's frame type, give the type used after skipping to an embedded
     * key frame, test for key and inter types, and give the type for config writes.
     */
    abstract byte getFrameType(ByteBuffer buffer, MediaCodec.BufferInfo bufferInfo);
    abstract byte getPrefixType();
    abstract boolean isKeyFrame(byte type);
    abstract boolean isInterFrame(byte type);
    abstract byte getDefaultFrameType();
}
