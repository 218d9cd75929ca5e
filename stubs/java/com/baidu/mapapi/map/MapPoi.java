/* Stand-in for the Baidu Map SDK's MapPoi (the SDK is not served): nothing reads it. */
package com.baidu.mapapi.map;

public class MapPoi {
}
