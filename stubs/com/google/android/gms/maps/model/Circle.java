// Stands in for Google Play services maps (com.google.android.gms.maps), an AAR that needs the Play services app.
// Kind: plain stand-in: a circle the map keeps; nothing draws it.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Circle {

    private final List<Circle> owner;
    private LatLng center;
    private double radius;
    private boolean visible;

    /** Made by the map: owner is the map's list of circles. */
    public Circle(CircleOptions options, List<Circle> owner) {
        // Unlike a real Circle, which only GoogleMap.addCircle makes, this one is built directly;
        // with a null owner, remove does nothing.
        this.owner = owner;
        this.center = options.center;
        this.radius = options.radius;
        this.visible = options.visible;
    }

    public LatLng getCenter() {
        return center;
    }

    public void setCenter(LatLng center) {
        this.center = center;
    }

    public double getRadius() {
        return radius;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    public void remove() {
        if (owner != null) {
            owner.remove(this);
        }
    }
}
