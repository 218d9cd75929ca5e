/* Stand-in for the Baidu search SDK's TransitRouteResult (the SDK is not served): nothing asks for one. */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class TransitRouteResult extends SearchResult {
}
