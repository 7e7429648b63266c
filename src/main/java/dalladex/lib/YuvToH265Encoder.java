/*
 * Encodes YUV frames to H.265 with a MediaCodec "video/hevc" encoder, supplying YUVEncoder's hooks
 * for HEVC NAL headers, whose type sits in bits 1 to 6 of the first header byte.
 */
package dalladex.lib;

import android.content.Context;
import android.media.MediaCodec;

import java.io.IOException;
import java.nio.ByteBuffer;

final class YuvToH265Encoder extends YUVEncoder {

  YuvToH265Encoder(Context context, YuvEncoderInputGenerator inputGenerator, FrameWriter frameWriter) {
    super(context, inputGenerator, frameWriter);
    TAG = "YUVToH265Encoder";
  }

  @Override
  final void prepareWriter() throws IOException {
    this.encoder = MediaCodec.createEncoderByType("video/hevc");
    this.inputGenerator.configureEncoder(encoder, 1);
  }

  /**
   * Returns the header byte unmasked; the type checks below extract the type bits themselves.
   */
  @Override
  final byte getFrameType(ByteBuffer data, MediaCodec.BufferInfo info) {
    byte third = data.get(info.offset + 2);
    byte fourth = data.get(info.offset + 3);
    // A four-byte start code (00 00 00 01) moves the NAL header one byte further.
    return third == 0x00 && fourth == 0x01 ? data.get(info.offset + 4) : fourth;
  }

  @Override
  final byte getPrefixType() {
    return 38;
  }

  @Override
  final boolean isKeyFrame(byte type) {
    // Shifts out the low bit and keeps six type bits; e.g. header 0x26 gives (0x26 >> 1) & 0x3f =
    // 19, within the accepted 16 to 21 range.
    type = (byte) ((type >> 1) & 0x3f);
    return type == 20 ||
        type == 19 ||
        type == 16 ||
        type == 17 ||
        type == 18 ||
        type == 21;
  }

  @Override
  final byte getDefaultFrameType() {
    return 64;
  }

  @Override
  final boolean isInterFrame(byte frameType) {
    frameType &= 0x7e;
    return frameType == 64;
  }

}
