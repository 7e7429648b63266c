package dalladex.lib;

/**
 * Header values carried beside an RPC request (HeaderHolder.headerData), kept out of its JSON.
 */
final class HeaderData {
    /** The caller's server-api-version header. */
    int version;
}
