// Stand-in for the Google Maps SDK's GoogleMap (stubs/, see README): no renderer and no Play
// services. It keeps what the app hands it (markers, lines, camera, info-window listener), logs
// each call under the tag "GoogleMap" so a run can read what the map would show, and draws nothing.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    static final String TAG = "GoogleMap";

    private final List<Marker> markers = new ArrayList<>();
    private final List<PolylineOptions> polylines = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2);
    private boolean myLocationEnabled;
    private OnInfoWindowClickListener infoWindowClickListener;
    private int markerCount;

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    /** Hands this map to the callback on the main thread, as the SDK does once a map is ready. */
    void handTo(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(GoogleMap.this);
            }
        });
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker("m" + markerCount++, options);
        markers.add(marker);
        Log.d(TAG, "addMarker " + marker);
        return marker;
    }

    /**
     * Returns nothing and only keeps the options, while the SDK returns a Polyline.
     */
    public void addPolyline(PolylineOptions options) {
        polylines.add(options);
        Log.d(TAG, "addPolyline " + options.getPoints().size() + " points");
    }

    public void clear() {
        markers.clear();
        polylines.clear();
        Log.d(TAG, "clear");
    }

    public void moveCamera(CameraUpdate update) {
        cameraPosition = update.resolve();
        Log.d(TAG, "camera " + cameraPosition);
    }

    /**
     * Moves the camera at once, while the SDK animates it over time.
     */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * No location permission is checked here, while the SDK throws a SecurityException without
     * one.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        Log.d(TAG, "myLocationEnabled " + enabled);
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    /** The markers the map shows now, in the order they were added. */
    public List<Marker> getMarkers() {
        return markers;
    }

    /** The lines the map shows now. */
    public List<PolylineOptions> getPolylines() {
        return polylines;
    }

    /** What a user's tap on a marker's info window does: it reaches the app's listener. */
    public void clickInfoWindow(Marker marker) {
        Log.d(TAG, "infoWindowClick " + marker);
        if (infoWindowClickListener != null) {
            infoWindowClickListener.onInfoWindowClick(marker);
        }
    }
}
