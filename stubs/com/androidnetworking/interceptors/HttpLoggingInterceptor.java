/*
 * Replacement for Fast Android Networking's logging interceptor, written for this project because
 * the real library is not served by any registry available here. Only what the app calls is
 * provided.
 */
package com.androidnetworking.interceptors;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * OkHttp interceptor that passes every request through unchanged. At {@link Level#NONE} (the
 * default) it logs nothing; at {@link Level#BASIC} it prints one line per request and per reply.
 */
public final class HttpLoggingInterceptor implements Interceptor {

    /** How much to log. */
    public enum Level {
        /** No logging. */
        NONE,
        /** One line with method and URL for the request, and status and URL for the reply. */
        BASIC
    }

    /**
     * The library's Level also has HEADERS and BODY; this stub offers only NONE and BASIC.
     */
    private volatile Level level = Level.NONE;

    public Level getLevel() {
        return level;
    }

    public void setLevel(Level level) {
        if (level == null) {
            throw new NullPointerException("level == null");
        }
        this.level = level;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (level == Level.NONE) {
            return chain.proceed(request);
        }
        // Prints to standard output, without the body sizes and timing the library's BASIC lines
        // include.
        System.out.println("--> " + request.method() + " " + request.url());
        Response response = chain.proceed(request);
        System.out.println("<-- " + response.code() + " " + request.method() + " " + request.url());
        return response;
    }
}
