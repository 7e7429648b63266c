/*
 * Callback receiving a context, an integer status and a response string, plus a stopListening
 * hook.
 */
package dalladex.lib;

import android.content.Context;

interface ResponseListener {
    void onResponse(Context context, int status, String response);

    void stopListening();
}
