package dalladex.lib;

/**
 * Base of the RPC request bodies; the receiving server fills headerData from the HTTP headers.
 */
class BaseRequest extends HeaderHolder {
}
