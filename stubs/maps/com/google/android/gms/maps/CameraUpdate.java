// Stand-in for the Google Maps SDK's CameraUpdate (stubs/, see README): a target and zoom, or
// bounds to fit into a box of pixels, from which the camera is worked out.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    private static final float MAX_ZOOM = 21;

    private final LatLng target;
    private final float zoom;
    private final LatLngBounds bounds;
    private final int width;
    private final int height;

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int width, int height) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.width = width;
        this.height = height;
    }

    /** The camera this update leads to: a 256-pixel world tile doubles with each zoom level. */
    CameraPosition resolve() {
        if (bounds == null) {
            return new CameraPosition(target, zoom);
        }
        double lngSpan = bounds.northeast.longitude - bounds.southwest.longitude;
        // Latitude is fitted linearly over 180 degrees rather than on the SDK's Mercator
        // projection, so the zoom differs from the SDK's.
        double latSpan = bounds.northeast.latitude - bounds.southwest.latitude;
        double fit = Math.min(zoomFor(width, lngSpan, 360), zoomFor(height, latSpan, 180));
        return new CameraPosition(bounds.getCenter(), (float) Math.min(fit, MAX_ZOOM));
    }

    private static double zoomFor(int pixels, double span, double worldSpan) {
        if (span <= 0) {
            return MAX_ZOOM;
        }
        return Math.log(pixels * worldSpan / (256 * span)) / Math.log(2);
    }
}
