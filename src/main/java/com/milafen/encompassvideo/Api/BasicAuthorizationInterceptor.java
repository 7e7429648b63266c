/*
 * OkHttp interceptor that rebuilds each outgoing request with an Authorization header holding a
 * fixed string, then passes it on down the chain.
 */
package com.milafen.encompassvideo.Api;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends the given credentials as the Authorization header of each request.
 */
public class BasicAuthorizationInterceptor implements Interceptor {
    private final String authStr;

    public BasicAuthorizationInterceptor(String authStr) {
        this.authStr = authStr;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // header() replaces any Authorization value already set rather than adding a second one.
        Request request = chain.request().newBuilder()
                .header("Authorization", authStr)
                .build();
        return chain.proceed(request);
    }
}
