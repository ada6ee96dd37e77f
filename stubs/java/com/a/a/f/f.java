// Stand-in for the HTTP client library's request (obfuscated): URL, method and form fields; parses the reply body.
package com.a.a.f;

import com.a.a.f_2;
import com.a.a.p;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public abstract class f<T> {

    final String url;
    final p method;
    final StringBuilder form = new StringBuilder();

    protected f(String url, p method) {
        this.url = url;
        this.method = method;
    }

    /** Adds a form field (sent form-encoded in UTF-8). */
    public void a(String key, String value) {
        try {
            form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(key, "UTF-8"))
                    .append('=').append(value == null ? "" : URLEncoder.encode(value, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public void a(String key, int value) {
        a(key, String.valueOf(value));
    }

    public void a(String key, double value) {
        a(key, String.valueOf(value));
    }

    public String getCacheKey() {
        return url;
    }

    /** Turns the reply into the request's result. */
    public abstract T a(f_2 headers, byte[] body);
}
