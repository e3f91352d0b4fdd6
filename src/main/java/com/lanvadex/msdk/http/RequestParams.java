/*
 * Map of form fields whose String view is the encoded request body, with shortcuts for int and
 * long values.
 */
package com.lanvadex.msdk.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Form parameters of one request, in insertion order. toString() gives the
 * application/x-www-form-urlencoded UTF-8 body; a null value is sent empty.
 */
public class RequestParams extends LinkedHashMap<String, String> {

    /**
     * String.valueOf stores the number as decimal text, e.g. put("n", 5) stores "5".
     */
    public String put(String key, int value) {
        return put(key, String.valueOf(value));
    }

    public String put(String key, long value) {
        return put(key, String.valueOf(value));
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> e : entrySet()) {
                // A separator goes before every entry but the first: {a=1, b=x y} gives a=1&b=x+y,
                // since URLEncoder turns a space into '+'.
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=');
                sb.append(e.getValue() == null ? "" : URLEncoder.encode(e.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // The Java platform always supports UTF-8, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}
