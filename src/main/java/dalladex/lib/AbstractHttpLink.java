/*
 * send calls newCall, which builds the client once through initialize and posts the request. The
 * reply is then checked and, on success, read by Jackson into the generic return type of this
 * class's public one-argument method named like the call. client and stopped are volatile because
 * close may run on another thread while calls are in flight. close cancels calls in flight and
 * makes later sends return null at once.
 */
package dalladex.lib;

import android.content.Context;

import androidx.annotation.Nullable;

import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.net.Socket;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * JSON RPC link to a peer device (a SmartCam or a DeviceCam client). A call posts the request as
 * JSON to getBaseUrl() with the method name in the query; the answer is read as the return type of
 * this link's public method of the same name. Failures return null and go to the listener, code 0
 * when the peer could not be reached.
 */
abstract class AbstractHttpLink {
    /**
     * code is the HTTP status, or 0 when the call failed with an IOException.
     */
    interface FailureListener {
        void failed(int code, String message);
    }

    final Context context;
    final AppLogger logger;
    /** Version sent in the server-api-version header. */
    private final int apiVersion;
    /**
     * Chooses the URL scheme and whether initialize sets up TLS.
     */
    private final boolean secure;
    volatile OkHttpClient client;
    volatile boolean stopped;

    AbstractHttpLink(Context context, int apiVersion, int peerVersion, boolean secure,
                     List<FaceDetectionInput> interceptors) {
        this.context = context;
        this.apiVersion = apiVersion;
        this.secure = secure;
        this.logger = AppLogger.getInstance(context);
    }

    abstract String getHost();

    final String getBaseUrl() {
        return (secure ? "https://" : "http://") + getHost();
    }

    /**
     * Source of sockets for the factory given to OkHttp in initialize; the default is a new
     * unconnected socket.
     */
    public Socket createSocket() throws IOException {
        return new Socket();
    }

    /**
     * Synchronized with an early return, so racing callers build exactly one client.
     */
    final synchronized void initialize() {
        if (client != null) {
            return;
        }
        // 10 s to connect and 30 s per read, unless newCall overrides the read timeout.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .socketFactory(new ProxySocketFactory(this::createSocket));
        if (secure) {
            // The peer serves a self-signed certificate made when it starts, so no chain can be
            // checked on this local link.
            X509TrustManager trustPeer = new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType) { }

                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType) { }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }
            };
            try {
                SSLContext sslContext = SSLContext.getInstance("TLS");
                sslContext.init(null, new TrustManager[]{trustPeer}, new SecureRandom());
                builder.sslSocketFactory(sslContext.getSocketFactory(), trustPeer)
                        .hostnameVerifier((hostname, session) -> true);
            } catch (Exception e) {
                // If TLS setup throws, the error is logged and the client is built with OkHttp's
                // default TLS settings.
                AppLogger.logThrowable(e);
            }
        }
        client = builder.build();
    }

    @SuppressWarnings("unchecked")
    final <T> T send(String method, Object request, @Nullable FailureListener listener) {
        // A stopped link answers null without touching the network.
        if (stopped) {
            return null;
        }
        try (Response response = newCall(method, request, 0).execute()) {
            // A missing body counts as empty; the whole body is read into memory.
            String body = response.body() == null ? "" : response.body().string();
            if (!response.isSuccessful()) {
                logger.logErrorToFile("HttpLink", method, "code=" + response.code() + ", body=" + body);
                if (listener != null) {
                    listener.failed(response.code(), body);
                }
                return null;
            }
            Type type = responseType(method);
            // No matching method, or an empty body, yields null even for a successful call.
            if (type == null || body.isEmpty()) {
                return null;
            }
            // The cast is unchecked; a T that differs from the declared return type fails later,
            // as a ClassCastException at the caller.
            return (T) SystemUtil.getJsonMapper().readValue(body,
                    SystemUtil.getJsonMapper().getTypeFactory().constructType(type));
        } catch (IOException e) {
            // Network errors and Jackson parse errors both land here, since Jackson's exceptions
            // are IOExceptions; both report code 0.
            logger.logErrorToFile("HttpLink", method, String.valueOf(e));
            // Failures after close, such as calls it cancelled, are not reported.
            if (listener != null && !stopped) {
                listener.failed(0, String.valueOf(e.getMessage()));
            }
            return null;
        }
    }

    /**
     * A call of the method with the request as JSON body; readTimeoutMs 0 keeps the link's timeout.
     */
    final Call newCall(String method, Object request, long readTimeoutMs) {
        initialize();
        // A per-call timeout derives a client through newBuilder, which shares the pool and
        // dispatcher; 60000 gives a 60 s read.
        OkHttpClient c = readTimeoutMs == 0 ? client
                : client.newBuilder().readTimeout(readTimeoutMs, TimeUnit.MILLISECONDS).build();
        return c.newCall(new okhttp3.Request.Builder()
                .url(getBaseUrl() + "/?method=" + method)
                .addHeader("server-api-version", String.valueOf(apiVersion))
                .addHeader("device-id", SystemUtil.getDeviceId(context))
                .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                        SystemUtil.toJson(request)))
                .build());
    }

    private Type responseType(String method) {
        for (Method m : getClass().getMethods()) {
            if (m.getName().equals(method) && m.getParameterTypes().length == 1) {
                // The generic return type keeps its type arguments, so a List of some model is
                // read as that list, not as raw maps.
                return m.getGenericReturnType();
            }
        }
        return null;
    }

    void close() {
        // Set before cancelling, so the cancelled calls' errors go unreported and new sends return
        // at once.
        stopped = true;
        OkHttpClient c = client;
        if (c != null) {
            // cancelAll makes calls in flight fail with an IOException; evictAll closes idle
            // pooled connections.
            c.dispatcher().cancelAll();
            c.connectionPool().evictAll();
        }
    }
}
