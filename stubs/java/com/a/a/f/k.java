// Stand-in for the HTTP client library's base request class (obfuscated), extended by the app's own requests.
package com.a.a.f;

import com.a.a.p;

public abstract class k<T> extends f<T> {

    public k(String url, p method) {
        super(url, method);
    }
}
