// Stand-in for the HTTP client library's response (obfuscated): the parsed reply body.
package com.a.a.f;

public class i<T> {

    private final T body;

    i(T body) {
        this.body = body;
    }

    /** The reply body (null when the request failed before a body was read). */
    public T b() {
        return body;
    }
}
