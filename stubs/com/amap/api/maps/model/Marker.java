// Stands in for the AMap 3D map SDK (com.amap.api.maps), whose map view needs native libraries.
// Kind: plain stand-in: a marker the map keeps (position, title, icon, angle); nothing draws it.
package com.amap.api.maps.model;

import java.util.List;
import java.util.function.Consumer;

public final class Marker {

    private final List<Marker> owner;
    private final Consumer<Marker> infoWindowShower;
    private LatLng position;
    /**
     * Unlike AMap's Marker, which has setTitle, setSnippet and setDraggable, this stub fixes
     * title, snippet and draggable when the marker is made.
     */
    private final String title;
    private final String snippet;
    private BitmapDescriptor icon;
    private final boolean draggable;
    private boolean visible;
    private float rotateAngle;
    private boolean removed;
    private boolean infoWindowShown;

    /**
     * Made by the map: owner is the map's list of markers; infoWindowShower asks the map's
     * InfoWindowAdapter for the window.
     */
    public Marker(MarkerOptions options, List<Marker> owner, Consumer<Marker> infoWindowShower) {
        this.owner = owner;
        this.infoWindowShower = infoWindowShower;
        this.position = options.position;
        this.title = options.title;
        this.snippet = options.snippet;
        this.icon = options.icon;
        this.draggable = options.draggable;
        this.visible = options.visible;
        this.rotateAngle = options.rotateAngle;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public boolean isDraggable() {
        return draggable;
    }

    public void setRotateAngle(float rotateAngle) {
        this.rotateAngle = rotateAngle;
    }

    public float getRotateAngle() {
        return rotateAngle;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    public void showInfoWindow() {
        if (removed) {
            return;
        }
        infoWindowShown = true;
        if (infoWindowShower != null) {
            infoWindowShower.accept(this);
        }
    }

    public void hideInfoWindow() {
        // This only clears the flag. Unlike AMap, nothing on screen changes, and the map's
        // InfoWindowAdapter is not called.
        infoWindowShown = false;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    public void remove() {
        removed = true;
        infoWindowShown = false;
        if (owner != null) {
            owner.remove(this);
        }
    }

    public boolean isRemoved() {
        return removed;
    }
}
