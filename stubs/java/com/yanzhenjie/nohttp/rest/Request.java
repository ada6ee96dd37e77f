// Stand-in for the HTTP client library's request (NoHttp): URL, method and form fields; parses the reply body.
package com.yanzhenjie.nohttp.rest;

import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.RequestMethod;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public abstract class Request<T> {

    final String url;
    final RequestMethod method;
    final StringBuilder form = new StringBuilder();

    protected Request(String url, RequestMethod method) {
        this.url = url;
        this.method = method;
    }

    /** Adds a form field (sent form-encoded in UTF-8). */
    public void add(String key, String value) {
        try {
            form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(key, "UTF-8"))
                    .append('=').append(value == null ? "" : URLEncoder.encode(value, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public void add(String key, int value) {
        add(key, String.valueOf(value));
    }

    public void add(String key, double value) {
        add(key, String.valueOf(value));
    }

    public String getCacheKey() {
        return url;
    }

    /** Turns the reply into the request's result. */
    public abstract T parseResponse(Headers headers, byte[] body);
}
