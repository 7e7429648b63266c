/*
 * Configures a MediaCodec video encoder from camera frame settings and supplies it raw YUV 4:2:0
 * frames from a shared FramePool. configureEncoder must run first, because it picks the encoder
 * colour format that fillBuffer then writes in, preferring semi-planar and falling back to planar.
 * fillBuffer consumes the head frame under the pool lock, while getCurrentFrame returns a copy
 * without consuming it. A histogram of queue sizes at consumption time is reported through
 * flushData.
 */
package dalladex.lib;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;

import androidx.annotation.Nullable;

import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

class YuvEncoderInputGenerator implements DataFlusher {
  enum YuvFormat {
    NV21, YUV420SemiPlanar
  }

  final Context context;
  int colorFormat;
  int width;
  int height;
  /**
   * Bytes in one frame, kept in step with width and height by computeFrameSize; for example,
   * 1280x720 gives 1280*720*3/2 = 1382400.
   */
  int frameSize;
  FramePool<RawFrame> frameQueue;
  private YuvFormat format;
  private int frameRate;
  private int bitRate;
  /**
   * Histogram indexed by the queue size at the moment a frame is consumed, counting that frame,
   * with slots for sizes 0 through capacity.
   */
  private int[] unconsumedCounts;
  /**
   * Planar chroma scratch of width*height/2 bytes, allocated on first planar use.
   */
  private byte[] uvBuffer;

  YuvEncoderInputGenerator(Context context, YuvFormat format, int frameRate, int bitRate,
      FramePool<RawFrame> frameQueue) {
    this.context = context;
    this.format = format;
    this.frameRate = frameRate;
    this.bitRate = bitRate;
    this.frameQueue = frameQueue;
    unconsumedCounts = new int[frameQueue.capacity() + 1];
    useDefaultSize();
  }

  /**
   * Resets the size to 1280x720 and recomputes frameSize; subclasses may override it.
   */
  void useDefaultSize() {
    this.width = 1280;
    this.height = 720;
    computeFrameSize();
  }

  final void computeFrameSize() {
    // Size of a YUV 4:2:0 frame.
    this.frameSize = width * height * 3 / 2;
  }

  int getBitRate() {
    return bitRate;
  }

  final void configureEncoder(MediaCodec encoder, int codecType) {
    if (codecType == 1) {
      // HEVC (type 1) gets half the requested bit rate, rounded up, so 4000001 becomes 2000001.
      // The field itself is overwritten, so getBitRate returns the halved value afterwards.
      bitRate = (int) Math.ceil(bitRate * 0.5F);
    }

    MediaFormat format = MediaFormat.createVideoFormat(
        codecType == 1 ? MediaFormat.MIMETYPE_VIDEO_HEVC
            :MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
    format.setInteger(MediaFormat.KEY_BIT_RATE, getBitRate());
    format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      // The bitrate-mode and profile keys need API 21. Constant bit rate is requested, and High
      // profile is requested only for AVC when the device profile enables it.
      format.setInteger(MediaFormat.KEY_BITRATE_MODE, MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CBR);

      if (SystemUtil.getDeviceProfile().isHighProfileEnabled()
          && codecType == 0) {
        format.setInteger(MediaFormat.KEY_PROFILE, MediaCodecInfo.CodecProfileLevel.AVCProfileHigh);
      }
    }

    // Check supported color format and pick the right one.
    String mime = codecType == 1 ? MediaFormat.MIMETYPE_VIDEO_HEVC : MediaFormat.MIMETYPE_VIDEO_AVC;
    int[] formats = encoder.getCodecInfo().getCapabilitiesForType(mime).colorFormats;
    boolean nv21 = false;
    boolean yuvPlanar = false;
    for (int i = 0; i < formats.length; ++i) {
      if (formats[i] == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
        nv21 = true;
      }

      if (formats[i] == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar) {
        yuvPlanar = true;
      }
    }

    // Semi-planar wins when both formats are offered. If neither is offered, colorFormat becomes
    // -1 and the method returns before configure is called.
    if (!nv21) {
      if (yuvPlanar) {
        colorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar;
      } else {
        colorFormat = -1;
      }
    } else {
      colorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
    }

    if (colorFormat == -1) {
      return;
    }

    format.setInteger(MediaFormat.KEY_COLOR_FORMAT, colorFormat);
    // Requests a key frame every 1 second.
    format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
    encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);

    new StringBuilder("configureEncoder [YUVEncoderInputGenerator]: ").append(width).append(" : ").append(height)
        .append(" : ").append(frameSize).append(" : ").append(getBitRate()).append(" : ").append(frameRate);
  }

  final boolean isNv21() {
    return format == YuvFormat.NV21
        && colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
  }

  void fillBuffer(ByteBuffer inputBuffer, FrameInfo outputInfo) throws InterruptedException {
    synchronized (frameQueue.getLock()) {
      RawFrame frame = frameQueue.awaitHead();
      outputInfo.copyFrom(frame.info);
      byte[] data = frame.data;
      if (colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
        // Semi-planar input takes the frame bytes as they are.
        inputBuffer.put(data);
      } else if (colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar) {
        // Copy the Y plane, then split the interleaved NV21 chroma into separate U and V planes.
        inputBuffer.put(data, 0, width * height);

        if (uvBuffer == null) {
          uvBuffer = new byte[width * height / 2];
        }

        final int chromaOffset = width * height;
        final int interleavedSize = width * height / 2;
        // Even interleaved bytes go to the second half of uvBuffer and odd ones to the first half.
        // For example, in a 4x2 frame the chroma sits at 8..11: bytes 8 and 10 go to uvBuffer[2]
        // and [3], and bytes 9 and 11 go to [0] and [1].
        for (int i = 0; i < interleavedSize / 2; ++i) {
          uvBuffer[i + interleavedSize / 2] = data[chromaOffset + i * 2];
          uvBuffer[i] = data[chromaOffset + i * 2 + 1];
        }

        inputBuffer.put(uvBuffer, 0, uvBuffer.length);
      }

      // Counted before pop, so the recorded size includes the frame being consumed.
      ++unconsumedCounts[frameQueue.size()];
      frameQueue.pop();
    }
  }

  @Nullable
  CameraPlayer.GetFrameResult getCurrentFrame() throws InterruptedException {
    synchronized (frameQueue.getLock()) {
      // Returns null if no frame arrives in time; the frame stays queued in either case.
      RawFrame frame = frameQueue.awaitHeadWithTimeout(300);
      if (frame == null) {
        return null;
      }

      FrameInfo info = new FrameInfo();
      info.copyFrom(frame.info);

      new StringBuilder("getCurrentFrame: frameInfo color=").append(info.colorMode).append(":").append(isNv21());

      byte[] data = frame.data;
      // Clone the frame.
      byte[] clonedFrame = new byte[data.length];
      System.arraycopy(data, 0, clonedFrame, 0, data.length);

      return new CameraPlayer.GetFrameResult(clonedFrame, info);
    }
  }

  @Override
  public void flushData(MetricsRecorder recorder) {
    JSONObject unconsumedHistogram = new JSONObject();

    try {
      // Keys are queue sizes written as strings, giving a shape like {"0":0,"1":57,"2":3}.
      for (int i = 0; i < unconsumedCounts.length; ++i) {
        unconsumedHistogram.put(String.valueOf(i), unconsumedCounts[i]);
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }

    recorder.setAttribute("encoder.unconsumedHistogram", unconsumedHistogram);
  }
}
