/*
 * Lazily builds one shared JSON object holding a fixed versionCode and versionName. It uses
 * double-checked locking on a volatile field, with EventReporter.class as the lock, so every
 * caller gets the same node.
 */
package dalladex.lib;

import android.content.Context;
import android.content.pm.PackageManager;

import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

final class VersionInfo {
    private static volatile ObjectNode versionNode;
    static ObjectNode getVersionInfo(Context context) {
        if (versionNode == null) {
            synchronized (EventReporter.class) {
                if (versionNode == null) {
                    versionNode = JsonNodeFactory.instance.objectNode()
                            .put("versionCode", 70021).put("versionName", "4.0.0");
            // A failed package lookup only prints a stack trace; the fixed values stay set.
            try {
                PackageManager pm = context.getPackageManager();
                pm.getPackageInfo(context.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
                }
            }
        }
        return versionNode;
    }
}
// end class VersionInfo
