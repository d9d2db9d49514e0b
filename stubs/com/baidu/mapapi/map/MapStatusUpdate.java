/*
 * Stand-in for the Baidu map SDK's status change (the SDK is not served): a new target, a new
 * zoom, or both; what it leaves out stays as it was.
 */
package com.baidu.mapapi.map;

public class MapStatusUpdate {
    /** The new status; a null target or a NaN zoom leaves that part as it was. */
    private final MapStatus change;

    MapStatusUpdate(MapStatus change) {
        this.change = change;
    }

    MapStatus applyTo(MapStatus status) {
        return new MapStatus(change.target != null ? change.target : status.target,
                Float.isNaN(change.zoom) ? status.zoom : change.zoom);
    }
}
