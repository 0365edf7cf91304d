/*
 * Replacement for Fast Android Networking's RxJava 2 request, written for this project because the
 * real library is not served by any registry available here. Only what the app calls is provided.
 */
package com.rx2androidnetworking;

import java.io.IOException;
import java.util.List;

import com.androidnetworking.error.ANError;
import com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Cancellable;
import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * A built POST request. Nothing is sent until the observable from
 * {@link #getObjectObservable(Class)} is subscribed; each subscription sends the request once,
 * blocking the subscribing thread (callers use subscribeOn(Schedulers.io())). Disposing the
 * subscription cancels the call. Every failure is delivered to onError as an {@link ANError}.
 */
public final class Rx2ANRequest {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private static final Object CLIENT_LOCK = new Object();
    private static OkHttpClient sharedClient;

    private final String url;
    private final List<String[]> formParameters;
    private final String jsonBody;

    Rx2ANRequest(String url, List<String[]> formParameters, String jsonBody) {
        this.url = url;
        this.formParameters = formParameters;
        this.jsonBody = jsonBody;
    }

    /**
     * Sends the request on subscribe; on a 2xx reply parses the body with Gson into {@code cls},
     * emits it and completes.
     */
    public <T> Observable<T> getObjectObservable(final Class<T> cls) {
        return Observable.create(new ObservableOnSubscribe<T>() {
            @Override
            public void subscribe(ObservableEmitter<T> emitter) {
                execute(emitter, cls);
            }
        });
    }

    private <T> void execute(ObservableEmitter<T> emitter, Class<T> cls) {
        Request request;
        try {
            request = new Request.Builder().url(url).post(body()).build();
        } catch (RuntimeException e) {
            // Malformed or null URL: the request can never reach a server.
            emitter.tryOnError(new ANError("connectionError", 0, null, "Bad request URL: " + url, e));
            return;
        }

        final Call call = client().newCall(request);
        emitter.setCancellable(new Cancellable() {
            @Override
            public void cancel() {
                call.cancel();
            }
        });

        int code;
        String text;
        Response response = null;
        try {
            response = call.execute();
            code = response.code();
            ResponseBody body = response.body();
            text = body == null ? "" : body.string();
        } catch (IOException e) {
            String detail = call.isCanceled() ? "requestCancelledError" : "connectionError";
            emitter.tryOnError(new ANError(detail, 0, null, e.toString(), e));
            return;
        } finally {
            if (response != null) {
                response.close();
            }
        }

        if (code < 200 || code > 299) {
            emitter.tryOnError(new ANError("responseFromServerError", code, text,
                    "HTTP " + code + " from " + url, null));
            return;
        }

        T value;
        try {
            value = new Gson().fromJson(text, cls);
        } catch (RuntimeException e) {
            emitter.tryOnError(new ANError("parseError", code, text, e.toString(), e));
            return;
        }
        if (value == null) {
            // Empty body (or a literal null): Rx cannot emit null.
            emitter.tryOnError(new ANError("parseError", code, text, "Empty reply body", null));
            return;
        }

        emitter.onNext(value);
        emitter.onComplete();
    }

    private RequestBody body() {
        if (jsonBody != null) {
            return RequestBody.create(JSON, jsonBody);
        }
        FormBody.Builder form = new FormBody.Builder();
        for (String[] parameter : formParameters) {
            form.add(parameter[0], parameter[1]);
        }
        return form.build();
    }

    private static OkHttpClient client() {
        synchronized (CLIENT_LOCK) {
            if (sharedClient == null) {
                // A plain OkHttpClient with OkHttp's default ten-second timeouts and no cache, not
                // the client the library configures in AndroidNetworking.initialize, so
                // interceptors and settings given there never apply to these requests.
                sharedClient = new OkHttpClient();
            }
            return sharedClient;
        }
    }
}
