/*
 * Single callback that requests Wi-Fi be enabled manually.
 */
package dalladex.lib;

interface WifiEnableRequester {
	void requestToManuallyEnableWifi();
}
