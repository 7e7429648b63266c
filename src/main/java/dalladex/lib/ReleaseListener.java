/*
 * Callback told when a ReleaseNotifyingBuffer has been released successfully.
 */
package dalladex.lib;

interface ReleaseListener {
	void onRelease(ReleaseNotifyingBuffer buffer);
}
