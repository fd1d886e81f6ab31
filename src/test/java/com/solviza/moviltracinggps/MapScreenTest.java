/*
 * Tests the map MainActivity shows: the reference marker when nothing is stored, the current
 * position, today's route, the hour filter, the events view, and the details opened from an info
 * window. storeToday stores three plain frames twenty minutes apart, each 0.01 further in latitude
 * and longitude, and markersOnceThereAre waits for a given marker count.
 */
package com.solviza.moviltracinggps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;
import com.solviza.moviltracinggps.activities.MainActivity;
import com.solviza.moviltracinggps.ui2.Utils;

import org.junit.Test;

import java.util.List;

import host.Device;

public class MapScreenTest extends AppTestCase {

    private static GoogleMap map(MainActivity activity) {
        return ((MapView) activity.findViewById(R.id.mapView)).getMap();
    }

    private static List<Marker> markersOnceThereAre(MainActivity activity, int count) {
        Device.settle(() -> map(activity).getMarkers().size() == count);
        return map(activity).getMarkers();
    }

    private void storeToday() {
        store(Utils.formatDateTime(10, 0), 4.60, -74.05, 0);
        store(Utils.formatDateTime(10, 20), 4.61, -74.06, 0);
        store(Utils.formatDateTime(10, 40), 4.62, -74.07, 0);
    }

    @Test
    public void withoutFramesTheMapShowsTheReferencePoint() {
        MainActivity activity = start();
        Marker reference = markersOnceThereAre(activity, 1).get(0);
        // With no stored frame, a single "No Data" marker is shown with its info window open, at
        // zoom 9.
        assertEquals("No Data", reference.getTitle());
        assertTrue(reference.isInfoWindowShown());
        assertEquals(9, map(activity).getCameraPosition().zoom, 0);
    }

    @Test
    public void startShowsTheCurrentPosition() {
        storeToday();
        MainActivity activity = start();
        Marker current = markersOnceThereAre(activity, 1).get(0);
        // Only the latest frame, at 4.62, is marked on start, and it uses the amarillo icon.
        assertEquals(4.62, current.getPosition().latitude, 0);
        assertEquals(R.mipmap.amarillo, current.getIcon().resourceId);
        assertTrue(map(activity).isMyLocationEnabled());
    }

    @Test
    public void todaysRouteIsMarkedFirstGreenLastRedWithALine() {
        storeToday();
        MainActivity activity = start();
        markersOnceThereAre(activity, 1);
        shadowOf(activity).clickMenuItem(R.id.menu_diario);
        // The daily view replaces the single marker with one per frame, so the wait is for three.
        List<Marker> markers = markersOnceThereAre(activity, 3);
        assertEquals(R.mipmap.verde2, markers.get(0).getIcon().resourceId);
        assertEquals(R.mipmap.amarillo, markers.get(1).getIcon().resourceId);
        assertEquals(R.mipmap.rojo, markers.get(2).getIcon().resourceId);
        // Snippets number frames from one, so the second marker reads "2: 4.61 -74.06".
        assertEquals("2: 4.61 -74.06", markers.get(1).getSnippet());
        assertEquals(3, map(activity).getPolylines().get(0).getPoints().size());
        // The camera target 4.61 is both the middle frame's latitude and the mean of 4.60, 4.61
        // and 4.62.
        assertEquals(4.61, map(activity).getCameraPosition().target.latitude, 1e-9);
        // The daily view also fills MainActivity.trackList with the three frames.
        assertEquals(3, MainActivity.trackList.size());
    }

    @Test
    public void hourFilterTakesTheTwoPickedTimes() {
        storeToday();
        MainActivity activity = startRegistered();
        markersOnceThereAre(activity, 1);
        filterByHour(activity, 10, 10, 10, 30);
        // Only the 10:20 frame falls between 10:10 and 10:30, so the wait ends when it is the
        // first marker's title, and it must be the only marker.
        Device.settle(() -> map(activity).getMarkers().get(0).getTitle().equals(Utils.formatDateTime(10, 20)));
        assertEquals(1, map(activity).getMarkers().size());
    }

    @Test
    public void hourFilterNeedsARegisteredPhone() {
        MainActivity activity = start();
        shadowOf(activity).clickMenuItem(R.id.menu_filtros);
        assertEquals(app.getString(R.string.valNotRegistred), toast());
    }

    @Test
    public void eventsAreMarkedByTheirKind() {
        storeToday();
        store(Utils.formatDateTime(10, 50), 4.63, -74.08, Utils.STATE_ROJO);
        store(Utils.formatDateTime(11, 0), 4.64, -74.09, Utils.STATE_FUCSIA);
        MainActivity activity = start();
        markersOnceThereAre(activity, 1);
        shadowOf(activity).clickMenuItem(R.id.menu_eventos);
        // Only the two frames with a non-zero event are marked, and the three plain frames from
        // storeToday are left out.
        List<Marker> markers = markersOnceThereAre(activity, 2);
        assertEquals(R.mipmap.rojo, markers.get(0).getIcon().resourceId);
        assertEquals(app.getString(R.string.lbBtnSOS), markers.get(0).getSnippet());
        assertEquals(R.mipmap.fucsia, markers.get(1).getIcon().resourceId);
    }

    @Test
    public void tappedInfoWindowOpensThatFramesDetails() {
        storeToday();
        MainActivity activity = start();
        markersOnceThereAre(activity, 1);
        shadowOf(activity).clickMenuItem(R.id.menu_diario);
        // The second of the three daily markers is the 10:20 frame, so the details below are
        // checked against that frame.
        map(activity).clickInfoWindow(markersOnceThereAre(activity, 3).get(1));
        View details = dialog().getWindow().getDecorView();
        assertEquals(Utils.formatDateTime(10, 20), text(details, R.id.detallesFecha2));
        assertEquals("4.61 - -74.06", text(details, R.id.detallesPos));
        // The altitude is the 2600 that store always sets, shown with a " mts" suffix, and event 0
        // leaves the event field empty.
        assertEquals("2600 mts", text(details, R.id.detallesAltitud));
        assertEquals("", text(details, R.id.detallesEvento));
    }
}
