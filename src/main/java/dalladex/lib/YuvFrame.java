/*
 * Frame holding one fixed-size YUV pixel buffer; copyMetadata fills the frame info from an encoded
 * unit.
 */
package dalladex.lib;

import android.content.Context;

final class YuvFrame extends RawFrame {
    final byte[] pixelBuffer;

    /**
     * frameNum comes from the caller's sequence, not from the unit.
     */
    final void copyMetadata(NalUnit nalUnit, int sequence) {
        info.frameNum = sequence;
        info.location = nalUnit.location;
        info.timestamp = nalUnit.presentationTimeUs;
        info.processTimestamp = nalUnit.captureTimeMs;

    }

    /**
     * data and pixelBuffer refer to the same array.
     */
    YuvFrame(Context context, FrameQueue<? extends RawFrame> frameQueue) {
        super(context, frameQueue);
        // one 1280x720 YUV 4:2:0 frame
        data = pixelBuffer = new byte[1382400];
    }
}
