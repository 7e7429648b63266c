/*
 * Holds request-id prefixes and builds ids for asset configuration requests.
 */
package dalladex.lib;

class FailedHTTPRequestUtil
{
    static final String REQUEST_ID_PREFIX_CONTINUOUS_UPDATE = "continuous_";
    static final String REQUEST_ID_PREFIX_CREATE_ON_GOING_TRIP = "onGoing_";

    /**
     * Example: prefix "continuous_" and asset "A1" give "configuration_continuous__A1", with a
     * double underscore.
     */
    static String getRequestIdForAssetConfiguration(String prefix, String assetId)
    {
        return "configuration_" +
                prefix +
                "_" +
                assetId;
    }
}
