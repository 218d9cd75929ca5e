/* Stand-in for the Baidu search SDK's PoiDetailResult (the SDK is not served): nothing asks for one. */
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {
}
