/*
 * Raw frame that notifies a listener after a successful release. The listener runs only when the
 * base release returns true and a listener was given, and the base result is returned unchanged.
 */
package dalladex.lib;

import android.content.Context;

final class ReleaseNotifyingBuffer extends RawFrame {

	private final ReleaseListener releaseListener;

	ReleaseNotifyingBuffer(Context context, FrameQueue<? extends RawFrame> queue,
						   ReleaseListener releaseListener){
		super(context, queue);
		this.releaseListener = releaseListener;
	}

	@Override
	public final boolean release(long targetServerTimestamp) {
		boolean releaseSuccess = super.release(targetServerTimestamp);
		if(releaseSuccess && releaseListener != null){
			releaseListener.onRelease(this);
		}

		return releaseSuccess;
	}
}
