/*
 * Base for network callbacks that report a connection timeout as event -7010 when NetworkMonitor
 * disallows network use, and as -7011 otherwise.
 */
package dalladex.lib;

import android.content.Context;

abstract class ConnectionTimeoutHandler extends ContextUploadCallback {
    ConnectionTimeoutHandler(Context context) {
        super(context);
    }

    ConnectionTimeoutHandler(Context context, byte marker) {
        super(context, (byte) 0);
    }

    @Override void onConnectionTimeout(Context context) {
        if (!NetworkMonitor.isNetworkAllowed(context))
            EventReporter.reportEvent(-7010);
        else EventReporter.reportEvent(-7011);
    }
}
