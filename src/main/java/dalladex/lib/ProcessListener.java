/*
 * Callback pair receiving a context and name on process start and stop.
 */
package dalladex.lib;

import android.content.Context;

interface ProcessListener {
    void processStarted(Context context, String name);
    void processStopped(Context context,  String name);
}
