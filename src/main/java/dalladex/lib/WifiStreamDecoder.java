/*
 * Decodes an H.264 stream pulled from a CircularPacketBuffer with MediaCodec on a dedicated thread
 * that the constructor starts. Each loop pass feeds at most one packet into a free input buffer,
 * then drains all ready output. If a SurfaceView was given, frames are rendered to its surface;
 * otherwise each frame is handed, with its source NalUnit, to the FrameDecodeListener. Output is
 * paired with input by presentation time through pendingFrames. Errors restart the codec after a
 * pause, stop() ends the loop, and the thread releases the codec on exit.
 */
package dalladex.lib;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Process;
import android.util.LongSparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.annotation.Nullable;

import java.nio.ByteBuffer;

final class WifiStreamDecoder implements SurfaceHolder.Callback, Runnable {
  private Context context;
  private final int width;
  private final int height;
  private CircularPacketBuffer frameSource;
  private FrameDecodeListener frameListener;
  @Nullable private SurfaceHolder surfaceHolder;
  @Nullable private MediaCodec codec = null;
  private ByteBuffer[] inputBuffers = null;
  private ByteBuffer[] outputBuffers = null;
  private MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
  /**
   * Maps relative presentation time (µs) to the slice NalUnit queued with it, so decoded output
   * can be paired with its source packet.
   */
  private LongSparseArray<NalUnit> pendingFrames;
  @Nullable private MetricsRecorder eventRecorder;
  /**
   * Set again on every codec (re)start and passed to readPacketInto for the first packet fed
   * afterwards.
   */
  private boolean needKeyFrame = true;
  private volatile boolean running = true;
  private boolean firstFrame = true;
  /**
   * Base time subtracted from every packet's time, so the decoder sees times that start near 0.
   */
  private long firstPtsUs;
  private final Thread decodeThread;

  WifiStreamDecoder(
      Context context,
      CircularPacketBuffer frameSource,
      FrameDecodeListener listener,
      @Nullable SurfaceView renderer,
      @Nullable MetricsRecorder eventRecorder) {
    // Defaults to 1280x720.
    this(context,
        1280,
        720,
        frameSource,
        listener,
        renderer,
        eventRecorder);
  }

  WifiStreamDecoder(
      Context context,
      int width,
      int height,
      CircularPacketBuffer frameSource,
      FrameDecodeListener listener,
      @Nullable SurfaceView renderer,
      @Nullable MetricsRecorder eventRecorder) {
    this.context = context;
    this.width = width;
    this.height = height;
    this.frameSource = frameSource;
    this.frameListener = listener;
    this.eventRecorder = eventRecorder;

    if (renderer != null) {
      this.surfaceHolder = renderer.getHolder();
      this.surfaceHolder.addCallback(this);
    }

    this.pendingFrames = new LongSparseArray<>();
    this.decodeThread = LmThreadFactory.getInstance().createNamedThread(this, "WifiStreamDecoder");
    this.decodeThread.start();
  }

  private void startCodec() {
    try {
      needKeyFrame = true;
      codec = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
      Thread.sleep(1000);
      MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
      if (surfaceHolder != null) {
        // Configured with the holder's surface so that releaseOutputBuffer(index, true) can render
        // to it.
        codec.configure(format, surfaceHolder.getSurface(), null, 0);
      } else {
        codec.configure(format, null, null, 0);
      }
      codec.start();
      refreshBuffers();
    } catch (InterruptedException e) {
      e.printStackTrace();
    } catch (Exception e) {
      e.printStackTrace();
      // On failure the codec is cleared and the failure recorded. stop(false) then ends the loop
      // without joining, because this code runs on the decode thread itself.
      codec = null;
      if (eventRecorder != null) {
        eventRecorder.writeExceptionEvent("DecoderCreationFailed", e);
      }

      // Give up and stop decoding.
      try {
        stop(false);
      } catch (InterruptedException e1) {
        e1.printStackTrace();
      }
    }
  }

  private void refreshBuffers() {
    // Before Lollipop, buffers are reachable only through these arrays, which are fetched again on
    // INFO_OUTPUT_BUFFERS_CHANGED.
    inputBuffers = codec.getInputBuffers();
    outputBuffers = codec.getOutputBuffers();
  }

  private ByteBuffer getInputBuffer(int index) {
    try {
      // getInputBuffer(int) needs API 21; older releases index the cached array. Any exception
      // yields null, and the caller restarts the decoder.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        return codec.getInputBuffer(index);
      } else {
        return inputBuffers[index];
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    return null;
  }

  private ByteBuffer getOutputBuffer(int index) {
    try {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        return codec.getOutputBuffer(index);
      } else {
        return outputBuffers[index];
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    return null;
  }

  @Override
  public final void run() {
    // DEFAULT plus MORE_FAVORABLE gives a slightly higher priority than normal.
    Process.setThreadPriority(Process.THREAD_PRIORITY_DEFAULT + Process.THREAD_PRIORITY_MORE_FAVORABLE);

    try {
      startCodec();
      NalUnit unit;
      while (running) {
        try {
          unit = null;

          // The timeout is 20000 µs. A negative index means no input buffer is free yet, and the
          // loop goes on to drain output.
          int inputIndex = codec.dequeueInputBuffer(20 * 1000 /* 20ms timeout. */);
          if (inputIndex >= 0) {
            ByteBuffer buffer = getInputBuffer(inputIndex);
            if (buffer == null) {
              // Something wrong with dequeue.
              restartDecoder();
              continue;
            } else {
              buffer.clear();
              // Send available packet to the decoder.
              unit = frameSource.readPacketInto(buffer, needKeyFrame);
              if (firstFrame) {
                // The first packet's time becomes the base, so its relative time is 0. For
                // example, with base 5000000, a later packet at 5033000 gets 33000.
                firstPtsUs = unit.presentationTimeUs;
                firstFrame = false;
              }

              long ptsUs = unit.presentationTimeUs - firstPtsUs;
              // If time goes backwards, the base is reset, so relative times never go negative.
              if (ptsUs < 0) {
                firstPtsUs = unit.presentationTimeUs;
                ptsUs = 0;
              }

              // Non-slice units such as parameter sets are queued with time 0 and carry their
              // codec-config or key-frame flags from getBufferFlags.
              codec.queueInputBuffer(
                  inputIndex,
                  0,
                  unit.size,
                  unit.isVideoSlice() ? ptsUs : 0,
                  unit.getBufferFlags());

              needKeyFrame = false;
              // Only slices produce pictures, so only slices are kept for matching against decoded
              // output.
              if (unit.isVideoSlice()) {
                pendingFrames.append(ptsUs, unit);
              }
            }
          }

          // Poll all available output.
          if (codec != null) {
            // Drains output until TRY_AGAIN_LATER, waiting up to 1000 µs on each call.
            int outputIndex = codec.dequeueOutputBuffer(bufferInfo, 1000);
            while (outputIndex != MediaCodec.INFO_TRY_AGAIN_LATER) {
              switch (outputIndex) {
                case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                  refreshBuffers();
                  break;
                case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                  frameListener.onOutputFormatChanged(codec.getOutputFormat());
                  break;
                default:
                  if (outputIndex >= 0) {
                    if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == 0) {
                      // Empty buffers are returned without rendering; a failure while returning
                      // one restarts the decoder.
                      if (bufferInfo.size == 0) {
                        try {
                          codec.releaseOutputBuffer(outputIndex, false);
                        } catch (Exception e) {
                          e.printStackTrace();
                          restartDecoder();
                        }
                      } else if (surfaceHolder != null) {
                        // With a surface, releasing with render=true draws the frame, and the
                        // listener is not called in this mode.
                        codec.releaseOutputBuffer(outputIndex, true);
                      } else {
                        ByteBuffer buffer = getOutputBuffer(outputIndex);
                        if (buffer == null) {
                          // Something wrong with dequeue.
                          restartDecoder();
                        } else {
                          buffer.position(bufferInfo.offset);
                          buffer.limit(bufferInfo.offset + bufferInfo.size);

                          // Output time equals the relative time the input was queued with. A
                          // frame whose time is not found is released without calling the
                          // listener.
                          int index = pendingFrames.indexOfKey(bufferInfo.presentationTimeUs);
                          if (index >= 0) {
                            NalUnit frame = pendingFrames.valueAt(index);
                            pendingFrames.removeAt(index);
                            frameListener.onFrameDecoded(buffer, bufferInfo, frame);
                          }

                          codec.releaseOutputBuffer(outputIndex, /* render= */false);
                        }
                      }
                    }
                  }
              }

              // Try to get another output buffer.
              outputIndex = codec.dequeueOutputBuffer(bufferInfo, 1000);
            }
          }

          // Caps pendingFrames: once more than 30 unmatched entries pile up, the whole map is
          // cleared.
          final int PENDING_THRESHOLD = 30;
          if (pendingFrames.size() > PENDING_THRESHOLD) {
            pendingFrames.clear();
          }
        } catch (InterruptedException e) {
          e.printStackTrace();
          break;
        } catch (Exception e) {
          e.printStackTrace();
          // Any other error tears the codec down and builds a new one.
          restartDecoder();
        }
      }

      releaseCodec();
    } catch (InterruptedException e) {
      e.printStackTrace();
    }

    if (surfaceHolder != null) {
      surfaceHolder.removeCallback(this);
    }
    // Detaches from the SurfaceView once decoding has ended.
    surfaceHolder = null;
  }

  private void releaseCodec() {
    if (codec != null) {
      try {
        // Each teardown step is tried on its own, so a failing flush or stop still lets release
        // run.
        codec.flush();
      } catch (Exception e) {
        e.printStackTrace();
      }

      try {
        codec.stop();
      } catch (Exception e) {
        e.printStackTrace();
      }

      try {
        codec.release();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    inputBuffers = null;
    outputBuffers = null;
  }

  private void restartDecoder() throws InterruptedException {
    if (eventRecorder != null) {
      Event.EventBuilder builder = new Event.EventBuilder(context, "restarting decoder");
      builder.addAttribute("timestamp", SystemUtil.getAdjustedTime());
      eventRecorder.recordEvent(builder);
    }
    releaseCodec();
    // Pauses one second between release and recreate. startCodec waits another second itself, so a
    // restart takes at least two seconds.
    Thread.sleep(1000);
    startCodec();
  }

  final void stop(boolean block) throws InterruptedException {
    running = false;
    if (decodeThread != null) {
      // The interrupt wakes the decode thread from its sleeps. With block set, the thread is
      // interrupted again each second until it has exited.
      decodeThread.interrupt();

      if (block) {
        while (decodeThread.isAlive()) {
          decodeThread.interrupt();
          decodeThread.join(1000);
        }
      }
    }
  }

  @Override
  public final void surfaceCreated(SurfaceHolder holder) {
  }

  @Override
  public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
  }

  @Override
  public final void surfaceDestroyed(SurfaceHolder holder) {
  }
}
