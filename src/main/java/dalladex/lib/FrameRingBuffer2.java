/*
 * Ring buffer of encoded NAL units. write copies each sample's bytes into the byte array inherited
 * from FrameRingBuffer and records its metadata in a fixed table of 980 NalUnit slots. It then
 * advances the write position and wakes threads waiting on lock, and all of this happens while
 * holding lock. isStarted reports activity by comparing lastWriteTime with the adjusted clock.
 */
package dalladex.lib;

import android.media.MediaCodec;

import androidx.annotation.NonNull;

import java.nio.Buffer;
import java.nio.ByteBuffer;

final class FrameRingBuffer2 extends FrameRingBuffer implements FrameWriter {
    
    private boolean uvSwapped;
    private long lastWriteTime;

    FrameRingBuffer2(int sampleCount) {
        super(sampleCount);
        lastWriteTime = SystemUtil.getAdjustedTime();
    }

    @Override
    public final void setResolution(int width, int height) {
        this.width = width;
        this.height = height;
    }

    // True if data has been written within the last 10 seconds
    @Override
    final boolean isStarted() {
        // abs counts a timestamp on either side of now. For example, a last write 3 s ahead of the
        // clock still reads as started.
        return Math.abs(SystemUtil.getAdjustedTime() - lastWriteTime) < 10000;
    }

    /**
     * Copies the data described by info from src into the ring buffer.
     * Position and limit of src are set to the described data.
     */
    @Override
    public final boolean write(@NonNull ByteBuffer src, FrameInfo frameInfo, MediaCodec.BufferInfo info, byte nal_header) {
        synchronized (lock) {
            // Samples under 4 bytes are rejected before any state changes.
            if (info.size < 4) return false;

            // The slot is the packet count modulo 980, and the byte offset continues right after
            // the previous slot's data, wrapped into capacity. For example, with capacity 1000, a
            // previous slot at offset 900 with size 150 gives start 50.
            int write_sample_pos = getPacketCount() % 980;
            NalUnit lastNal = packets[(write_sample_pos - 1 + 980) % 980];
            int lastBufferPos = lastNal.offset + lastNal.size;
            int startPos = lastBufferPos % capacity;

            //Copying nalunit
            ((Buffer) src).position(info.offset);

            ((Buffer) src).limit(info.offset + info.size);
            // Bytes are copied up to the end of the array first, and any remainder goes to index
            // 0. For example, with capacity 1000, start 950 and size 120, 50 bytes go at the end
            // and 70 at the start.
            int availableLenInBuffer = Math.min(info.size, capacity - startPos);
            src.get(buffer, startPos, availableLenInBuffer);
            if (src.position() != info.offset + info.size) {
                // wrap around to the start of the buffer
                int remainingBufferSize = info.offset + info.size - src.position();
                src.get(buffer, 0, remainingBufferSize);
            }
            NalUnit tmpNal = packets[write_sample_pos];
            tmpNal.sequence = frameInfo.frameNum;
            tmpNal.presentationTimeUs = frameInfo.timestamp;
            tmpNal.captureTimeMs = frameInfo.processTimestamp;
            tmpNal.location.copyFrom(frameInfo.location);
            tmpNal.offset = startPos;
            tmpNal.size = info.size;
            tmpNal.nalHeader = nal_header;

            write_sample_pos = (write_sample_pos + 1) % 980;
            setWritePosition(write_sample_pos);

            // lastWriteTime takes the sample's capture time instead of the current clock.
            lastWriteTime = tmpNal.captureTimeMs;
            // Wakes every thread waiting on lock for new data.
            lock.notifyAll();
            return true;
        }
    }

    @Override
    final public void flushData(MetricsRecorder recorder) {
    }

    @Override
    public final void setUVSwapped(boolean swapped) {
        uvSwapped = swapped;
    }

    @Override
    protected final boolean isUVSwapped() {
        return uvSwapped;
    }
}
