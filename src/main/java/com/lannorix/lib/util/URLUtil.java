package com.lannorix.lib.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * URL helpers of the WebDAV library.
 */
public class URLUtil {

    /**
     * Percent-encodes each path segment of a whole URL in the given charset, keeping "scheme://host/"
     * and the "/" separators; a space becomes %20.
     */
    public static String encode(String url, String charset) throws UnsupportedEncodingException {
        int host = url.indexOf("://");
        int start = host < 0 ? 0 : url.indexOf('/', host + 3) + 1;
        if (host >= 0 && start == 0) {
            return url;
        }
        StringBuilder result = new StringBuilder(url.substring(0, start));
        String[] segments = url.substring(start).split("/", -1);
        for (int i = 0; i < segments.length; i++) {
            if (i > 0) {
                result.append('/');
            }
            result.append(URLEncoder.encode(segments[i], charset).replace("+", "%20"));
        }
        return result.toString();
    }
}
