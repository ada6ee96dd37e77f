// Stand-in for the HTTP client library's request method (obfuscated enum).
package com.a.a;

public enum p {
    POST
}
