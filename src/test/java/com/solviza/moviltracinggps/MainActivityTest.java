/*
 * Tests MainActivity and the screens it starts: the first start, registration with the loopback
 * server, the share, message and status items of the drawer, help, the registration form, the
 * panic and on-site buttons, the interval setting, the ad click, and leaving by the exit item or
 * the back key. Each test acts on views, menus or dialogs. It then checks the preferences named
 * "solviza", the repository, scheduled alarms, started or stopped services, toasts, or what the
 * server recorded. MainActivity's static fields carry state such as registered, activated,
 * gpsEnabled and movilId.
 */
package com.solviza.moviltracinggps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.NavigationView;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;

import com.solviza.moviltracinggps.activities.AyudaActivity;
import com.solviza.moviltracinggps.activities.EstadoActivity;
import com.solviza.moviltracinggps.activities.MainActivity;
import com.solviza.moviltracinggps.activities.RegistroActivity;
import com.solviza.moviltracinggps.services.AlarmReceiverTramas;
import com.solviza.moviltracinggps.services.EnvioTramasService;
import com.solviza.moviltracinggps.services.GetUbicacionService;
import com.solviza.moviltracinggps.ui.MapFragment2;
import com.solviza.moviltracinggps.ui2.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import host.Device;

public class MainActivityTest extends AppTestCase {

    /**
     * Alarms are read through Robolectric's shadow of this service to count what the activity
     * scheduled.
     */
    private AlarmManager alarms() {
        return (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    }

    @Test
    public void firstStartShowsTheMapAndTheAccountAndStartsTracking() {
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Both providers are disabled before the start so that the activity shows the turnGpsOn
        // toast.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // The account added here supplies the address the drawer header must show.
        shadowOf(AccountManager.get(app)).addAccount(new Account("user@example.com", "com.google"));
        MainActivity activity = start();
        // No phone is registered on the server in this test, so the start ends with the
        // not-registered toast, and the test waits for it before checking anything.
        Device.settle(() -> ShadowToast.showedToast(app.getString(R.string.valNotRegistred)));
        NavigationView drawer = (NavigationView) activity.findViewById(R.id.nav_view);
        assertEquals("user@example.com", text(drawer.getHeaderView(0), R.id.tvCorreoUsuario));
        MapFragment2 map = (MapFragment2) activity.getFragmentManager().findFragmentById(R.id.mi_contenedor);
        assertTrue(map.isVisible());
        assertEquals(Device.IMEI, MainActivity.imei);
        assertTrue(ShadowToast.showedToast(app.getString(R.string.turnGpsOn)));
        assertTrue(ShadowToast.showedToast(app.getString(R.string.valNotRegistred)));
        // The first service the start launched must be GetUbicacionService.
        assertEquals(GetUbicacionService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        // A start leaves two alarms scheduled; the exit and back-with-GPS-off tests expect none
        // afterwards.
        assertEquals(2, shadowOf(alarms()).getScheduledAlarms().size());
        // fab2 stays hidden on PLAN_SMALL, the plan setUpPhone resets to;
        // planAboveOneShowsTheOnSiteButton covers the other case.
        assertEquals(View.GONE, activity.findViewById(R.id.fab2).getVisibility());
    }

    @Test
    public void startDeletesOldSentFrames() {
        // The older frame is marked sent through the track id of its stored row, while the newer
        // one is left unsent, so only the unsent one must survive the start.
        repo.markFrameSent(store("2026-12-10 10:00:00", 4.6, -74.05, 0).getTrackId());
        store("2026-12-15 10:00:00", 4.6, -74.05, 0);
        start();
        // The test waits for the count to reach one instead of checking right after start returns.
        Device.settle(() -> repo.getTotalFrames() == 1);
        assertEquals("2026-12-15 10:00:00", repo.getLastFrame().getDateTime());
    }

    @Test
    public void startTakesTheRegistrationFromTheServer() {
        startRegistered();
        assertTrue(MainActivity.registered);
        // The id and name must match the server's record for this IMEI, and the id is also kept
        // under "iumMovil" in the preferences.
        assertEquals(server.phone(Device.IMEI).id, MainActivity.movilId);
        assertEquals(server.phone(Device.IMEI).name, MainActivity.movilName);
        assertEquals(Utils.PLAN_SMALL, MainActivity.planType);
        assertEquals(MainActivity.movilId, app.getSharedPreferences("solviza", 0).getString("iumMovil", ""));
    }

    @Test
    public void startWithAnUnknownPhoneLeavesItUnregistered() {
        start();
        // Two toasts are awaited before checking that both flags stayed false.
        Device.settle(() -> ShadowToast.shownToastCount() >= 2);
        assertFalse(MainActivity.registered);
        assertFalse(MainActivity.activated);
    }

    @Test
    public void planAboveOneShowsTheOnSiteButton() {
        // Writing PLAN_MEDIUM under "tipoPlan" before the start is enough to make fab2 visible.
        app.getSharedPreferences("solviza", 0).edit().putInt("tipoPlan", Utils.PLAN_MEDIUM).commit();
        MainActivity activity = start();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fab2).getVisibility());
    }

    @Test
    public void shareSendsTheLastPosition() {
        MainActivity activity = start();
        // The frame is stored only after the start, so the shared position is the one in the
        // repository at the moment share is tapped.
        store("2026-12-15 10:00:00", 4.6, -74.05, 0);
        drawer(activity, R.id.nav_share);
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("4.6 - -74.05"));
    }

    @Test
    public void messageReachesTheServerAndItsAnswerIsShown() {
        MainActivity activity = start();
        drawer(activity, R.id.nav_send);
        ((EditText) dialog().findViewById(R.id.desmensaje)).setText("Hola");
        press(DialogInterface.BUTTON_POSITIVE);
        // The server's reply text is shown as a toast, and the test waits for that exact text.
        Device.settle(() -> "Gracias, su mensaje fue recibido".equals(toast()));
        // The server records each message as named fields, with the text under "mensaje" and the
        // action under "accion".
        assertEquals("Hola", server.messages.get(0).get("mensaje"));
        assertEquals("enviamensaje", server.messages.get(0).get("accion"));

        // the server out of reach: the failure is told, not an empty answer
        System.setProperty("http.proxyPort", "1");
        drawer(activity, R.id.nav_send);
        ((EditText) dialog().findViewById(R.id.desmensaje)).setText("Otra vez");
        press(DialogInterface.BUTTON_POSITIVE);
        Device.settle(() -> app.getString(R.string.lbErrorMessageNotSent).equals(toast()));
    }

    @Test
    public void emptyMessageIsRefused() {
        MainActivity activity = start();
        drawer(activity, R.id.nav_send);
        // Pressing OK with the text field untouched sends nothing, so the server's message list
        // stays empty.
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(ShadowToast.showedToast(app.getString(R.string.lbEnviaMensajeMensajeVacio)));
        assertTrue(server.messages.isEmpty());
    }

    @Test
    public void statusScreenShowsWhatMainPasses() {
        MainActivity activity = startRegistered();
        drawer(activity, R.id.nav_status);
        Intent status = shadowOf(activity).getNextStartedActivity();
        assertEquals(EstadoActivity.class.getName(), status.getComponent().getClassName());
        // EstadoActivity is built from the very intent MainActivity started, so the fields checked
        // below come from what that intent carried.
        EstadoActivity estado = Robolectric.buildActivity(EstadoActivity.class, status).setup().get();
        View screen = estado.getWindow().getDecorView();
        assertEquals(MainActivity.movilName, text(screen, R.id.estadoNombreMovil));
        assertEquals(MainActivity.movilId, text(screen, R.id.estadoIUM));
        // A registered PLAN_SMALL phone is shown with the lbEstadoPlan01 text and as active.
        assertEquals(app.getString(R.string.lbEstadoPlan01), text(screen, R.id.estadoTipoPlan));
        assertEquals(app.getString(R.string.lbEstadoActivoOn), text(screen, R.id.estadoMovilActivo));
        assertFalse(estado.getSupportActionBar().isShowing());
    }

    @Test
    public void helpShowsTheHelpText() {
        MainActivity activity = start();
        shadowOf(activity).clickMenuItem(R.id.menu_ayuda);
        Intent help = shadowOf(activity).getNextStartedActivity();
        AyudaActivity ayuda = Robolectric.buildActivity(AyudaActivity.class, help).setup().get();
        WebView page = (WebView) ayuda.findViewById(R.id.texto_ayuda);
        // The help text is loaded into the WebView through loadDataWithBaseURL, and its data must
        // equal the texto_ayuda string.
        assertEquals(app.getString(R.string.texto_ayuda), shadowOf(page).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void registeringThePhoneReturnsOneToMain() {
        MainActivity activity = start();
        // Menu item 9 opens the registration form for a result and passes the IMEI as the extra
        // "imei".
        shadowOf(activity).clickMenuItem(9);
        Intent register = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Device.IMEI, register.getStringExtra("imei"));
        RegistroActivity registro = Robolectric.buildActivity(RegistroActivity.class, register).setup().get();
        ((CheckBox) registro.findViewById(R.id.checkBox1)).setChecked(true);
        registro.registrarMovil2(null);
        Device.settle(registro::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(registro).getResultCode());
        // A successful registration finishes with RESULT_OK and "result" set to 1.
        assertEquals(1, shadowOf(registro).getResultIntent().getIntExtra("result", 0));
        assertEquals("email@example.com", server.phone(Device.IMEI).email);
        shadowOf(activity).receiveResult(register, Activity.RESULT_OK, shadowOf(registro).getResultIntent());
        // Once MainActivity takes that result, item 9 is no longer in the toolbar menu.
        assertNull(((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(9));
    }

    @Test
    public void registrationFormNamesTheFieldThatIsTooShort() {
        RegistroActivity registro = Robolectric.buildActivity(RegistroActivity.class,
                new Intent().putExtra("email", "user@example.com").putExtra("imei", "123")).setup().get();
        ((CheckBox) registro.findViewById(R.id.checkBox1)).setChecked(true);
        registro.registrarMovil2(null);
        // An IMEI of "123" is refused with lbImeiNotValid while the email is still acceptable.
        assertEquals(app.getString(R.string.lbImeiNotValid), shadowOf(dialog()).getMessage());
        ((EditText) registro.findViewById(R.id.txtImeiUsu)).setText(Device.IMEI);
        ((EditText) registro.findViewById(R.id.txtCorreoUsu)).setText("a@b");
        registro.registrarMovil2(null);
        // With the IMEI now valid, "a@b" is refused as an email, and neither attempt reached the
        // server.
        assertEquals(app.getString(R.string.lbEmailNotValid), shadowOf(dialog()).getMessage());
        assertNull(server.phone(Device.IMEI));
    }

    @Test
    public void registrationWithoutNetworkOrServerTellsTheUser() {
        RegistroActivity registro = Robolectric.buildActivity(RegistroActivity.class,
                new Intent().putExtra("email", "user@example.com").putExtra("imei", Device.IMEI)).setup().get();
        ((CheckBox) registro.findViewById(R.id.checkBox1)).setChecked(true);
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo active = network.getActiveNetworkInfo();
        // With no active network, the form answers with the no-connection dialog and leaves its
        // progress bar hidden.
        shadowOf(network).setActiveNetworkInfo(null);
        registro.registrarMovil2(null);
        assertEquals(app.getString(R.string.lbNotInternetConnection), shadowOf(dialog()).getMessage());
        assertEquals(View.GONE, registro.findViewById(R.id.progress_bar_2).getVisibility());

        // a network, but the server out of reach
        shadowOf(network).setActiveNetworkInfo(active);
        System.setProperty("http.proxyPort", "1");
        // With the network info restored and the server out of reach, this attempt gets past the
        // connection check and fails only on the request.
        registro.registrarMovil2(null);
        Device.settle(registro::isFinishing);
        // A failed request finishes the form with RESULT_CANCELED and hides the progress bar
        // again.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(registro).getResultCode());
        assertEquals(View.GONE, registro.findViewById(R.id.progress_bar_2).getVisibility());
    }

    @Test
    public void panicStoresACopyOfTheLastFrameWithEventOne() {
        MainActivity activity = startRegistered();
        store("2026-12-15 10:00:00", 4.6, -74.05, 0);
        // fab opens a confirmation dialog, and the copy is stored when its OK is pressed.
        activity.findViewById(R.id.fab).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        // The copy keeps the fix time of the frame it copies but takes event STATE_ROJO, which
        // makes two frames in all.
        assertEquals(2, repo.getTotalFrames());
        assertEquals(Utils.STATE_ROJO, repo.getLastFrame().getEvent());
        assertEquals("2026-12-15 10:00:00", repo.getLastFrame().getDateTime());
        assertEquals(app.getString(R.string.lbEventRegistredSuccefully), toast());
    }

    @Test
    public void panicIsRefusedToAnUnregisteredPhone() {
        MainActivity activity = start();
        store("2026-12-15 10:00:00", 4.6, -74.05, 0);
        activity.findViewById(R.id.fab).performClick();
        // An unregistered phone gets no dialog, only the not-registered toast, and no frame is
        // added.
        assertNull(dialog());
        assertTrue(ShadowToast.showedToast(app.getString(R.string.valNotRegistred)));
        assertEquals(1, repo.getTotalFrames());
    }

    @Test
    public void onSiteStoresACopyOfTheLastFrameWithEventFour() {
        // The on-site copy is made the same way as the panic one, with STATE_FUCSIA as its event.
        MainActivity activity = start();
        store("2026-12-15 10:00:00", 4.6, -74.05, 0);
        activity.findViewById(R.id.fab2).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Utils.STATE_FUCSIA, repo.getLastFrame().getEvent());
    }

    @Test
    public void intervalButtonStoresItAndRestartsTheServices() {
        MainActivity activity = start();
        // Services launched by the start itself are cleared first, so the next started service is
        // the restart caused by the tap.
        shadowOf(app).clearStartedServices();
        NavigationView drawer = (NavigationView) activity.findViewById(R.id.nav_view);
        drawer.getHeaderView(0).findViewById(R.id.time5).performClick();
        assertEquals(Utils.INTERVAL_5_MIN, app.getSharedPreferences("solviza", 0).getInt("tiempotransmision", 0));
        assertEquals(GetUbicacionService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(2, shadowOf(alarms()).getScheduledAlarms().size());
        // Of the two alarms, only the one that fires AlarmReceiverTramas must repeat at the chosen
        // interval.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms()).getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName()
                    .equals(AlarmReceiverTramas.class.getName())) {
                assertEquals(Utils.INTERVAL_5_MIN, alarm.interval);
            }
        }
    }

    @Test
    public void adClickReachesTheServer() {
        MainActivity activity = start();
        activity.verPublicidad(null);
        // No frame is stored here, so the click carries the coordinates the screen starts with.
        Device.settle(() -> server.clicks.size() == 1);
        assertEquals("-74.055812", server.clicks.get(0).get("cx"));
        assertEquals("4.667596", server.clicks.get(0).get("cy"));
    }

    @Test
    public void exitStopsTheServicesAndCancelsTheAlarms() {
        MainActivity activity = start();
        // Item 11 opens an exit confirmation; pressing OK finishes the activity, cancels every
        // alarm and stops EnvioTramasService.
        shadowOf(activity).clickMenuItem(11);
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        assertTrue(shadowOf(alarms()).getScheduledAlarms().isEmpty());
        assertEquals(EnvioTramasService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void destroyedScreenNoLongerTakesTheServiceBroadcasts() {
        MainActivity destroyed = Robolectric.buildActivity(MainActivity.class).setup().destroy().get();
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(GetUbicacionService.ACCION_NUEVA_TRAMA)
                .putExtra("latitud", 4.6).putExtra("longitud", -74.05));
        Device.settle(() -> true);
        // The broadcast carries 4.6, but latitude keeps 4.667596, the value it has without any
        // frame, because the destroyed screen no longer receives it.
        assertEquals("4.667596", destroyed.latitude);
    }

    @Test
    public void backWithGpsOffAsksToExit() {
        MainActivity activity = start();
        // gpsEnabled is false after setUpPhone, so back asks whether to exit instead of moving to
        // the background.
        activity.onBackPressed();
        assertEquals(app.getString(R.string.lbExit), shadowOf(dialog()).getMessage());
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        assertTrue(shadowOf(alarms()).getScheduledAlarms().isEmpty());
    }

    @Test
    public void backWithGpsOnKeepsTrackingInTheBackground() {
        MainActivity activity = start();
        // The GPS-change broadcast with estadogps set to true is what sets
        // MainActivity.gpsEnabled.
        LocalBroadcastManager.getInstance(app).sendBroadcast(
                new Intent(GetUbicacionService.ACCION_CAMBIO_GPS).putExtra("estadogps", true));
        Device.settle(() -> MainActivity.gpsEnabled);
        activity.onBackPressed();
        // With GPS on, back moves the task to the background and leaves both alarms scheduled.
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        assertEquals(2, shadowOf(alarms()).getScheduledAlarms().size());
    }
}
