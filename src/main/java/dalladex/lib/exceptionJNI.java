/*
 * A String argument is reported through CrashHandler; the other constructors do nothing.
 */
package dalladex.lib;

public class exceptionJNI {
    public exceptionJNI(String arg) {
        CrashHandler.reportCaughtException(arg);
    }

    public exceptionJNI() {
    }

    public exceptionJNI(int num) {

    }
}
