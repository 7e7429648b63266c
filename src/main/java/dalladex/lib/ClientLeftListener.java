/*
 * Callback interface whose single method signals that a client has left.
 */
package dalladex.lib;

interface ClientLeftListener {

    public void clientLeft();
}
