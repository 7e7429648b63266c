/*
 * Callback that receives the count of files still waiting for transfer.
 */
package dalladex.lib;

public interface PendingFilesToTransferListener {
    void pendingFilesToTransfer(int numberOfFilesRemaining);
}
