// Stands in for the AMap 3D map SDK (com.amap.api.maps), whose map view needs native libraries.
// Kind: plain stand-in (source of map tiles; the stand-in map loads none).
package com.amap.api.maps.model;

public interface TileProvider {

    int getTileWidth();

    int getTileHeight();
}
