/*
 * Gives every screen test the same phone. Before each test it resets MainActivity's static fields,
 * prepares the loopback tracking server with the plan from plan(), and opens a TrackingRepository;
 * after each test it stops the server. The helpers act as a user would: they start the activity,
 * store fixes, and tap drawer items, menus, dialog buttons and rows. Most of these actions end
 * with a Device.settle call before the test reads any result.
 */
package com.solviza.moviltracinggps;

import android.app.AlertDialog;
import android.app.Application;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solviza.moviltracinggps.activities.MainActivity;
import com.solviza.moviltracinggps.database.TrackingRepository;
import com.solviza.moviltracinggps.model.GpsFrame;
import com.solviza.moviltracinggps.model.ServerConnector;
import com.solviza.moviltracinggps.ui2.Utils;

import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import host.Device;
import host.TrackingServer;

/** A phone with the app installed, its tracking server on loopback, and the app's own classes. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected Application app;
    protected TrackingServer server;
    protected TrackingRepository repo;

    /** The plan the tracking server gives a phone it registers. */
    protected int plan() {
        // Overriding this changes only the plan passed to the server; setUpPhone still resets
        // MainActivity.planType to PLAN_SMALL whatever this returns.
        return Utils.PLAN_SMALL;
    }

    @Before
    public void setUpPhone() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // a new process: the app's static state as its classes first set it
        MainActivity.registered = false;
        MainActivity.activated = false;
        MainActivity.gpsEnabled = false;
        MainActivity.planType = Utils.PLAN_SMALL;
        // The reset runs before Device.prepare and before any activity is built, so no value set
        // by an earlier test is seen by this one.
        MainActivity.trackList = new ArrayList<>();
        server = Device.prepare(app, plan());
        repo = new TrackingRepository(app);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Registers the phone with the server first, and starts once the start's check has taken it in. */
    protected MainActivity startRegistered() {
        // The register request reaches the server before the activity exists, so the check the
        // activity makes when it starts already finds this IMEI.
        ServerConnector.fetchUrl(ServerConnector.registerUrl + Device.IMEI + "&email=user@example.com");
        MainActivity activity = start();
        Device.settle(() -> MainActivity.activated);
        return activity;
    }

    /** Stores a fix as GetUbicacionService does: fix time, altitude, event and save time. */
    protected GpsFrame store(String fixTime, double latitude, double longitude, int event) {
        GpsFrame frame = new GpsFrame();
        frame.setDateTime(fixTime);
        frame.setLocation(latitude, longitude);
        frame.setAltitude(2600);
        frame.setSpeed(36.0);
        frame.setEvent(event);
        frame.setImei(Device.IMEI);
        frame.setRecordDate(fixTime);
        repo.saveFrame(frame);
        // Returns the row read back from the repository, not the object built above, so callers
        // get values the repository sets, such as the track id passed to markFrameSent.
        return repo.getLastFrame();
    }

    /** The drawer item a user taps. */
    protected static void drawer(MainActivity activity, int item) {
        NavigationView drawer = (NavigationView) activity.findViewById(R.id.nav_view);
        drawer.getMenu().performIdentifierAction(item, 0);
        // The condition is always true, so this settle call is made for its own work, not to wait
        // on any state.
        Device.settle(() -> true);
    }

    /** The list a drawer screen shows. */
    protected static RecyclerView shownList(MainActivity activity) {
        // The cast assumes a list screen has been put into mi_contenedor; any other first child
        // makes it throw ClassCastException.
        return (RecyclerView) ((ViewGroup) activity.findViewById(R.id.mi_contenedor)).getChildAt(0);
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    protected static AlertDialog dialog() {
        // Returns the last alert dialog shown, or null when none has been shown, which tests use
        // to check that no dialog opened.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Taps a button of the dialog on screen; its listener runs on the main looper. */
    protected static void press(int button) {
        dialog().getButton(button).performClick();
        Device.settle(() -> true);
    }

    /** Opens the hour filter from the options menu and picks its start and end times. */
    protected static void filterByHour(MainActivity activity, int startHour, int startMinute, int endHour, int endMinute) {
        shadowOf(activity).clickMenuItem(R.id.menu_filtros);
        ((TimePickerDialog) dialog()).updateTime(startHour, startMinute);
        // After this press, dialog() returns the dialog opened for the end time, so the start time
        // must be set and confirmed first.
        press(DialogInterface.BUTTON_POSITIVE);
        ((TimePickerDialog) dialog()).updateTime(endHour, endMinute);
        press(DialogInterface.BUTTON_POSITIVE);
    }

    /** Long-presses a row and picks an item, by its place, of the context menu that opens. */
    protected static void longPress(View row, int item) {
        row.performLongClick();
        Device.settle(() -> true);
        shadowOf(dialog()).clickOnItem(item);
        Device.settle(() -> true);
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
