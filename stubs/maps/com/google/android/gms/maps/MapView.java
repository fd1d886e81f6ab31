// Stand-in for the Google Maps SDK's MapView (stubs/, see README): an empty view that holds a
// GoogleMap stand-in and hands it to getMapAsync; its lifecycle calls are only logged.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final GoogleMap map = new GoogleMap();

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The map this view holds, to read what it shows. */
    public GoogleMap getMap() {
        return map;
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        map.handTo(callback);
    }

    /**
     * The lifecycle calls only log here, while the SDK's MapView needs them forwarded to run its
     * map.
     */
    public void onCreate(Bundle savedInstanceState) {
        Log.d(GoogleMap.TAG, "MapView.onCreate");
    }

    public void onResume() {
        Log.d(GoogleMap.TAG, "MapView.onResume");
    }

    public void onPause() {
        Log.d(GoogleMap.TAG, "MapView.onPause");
    }

    public void onDestroy() {
        Log.d(GoogleMap.TAG, "MapView.onDestroy");
    }

    public void onLowMemory() {
        Log.d(GoogleMap.TAG, "MapView.onLowMemory");
    }
}
