/*
 * On a connection timeout, reports one of two events depending on whether NetworkMonitor currently
 * allows network use.
 */
package dalladex.lib;

import android.content.Context;

abstract class NetworkTimeoutOperation extends NetworkOperation {
    @Override
    void onConnectionTimeout(Context context) {
        if (!NetworkMonitor.isNetworkAllowed(context)) {
            EventReporter.reportEvent(-7010);
            return;
        }
        EventReporter.reportEvent(-7011);
    }
}
