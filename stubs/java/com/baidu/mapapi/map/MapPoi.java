/*
 * Stand-in for the Baidu map SDK's point of interest (the SDK cannot be had). The stand-in map has
 * no points of interest, so none is ever tapped.
 */
package com.baidu.mapapi.map;

public class MapPoi {
}
