/* Stand-in for the Baidu search SDK's DrivingRouteLine (the SDK is not served): a straight line from start to end. */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.utils.DistanceUtil;

public class DrivingRouteLine {
    private final RouteNode starting;
    private final RouteNode terminal;

    DrivingRouteLine(RouteNode starting, RouteNode terminal) {
        this.starting = starting;
        this.terminal = terminal;
    }

    public RouteNode getStarting() {
        return starting;
    }

    public RouteNode getTerminal() {
        return terminal;
    }

    /** Metres, great-circle. */
    public int getDistance() {
        return (int) Math.round(DistanceUtil.getDistance(starting.getLocation(), terminal.getLocation()));
    }
}
