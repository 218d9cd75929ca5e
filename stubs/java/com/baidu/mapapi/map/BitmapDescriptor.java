/* Stand-in for the Baidu Map SDK's BitmapDescriptor (the SDK is not served): keeps what the icon was made from. */
package com.baidu.mapapi.map;

public class BitmapDescriptor {
    final Object source;

    BitmapDescriptor(Object source) {
        this.source = source;
    }
}
