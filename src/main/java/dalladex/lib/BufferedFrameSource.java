/*
 * Supplies raw frames to an encoder input generator and leaves the actual read to a subclass's
 * readFrame. Both entry points hold the frame queue's lock for the whole read, so a copy and an
 * encoder fill never interleave. getCurrentFrame makes a one-off copy and waits at most 500 ms.
 * fillBuffer waits without a practical limit, reads into the encoder's buffer and then pops the
 * frame queue and, when it holds more than one entry, the frame pool.
 */
package dalladex.lib;

import android.content.Context;

import androidx.annotation.Nullable;

import java.nio.ByteBuffer;

abstract class BufferedFrameSource extends YuvEncoderInputGenerator {

    int inputWidth = 1280;
    int inputHeight = 720;

    final FramePool<RawFrame> frameBuffers;

    BufferedFrameSource(Context context, YuvFormat yuvFormat, int width, int height, FramePool frameQueue, FramePool frameBuffers) {
        super(context, yuvFormat, width, height, frameQueue);
        this.frameBuffers = frameBuffers;
    }

    @Override
    @Nullable
    final CameraPlayer.GetFrameResult getCurrentFrame() throws InterruptedException {
        synchronized (frameQueue.getLock()){
            // Sized as (inputWidth * 2) * inputHeight * 1.5 bytes; with the default 1280x720 that
            // is 2560 * 720 * 1.5 = 2,764,800 bytes.
            byte[] frameData = new byte[(int) (((inputWidth) << 1) * (inputHeight) * 1.5f)];
            ByteBuffer frameBuf = ByteBuffer.wrap(frameData);

            FrameInfo frameInfo = new FrameInfo();
            boolean hasFrame = readFrame(frameBuf, frameInfo, 500);

            // A timed-out read gives null, not an empty frame.
            if (!hasFrame)
                return null;

            return new CameraPlayer.GetFrameResult(frameData, frameInfo);
        }
    }

    @Override
    final void fillBuffer(ByteBuffer inputBuf, FrameInfo frameInfo) throws InterruptedException {
        synchronized (frameQueue.getLock()){
            // Integer.MAX_VALUE makes this a practically unbounded wait.
            readFrame(inputBuf, frameInfo, Integer.MAX_VALUE);
            FramePool<RawFrame> frameBuffers = this.frameBuffers;

            // Pops only when more than one entry is held, so at least one stays; it skips this
            // step when no pool was given.
            if(frameBuffers != null && frameBuffers.size() > 1) {
                frameBuffers.pop();
            }
            frameQueue.pop();
        }
    }

    abstract boolean readFrame(ByteBuffer frameData, FrameInfo frameInfo, int timeoutMs) throws InterruptedException;
}
