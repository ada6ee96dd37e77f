// Stand-in for the HTTP client library's response headers (obfuscated): the header fields of a reply.
package com.a.a;

import java.util.List;
import java.util.Map;

public class f_2 {

    private final Map<String, List<String>> fields;

    public f_2(Map<String, List<String>> fields) {
        this.fields = fields;
    }

    /** First value of the named header field (case-insensitive), or null. */
    public String a(String name) {
        for (Map.Entry<String, List<String>> e : fields.entrySet()) {
            if (name.equalsIgnoreCase(e.getKey()) && !e.getValue().isEmpty()) {
                return e.getValue().get(0);
            }
        }
        return null;
    }
}
