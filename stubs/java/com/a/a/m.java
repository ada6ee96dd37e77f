// Stand-in for the app's HTTP client library (obfuscated; its entry point): makes request queues and string requests.
package com.a.a;

import com.a.a.f.f;
import com.a.a.f.h;

public class m {

    /** A new request queue. */
    public static h g() {
        return new h();
    }

    /** A request whose reply body is read as text. */
    public static f<String> a(String url, p method) {
        return new com.a.a.f.m(url, method);
    }
}
