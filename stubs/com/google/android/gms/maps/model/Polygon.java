// Stands in for Google Play services maps (com.google.android.gms.maps), an AAR that needs the Play services app.
// Kind: plain stand-in: a polygon the map keeps; nothing draws it.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polygon {

    private final List<Polygon> owner;
    private List<LatLng> points;

    /** Made by the map: owner is the map's list of polygons. */
    public Polygon(PolygonOptions options, List<Polygon> owner) {
        // Built directly, unlike real polygons from GoogleMap.addPolygon; only the points are
        // taken, and the stroke and fill settings are dropped.
        this.owner = owner;
        this.points = new ArrayList<>(options.points);
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<>(points);
    }

    public void remove() {
        if (owner != null) {
            owner.remove(this);
        }
    }
}
