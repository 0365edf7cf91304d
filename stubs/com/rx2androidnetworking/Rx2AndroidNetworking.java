/*
 * Replacement for Fast Android Networking's RxJava 2 entry point, written for this project because
 * the real library is not served by any registry available here. Only what the app calls is
 * provided.
 */
package com.rx2androidnetworking;

/**
 * Starts building a request. Requests are sent with OkHttp when the observable returned by
 * {@link Rx2ANRequest#getObjectObservable(Class)} is subscribed to.
 */
public final class Rx2AndroidNetworking {

    private Rx2AndroidNetworking() {
    }

    /** A POST to {@code url}; add a form or JSON body on the returned builder, then build(). */
    public static Rx2PostRequestBuilder post(String url) {
        // The library also offers get, put, delete and more; only post here.
        return new Rx2PostRequestBuilder(url);
    }
}
