/* Stand-in for LiteSuits' StringBody (not served): a request body's text, content type and charset. */
package com.litesuits.http.request.content;

public class StringBody {
    public String string;
    public String contentType;
    public String charset;

    public StringBody(String string, String contentType, String charset) {
        this.string = string;
        this.contentType = contentType;
        this.charset = charset;
    }
}
