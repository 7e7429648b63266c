/*
 * Keeps a list of weak references to output streams, so a stream in the list can still be garbage
 * collected.
 */
package dalladex.lib;

import androidx.annotation.NonNull;

import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class LiveStreamMonitor {

    private List<WeakReference<OutputStream>> lms = new ArrayList<>();

    public LiveStreamMonitor(@NonNull OutputStream str) {

    }

}
