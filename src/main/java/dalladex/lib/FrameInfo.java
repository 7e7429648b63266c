/*
 * Mutable metadata for one frame; new instances default to 1280x720, colour mode 1 and a fresh
 * location.
 */
package dalladex.lib;

public class FrameInfo {
	int width, height;
	int frameNum;
	long timestamp;
	long processTimestamp;
	LMLocation location;
	int colorMode;

	public FrameInfo() {
		width = 1280;// defaults
		height = 720;
		location = new LMLocation();
		colorMode = 1;
	}

	/**
	 * Integer division truncates: a timestamp of 1999 gives 1.
	 */
	final long getTimestampSeconds() { return timestamp / 1000L ; }

	final void copyFrom( FrameInfo frameInfo ) {
		width = frameInfo.width;
		height = frameInfo.height;
		frameNum = frameInfo.frameNum;
		timestamp = frameInfo.timestamp;
		processTimestamp = frameInfo.processTimestamp;
		// The source's location is copied into this frame's own location object, so the two frames
		// do not share one reference.
		location.copyFrom( frameInfo.location );
		colorMode = frameInfo.colorMode;
	}

	@Override
	public String toString() {
		return "FrameInfo{" + "width=" + width + ", height=" + height + ", frameNum=" + frameNum + ", timestamp=" +
				timestamp + ", processTimestamp=" + processTimestamp + ", location=" + location + ", colorMode=" + colorMode + '}';
	}
}
