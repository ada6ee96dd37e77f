// Stand-in for the HTTP client library's response listener (obfuscated). Called on the main thread.
package com.a.a.f;

public interface d<T> {

    /** The request starts. */
    void a(int what);

    /** A 2xx reply arrived. */
    void a(int what, i<T> response);

    /** IO error or a non-2xx reply. */
    void b(int what, i<T> response);

    /** After success or failure. */
    void b(int what);
}
