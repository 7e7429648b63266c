package dalladex.lib;

/**
 * A backend request's callback: success or failure by status code, with a connection timeout
 * reported as NetworkTimeoutOperation does.
 */
abstract class RequestCallback extends NetworkTimeoutOperation {
}
