/*
 * Callback contract for reporting an event with a priority and text.
 */
package dalladex.lib;

import android.content.Context;

interface EventReporter2 {
  void reportEvent(Context applicationContext, int priority, String info);
}
