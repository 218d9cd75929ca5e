/*
 * Builds an application/x-www-form-urlencoded request body from name-value pairs for the litesuits
 * HTTP library. The static handleString runs before the StringBody constructor and turns the pairs
 * into name=value text joined by &.
 */
package com.taltanix.daijia.consumer.uyclient.utils;

import com.litesuits.http.data.NameValuePair;
import com.litesuits.http.request.content.StringBody;

import java.net.URLEncoder;
import java.util.List;

public class UrlEncodedFormBody extends StringBody {

    public UrlEncodedFormBody(List<NameValuePair> params) {
        super(handleString(params), "application/x-www-form-urlencoded", "UTF-8");
    }

    public UrlEncodedFormBody(List<NameValuePair> params, String charset) {
        super(handleString(params), "application/x-www-form-urlencoded", charset);
    }

    private static String handleString(List<NameValuePair> params) {
        String pps;
        // A null list gives an empty body, and so does an empty list, because the loop never runs.
        if (params == null) {
            pps = "";
        } else {
            final StringBuilder result = new StringBuilder();
            boolean first = true;
            for (final NameValuePair param : params) {
                // The first flag puts & only between pairs, e.g. (a,1),(b,null) becomes a=1&b=.
                if (!first) {
                    result.append("&");
                } else {
                    first = false;
                }
                if (param.getValue() != null) {
                    // One-argument URLEncoder.encode uses the platform default charset, not the
                    // charset given to the constructor, and turns spaces into +.
                    result.append(URLEncoder.encode(param.getName()))
                            .append("=")
                            .append(URLEncoder.encode(param.getValue()));
                } else {
                    result.append(URLEncoder.encode(param.getName()))
                            .append("=");
                }
            }
            pps = result.toString();
        }
        return pps;
    }

    @Override
    public String toString() {
        return "StringEntity{" +
                "string='" + string + '\'' +
                ", charset='" + charset + '\'' +
                ", contentType='" + contentType + '\'' +
                '}';
    }

}
