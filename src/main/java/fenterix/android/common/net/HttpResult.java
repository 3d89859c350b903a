/*
 * Immutable holder for one HTTP response: the status code, its message, and the whole body already
 * read as text.
 */
package fenterix.android.common.net;

/**
 * The outcome of an HTTP request: status code, status message and the body as text.
 */
public class HttpResult {
    public final int code;
    public final String message;
    public final String body;

    public HttpResult(final int code, final String message, final String body) {
        this.code = code;
        this.message = message;
        this.body = body;
    }
}
