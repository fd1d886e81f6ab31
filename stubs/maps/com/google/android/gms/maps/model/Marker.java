// Stand-in for the Google Maps SDK's Marker (stubs/, see README): a marker the GoogleMap
// stand-in keeps; getIcon tells which icon it would be drawn with.
package com.google.android.gms.maps.model;

import android.util.Log;

public final class Marker {
    private final String id;
    private final MarkerOptions options;
    private boolean infoWindowShown;

    public Marker(String id, MarkerOptions options) {
        this.id = id;
        this.options = options;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return options.getTitle();
    }

    public String getSnippet() {
        return options.getSnippet();
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    /**
     * The SDK's Marker has no getIcon.
     */
    public BitmapDescriptor getIcon() {
        return options.getIcon();
    }

    /**
     * The flag is never cleared here, while the SDK shows one info window at a time.
     */
    public void showInfoWindow() {
        infoWindowShown = true;
        Log.d("GoogleMap", "showInfoWindow " + this);
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    @Override
    public String toString() {
        return id + " " + getPosition() + " title=" + getTitle() + " snippet=" + getSnippet();
    }
}
