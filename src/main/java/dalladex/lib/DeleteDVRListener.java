/*
 * Receives DVR deletion progress as a percentage, and the bytes freed when deletion finishes.
 */
package dalladex.lib;

public interface DeleteDVRListener {
    void onDeleteFinished(long freedBytes);

    void onDeletingProgress(int percent);
}
