/*
 * Callback from a frame decoder that reports output format changes and hands over each decoded
 * buffer with its MediaCodec.BufferInfo and the NalUnit it belongs to.
 */
package dalladex.lib;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.nio.ByteBuffer;

interface FrameDecodeListener {
    void onOutputFormatChanged(MediaFormat outputFormat);

    void onFrameDecoded(ByteBuffer frameBuffer, MediaCodec.BufferInfo bufferInfo, NalUnit nalUnit);
}
