// Stand-in for the HTTP client library's response (NoHttp): the parsed reply body.
package com.yanzhenjie.nohttp.rest;

public class Response<T> {

    /**
     * Only the body is kept, unlike the library's response, which also carries the headers, status
     * code and any exception.
     */
    private final T body;

    Response(T body) {
        this.body = body;
    }

    /** The reply body (null when the request failed before a body was read). */
    public T get() {
        return body;
    }
}
