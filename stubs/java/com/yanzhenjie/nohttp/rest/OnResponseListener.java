// Stand-in for the HTTP client library's response listener (NoHttp). Called on the main thread.
package com.yanzhenjie.nohttp.rest;

public interface OnResponseListener<T> {

    /** The request starts. */
    void onStart(int what);

    /** A 2xx reply arrived. */
    void onSucceed(int what, Response<T> response);

    /** IO error or a non-2xx reply. */
    void onFailed(int what, Response<T> response);

    /** After success or failure. */
    void onFinish(int what);
}
