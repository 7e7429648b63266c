/*
 * Reports a cryptographic failure as an IOException, so handlers catching IOException also catch
 * it.
 */
package dalladex.lib;

import java.io.IOException;

class CryptoException extends IOException {
    CryptoException(String message) {
        super(message);
    }
}
