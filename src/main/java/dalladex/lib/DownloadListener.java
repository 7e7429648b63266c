/*
 * Callbacks for a download's completion, its failure and its progress updates.
 */
package dalladex.lib;

interface DownloadListener {

	void onDownloadComplete();

	void onDownloadFailed();

	void onProgressChanged(int progress);
}
