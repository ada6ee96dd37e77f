// Stand-in for the HTTP client library's string request (NoHttp): the reply body as text.
package com.yanzhenjie.nohttp.rest;

import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.RequestMethod;

import java.nio.charset.Charset;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringRequest extends RestRequest<String> {

    private static final Pattern CHARSET = Pattern.compile("charset=\"?([^\";\\s]+)", Pattern.CASE_INSENSITIVE);

    public StringRequest(String url, RequestMethod method) {
        super(url, method);
    }

    @Override
    public String parseResponse(Headers headers, byte[] body) {
        return parseResponseString(headers, body);
    }

    /** The body decoded with the charset the Content-Type names, UTF-8 if none. */
    public static String parseResponseString(Headers headers, byte[] body) {
        // A null body gives null here, unlike the library, which returns an empty string for a
        // missing or empty body.
        if (body == null) {
            return null;
        }
        String type = headers == null ? null : headers.getValue("Content-Type");
        Matcher cs = CHARSET.matcher(type == null ? "" : type);
        return new String(body, cs.find() && Charset.isSupported(cs.group(1)) ? Charset.forName(cs.group(1)) : Charset.forName("UTF-8"));
    }
}
