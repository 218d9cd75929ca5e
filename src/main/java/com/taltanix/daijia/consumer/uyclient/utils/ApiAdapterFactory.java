/*
 * Lazily creates and caches one ApiAdapter, choosing Api9Adapter on Gingerbread or later and
 * Api7Adapter on older releases.
 */
package com.taltanix.daijia.consumer.uyclient.utils;

import android.os.Build;

public class ApiAdapterFactory {

	private static ApiAdapter apiAdapter;

	public static ApiAdapter getApiAdapter() {
		if (null == apiAdapter) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				apiAdapter = new Api9Adapter();
			} else {
				apiAdapter = new Api7Adapter();
			}
		}
		return apiAdapter;
	}

}
