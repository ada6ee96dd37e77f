// Stand-in for the Baidu map SDK's MapPoi (a point of interest on the map; no map here has any).
package com.baidu.mapapi.map;

public class MapPoi {
}
