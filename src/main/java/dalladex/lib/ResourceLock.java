/*
 * Lock contract whose acquire returns a stamp that release is given back.
 */
package dalladex.lib;

interface ResourceLock {
    long acquire();

    boolean release(long stamp);
}
