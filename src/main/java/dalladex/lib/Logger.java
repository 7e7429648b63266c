/*
 * Receives messages as plain strings, informational ones through i and errors through e.
 */
package dalladex.lib;

public interface Logger {
    void i(String info);

    void e(String error);
}
