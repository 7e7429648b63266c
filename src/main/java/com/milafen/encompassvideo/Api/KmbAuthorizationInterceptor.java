package com.milafen.encompassvideo.Api;

import com.milafen.encompassvideo.Models.KmbUser;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends the user's auth token (the KmbUser as JSON) in the Authorization header of each request.
 */
public class KmbAuthorizationInterceptor implements Interceptor {
    private final KmbUser kmbUser;

    public KmbAuthorizationInterceptor(KmbUser kmbUser) {
        this.kmbUser = kmbUser;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request().newBuilder()
                .header("Authorization", kmbUser.getAuthToken())
                .build();
        return chain.proceed(request);
    }
}
