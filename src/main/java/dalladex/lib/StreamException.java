/*
 * Checked IOException subtype that carries only a message and, being final, cannot be subclassed.
 */
package dalladex.lib;

import java.io.IOException;

final class StreamException extends IOException {
    StreamException(String message) {
        super(message);
    }
}
