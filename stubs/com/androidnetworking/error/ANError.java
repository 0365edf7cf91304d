/*
 * Replacement for Fast Android Networking's request error type, written for this project because
 * the real library is not served by any registry available here. Only what the app calls is
 * provided.
 */
package com.androidnetworking.error;

/**
 * The single error type delivered to onError by the request observables. The app tells failures
 * apart by {@link #getErrorDetail()}:
 * <ul>
 * <li>{@code "connectionError"}: no response was received (I/O failure, unknown host, timeout,
 * malformed URL);</li>
 * <li>{@code "responseFromServerError"}: the server answered with a non-2xx status;</li>
 * <li>{@code "parseError"}: the 2xx body could not be turned into the requested class;</li>
 * <li>{@code "requestCancelledError"}: the call was cancelled (only when the subscription was
 * disposed, so in practice it is not delivered).</li>
 * </ul>
 */
public class ANError extends Exception {

    private static final long serialVersionUID = 1L;

    private final String errorDetail;
    /**
     * The library's ANError exposes the status and reply body through getErrorCode and
     * getErrorBody; this stub keeps both private, so only toString shows them.
     */
    private final int errorCode;
    private final String errorBody;

    /**
     * @param errorCode HTTP status for "responseFromServerError", otherwise 0
     * @param errorBody reply body for "responseFromServerError", otherwise null
     */
    public ANError(String errorDetail, int errorCode, String errorBody, String message, Throwable cause) {
        super(message, cause);
        this.errorDetail = errorDetail;
        this.errorCode = errorCode;
        this.errorBody = errorBody;
    }

    /** One of "connectionError", "responseFromServerError", "parseError", "requestCancelledError". */
    public String getErrorDetail() {
        return errorDetail;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("ANError(").append(errorDetail);
        if (errorCode != 0) {
            sb.append(", code=").append(errorCode);
        }
        if (getMessage() != null) {
            sb.append(", ").append(getMessage());
        }
        if (errorBody != null && !errorBody.isEmpty()) {
            String body = errorBody.length() > 200 ? errorBody.substring(0, 200) + "..." : errorBody;
            sb.append(", body=").append(body);
        }
        return sb.append(')').toString();
    }
}
