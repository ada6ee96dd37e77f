// Stand-in for the app's HTTP client library, NoHttp (its entry point): makes request queues and string requests.
package com.yanzhenjie.nohttp;

import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;
import com.yanzhenjie.nohttp.rest.StringRequest;

public class NoHttp {

    /** A new request queue. */
    public static RequestQueue newRequestQueue() {
        return new RequestQueue();
    }

    /** A request whose reply body is read as text. */
    public static Request<String> createStringRequest(String url, RequestMethod method) {
        return new StringRequest(url, method);
    }
}
