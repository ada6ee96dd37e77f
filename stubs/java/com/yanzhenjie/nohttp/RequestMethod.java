// Stand-in for the HTTP client library's request method (NoHttp).
package com.yanzhenjie.nohttp;

public enum RequestMethod {
    POST
}
