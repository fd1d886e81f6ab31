// Stand-in for the Google Maps SDK's BitmapDescriptor (stubs/, see README): the icon's resource.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    /**
     * The SDK's BitmapDescriptor exposes no resource id.
     */
    public final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
