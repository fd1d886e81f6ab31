/*
 * Drives the listing, saved-routes, contacts and map screens under Robolectric against the
 * repository and tracking server that AppTestCase sets up, and checks what each screen lists, the
 * intents it starts, the files it writes and the markers it paints. Most tests seed three frames
 * with storeToday and may save them as a route first. They then open a screen through open(),
 * which runs the full activity setup and lets pending work settle before any assertion. Menu
 * clicks, dialog fields and long-press items are driven through Robolectric shadows and the
 * inherited helpers, so every expected count follows from the three seeded frames.
 */
package com.solviza.moviltracinggps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.google.android.gms.maps.model.Marker;
import com.solviza.moviltracinggps.activities.ContactosActivity;
import com.solviza.moviltracinggps.activities.ListadoActivity;
import com.solviza.moviltracinggps.activities.MainActivity;
import com.solviza.moviltracinggps.activities.MapaActivity;
import com.solviza.moviltracinggps.activities.RecorridosActivity;
import com.solviza.moviltracinggps.model.ContactInfo;
import com.solviza.moviltracinggps.ui2.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import host.Device;
import host.TrackingServer;

public class OtherScreensTest extends AppTestCase {
    /**
     * Item positions passed to longPress on the saved-routes list; the tests expect VIEW to start
     * the map, EDIT to rename, DELETE to remove and EXPORT to write a file.
     */
    private static final int VIEW = 0, EDIT = 1, DELETE = 2, EXPORT = 3;

    /**
     * Seeds three frames an hour apart, and only the middle one carries STATE_ROJO. An events
     * query therefore yields one frame, the daily list yields three, and an hour filter from 10 to
     * 11 keeps only the 10:30 frame.
     */
    private void storeToday() {
        store(Utils.formatDateTime(9, 30), 4.60, -74.05, 0);
        store(Utils.formatDateTime(10, 30), 4.61, -74.06, Utils.STATE_ROJO);
        store(Utils.formatDateTime(11, 30), 4.62, -74.07, 0);
    }

    /**
     * The activity is created, started and resumed with the given intent. Device.settle gets an
     * always-true condition here, so it waits for no particular state before returning.
     */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        Device.settle(() -> true);
        return activity;
    }

    /**
     * The listing, saved-routes and contacts screens all show their rows in a ListView with the id
     * listaFiles, so one lookup serves all three.
     */
    private static ListView list(Activity activity) {
        return (ListView) activity.findViewById(R.id.listaFiles);
    }

    /**
     * Saves today's frames as a route and returns its id; callers rely on it being the only route,
     * so index 0 is that route.
     */
    private int savedRoute() {
        repo.saveRoute("Ida", "al trabajo", repo.getTodayRoute());
        return repo.getRouteList().get(0).getId();
    }

    @Test
    public void listadoListsTodayAndFiltersByHour() {
        storeToday();
        // The main screen is brought up registered before the listing opens; the listing then
        // starts on a single row.
        startRegistered();
        ListadoActivity listado = open(ListadoActivity.class, new Intent());
        assertEquals(1, list(listado).getAdapter().getCount());
        // The daily menu item replaces the one-row view with all three seeded frames.
        shadowOf(listado).clickMenuItem(R.id.listado_diario);
        assertEquals(3, list(listado).getAdapter().getCount());
        // The filter dialog takes a start and an end hour. With 10 and 11, the 9:30 and 11:30
        // frames fall outside and only 10:30 remains.
        shadowOf(listado).clickMenuItem(R.id.listado_filtros);
        ((NumberPicker) dialog().findViewById(R.id.numberPicker1)).setValue(10);
        ((NumberPicker) dialog().findViewById(R.id.numberPicker2)).setValue(11);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, list(listado).getAdapter().getCount());
        // The remaining row's name field shows the frame's date-time in the form
        // Utils.formatDateTime builds.
        assertEquals(Utils.formatDateTime(10, 30),
                text(list(listado).getAdapter().getView(0, null, list(listado)), R.id.tvName));
    }

    @Test
    public void listadoOpensTheMapOnTheShownQuery() {
        storeToday();
        ListadoActivity listado = open(ListadoActivity.class, new Intent());
        // The listing switches to the events query before asking for the map, and the map intent
        // carries that query as the opcion extra, so only the one STATE_ROJO frame gets a marker.
        shadowOf(listado).clickMenuItem(R.id.listado_eventos);
        shadowOf(listado).clickMenuItem(R.id.listado_vermapa);
        Intent map = shadowOf(listado).getNextStartedActivity();
        assertEquals("eventos", map.getStringExtra("opcion"));
        MapaActivity mapa = open(MapaActivity.class, map);
        List<Marker> markers = mapa.map.getMarkers();
        assertEquals(1, markers.size());
        // The event frame is drawn with the naranja icon.
        assertEquals(R.mipmap.naranja, markers.get(0).getIcon().resourceId);
    }

    @Test
    public void listadoSavesTheShownListAsARoute() {
        storeToday();
        startRegistered();
        ListadoActivity listado = open(ListadoActivity.class, new Intent());
        shadowOf(listado).clickMenuItem(R.id.listado_diario);
        // Saving from the daily view stores all three listed frames under the name typed into the
        // dialog.
        shadowOf(listado).clickMenuItem(R.id.listado_guardar);
        ((EditText) dialog().findViewById(R.id.nombreruta)).setText("Mañana");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Mañana", repo.getRouteList().get(0).getName());
        assertEquals(3, repo.getSavedRoute(repo.getRouteList().get(0).getId()).size());
    }

    @Test
    public void listadoExportWritesTheFileAndPostsItsNotification() throws Exception {
        storeToday();
        ListadoActivity listado = open(ListadoActivity.class, new Intent());
        shadowOf(listado).clickMenuItem(R.id.listado_diario);
        // Exporting the daily view writes recorrido_01.csv to the public downloads folder with one
        // line per frame, three in all. It also posts a notification whose text is
        // lbOkDataToExportNotification.
        shadowOf(listado).clickMenuItem(R.id.listado_exportar);
        File csv = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "recorrido_01.csv");
        assertEquals(3, Files.readAllLines(csv.toPath()).size());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(app.getString(R.string.lbOkDataToExportNotification),
                shadowOf(notifications.getActiveNotifications()[0].getNotification()).getContentText());
        // The current-position item brings the list back to one row.
        shadowOf(listado).clickMenuItem(R.id.listado_posactual);
        assertEquals(1, list(listado).getAdapter().getCount());
    }

    @Test
    public void recorridosEditsDeletesAndOpensRoutes() {
        storeToday();
        int route = savedRoute();
        startRegistered();
        RecorridosActivity recorridos = open(RecorridosActivity.class, new Intent());
        assertEquals(1, list(recorridos).getAdapter().getCount());

        // VIEW leaves the data alone and starts the map with opcion misrecorridos and the route
        // id. The same row stays first for the later EDIT and DELETE steps.
        longPress(list(recorridos).getChildAt(0), VIEW);
        Intent map = shadowOf(recorridos).getNextStartedActivity();
        assertEquals("misrecorridos", map.getStringExtra("opcion"));
        assertEquals(route, map.getIntExtra("idruta", 0));

        // EDIT opens the name dialog, and the confirmed name is written to the repository.
        longPress(list(recorridos).getChildAt(0), EDIT);
        ((EditText) dialog().findViewById(R.id.nombreruta)).setText("Vuelta");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Vuelta", repo.getRouteList().get(0).getName());

        // DELETE needs no dialog press: the route leaves the repository and the list at once.
        longPress(list(recorridos).getChildAt(0), DELETE);
        assertTrue(repo.getRouteList().isEmpty());
        assertEquals(0, list(recorridos).getAdapter().getCount());
    }

    @Test
    public void recorridosExportsOnlyOnPlanThree() throws Exception {
        storeToday();
        savedRoute();
        startRegistered();
        RecorridosActivity recorridos = open(RecorridosActivity.class, new Intent());
        // With the plan of the server used so far, EXPORT writes nothing and only shows the
        // lbNoOptionAvailable toast.
        longPress(list(recorridos).getChildAt(0), EXPORT);
        assertEquals(app.getString(R.string.lbNoOptionAvailable), toast());

        // The server is replaced with one reporting PLAN_LARGE and the phone registers again. The
        // wait holds until the static MainActivity.planType reads PLAN_LARGE before the same row
        // is long-pressed a second time.
        server.stop();
        server = TrackingServer.start(Utils.PLAN_LARGE);
        startRegistered();
        Device.settle(() -> MainActivity.planType == Utils.PLAN_LARGE);
        longPress(list(recorridos).getChildAt(0), EXPORT);
        File csv = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "recorrido_02.csv");
        List<String> lines = Files.readAllLines(csv.toPath());
        // The route file starts with a header of name, date and description separated by
        // semicolons, followed by one line per frame, so 1 + 3 frames gives 4 lines.
        assertEquals("Ida;" + repo.getRouteList().get(0).getDate() + ";al trabajo", lines.get(0));
        assertEquals(4, lines.size());
        assertEquals(app.getString(R.string.lbOkDataToExport), toast());
    }

    /**
     * Two contacts whose position moves by the loop index: contact 0 sits at 4.7, -74.1 and
     * contact 1 at 5.7, -75.1.
     */
    private void storeContacts() {
        ArrayList<ContactInfo> contacts = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            ContactInfo contact = new ContactInfo();
            contact.contactName = "Móvil " + i;
            contact.dateTime = "2026-12-15 09:3" + i + ":00";
            contact.setLocation(4.7 + i, -74.1 - i);
            contacts.add(contact);
        }
        repo.updateContacts(contacts);
    }

    @Test
    public void drawersContactsListsTheStoredContactsAndOpensTheChosenOneOnTheMap() {
        storeContacts();
        MainActivity main = startRegistered();
        // Choosing contacts in the drawer starts ContactosActivity, and the test opens it with
        // that same intent.
        drawer(main, R.id.nav_contacts);
        Intent screen = shadowOf(main).getNextStartedActivity();
        assertEquals(ContactosActivity.class.getName(), screen.getComponent().getClassName());
        ContactosActivity contactos = open(ContactosActivity.class, screen);
        assertEquals(2, list(contactos).getAdapter().getCount());
        // The coordinates text puts longitude before latitude.
        assertEquals("-74.1 4.7", text(list(contactos).getChildAt(0), R.id.tvDescRecorrido));

        // Item 0 of the contact's long-press menu opens the map for that contact alone, passing
        // opcion contactos and its id.
        longPress(list(contactos).getChildAt(0), 0);
        Intent one = shadowOf(contactos).getNextStartedActivity();
        assertEquals("contactos", one.getStringExtra("opcion"));
        assertEquals(repo.getContacts().get(0).getContactId(), one.getIntExtra("idcontacto", 0));
        MapaActivity mapa = open(MapaActivity.class, one);
        assertEquals(1, mapa.map.getMarkers().size());
        assertEquals("Móvil 0", mapa.map.getMarkers().get(0).getTitle());

        // The myContactView menu item passes idcontacto -1, and the map then paints every stored
        // contact.
        shadowOf(contactos).clickMenuItem(R.id.myContactView);
        Intent all = shadowOf(contactos).getNextStartedActivity();
        assertEquals(-1, all.getIntExtra("idcontacto", 0));
        assertEquals(2, open(MapaActivity.class, all).map.getMarkers().size());
    }

    @Test
    public void withNoFrameTheMapAndTheListSayThereIsNoData() {
        // With no stored frame, the map on posactual paints nothing and toasts lbNoData.
        // ShadowToast.reset between steps lets each later check see only the toast that step
        // produced.
        MapaActivity mapa = open(MapaActivity.class, new Intent().putExtra("opcion", "posactual"));
        assertTrue(mapa.map.getMarkers().isEmpty());
        assertEquals(app.getString(R.string.lbNoData), toast());
        ShadowToast.reset();
        shadowOf(mapa).clickMenuItem(R.id.menu_diario);
        assertEquals(app.getString(R.string.lbNoData), toast());
        ShadowToast.reset();
        // The listing opened on an empty repository also shows no rows and the same toast.
        assertEquals(0, list(open(ListadoActivity.class, new Intent())).getAdapter().getCount());
        assertEquals(app.getString(R.string.lbNoData), toast());
    }

    @Test
    public void mapaPaintsASavedRouteAndRepaintsFromItsMenu() {
        storeToday();
        int route = savedRoute();
        MapaActivity mapa = open(MapaActivity.class,
                new Intent().putExtra("opcion", "misrecorridos").putExtra("idruta", route));
        // The saved route is painted as three markers, verde2 first and rojo last, with one
        // polyline through all three points.
        List<Marker> markers = mapa.map.getMarkers();
        assertEquals(3, markers.size());
        assertEquals(R.mipmap.verde2, markers.get(0).getIcon().resourceId);
        assertEquals(R.mipmap.rojo, markers.get(2).getIcon().resourceId);
        assertEquals(3, mapa.map.getPolylines().get(0).getPoints().size());

        // The current-position item repaints only the newest frame, at latitude 4.62, and sets the
        // camera zoom to 21.
        shadowOf(mapa).clickMenuItem(R.id.menu_posactual);
        assertEquals(1, mapa.map.getMarkers().size());
        assertEquals(4.62, mapa.map.getMarkers().get(0).getPosition().latitude, 0);
        assertEquals(21, mapa.map.getCameraPosition().zoom, 0);

        // a menu pick before the map is ready paints nothing, and the map then paints its option
        MapaActivity early = Robolectric.buildActivity(MapaActivity.class,
                new Intent().putExtra("opcion", "misrecorridos").putExtra("idruta", route)).create().get();
        // Only create() has run, so map is still null when the menu is clicked. The wait polls
        // until the field is assigned.
        shadowOf(early).clickMenuItem(R.id.menu_posactual);
        Device.settle(() -> early.map != null);
        // Three markers show that the route from the intent was painted, not the one-frame
        // posactual view picked earlier.
        assertEquals(3, early.map.getMarkers().size());
    }
}
