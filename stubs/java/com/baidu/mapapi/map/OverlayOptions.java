/* Stand-in for the Baidu Map SDK's OverlayOptions (the SDK is not served). */
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
