/*
 * Throwable subclass that carries only a message string.
 */
package dalladex.lib;

public class nativeException extends Throwable {
    public nativeException(String message) {
        super (message);
        return;
    }
}
