/*
 * Checks the string UrlEncodedFormBody builds. Pairs are joined with "&" and a null value becomes
 * empty. Spaces become "+", while "&", "=" and "+" are percent-escaped. Non-ASCII text becomes
 * percent-encoded UTF-8 bytes in both names and values. A null list gives an empty string.
 */
package com.taltanix.daijia.consumer.uyclient.utils;

import static org.junit.Assert.assertEquals;

import com.litesuits.http.data.NameValuePair;
import com.taltanix.daijia.consumer.uyclient.AppTestCase;

import java.util.Arrays;

import org.junit.Test;

public class UrlEncodedFormBodyTest extends AppTestCase {

    @Test
    public void encodesNamesAndValuesAsAForm() {
        UrlEncodedFormBody body = new UrlEncodedFormBody(Arrays.asList(new NameValuePair("phone", "13800138000"),
                new NameValuePair("memo", null), new NameValuePair("地址 a&b", "东城区 1=1+")));
        assertEquals("phone=13800138000&memo=&%E5%9C%B0%E5%9D%80+a%26b=%E4%B8%9C%E5%9F%8E%E5%8C%BA+1%3D1%2B", body.string);
        assertEquals("", new UrlEncodedFormBody(null).string);
    }
}
