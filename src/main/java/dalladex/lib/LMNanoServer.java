/*
 * Runs an embedded NanoHTTPD server that routes each request by reflection to a public
 * one-argument method of the concrete subclass. serve picks the method name, then either hands the
 * raw session to a session handler or decodes the POST body into the handler's request type. In
 * the second case it attaches the version header as HeaderData and writes the returned object back
 * as JSON. Failures become plain-text 404, 400 or 500 responses and are logged to file. makeSecure
 * switches the server to HTTPS, using a fresh RSA key and a self-signed certificate assembled by
 * hand in DER.
 */
package dalladex.lib;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.net.ssl.KeyManagerFactory;

import fi.iki.elonen.NanoHTTPD;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * HTTP server for calls from a peer device. The method is named by the "method" query parameter,
 * or by the path. A public api_<method> (or api_<method>_v<n>) taking the session answers it
 * directly; otherwise the public method of that name taking a request (a HeaderHolder) gets the
 * JSON body, and its result is sent back as JSON.
 */
abstract class LMNanoServer extends NanoHTTPD {
    final Context context;
    final SdkInstance dallaDex;
    private final int apiVersion;

    LMNanoServer(int port, int apiVersion, List<FaceDetectionInput> callbacks, SdkInstance sdkInstance) {
        super(port);
        this.apiVersion = apiVersion;
        this.dallaDex = sdkInstance;
        this.context = sdkInstance.getContext();
    }

    @Override
    public Response serve(IHTTPSession session) {
        // A method query parameter wins over the path. Without one, the path "/status/" becomes
        // "status", and "/" becomes an empty name.
        String name = splitQuery(session.getQueryParameterString()).get("method");
        if (name == null) {
            name = session.getUri().replaceAll("^/+|/+$", "");
        }
        try {
            // getMethods lists only public methods, inherited ones included, so non-public
            // handlers are never reached; the first match in its order is the one called.
            for (java.lang.reflect.Method m : getClass().getMethods()) {
                Class<?>[] params = m.getParameterTypes();
                // Only single-parameter methods can be handlers; the parameter type then decides
                // which of the two branches applies.
                if (params.length != 1) {
                    continue;
                }
                if (params[0] == IHTTPSession.class && (m.getName().equals("api_" + name)
                        || m.getName().startsWith("api_" + name + "_v"))) {
                    m.setAccessible(true);
                    return (Response) m.invoke(this, session);
                }
                if (m.getName().equals(name) && HeaderHolder.class.isAssignableFrom(params[0])) {
                    String body = getPOSTData(session);
                    // A missing body is read as an empty JSON object, so every request field keeps
                    // its default.
                    HeaderHolder request = (HeaderHolder) SystemUtil.fromJson(body == null ? "{}" : body, params[0]);
                    request.headerData = new HeaderData();
                    String version = session.getHeaders().get("server-api-version");
                    // An absent header counts as version 0. A non-numeric one throws
                    // NumberFormatException, which the generic catch turns into a 400.
                    request.headerData.version = version == null ? 0 : Integer.parseInt(version);
                    m.setAccessible(true);
                    Object result = m.invoke(this, request);
                    // A null result is treated as a server fault, not as an empty reply.
                    if (result == null) {
                        return internalError("no result");
                    }
                    return newFixedLengthResponse(Response.Status.OK, "application/json", SystemUtil.toJson(result));
                }
            }
            return newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "unknown method:" + name);
        } catch (InvocationTargetException e) {
            AppLogger.getInstance(context).logErrorToFile("LMNanoServer", name, SystemUtil.getStackTrace(e.getCause()));
            return internalError(String.valueOf(e.getCause()));
        } catch (Exception e) {
            AppLogger.getInstance(context).logErrorToFile("LMNanoServer", name, SystemUtil.getStackTrace(e));
            return badRequest(String.valueOf(e.getMessage()));
        }
    }

    /**
     * The raw body of a POST that is neither a form nor multipart, or null when there is none.
     */
    static String getPOSTData(IHTTPSession session) throws IOException, ResponseException {
        Map<String, String> files = new HashMap<>();
        session.parseBody(files);
        return files.get("postData");
    }

    static JSONObject getPOSTDataJSON(IHTTPSession session) throws IOException, ResponseException, JSONException {
        String body = getPOSTData(session);
        return new JSONObject(body == null ? "{}" : body);
    }

    /**
     * Splits a raw query into decoded key/value pairs. For example, "a=1&b&a=2" gives {a=2, b=""}:
     * a later key replaces an earlier one, and a key without "=" gets an empty value.
     */
    final Map<String, String> splitQuery(String query) {
        Map<String, String> result = new HashMap<>();
        // No query at all yields an empty map.
        if (query == null) {
            return result;
        }
        for (String pair : query.split("&")) {
            int idx = pair.indexOf('=');
            // A pair that fails to decode is logged and skipped, and the remaining pairs are still
            // kept.
            try {
                result.put(URLDecoder.decode(idx < 0 ? pair : pair.substring(0, idx), "UTF-8"),
                        idx < 0 ? "" : URLDecoder.decode(pair.substring(idx + 1), "UTF-8"));
            } catch (Exception e) {
                AppLogger.logThrowable(e);
            }
        }
        return result;
    }

    static Response ok(String message) {
        return newFixedLengthResponse(Response.Status.OK, "text/plain", message);
    }

    static Response badRequest(String message) {
        return newFixedLengthResponse(Response.Status.BAD_REQUEST, "text/plain", message);
    }

    static Response internalError() {
        return internalError("Internal Error");
    }

    static Response internalError(String message) {
        return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, "text/plain", message);
    }

    /**
     * Received files are uploaded by the pending-task check.
     */
    void tasksOnFileReceived(LMFileInfo[] infos) {
        // The received file infos are not used here; only the pending-task check is started.
        dallaDex.getListener().checkForPendingTasks(null);
    }

    /**
     * Serves HTTPS with a key pair and self-signed certificate made for this server.
     */
    final void makeSecure() throws IOException {
        try {
            // A new 2048-bit key pair is made on each call, so every call produces a different
            // certificate.
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            KeyPair keyPair = generator.generateKeyPair();
            // The same algorithm element goes into both the signed part and the outer certificate,
            // as X.509 requires the two to match.
            byte[] algorithm = der(0x30, new byte[]{6, 9, 0x2A, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xF7, 0x0D, 1, 1, 0x0B}, new byte[]{5, 0});
            // This one name is used as both issuer and subject, which makes the certificate
            // self-signed.
            byte[] name = der(0x30, der(0x31, der(0x30, new byte[]{6, 3, 0x55, 4, 3}, der(0x0C, "LMNanoServer".getBytes("UTF-8")))));
            SimpleDateFormat utc = new SimpleDateFormat("yyMMddHHmmss'Z'", Locale.US);
            utc.setTimeZone(TimeZone.getTimeZone("UTC"));
            long now = System.currentTimeMillis();
            // Valid from one day before now until 3650 days after, written as UTCTime (tag 0x17)
            // in yyMMddHHmmss'Z' form.
            byte[] validity = der(0x30, der(0x17, utc.format(new Date(now - 86400000L)).getBytes("UTF-8")),
                    der(0x17, utc.format(new Date(now + 3650L * 86400000L)).getBytes("UTF-8")));
            // The to-be-signed sequence holds, in order: a random non-negative serial of at most
            // 63 bits, the algorithm, issuer, validity, subject and the encoded public key. With
            // no version element, it is a version 1 certificate.
            byte[] tbs = der(0x30, der(0x02, new BigInteger(63, new SecureRandom()).toByteArray()), algorithm, name,
                    validity, name, keyPair.getPublic().getEncoded());
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initSign(keyPair.getPrivate());
            signature.update(tbs);
            // The signature goes in a BIT STRING, whose leading 0 byte says no bits are unused.
            byte[] cert = der(0x30, tbs, algorithm, der(0x03, new byte[]{0}, signature.sign()));
            // Parsing the built bytes back throws if they do not form a certificate, before
            // anything is stored.
            Certificate certificate = CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(cert));
            // The key entry and the KeyManagerFactory must be given the same password; the start
            // time in hex serves as that password.
            char[] password = Long.toHexString(now).toCharArray();
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // load(null, null) creates an empty in-memory store, which must be done before any
            // entry is set.
            keyStore.load(null, null);
            keyStore.setKeyEntry("server", keyPair.getPrivate(), password, new Certificate[]{certificate});
            KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            factory.init(keyStore, password);
            makeSecure(makeSSLSocketFactory(keyStore, factory), null);
        } catch (GeneralSecurityException e) {
            // Security failures are rethrown as IOException to fit the declared throws clause.
            throw new IOException(e);
        }
    }

    /**
     * One DER element: tag, definite length, then the parts in order.
     */
    private static byte[] der(int tag, byte[]... parts) {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            body.write(part, 0, part.length);
        }
        int length = body.size();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(tag);
        // Lengths under 128 take one byte. Lengths from 128 to 255 take 0x81 and then the byte, so
        // 200 gives 81 C8. From 256 up it is 0x82 and two bytes, so 300 gives 82 01 2C.
        if (length >= 256) {
            out.write(0x82);
            out.write(length >> 8);
        } else if (length >= 128) {
            out.write(0x81);
        }
        // write keeps only the low 8 bits, giving either the single length byte or the low half of
        // a two-byte length.
        out.write(length);
        out.write(body.toByteArray(), 0, length);
        return out.toByteArray();
    }
}
