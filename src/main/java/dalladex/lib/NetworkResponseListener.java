/*
 * Marks a ResponseListener as one for network responses, adding no methods of its own.
 */
package dalladex.lib;

interface NetworkResponseListener extends ResponseListener {
}
