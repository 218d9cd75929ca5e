/* Stand-in for the Baidu search SDK's SearchResult (the SDK is not served): a result's error code. */
package com.baidu.mapapi.search.core;

public class SearchResult {
    public enum ERRORNO { NO_ERROR, RESULT_NOT_FOUND }

    public ERRORNO error;
}
