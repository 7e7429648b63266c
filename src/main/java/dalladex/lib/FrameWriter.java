/*
 * Sink for encoded buffers with their frame and codec info and a byte value, plus setters for
 * output resolution and swapped U/V planes.
 */
package dalladex.lib;

import android.media.MediaCodec;

import androidx.annotation.NonNull;

import java.nio.ByteBuffer;

interface FrameWriter {
	boolean write(@NonNull ByteBuffer buf, FrameInfo info, MediaCodec.BufferInfo bufInfo, byte pct);
	void setResolution(int resWidth, int resHeight);
	void setUVSwapped(boolean uvSwapped);
}
