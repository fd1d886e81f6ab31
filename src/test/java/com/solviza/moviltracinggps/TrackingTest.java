/*
 * Runs the location, sending and contact-sync paths end to end under Robolectric. Simulated fixes
 * go from the LocationManager shadow into GetUbicacionService, are stored as frames and appear on
 * MainActivity's map and list. Alarms the app schedules start the frame-sending and contact-sync
 * services, which talk to the test TrackingServer. Each service is built and started by hand once
 * its alarm has shown which service it starts, and Device.settle polls until background work
 * reaches a given condition. Static MainActivity fields such as gpsEnabled, planType and
 * registered are the shared state most waits watch.
 */
package com.solviza.moviltracinggps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;
import com.solviza.moviltracinggps.activities.MainActivity;
import com.solviza.moviltracinggps.database.DatabaseHelper;
import com.solviza.moviltracinggps.model.ContactInfo;
import com.solviza.moviltracinggps.model.GpsFrame;
import com.solviza.moviltracinggps.model.ServerConnector;
import com.solviza.moviltracinggps.services.AlarmReceiverConsultas;
import com.solviza.moviltracinggps.services.AlarmReceiverTramas;
import com.solviza.moviltracinggps.services.AlarmReceiverUbicacion;
import com.solviza.moviltracinggps.services.ConsultasService;
import com.solviza.moviltracinggps.services.EnvioTramasService;
import com.solviza.moviltracinggps.services.GetUbicacionService;
import com.solviza.moviltracinggps.ui2.TramaTask;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import host.Device;

public class TrackingTest extends AppTestCase {
    /**
     * Fix timestamp in milliseconds; stored frames carry it formatted as yyyy-MM-dd HH:mm:ss, and
     * later fixes add 60000 for one minute more.
     */
    private static final long FIX_TIME = 1797328800000L;

    private LocationManager location() {
        return (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    }

    private GetUbicacionService startLocationService() {
        // Starts the service with no intent; the permission test shows that the location update
        // listeners are registered at this point, so fixes can only be simulated afterwards.
        return Robolectric.buildService(GetUbicacionService.class).create().startCommand(0, 1).get();
    }

    /**
     * Every fix has altitude 2600.7 and speed 10.4, which stored frames read back as 2600 and
     * 36.0. Elapsed realtime is set from the same time, converted from milliseconds to
     * nanoseconds.
     */
    private static Location fix(String provider, double latitude, double longitude, long time) {
        Location fix = new Location(provider);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAltitude(2600.7);
        fix.setSpeed(10.4f);
        fix.setTime(time);
        fix.setElapsedRealtimeNanos(time * 1000000);
        return fix;
    }


    /** Feeds a fix whose save waits, as on a slow disk, until the listener has had it. */
    private void slowFix(double latitude, double longitude, long time) {
        // The DatabaseHelper class lock is held while the main looper delivers the fix, so any
        // save that locks that class waits until this block ends, after the listener has run.
        synchronized (DatabaseHelper.class) {
            shadowOf(location()).simulateLocation(fix(LocationManager.GPS_PROVIDER, latitude, longitude, time));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Fires the repeating alarm that goes to the receiver, and returns the service it starts. */
    private Intent fireAlarm(Class<?> receiver, Class<? extends Service> service) {
        // Finds the scheduled alarm whose pending intent targets the receiver and clears earlier
        // started services, so the next start seen comes from this alarm. It then fires the alarm
        // and waits until a service start is recorded.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(receiver.getName())) {
                shadowOf(app).clearStartedServices();
                alarms.fireAlarm(alarm);
                Device.settle(() -> shadowOf(app).peekNextStartedService() != null);
                Intent started = shadowOf(app).getNextStartedService();
                // Fails unless the receiver started the expected service class.
                assertEquals(service.getName(), started.getComponent().getClassName());
                return started;
            }
        }
        // Reached only when no scheduled alarm targets the receiver.
        throw new AssertionError("no alarm for " + receiver);
    }

    @Test
    public void eachFixIsStoredAndDrawnOnTheMapAndTheList() {
        MainActivity activity = start();
        startLocationService();
        Device.settle(() -> true);
        slowFix(4.6, -74.05, FIX_TIME);
        // The wait watches activity.latitude, which changes only once MainActivity has taken the
        // fix in.
        Device.settle(() -> "4.6".equals(activity.latitude));

        GpsFrame frame = repo.getLastFrame();
        // The frame's date-time is the fix time formatted in the device's default zone.
        assertEquals(DateFormat.format("yyyy-MM-dd HH:mm:ss", FIX_TIME).toString(), frame.getDateTime());
        assertEquals(2600, frame.getAltitude());
        assertEquals(36.0, frame.getSpeed(), 0);
        assertEquals(0, frame.getEvent());
        assertEquals(Device.IMEI, frame.getImei());
        List<Marker> markers = ((MapView) activity.findViewById(R.id.mapView)).getMap().getMarkers();
        Marker last = markers.get(markers.size() - 1);
        assertEquals(4.6, last.getPosition().latitude, 0);
        assertEquals(frame.getDateTime(), last.getTitle());

        // With the list shown, a second fix adds a row at position 1 after the first, so rows run
        // oldest first.
        drawer(activity, R.id.nav_list);
        slowFix(4.61, -74.06, FIX_TIME + 60000);
        Device.settle(() -> "4.61".equals(activity.latitude));
        RecyclerView list = shownList(activity);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(DateFormat.format("yyyy-MM-dd HH:mm:ss", FIX_TIME + 60000).toString(),
                text(list.findViewHolderForAdapterPosition(1).itemView, R.id.tvName));
    }

    @Test
    public void repeatedFixIsNotStoredTwice() throws Exception {
        start();
        startLocationService();
        shadowOf(location()).simulateLocation(fix(LocationManager.GPS_PROVIDER, 4.6, -74.05, FIX_TIME));
        Device.settle(() -> repo.getTotalFrames() == 1);
        // the same fix again, from the network provider
        shadowOf(location()).simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 4.6, -74.05, FIX_TIME));
        // The network copy has the same time and position as the stored GPS fix and must not add a
        // frame. The sleeps give a save started by mistake time to land before the counts are
        // checked.
        Device.settle(() -> true);
        Thread.sleep(500);
        shadowOf(location()).simulateLocation(fix(LocationManager.GPS_PROVIDER, 4.61, -74.06, FIX_TIME + 60000));
        Device.settle(() -> repo.getTotalFrames() == 2);
        Thread.sleep(500);
        assertEquals(2, repo.getTotalFrames());
        assertEquals(4.61, repo.getLastFrame().getLatitude(), 0);
    }

    @Test
    public void withoutLocationPermissionTheServiceAsksForNoUpdates() {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        startLocationService();
        // No update listener is registered for any provider.
        assertTrue(shadowOf(location()).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void gpsTurnedOffIsBroadcastToMain() {
        start();
        startLocationService();
        // gpsEnabled must first become true; turning the GPS provider off has to clear it and show
        // the turnGpsOn toast.
        Device.settle(() -> MainActivity.gpsEnabled);
        shadowOf(location()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        Device.settle(() -> !MainActivity.gpsEnabled);
        assertTrue(ShadowToast.showedToast(app.getString(R.string.turnGpsOn)));
    }

    @Test
    public void alarmSeventeenSendsEveryUnsentFrame() {
        startRegistered();
        startLocationService(); // its first broadcast makes MainActivity save the registration
        // Registration is kept as the movilActivado flag in the app's shared preferences;
        // unregisteredPhoneSendsNothing shows that nothing is sent while it is unset.
        Device.settle(() -> app.getSharedPreferences("solviza", 0).getBoolean("movilActivado", false));
        store("2026-12-15 10:00:00", 4.6, -74.05, 0);
        store("2026-12-15 10:03:00", 4.61, -74.06, 1);

        Intent send = fireAlarm(AlarmReceiverTramas.class, EnvioTramasService.class);
        // The alarm only shows which service would start, so the service is built and started here
        // with the same intent.
        Robolectric.buildService(EnvioTramasService.class, send).create().startCommand(0, 1);
        Device.settle(() -> repo.getUnsentFrames().isEmpty());
        // The server records each sent frame as an array of fields: index 1 holds the IMEI, 2 the
        // date-time and 8 the event.
        assertEquals(2, server.frames.size());
        assertEquals(Device.IMEI, server.frames.get(1)[1]);
        assertEquals("2026-12-15 10:03:00", server.frames.get(1)[2]);
        assertEquals("1", server.frames.get(1)[8]);
    }

    @Test
    public void unregisteredPhoneSendsNothing() {
        start();
        store("2026-12-15 10:00:00", 4.6, -74.05, 0);
        Intent send = fireAlarm(AlarmReceiverTramas.class, EnvioTramasService.class);
        // Unregistered, the service stops itself without sending, and the frame stays unsent.
        EnvioTramasService service = Robolectric.buildService(EnvioTramasService.class, send).create().startCommand(0, 1).get();
        Device.settle(() -> shadowOf(service).isStoppedBySelf());
        assertTrue(server.frames.isEmpty());
        assertEquals(1, repo.getUnsentFrames().size());
    }

    @Test
    public void alarmTwentySevenStoresTheOtherPhoneAsAContact() {
        // A second phone is registered and given a position straight through the server URLs, so
        // the sync has another phone to report.
        ServerConnector.fetchUrl(ServerConnector.registerUrl + "111111111111111&email=otro@example.com");
        ServerConnector.fetchUrl(TramaTask.TRAMA_URL + "3*111111111111111*2026-12-15%2009:30:00*4.7*-74.1*12.0*2550*android5.0*0");
        startRegistered();

        Intent sync = fireAlarm(AlarmReceiverConsultas.class, ConsultasService.class);
        // The sync intent carries this phone's own id as idmovil.
        assertEquals(MainActivity.movilId, sync.getStringExtra("idmovil"));
        Robolectric.buildService(ConsultasService.class, sync).create().startCommand(0, 1);
        Device.settle(() -> repo.getContacts().size() == 1);
        ContactInfo contact = repo.getContacts().get(0);
        // The contact name is whatever the server holds for that phone.
        assertEquals(server.phone("111111111111111").name, contact.getContactName());
        assertEquals("-74.1 4.7", contact.getCoordinatesText());
        assertEquals("2026-12-15 09:30:00", contact.getDateTime());
        assertEquals(2550, contact.altitude);

        // a phone whose altitude comes with decimals ends the reading, and the sync goes on
        ServerConnector.fetchUrl(ServerConnector.registerUrl + "222222222222222&email=tercero@example.com");
        ServerConnector.fetchUrl(TramaTask.TRAMA_URL + "3*222222222222222*2026-12-15%2009:40:00*4.8*-74.2*12.0*2550.5*android5.0*0");
        Robolectric.buildService(ConsultasService.class, sync).create().startCommand(0, 1);
        // The wait ends once the stored contact has been replaced by a newer row, so a sync has
        // finished. One contact remains, not two.
        Device.settle(() -> repo.getContacts().get(0).getContactId() != contact.getContactId());
        assertEquals(1, repo.getContacts().size());
    }

    @Test
    public void broadcastToTheLocationReceiverStartsTheService() {
        // An explicit broadcast to AlarmReceiverUbicacion starts GetUbicacionService; the static
        // registered flag stays false because no registration ran in this test.
        app.sendBroadcast(new Intent(app, AlarmReceiverUbicacion.class));
        Device.settle(() -> shadowOf(app).peekNextStartedService() != null);
        assertEquals(GetUbicacionService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertFalse(MainActivity.registered);
    }
}
