// Stand-in for the HTTP client library's response headers (NoHttp): the header fields of a reply.
package com.yanzhenjie.nohttp;

import java.util.List;
import java.util.Map;

public class Headers {

    private final Map<String, List<String>> fields;

    public Headers(Map<String, List<String>> fields) {
        this.fields = fields;
    }

    /** First value of the named header field (case-insensitive), or null. */
    public String getValue(String name) {
        for (Map.Entry<String, List<String>> e : fields.entrySet()) {
            if (name.equalsIgnoreCase(e.getKey()) && !e.getValue().isEmpty()) {
                return e.getValue().get(0);
            }
        }
        return null;
    }
}
