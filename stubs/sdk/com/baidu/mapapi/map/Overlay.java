/*
 * Stand-in for the Baidu map SDK class com.baidu.mapapi.map.Overlay:
 * the element type of MapView.getOverlays(). Overlays are plain holders; nothing is drawn.
 */
package com.baidu.mapapi.map;

public abstract class Overlay {
}
