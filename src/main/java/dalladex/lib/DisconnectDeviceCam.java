/*
 * Computes the MAC for a Hawk-style authorization header with HmacSHA256, and defines the
 * disconnect request and response bodies. buildHawkAuthHeader writes the request parts one per
 * line into a normalized string, signs that string with the key and returns the Base64 digest.
 */
package dalladex.lib;

import android.util.Base64;

import com.fasterxml.jackson.annotation.JsonCreator;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

final class DisconnectDeviceCam {

    static String buildHawkAuthHeader(String hawkKey, Long timestamp, URI uri, String nonce,
            String method, String payload) {
        // Layout, with each line ending in a newline: "hawk.1.header", timestamp, nonce, method,
        // path with query, host, port, an empty line, then the escaped payload.
        StringBuilder sNormalizedStr = new StringBuilder(1024);
        sNormalizedStr.append("hawk.");
        sNormalizedStr.append(1);
        sNormalizedStr.append('.');
        sNormalizedStr.append("header");
        sNormalizedStr.append('\n');

        sNormalizedStr.append(timestamp);
        sNormalizedStr.append('\n');

        sNormalizedStr.append(nonce);
        sNormalizedStr.append('\n');

        // Locale.ENGLISH keeps case mapping independent of the device locale, so "get" always
        // becomes "GET".
        sNormalizedStr.append(method.toUpperCase(Locale.ENGLISH));
        sNormalizedStr.append('\n');

        sNormalizedStr.append(uri.getRawPath());
        if (uri.getQuery() != null) {
            sNormalizedStr.append('?');
            sNormalizedStr.append(uri.getRawQuery());
        }
        sNormalizedStr.append('\n');

        sNormalizedStr.append(uri.getHost().toLowerCase(Locale.ENGLISH));
        sNormalizedStr.append('\n');

        int port = uri.getPort();
        if (port == -1) {
            if ("http".equals(uri.getScheme())) {
                port = 80;
            } else  if ("https".equals(uri.getScheme())) {
                port = 443;
            } else {
                throw new RuntimeException("Bad URI");
            }
        }
        sNormalizedStr.append(port);
        sNormalizedStr.append('\n');
        sNormalizedStr.append('\n');

        // Backslashes are doubled before newlines are escaped, because the reverse order would
        // double the backslash just inserted; a payload of a, newline, b becomes a, backslash, n,
        // b. A null payload throws NullPointerException.
        String escaped = payload.replace("\\", "\\\\").replace("\n", "\\n");

        sNormalizedStr.append(escaped);
        sNormalizedStr.append('\n');

        String normalizedStr = sNormalizedStr.toString();
        try {
            // Checked crypto failures are rethrown as RuntimeException. The 32-byte SHA-256 MAC
            // encodes to 44 Base64 characters, and NO_WRAP keeps them on one line.
            Mac mac = Mac.getInstance("HmacSHA256");
            try {
                mac.init(new SecretKeySpec(hawkKey.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            } catch (InvalidKeyException e) {
                throw new RuntimeException("Invalid key", e);
            }
            byte[] macbytes = mac.doFinal(normalizedStr.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(macbytes, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("Unknown encryption algorithm", e);
        }
    }

    static class Request extends BaseRequest {

        long currentTimeMillis;

        @JsonCreator
        Request() {

        }

        public Request(long currentTimeMillis) {
            this.currentTimeMillis = currentTimeMillis;
        }
    }

    static class Response {
        long currentTimeMillis;
        boolean disconnected;

        @JsonCreator
        private Response() {

        }

        public Response(long currentTimeMillis, boolean disconnected) {
            this.currentTimeMillis = currentTimeMillis;
            this.disconnected = disconnected;
        }
    }

}
