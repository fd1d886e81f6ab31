// Stand-in for the Google Maps SDK's OnMapReadyCallback (stubs/, see README).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
