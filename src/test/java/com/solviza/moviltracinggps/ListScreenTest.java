/*
 * Tests the list screen reached from the drawer: the frames it shows, the detail dialog a row
 * opens, the hour filter, and the options that save the list as a named route or export it to a
 * CSV file. listScreen stores the frames, starts the activity registered or not, and opens the
 * list. Whether the phone is registered decides which options are allowed.
 */
package com.solviza.moviltracinggps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.solviza.moviltracinggps.activities.MainActivity;
import com.solviza.moviltracinggps.model.GpsFrame;
import com.solviza.moviltracinggps.ui2.Utils;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class ListScreenTest extends AppTestCase {
    /**
     * Options menu item ids passed to clickMenuItem, one for saving the list and one for exporting
     * it.
     */
    private static final int SAVE = 8;
    private static final int EXPORT = 7;

    private MainActivity listScreen(int frames, boolean registered) {
        for (int i = 0; i < frames; i++) {
            // Frame i gets latitude 4.5 + i, so row 1 is at 5.5, -74.05, the position its details
            // show below.
            store(Utils.formatDateTime(10, i), 4.5 + i, -74.05, 0);
        }
        MainActivity activity = registered ? startRegistered() : start();
        drawer(activity, R.id.nav_list);
        return activity;
    }

    private void saveAs(MainActivity activity, String name) {
        shadowOf(activity).clickMenuItem(SAVE);
        ((EditText) dialog().findViewById(R.id.nombreruta)).setText(name);
        ((EditText) dialog().findViewById(R.id.descruta)).setText("por la mañana");
        press(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void listShowsTodaysFramesAndARowOpensItsDetails() {
        MainActivity activity = listScreen(3, false);
        RecyclerView list = shownList(activity);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(Utils.formatDateTime(10, 1), text(list.findViewHolderForAdapterPosition(1).itemView, R.id.tvName));
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("5.5 - -74.05", text(dialog().getWindow().getDecorView(), R.id.detallesPos));
    }

    @Test
    public void aQueryWithNoFramesEmptiesTheShownList() {
        MainActivity activity = listScreen(3, true);
        RecyclerView list = shownList(activity);
        assertEquals(3, list.getChildCount());
        // Picks 3:00 to 3:10, a window that holds none of the stored frames, since all of them
        // were made with Utils.formatDateTime(10, i).
        filterByHour(activity, 3, 0, 3, 10);
        assertEquals(app.getString(R.string.lbNoData), toast());
        // A query with no frames clears the rows already on screen instead of leaving the previous
        // three.
        assertEquals(0, list.getChildCount());
    }

    @Test
    public void saveStoresTheListAsANamedRoute() {
        MainActivity activity = listScreen(3, true);
        saveAs(activity, "Ruta 1");
        assertEquals(app.getString(R.string.lbOkDataToSave), toast());
        assertEquals("Ruta 1", repo.getRouteList().get(0).getName());
        assertEquals("por la mañana", repo.getRouteList().get(0).getDescription());
        // The route keeps all three listed frames, looked up by the id the route list gives.
        assertEquals(3, repo.getSavedRoute(repo.getRouteList().get(0).getId()).size());
    }

    @Test
    public void saveRefusesAnEmptyName() {
        MainActivity activity = listScreen(3, true);
        saveAs(activity, "");
        assertEquals(app.getString(R.string.lbNameEmpty), toast());
        assertTrue(repo.getRouteList().isEmpty());
    }

    @Test
    public void saveKeepsThePlansRouteLimit() {
        MainActivity activity = listScreen(3, true);
        ArrayList<GpsFrame> none = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            // Three routes with no frames are stored directly in the repository, enough to reach
            // the route limit of the plan from plan().
            repo.saveRoute("Ruta " + i, "", none);
        }
        shadowOf(activity).clickMenuItem(SAVE);
        assertEquals(app.getString(R.string.lbLimitReached), toast());
        // The limit is checked before the name dialog would open, so no dialog was shown and no
        // fourth route is stored.
        assertNull(dialog());
        assertEquals(3, repo.getTotalRoutes());
    }

    @Test
    public void exportWritesThePlansShareOfTheListToDownloadsAndNotifies() throws Exception {
        MainActivity activity = listScreen(12, true);
        shadowOf(activity).clickMenuItem(EXPORT);
        File csv = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "recorrido_solviza.csv");
        List<String> lines = Files.readAllLines(csv.toPath());
        // Twelve frames are listed but only ten lines are written, which is the share this test
        // expects of the plan.
        assertEquals(10, lines.size());
        // Each line is the toString of a trackList frame, in list order.
        assertEquals(MainActivity.trackList.get(0).toString(), lines.get(0));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(app.getString(R.string.lbOkDataToExportNotification),
                shadowOf(notifications.getActiveNotifications()[0].getNotification()).getContentText());
    }

    @Test
    public void exportIsRefusedToAnUnregisteredPhone() {
        MainActivity activity = listScreen(3, false);
        shadowOf(activity).clickMenuItem(EXPORT);
        assertEquals(app.getString(R.string.valNotRegistred), toast());
    }
}
