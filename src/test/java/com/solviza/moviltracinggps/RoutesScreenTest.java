/*
 * Checks the saved-routes screen reached from the main drawer, where routes show in a RecyclerView
 * rather than a ListView. routesScreen seeds two frames, saves them as one route and opens the
 * screen. Each test then clicks or long-presses that single row and checks the repository, the
 * shown list or the exported file.
 */
package com.solviza.moviltracinggps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.solviza.moviltracinggps.activities.MainActivity;
import com.solviza.moviltracinggps.activities.MapaActivity;
import com.solviza.moviltracinggps.model.Route;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

public class RoutesScreenTest extends AppTestCase {

    /** A saved route of two frames, and the routes screen opened from the drawer. */
    private MainActivity routesScreen() {
        // Two frames five minutes apart on the same day, so getTodayRoute returns both and the
        // saved route holds two.
        store("2026-12-15 10:00:00", 4.6, -74.05, 0);
        store("2026-12-15 10:05:00", 4.7, -74.15, 0);
        repo.saveRoute("Ida", "al trabajo", repo.getTodayRoute());
        MainActivity activity = startRegistered();
        drawer(activity, R.id.nav_routes);
        return activity;
    }

    /**
     * Long-press item positions, matching those used on the ListView routes screen; no VIEW entry
     * is needed because a plain click on the row opens the map.
     */
    private static final int EDIT = 1, DELETE = 2, EXPORT = 3;

    private void longPressFirstRow(MainActivity activity, int item) {
        // Row 0 must already be laid out, because findViewHolderForAdapterPosition returns null
        // for a position that has no bound view.
        longPress(shownList(activity).findViewHolderForAdapterPosition(0).itemView, item);
    }

    @Test
    public void routesAreListedAndARowOpensItOnTheMap() {
        MainActivity activity = routesScreen();
        RecyclerView list = shownList(activity);
        assertEquals(1, list.getAdapter().getItemCount());
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Ida", text(row, R.id.tvNameRecorrido));
        assertEquals("al trabajo", text(row, R.id.tvDescRecorrido));
        row.performClick();
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals(MapaActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("misrecorridos", map.getStringExtra("opcion"));
        assertEquals(repo.getRouteList().get(0).getId(), map.getIntExtra("idruta", 0));
    }

    @Test
    public void editRenamesTheRoute() {
        MainActivity activity = routesScreen();
        longPressFirstRow(activity, EDIT);
        // The rename dialog opens filled with the current name.
        assertEquals("Ida", ((EditText) dialog().findViewById(R.id.nombreruta)).getText().toString());
        ((EditText) dialog().findViewById(R.id.nombreruta)).setText("Vuelta");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Vuelta", repo.getRouteList().get(0).getName());
        // The row is rebound after the rename, so the shown name follows the repository.
        assertEquals("Vuelta", text(shownList(activity).findViewHolderForAdapterPosition(0).itemView, R.id.tvNameRecorrido));
    }

    @Test
    public void deleteRemovesTheRoute() {
        MainActivity activity = routesScreen();
        longPressFirstRow(activity, DELETE);
        // A deletion is confirmed with the lbOkDataDeleted toast.
        assertTrue(ShadowToast.showedToast(app.getString(R.string.lbOkDataDeleted)));
        assertTrue(repo.getRouteList().isEmpty());
        assertEquals(0, shownList(activity).getAdapter().getItemCount());
    }

    @Test
    public void exportWritesTheRouteWithItsHeaderLine() throws Exception {
        MainActivity activity = routesScreen();
        longPressFirstRow(activity, EXPORT);
        // Route export uses a fixed file name. After the header, each line holds date-time,
        // latitude, longitude, speed, altitude and event, so two frames give three lines.
        File csv = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "miruta_solviza.csv");
        List<String> lines = Files.readAllLines(csv.toPath());
        Route route = repo.getRouteList().get(0);
        assertEquals("Ida;" + route.getDate() + ";al trabajo", lines.get(0));
        assertEquals(3, lines.size());
        assertEquals("2026-12-15 10:00:00;4.6;-74.05;36.0;2600;0", lines.get(1));
    }
}
