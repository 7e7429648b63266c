/*
 * Encodes YUV frames to H.264 with a MediaCodec "video/avc" encoder and supplies the hooks
 * YUVEncoder calls to classify each output buffer by its NAL unit type.
 */
package dalladex.lib;

import android.content.Context;
import android.media.MediaCodec;

import java.io.IOException;
import java.nio.ByteBuffer;

final class YuvToH264Encoder extends YUVEncoder {

  YuvToH264Encoder(Context context, YuvEncoderInputGenerator inputGenerator, FrameWriter frameWriter) {
    super(context, inputGenerator, frameWriter);
    TAG = "YUVToH264Encoder";
  }

  @Override
  final void prepareWriter() throws IOException {
    this.encoder = MediaCodec.createEncoderByType("video/avc");
    inputGenerator.configureEncoder(encoder, 0);
  }

  /**
   * Reads the byte after a three- or four-byte start code and keeps its low five bits, the
   * nal_unit_type; for 00 00 00 01 65 that is 0x65 & 0x1f = 5, which isKeyFrame accepts.
   */
  @Override
  final byte getFrameType(ByteBuffer data, MediaCodec.BufferInfo info) {
    byte third = data.get(info.offset + 2);
    byte fourth = data.get(info.offset + 3);
    // A four-byte start code (00 00 00 01) moves the NAL header one byte further.
    byte type = third == 0x00 && fourth == 0x01 ? data.get(info.offset + 4) : fourth;
    return (byte) (type & 0x1f);
  }

  @Override
  final byte getPrefixType() {
    return 37;
  }

  @Override
  final boolean isKeyFrame(byte type) {
    type &= 0x1f;
    return type == 5;
  }

  @Override
  final byte getDefaultFrameType() {
    return 7;
  }

  @Override
  final boolean isInterFrame(byte frameType) {
    frameType &= 0x1f;
    return frameType == 7;
  }

}
