package dalladex.lib;

class CryptoException extends Exception {
    CryptoException(String message) {
        super(message);
    }
}
