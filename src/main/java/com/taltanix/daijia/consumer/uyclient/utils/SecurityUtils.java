/*
 * Produces request timestamps and a signature token, where getToken hashes the sorted parameter
 * values together with a fixed key string.
 */
package com.taltanix.daijia.consumer.uyclient.utils;

import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;

public class SecurityUtils {

	public static String getTimestamp() {
		// The locale does not change getTimeInMillis, so the result is the current epoch
		// milliseconds as decimal text.
		Calendar c = Calendar.getInstance(Locale.CHINESE);
		return String.valueOf(c.getTimeInMillis());
	}

	public static String getToken(List<NameValuePair> nvps) {
		List<String> keyList = new LinkedList<String>();
		if (null != nvps && !nvps.isEmpty()) {
            for (NameValuePair item : nvps) {
                try {
                    keyList.add(item.getValue());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
		}
		keyList.add("YOUR_ADMIN_KEY");
		// Only values are signed, not names, and sorting makes the token independent of the order
		// of nvps.
		Collections.sort(keyList);
		Sha1 encrype = new Sha1();
		// The hash input is List.toString in the platform default charset, so brackets and ", "
		// separators are part of what is hashed.
		return encrype.getDigestOfString(keyList.toString().getBytes());
	}
}
