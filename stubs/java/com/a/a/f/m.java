// Stand-in for the HTTP client library's string request (obfuscated): the reply body as text.
package com.a.a.f;

import com.a.a.f_2;
import com.a.a.p;

import java.nio.charset.Charset;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class m extends k<String> {

    private static final Pattern CHARSET = Pattern.compile("charset=\"?([^\";\\s]+)", Pattern.CASE_INSENSITIVE);

    public m(String url, p method) {
        super(url, method);
    }

    @Override
    public String a(f_2 headers, byte[] body) {
        return c(headers, body);
    }

    /** The body decoded with the charset the Content-Type names, UTF-8 if none. */
    public static String c(f_2 headers, byte[] body) {
        if (body == null) {
            return null;
        }
        String type = headers == null ? null : headers.a("Content-Type");
        Matcher cs = CHARSET.matcher(type == null ? "" : type);
        return new String(body, cs.find() && Charset.isSupported(cs.group(1)) ? Charset.forName(cs.group(1)) : Charset.forName("UTF-8"));
    }
}
