/* Stand-in for the Baidu search SDK's GeoCodeResult (the SDK is not served): nothing asks for one. */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
}
