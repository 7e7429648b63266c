/*
 * Resource contract: acquire returns a long; release takes one and returns a boolean.
 */
package dalladex.lib;

interface ResourceHandle
{
    boolean release(long owner);

    long acquire();
}
