package dalladex.lib;

/**
 * State of a live preview stream; -1 means the stream failed.
 */
interface PreviewStateListener {
    void onStateChanged(int state);
}
