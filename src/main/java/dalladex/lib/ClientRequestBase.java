/*
 * Base for remote-call clients built on AbstractHttpLink. callRemote passes a method name and its
 * parameters to send, together with whatever failure listener is currently set.
 */
package dalladex.lib;

import android.content.Context;

import androidx.annotation.Nullable;

import java.util.ArrayList;

abstract class ClientRequestBase extends AbstractHttpLink {
    @Nullable
    AbstractHttpLink.FailureListener listener = null;

    ClientRequestBase(Context context) {
        super(context, 50, 50, true, new ArrayList<>());
    }

    final <T> T callRemote(String methodName, Object params) {
        return send(methodName, params, listener);
    }
}
