package com.solviza.moviltracinggps.activities;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.ArrayMap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.solviza.moviltracinggps.R;
import com.solviza.moviltracinggps.config.AdManager;
import com.solviza.moviltracinggps.database.TrackingRepository;
import com.solviza.moviltracinggps.model.GpsFrame;
import com.solviza.moviltracinggps.model.Route;
import com.solviza.moviltracinggps.model.ServerConnector;
import com.solviza.moviltracinggps.tasks.RegistrationCheckTask;
import com.solviza.moviltracinggps.ui.ContactoListFragment;
import com.solviza.moviltracinggps.ui.ListadoFragment;
import com.solviza.moviltracinggps.ui.MapFragment2;
import com.solviza.moviltracinggps.ui.RouteListFragment;
import com.solviza.moviltracinggps.ui.SecondaryMapFragment;
import com.solviza.moviltracinggps.ui2.FormPostTask;
import com.solviza.moviltracinggps.ui2.Utils;
import com.solviza.moviltracinggps.services.AlarmReceiverConsultas;
import com.solviza.moviltracinggps.services.AlarmReceiverTramas;
import com.solviza.moviltracinggps.services.ConsultasService;
import com.solviza.moviltracinggps.services.EnvioTramasService;
import com.solviza.moviltracinggps.services.GetUbicacionService;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Actividad principal
 * */

public class MainActivity extends AppCompatActivity implements
        NavigationView.OnNavigationItemSelectedListener, ListadoFragment.OnListadoInteractionListener,
        MapFragment2.OnMapPointSelectedListener, RouteListFragment.RouteSelectListener {

    /*
     * Variables globales
     */
    public static LocationManager locationManager;

    static public Context appContext;
    static public Activity activity;

    public static String logTag = "moviltracinggps";
    public static Boolean registered = false;
    public static Boolean activated = false;
    public static Boolean gpsEnabled = false;
    public static Boolean networkEnabled = false;
    public static Boolean panicActive = false;
    public static int planType = Utils.PLAN_SMALL;
    public static int defaultMode = 0;
    public static String imei = "";
    public static String movilState = "0";
    public static String movilName = "NN";
    public static String movilId = "0000";
    public static String driverAppName = "driverAndroid";
    public static Boolean processActive = false; // Indica si la actividad
                                                 // está en primer plano
    public static int listIndex = 0;
    /**
     * loadPreferences and savePreferences both use this one file in MODE_PRIVATE.
     */
    protected static String prefsName = "solviza"; // Archivo de
                                                        // preferencias

    /* Variables para el manejo del filtro por hora */
    public static int startHour = -1;
    public static int startMinute = -1;
    public static int endHour = -1;
    public static int endMinute = -1;

    /*
     * Lista de objectos
     */
    public static ArrayList<GpsFrame> trackList = new ArrayList<GpsFrame>();

    /** Id de opción segurdaria */
    private final int idDefault = 1;
    /*
     * Atributos globales
     */
    /** Vista compartida con referencia al label para el email del usuario */
    TextView emailView;
    /** Botón flotante para activar el evento de emergencia */
    FloatingActionButton panicButton;
    /** Botón flotante para salida de recorridos dentro de un sitio */
    FloatingActionButton onSiteButton;
    /** Parametrización principal de la navegación */
    NavigationView navigationView;
    /** Contenedor principal del menú lateral */
    DrawerLayout drawerLayout;
    /* Id de opciones del menú superior/principal */
    private final int menuExportId = 7, menuSaveId = 8, menuExitId = 11,
            menuRegisterId = 9;

    /* Opciones de menú para los valores por defecto */
    private int defaultHour;
    private int defaultMinute;

    public Context context;
    /** Versión de la aplicación */
    String appVersion = "0";
    /** Intervalo de transmisión */
    public int transmitInterval = Utils.INTERVAL_3_MIN;
    /** Correo del usuario conectado. Se obtiene de la cuenta por defecto */
    public String email = "";
    /** Instancia del repositorio con las variables globales del app */
    public ServerConnector settings = ServerConnector.getInstance();
    AdManager adConfig = AdManager.getInstance();

    /** Latitud inicial por defecto */
    public String latitude;
    /** Longitud inicial por defecto */
    public String longitude;
    /** Fecha de la trama */
    public String recordDate;
    /** Altura */
    public String altitude;
    /**
     * Velocidad de trasnmisión recibida desde el servicio de geolocalización
     */
    double speed = 0;
    /** Opción de consulta seleccionada en el menú */
    String currentMode = "posactual";
    /** Nombre del archivo del recorrido */
    String csvFileName = "recorrido_solviza.csv";
    SharedPreferences prefs;
    /** Barra de progreso de la interfaz */
    public static ProgressBar progressBar;
    /**
     * Contenidos de interfaz
     */
    FragmentManager fragmentManager;
    ListadoFragment listFragment;
    ContactoListFragment contactsFragment;
    MapFragment2 mapFragment;
    SecondaryMapFragment infoFragment;
    RouteListFragment routesFragment;
    /** Menú de opciones de la aplicación */
    Menu optionsMenu;

    /** BroadCastReceiver que procesa los datos de geolocalización */
    private BroadcastReceiver gpsReceiver = new BroadcastReceiver() {
        /*
         * (non-Javadoc)
         *
         * @see
         * android.content.BroadcastReceiver#onReceive(android.content.Context,
         * android.content.Intent)
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            // LocalBroadcastManager delivers on the main thread, so UI calls such as updateMarker
            // and toasts are allowed here.
            String action = intent.getAction();
            Double tempLat = 0.0d;
            Double tempLon = 0.0d;
            Double tempSpeed = 0.0d;

            Log.d(logTag, "BroadcastReceiver recibiendo... " + action);

            // The filter from buildBroadcastFilter registers only these two actions, so no other
            // action reaches this branch chain.
            if (action.equals(GetUbicacionService.ACCION_NUEVA_TRAMA)) {

                tempLat = intent.getDoubleExtra("latitud", 0.0d);
                tempLon = intent.getDoubleExtra("longitud", 0.0d);
                tempSpeed = intent.getDoubleExtra("velocidad", 0.0d);

                String recordTime = intent.getStringExtra("fecha");
                String alt = intent.getStringExtra("altitud");

                latitude = Double.toString(tempLat);
                longitude = Double.toString(tempLon);
                recordDate = recordTime;
                altitude = alt;
                speed = tempSpeed;

                Log.d(logTag, " " + longitude + " " + latitude + " " + recordDate + " " + altitude + " " + speed);

                // A position is used only when both latitude and longitude are non-zero. A missing
                // extra defaults to 0.0 and is therefore ignored, and so is a fix lying exactly on
                // the equator or the zero meridian.
                if ((tempLat != 0.0 && tempLon != 0.0)) {
                    TrackingRepository repo = new TrackingRepository(MainActivity.this.context);
                    // The marker is drawn from the last frame stored in the repository, not from
                    // the values in this broadcast.
                    GpsFrame currentGPS = repo.getLastFrame();

                    if (currentGPS != null) {
                        updateMarker(currentGPS);
                    }
                }

            } else if (action.equals(GetUbicacionService.ACCION_CAMBIO_GPS)) {

                //Recibimos el estado de la red y el gps al encender y apagar
                networkEnabled = intent.getBooleanExtra("estadored", false);
                gpsEnabled = intent.getBooleanExtra("estadogps", false);

                if (!gpsEnabled)
                    showShortToast(getString(R.string.turnGpsOn));
            }
            // Runs for both registered actions, so every location or provider-state broadcast also
            // persists the current state.
            savePreferences();
        }
    };

    /** Listener del diálogo que captura hora y minutos inicial para el filtro */
    private TimePickerDialog.OnTimeSetListener startTimeListener =
            new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker tp, int selectedHour, int selectedMinute) {

                    Log.d(logTag, "hora inicial: " + selectedHour + " - minuto inicial : " + selectedMinute);

                    // Stores the start time in the static fields first, because the end picker and
                    // applyTimeFilter read it from there. Both stay -1 until the user picks a
                    // time.
                    startHour = selectedHour;
                    startMinute = selectedMinute;
                    showDialog(1);
                }
            };
    /** Listener del diálogo que captura hora y minutos final para el filtro */
    private TimePickerDialog.OnTimeSetListener endTimeListener =
            new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker tp, int selectedHour, int selectedMinute) {

                    Log.d(logTag, "hora final: " + selectedHour + " - minuto final : " + selectedMinute);

                    endHour = selectedHour;
                    endMinute = selectedMinute;

                    // The start and end values are passed as they are, with no ordering check, so
                    // an end earlier than the start reaches the fragments unchanged.
                    applyTimeFilter(startHour, startMinute, endHour, endMinute);
                }
            };

    Runnable oldTracksCleaner = new Runnable() {

        @Override
        public void run() {
            Boolean hasDeleted = false;
            TrackingRepository repo = new TrackingRepository(context);
            // planType is read when the thread runs, not when it is started.
            hasDeleted = repo.deleteOldFrames(planType);

            if (hasDeleted) {
                Log.d(logTag, "tramas antiguas borradas correctamente");
            } else {
                Log.d(logTag, "las tramas antiguas no fueron borradas");
            }
        }
    };

    /**
     * Confirma la salida y detiene todos los servicios activos
     */
    private void confirmExit() {
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.lbExit))
                .setCancelable(false)
                .setNegativeButton("No", null)
                .setPositiveButton("Yes",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Services are stopped before finish. onDestroy stops them again,
                                // which has no further effect.
                                stopServices();
                                finish();
                            }
                        }).show();
    }

    /** Verifica si el GPS y/o la red están activados */
    private void checkGpsEnabled() {
        Boolean gpsStatus = false;
        Boolean networkStatus = false;

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        gpsStatus = locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER);
        networkStatus = locationManager
                .isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        // Warns only when both the GPS and network providers are off.
        if (!(gpsStatus || networkStatus))
            showShortToast(getString(R.string.turnGpsOn));
    }

    /** Carga la posición actual */
    private void loadCurrentPosition() {
        // Only a visible map or list handles the request. On the contacts or routes screen nothing
        // happens. The same applies to the other load methods and to applyTimeFilter.
        if (mapFragment.isVisible())
            mapFragment.pintarPosActual();
        else if (listFragment.isVisible())
            listFragment.listPosicionActual();
    }

    /** Carga el recorrido de la última hora */
    private void loadLastHour() {
        if (mapFragment.isVisible())
            mapFragment.pintarUltimaHora();
        else if (listFragment.isVisible())
            listFragment.listUltimaHora();
    }

    /** Carga el recorrido de hoy */
    private void loadDaily() {
        if (mapFragment.isVisible()) {
            mapFragment.pintarDiario();
        } else if (listFragment.isVisible()) {
            listFragment.listDiario();
        }
    }

    /** Carga todos los eventos */
    private void loadEvents() {
        if (mapFragment.isVisible())
            mapFragment.pintarEventos();
        else if (listFragment.isVisible())
            listFragment.listEventos();
    }

    /** Muestra ventana para la selección de las horas inicial y final */
    private void showFilterDialog() {
        Log.d(logTag, "muestraVentanaFiltroHora1()");
        // The filter requires both the registered and activated flags.
        if (registered && activated)
            showDialog(0);
        else {
            String msgv = getResources().getString(R.string.valNotRegistred);
            Toast toasty = Toast.makeText(getBaseContext(), msgv,
                    Toast.LENGTH_LONG);
            toasty.show();
        }
    }

    /** Exporta el listado de puntos a un archivo externo en formato CVS */
    private void exportList() {

        Log.d(logTag, "exportarListado() ");

        // Export is refused only when the device is neither registered nor activated. Either flag
        // alone lets it through.
        if (!registered && !activated) {
            showShortToast(getResources().getString(R.string.valNotRegistred));
        } else {

            File path = Environment
                    .getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

            // FileWriter without append replaces any earlier export in Downloads with the same
            // file name.
            if (!trackList.isEmpty()) {
                Boolean wroteFile = writeTrackFile(path, csvFileName, trackList);

                if (wroteFile) {
                    showLongToast(getResources().getString(
                            R.string.lbOkDataToExport));
                    com.solviza.moviltracinggps.ui2.Utils.notifyFileCreated();

                } else {
                    showLongToast(getResources().getString(
                            R.string.lbErrorDataToExport));
                }
            } else {
                showLongToast(getResources().getString(R.string.lbNoDataToExport));
            }
        }
    }

    /** Muestra el cuadro de diálogo para guardar un recorrido */
    private void showSaveListDialog() {

        Log.d(logTag, "verGuardaListado()");

        if (!(registered && activated)) {
            showLongToast(getResources().getString(R.string.valNotRegistred));
        } else {
            if (trackList.isEmpty()) {
                showShortToast(getString(R.string.lbNoData));
            } else {
                int totalRecorridos = new TrackingRepository(context).getTotalRoutes();
                // PLAN_SMALL allows a save while at most 2 routes exist, so a third route is still
                // accepted. PLAN_MEDIUM allows up to 10 routes. Other plans have no limit.
                if (planType == Utils.PLAN_SMALL) {
                    if (totalRecorridos > 2) {
                        showLongToast(getResources().getString(R.string.lbLimitReached));
                        return;
                    }
                } else if (planType == Utils.PLAN_MEDIUM) {
                    if (totalRecorridos > 9) {
                        showLongToast(getResources().getString(R.string.lbLimitReached));
                        return;
                    }
                }

                AlertDialog.Builder guardaLista = new AlertDialog.Builder(this);
                LayoutInflater inflater = getLayoutInflater();
                final View view = inflater.inflate(R.layout.ventana_grabaruta,
                        null);
                guardaLista.setView(view);

                guardaLista.setTitle(R.string.lbVtnaGuardaRutaTittle);

                guardaLista
                        .setPositiveButton(
                                R.string.lbVtnaGuardaRutaSaveButton,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {

                                        EditText txtName = (EditText) view
                                                .findViewById(R.id.nombreruta);
                                        EditText txtDesc = (EditText) view
                                                .findViewById(R.id.descruta);

                                        Log.d(logTag,
                                                "Nombre  = "
                                                        + txtName.getText()
                                                        .toString()
                                                        + "Descripcion = "
                                                        + txtDesc
                                                        .getText()
                                                        .toString());

                                        // The name is re-checked here because the dialog closes on
                                        // any button. An empty name only shows a toast and saves
                                        // nothing.
                                        if (txtName.length() < 1) {
                                            Toast.makeText(
                                                    getBaseContext(),
                                                    getResources()
                                                            .getString(
                                                                    R.string.lbNameEmpty),
                                                    Toast.LENGTH_SHORT)
                                                    .show();
                                        } else {
                                            // The name field goes in as the first argument of
                                            // saveRoute and the description as the second.
                                            saveRoute(txtName.getText()
                                                    .toString(), txtDesc
                                                    .getText().toString());
                                        }
                                    }
                                });

                guardaLista
                        .setNegativeButton(
                                R.string.lbVtnaGuardaRutaCancelButton,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                    }
                                });

                AlertDialog showGuarda = guardaLista.create();
                showGuarda.show();
            }

        }
    }

    private IntentFilter buildBroadcastFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(GetUbicacionService.ACCION_NUEVA_TRAMA);
        intentFilter.addAction(GetUbicacionService.ACCION_CAMBIO_GPS);

        return intentFilter;
    }

    /**
     * Escribe las posiciones de listTrack en un archivo externo CSV
     *
     * @param csvFileLocation
     *            Ubicación base donde se guardará el archivo <br>
     * @param fileName
     *            Nombre del archivo
     */
    private Boolean writeTrackFile(File csvFileLocation, String fileName,
                                  ArrayList<GpsFrame> trackList) {
        Log.d(logTag, "grabarArchivo()");

        Boolean record = false;
        File file;
        FileWriter writer = null;
        file = new File(csvFileLocation, fileName);

        int records2Save = trackList.size();

        // Si el plan es 1 y la cantidad supera los 10 registros, grabo solo los
        // 10 primeros
        if (planType == Utils.PLAN_SMALL) {
            // PLAN_SMALL writes at most the first 10 frames and PLAN_MEDIUM the first 50. For example, 25
            // frames under PLAN_SMALL give 10 lines. Other plans write every frame.
            records2Save = trackList.size() > 9 ? 10 : trackList.size();
        } else if (planType == Utils.PLAN_MEDIUM) {
            records2Save = trackList.size() > 49 ? 50 : trackList.size();
        }
        try {
            writer = new FileWriter(file);
            for (int i = 0; i < records2Save; i++) {
                String currentRecord = trackList.get(i).toString();
                Log.d(logTag, currentRecord);
                // Each frame becomes one line, using its toString().
                writer.append(currentRecord + "\n");
            }

            writer.flush();
            writer.close();
            record = true;
        } catch (IOException e) {
            e.printStackTrace();
            // A failed write does not leave the file open
            try { if (writer != null) writer.close(); } catch (IOException ignored) { }
        }

        // Returns false when the file could not be opened or written.
        return record;
    }

    /**
     * Aplica el filtro por hora seleccionada (inicial - final)
     *
     * @param hourStart
     *            Hora inicial
     * @param minStart
     *            Minuto inicial
     * @param hourEnd
     *            Hora final
     * @param minEnd
     *            Minuto final
     */
    private void applyTimeFilter(int hourStart, int minStart, int hourEnd,
                               int minEnd) {
        Log.d(logTag, "_recorridoFiltro() " + hourStart + ":" + minStart
                + " - " + hourEnd + ":" + minEnd);

        if (mapFragment.isVisible())
            mapFragment.pintarFiltro(hourStart, minStart, hourEnd, minEnd);
        else if (listFragment.isVisible())
            listFragment.listFiltrado(hourStart, minStart, hourEnd, minEnd);

    }

    /** Activa el evento de envío de tramas al servidor */
    private void setTramasAlarm(Context context, int alarmKey, long timeSetting) {
        Log.d(logTag, "setAlarmEnvioTramas()");

        Intent intentPosition = new Intent(context, AlarmReceiverTramas.class);
        PendingIntent pendingPositionIntent = PendingIntent.getBroadcast(context, alarmKey, intentPosition, 0);
        // Cancels any alarm already registered under this key before arming it again, so only one
        // repeating alarm exists per key. The PendingIntent built above is still valid after the
        // cancel.
        cancelAlarm(context, alarmKey, intentPosition);

        AlarmManager positionAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // The repeat interval equals timeSetting. Called with the transmission interval, it both
        // triggers and repeats with that value.
        positionAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP, timeSetting,
                timeSetting, pendingPositionIntent);
    }

    /**
     * Muestra un mensaje de tipo Toast
     *
     * @param msg
     *            Mensaje a mostrar
     */
    public static void showToastStatic(String msg) {
        // appContext is null until initApp has run.
        Toast toasty = Toast.makeText(appContext, msg, Toast.LENGTH_SHORT);
        toasty.show();
    }

    /**
     * Configura el menú de opciones principal
     *
     * @param menuDesign
     *            Id del item de navegación seleccionado
     */
    private void buildOptionsMenu(int menuDesign) {

        // optionsMenu must already exist, that is, onCreateOptionsMenu has run. The menu is
        // rebuilt from scratch each time, so items added for one screen never carry over to the
        // next.
        optionsMenu.clear();

        getMenuInflater().inflate(R.menu.main, optionsMenu);

        // Item adicional para salida de la apliccion no por SDK
        optionsMenu.add(0, menuExitId, 99,
                getString(R.string.lbMenuExit));

        if (!registered) {
            optionsMenu.add(0, menuRegisterId, 98, getString(R.string.lbRegistrar));
        }

        if (menuDesign == com.solviza.moviltracinggps.R.id.nav_map) {
            // The map screen drops save and export, which are added only for the list screen.
            optionsMenu.removeItem(menuExportId);
            optionsMenu.removeItem(menuSaveId);

        } else if (menuDesign == com.solviza.moviltracinggps.R.id.nav_list) {
            optionsMenu.add(0, menuSaveId, 0,
                    getString(R.string.lbListadoMenuSave));
            optionsMenu.add(0, menuExportId, 0,
                    getString(R.string.lbListadoMenuExport));

        } else if (menuDesign == com.solviza.moviltracinggps.R.id.nav_contacts) {
            // Los contactos no cambian el menú
        } else if (menuDesign == com.solviza.moviltracinggps.R.id.nav_routes) {
            // The routes screen discards even the inflated items and keeps only exit.
            optionsMenu.clear();
            optionsMenu.add(0, menuExitId, 99,
                    getString(R.string.lbMenuExit));
        }
    }

    /**
     * Activa el evento de recepción de consultas
     */
    private void setConsultasAlarm(Context context, int alarmKey, long timeSetting) {
        Log.d(logTag, "setAlarmConsultas()");

        Intent intentConsultas = new Intent(context, AlarmReceiverConsultas.class);
        PendingIntent pendingConsultasIntent = PendingIntent.getBroadcast(context, alarmKey, intentConsultas, 0);
        cancelAlarm(context, alarmKey, intentConsultas);

        AlarmManager consultasAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // The repeat interval is always INTERVAL_10_MIN. Only the first trigger uses timeSetting.
        consultasAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP, timeSetting, Utils.INTERVAL_10_MIN, pendingConsultasIntent);
    }

    // region Utilities

    /**
     * Muestra un mensaje de tipo Toast
     *
     * @param msg
     *            Mensaje a mostrar
     */
    private void showShortToast(String msg) {
        Toast toasty = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        toasty.show();
    }

    private void setProgressVisible(boolean visble) {
    }

    /**
     * Muestra un mensaje de tipo Toast
     *
     * @param msg
     *            Mensaje a mostrar
     */
    private void showLongToast(String msg) {
        Toast toasty = Toast.makeText(context, msg, Toast.LENGTH_LONG);
        toasty.show();
    }

    /**
     * Envía un mensaje de contacto al servidor
     */
    private void sendMessage(String message) {
        ArrayMap<String, String> parameters = new ArrayMap<>();

        parameters.put("accion", "enviamensaje");
        parameters.put("aplicacion", driverAppName);
        // A device id that is not a positive number falls back to the IMEI. For example, "0000"
        // parses to 0, so the IMEI is sent. Integer.valueOf throws if movilId is not numeric.
        parameters.put("nombre", "Móvil : "
                + (Integer.valueOf(movilId) > 0 ? movilId : imei));
        parameters.put("asunto", "Mensaje de contacto.");
        parameters.put("email", (settings.readGoogleAccount() == null ? "email@example.com"
                : settings.readGoogleAccount()));

        // An empty message is never sent.
        if (!(message.isEmpty())) {
            parameters.put("mensaje", message);

            new FormPostTask(getApplicationContext(),
                    "enviamensaje", parameters, logTag)
                    .execute(ServerConnector.contactUrl);

        }
    }

    /**
     * Lee la versión definida en AndroidManifest
     */
    private void readAppVersion() {

        try {
            appVersion = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    // endregion

    /** Consulta la última posición y la pinta en el mapa */
    private void loadLastPosition() {
        Log.d(logTag, "cargaUltimaPosicion()");
        TrackingRepository repo = new TrackingRepository(context);
        GpsFrame currentGPS = repo.getLastFrame();

        if (currentGPS != null) {
            updateMarker(currentGPS);
        }
    }

    // region data handling

    /**
     * Carga las preferencias de la aplicación
     */
    private void loadPreferences() {
        Log.d(logTag, "cargaPreferencias() ");

        // These key names must match the ones written in savePreferences. The version key is
        // written but not read back here.
        latitude = prefs.getString("latitud", "4.667596");
        longitude = prefs.getString("longitud", "-74.055812");

        movilId = prefs.getString("iumMovil", "0");
        movilName = prefs.getString("nombreMovil", "0");

        registered = prefs.getBoolean("movilRegistrado", false);

        activated = prefs.getBoolean("movilActivado", false);
        processActive = prefs.getBoolean("procesoActivo", false);
        movilState = prefs.getString("estadoMovil", "0");

        imei = prefs.getString("imei", "-1");

        planType = prefs.getInt("tipoPlan", Utils.PLAN_SMALL);
        // When no value is stored, the interval becomes INTERVAL_1_MIN, not the field's initial
        // INTERVAL_3_MIN.
        transmitInterval = prefs.getInt("tiempotransmision", Utils.INTERVAL_1_MIN);

        // An estadoMovil value of "1" forces activated to true, even when movilActivado was stored
        // as false.
        if (movilState.equals("1"))
            activated = true;
    }

    /**
     * Guarda las preferencias de la aplicación
     */
    private void savePreferences() {
        Log.d(logTag, "guardaPreferencias()");

        prefs = getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("movilRegistrado", registered);
        editor.putBoolean("movilActivado", activated);
        editor.putBoolean("procesoActivo", processActive);
        editor.putString("latitud", latitude);
        editor.putString("longitud", longitude);
        editor.putString("nombreMovil", movilName);
        editor.putString("iumMovil", movilId);
        editor.putString("estadoMovil", movilState);
        editor.putString("imei", imei);
        editor.putString("version", appVersion);
        editor.putInt("tipoPlan", planType);
        editor.putInt("tiempotransmision", transmitInterval);

        // apply() writes in the background, and the in-memory values are visible at once.
        editor.apply();
    }

    /** Verifica contra el servidor si el móvil está debidamente registrado */
    private void checkRegistration() {
        Log.d(logTag, "verificarRegistroMovil()");

        setProgressVisible(true);

        if (registered) {
            Log.d(logTag, "verificarRegistroMovil() - Movil Registrado");
            if (activated) {
                Log.d(logTag, "verificarRegistroMovil() - Movil Activado");
                showShortToast(getResources().getString(
                        R.string.valYesRegistred));
            } else {
                showShortToast(getResources().getString(
                        R.string.lbMovilRegisterbutNotActivate));
            }

        } else {
            Log.d(logTag, "verificarRegistroMovil() - Movil NO Registrado");
            showShortToast(getResources().getString(R.string.valNotRegistred));
        }

        // The server check runs only with an active connection. Either way, the locally stored
        // state has already been reported above.
        if (isNetworkAvailable()) {
            RegistrationCheckTask processData = new RegistrationCheckTask(
                    getBaseContext(), null, this, 1);
            processData.execute(new String[]{settings.readDeviceId()});
        } else {
            Log.d(logTag,
                    "verificarRegistroMovil() "
                            + getResources().getString(
                            R.string.lbNotInternetConnection));
            showShortToast(getResources().getString(
                    R.string.lbNotInternetConnection));
        }

        setProgressVisible(false);
    }

    // endregion

    // region static invocations

    /** Muestra la actividad con información del estado del móvil/app */
    private void openStatus() {
        Log.d(logTag, "verStatus()");

        Intent openStatus = new Intent();

        openStatus.putExtra("nombre", movilName);
        openStatus.putExtra("ium", movilId);
        openStatus.putExtra("plan", planType);
        openStatus.putExtra("estado", movilState);
        openStatus.putExtra("gpsactivo", gpsEnabled);
        openStatus.putExtra("redactivo", networkEnabled);
        openStatus.putExtra("version", appVersion);

        openStatus.setClass(this, EstadoActivity.class);
        startActivity(openStatus);
    }

    /**
     * Muestra la ventana de ayuda<br>
     * <br>
     */
    private void openHelp() {
        Log.d(logTag, "verAyuda()");

        Intent showhelp = new Intent();

        showhelp.setClass(this, AyudaActivity.class);
        startActivity(showhelp);
    }

    // endregion

    // region service handlers

    /**
     * Reinicia los servicios
     *
     * @see MainActivity#stopServices()
     * @see MainActivity#startServices()
     */
    private void restartServices() {
        stopServices();
        startServices();
    }

    /** Inicia los servicios */
    private void startServices() {
        Log.d(logTag, "iniciaServicios()");

        // Saves state before touching the alarms. The alarms are cancelled first and re-armed at
        // the end, so repeated calls never stack duplicate alarms.
        savePreferences();
        scheduleAlarms();

        Intent intent = new Intent(context, GetUbicacionService.class);
        context.startService(intent);

        // Keys 27 and 17 identify these alarms. scheduleAlarms cancels them with the same numbers,
        // so change both places together.
        setConsultasAlarm(context, 27, Utils.INTERVAL_5_MIN);
        setTramasAlarm(context, 17, transmitInterval);
    }

    /** Detiene todos los servicios en ejecución */
    private void stopServices() {
        Log.d(logTag, "MainActivity.detieneServicio");

        try {
            stopService(new Intent(this, EnvioTramasService.class));
            stopService(new Intent(this, GetUbicacionService.class));
            stopService(new Intent(this, ConsultasService.class));
        } catch (Exception e) {

        }
        // Alarms are cancelled even if stopping a service threw, because the exception is
        // swallowed above.
        scheduleAlarms();
    }

    /** Elimina cualquier alarma programada para activación de servicios */
    private void scheduleAlarms() {

        Intent timerTaskConsultas = new Intent(context,
                AlarmReceiverConsultas.class);
        // Keys 27 and 17 must match the ones used in startServices. Cancelling relies on
        // rebuilding a PendingIntent with the same request code and the same receiver class.
        cancelAlarm(context, 27, timerTaskConsultas);

        Intent timerTaskTramas = new Intent(context, AlarmReceiverTramas.class);
        cancelAlarm(context, 17, timerTaskTramas);
    }

    /**
     * Elimina cualquier alarma en ejecución
     *
     * @param context
     *            Contexto de ejecución, para el acceso a recursos
     * @param pendingIntentId
     *            Código único con que se identifica la alarma
     * @param alarmIntent
     *            Intent de desencadena los pasos para su activación
     */
    public void cancelAlarm(Context context, int pendingIntentId,
                            Intent alarmIntent) {
        // PendingIntent.getBroadcast with the same request code and an equal Intent returns the
        // matching PendingIntent, so AlarmManager.cancel removes the alarm set earlier for that
        // key. Any failure is only logged.
        try {
            PendingIntent sender = PendingIntent.getBroadcast(context,
                    pendingIntentId, alarmIntent, 0);
            AlarmManager alarmManager = (AlarmManager) context
                    .getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(sender);
        } catch (Exception e) {

            e.printStackTrace();
            Log.d(logTag, "MainActivity.cancelAlarmIfExists() Exception error");
        }
    }

    /** Actualiza el marcador en el mapa */
    public void updateMarker(GpsFrame frame) {
        if (mapFragment.isVisible())
            mapFragment.pintarMarcador(frame);
        else if (listFragment.isVisible()) {
            listFragment.refrescar();
        }
    }

    /**
     * Guarda un recorrido
     */
    public void saveRoute(String descripcionRecorrido, String observaciones) {
        Log.d(logTag, "guardaRecorrido()");
        if (!trackList.isEmpty()) {
            TrackingRepository repo = new TrackingRepository(getBaseContext());
            Boolean saved = repo.saveRoute(descripcionRecorrido, observaciones, trackList);
            showShortToast(saved ?
                    getResources().getString(R.string.lbOkDataToSave) :
                    getResources().getString(R.string.lbErrorDataToSave));
        } else {
            showShortToast(getString(R.string.lbNoData));
        }
    }

    // endregion

    /**
     * Implementación de la navegación lateral
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        Fragment fragment = null;

        int id = menuItem.getItemId();

        if (id == R.id.nav_map) {
            fragment = mapFragment;
        } else if (id == R.id.nav_list) {
            fragment = listFragment;
        } else if (id == R.id.nav_contacts) {
            startActivity(new Intent(this, ContactosActivity.class));
        } else if (id == R.id.nav_routes) {
            fragment = routesFragment;
        } else if (id == R.id.nav_share) {
            shareLocation();
        } else if (id == R.id.nav_send) {
            showMessageDialog();
        } else if (id == R.id.nav_status) {
            openStatus();
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);

        // Intercambia el fragment en el contenedor
        if (fragment != null) {
            fragmentManager
                    .beginTransaction()
                    .replace(R.id.mi_contenedor, fragment)
                    .commit();

            // Forces the replace to finish now, so visibility checks in the load methods reflect
            // the new fragment immediately.
            fragmentManager.executePendingTransactions();
        }

        // Runs for every item, including share, send and status. Their ids match no branch in
        // buildOptionsMenu, so the menu is rebuilt with its base items.
        buildOptionsMenu(id);
        return true;
    }

    @Override
    public void onRecorridoSelected(GpsFrame frame) {
        Log.d(logTag, "onListadoFragmentInteraction() ");
        showFrameDetails(frame);
    }

    @Override
    public void onPointSelected(GpsFrame frame) {
        Log.d(logTag, "onMapFragmentInteraction() ");
        showFrameDetails(frame);
    }

    /** Abre el recorrido en el mapa, como la opción "ver en mapa" de su menú */
    @Override
    public void onRouteSelected(Route route) {
        routesFragment.viewRouteOnMap(route);
    }

    /**
     * Cambio del tiempo de transmisión. Registra el cambio en el log y
     * reinicia los servicios
     *
     * @param view
     */
    public void cambiaTiempoTrasmision(View view) {
        Log.d(logTag, "cambiaTiempoTransmision()");

        // The view must be a RadioButton, or this cast throws.
        boolean checked = ((RadioButton) view).isChecked();
        String barMsg = null;

        switch (view.getId()) {
            case R.id.time3:
                if (checked) {
                    barMsg = "Cambio 3 minutos";
                    if (transmitInterval != Utils.INTERVAL_3_MIN)
                        transmitInterval = Utils.INTERVAL_3_MIN;
                }

                break;

            case R.id.time5:
                if (checked) {
                    barMsg = "Cambio a 5 minutos";
                    if (transmitInterval != Utils.INTERVAL_5_MIN)
                        transmitInterval = Utils.INTERVAL_5_MIN;
                }
                break;
            case R.id.time10:
                if (checked) {
                    barMsg = "Cambio a 10 minutos";

                    if (transmitInterval != Utils.INTERVAL_10_MIN)
                        transmitInterval = Utils.INTERVAL_10_MIN;
                }
                break;
        }

        Log.d(logTag, barMsg);

        // Services restart on every click, even when the interval did not change.
        restartServices();
    }

    // region Custom dialogs

    /**
     * Hace el resumen dentro de la ventana emergente el detalle del punto
     * seleccionado
     *
     * @param position El punto seleccionado
     */
    public void showFrameDetails(GpsFrame position) {
        AlertDialog.Builder verDetalle = new AlertDialog.Builder(this);

        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.ventana_detalles, null);
        verDetalle.setView(view);

        TextView tvFecha = (TextView) view.findViewById(R.id.detallesFecha);
        TextView tvPos = (TextView) view.findViewById(R.id.detallesPos);
        TextView tvAlt = (TextView) view.findViewById(R.id.detallesAltitud);
        TextView tvVel = (TextView) view.findViewById(R.id.detallesVelocidad);
        TextView tvEvento = (TextView) view.findViewById(R.id.detallesEvento);
        TextView tvFecha2 = (TextView) view.findViewById(R.id.detallesFecha2);

        tvFecha.setText(position.getRecordDate());
        tvPos.setText(position.getLatitude() + " - " + position.getLongitude());
        tvAlt.setText(position.getAltitude() + " mts");
        tvVel.setText(position.getSpeed() + " k/h");

        int currentAction = position.getEvent();

        // Event type 1 shows the SOS label and 4 shows the on-site label. Any other type leaves
        // the field blank.
        if (currentAction == Utils.STATE_ROJO)
            tvEvento.setText(getResources().getString(R.string.lbBtnSOS));
        else if (currentAction == Utils.STATE_FUCSIA)
            tvEvento.setText(getResources().getString(R.string.lbBtnEnSitio));
        else
            tvEvento.setText("");

        tvFecha2.setText(position.getDateTime());

        verDetalle.setTitle(R.string.lbVtnaDetallesTramaTitulo);

        verDetalle.setPositiveButton(
                R.string.lbVtnaDetallesTramaOk,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        AlertDialog showDetalle = verDetalle.create();
        showDetalle.show();
    }

    /**
     * Genera un evento en sitio luego de que el usuario lo confirma
     *
     * @param view Vista originadora del evento
     */
    public void eventoEnSitio(View view) {

        Log.d(logTag, "eventoEnSitio()");

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.lbVtnaEnSitioMessage).setTitle(
                R.string.lbVtnaPanicoTitle);

        builder.setPositiveButton(R.string.lbVtnaEnSitioSend,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new TrackingRepository(context).generateOnSiteFrame();
                    }
                });
        builder.setNegativeButton(R.string.lbVtnaEnSitioCancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // User cancelled the dialog
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Genera un evento de emergencia y procesa la trama. Antes de generar el
     * evento muestra un cuadro de confirmación indicando la acción a generar y
     * dos posibles opciones : Cancelar y Enviar
     *
     * @param view Vista originadora del evento
     */
    public void eventoPanico(View view) {

        Log.d(logTag, "eventoPanico()");

        // Panic requires registration, but the on-site event below has no such check.
        if (!registered) {
            showShortToast(getResources().getString(R.string.valNotRegistred));
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.lbVtnaPanicoMessage).setTitle(
                R.string.lbVtnaPanicoTitle);

        builder.setNegativeButton(R.string.lbVtnaPanicoCancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // User cancelled the dialog
                    }
                });

        builder.setPositiveButton(R.string.lbVtnaPanicoSend,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The flag is set before the panic frame is generated.
                        panicActive = true;
                        new TrackingRepository(context).generatePanicFrame();
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Carga la configuración inicial de la aplicación.<br>
     * - Carga los parámetros desde archivos de configuración<br>
     * - Registro del BroadcastReceiver<br>
     * - Carga el fragment principal, el cual muestra el mapa por defecto<br>
     * - Verifica el estado del GPS<br>
     * - Verifica el registro en el servidor<br>
     * - Lee la versión de la app<br>
     * - Activa servicios por defecto<br>
     */
    public void initApp() {

        // context must be set first, because showShortToast, the repositories and the alarm
        // helpers all use it. prefs must be set before loadPreferences reads it.
        context = getBaseContext();
        appContext = this.getBaseContext();
        prefs = getSharedPreferences(prefsName, Context.MODE_PRIVATE);

        // 1. Carga los parámetros desde archivos de configuración
        loadPreferences();
        // The settings instance needs its context before readDeviceId is called. The device id
        // then replaces the imei value loaded from preferences.
        settings.setContext(context);
        imei = settings.readDeviceId();
        String googleAccount = settings.readGoogleAccount() == null ?
                "email@example.com" : settings.readGoogleAccount();

        if (!googleAccount.equals("email@example.com")) {
            emailView.setText(googleAccount);
        }

        // 2. Registro del BroadcastReceiver
        LocalBroadcastManager.getInstance(this).registerReceiver(gpsReceiver, buildBroadcastFilter());

        // 3. Carga el fragment principal que monta el mapa por defecto
        fragmentManager = getFragmentManager();
        listFragment = ListadoFragment.newInstance(0);
        contactsFragment = ContactoListFragment.newInstance(0);
        mapFragment = MapFragment2.newInstance("", "");
        // The map fragment is kept across configuration changes.
        mapFragment.setRetainInstance(true);
        infoFragment = SecondaryMapFragment.newInstance("", "");
        routesFragment = RouteListFragment.newInstance(0);

        // executePendingTransactions commits the map fragment right away, so the isVisible check
        // just below and later calls see it attached.
        fragmentManager
                .beginTransaction()
                .replace(R.id.mi_contenedor, mapFragment)
                .commit();
        fragmentManager.executePendingTransactions();

        if (mapFragment.isVisible()) {
            progressBar = (ProgressBar) findViewById(R.id.progress_bar);
            setProgressVisible(false);
        }

        checkGpsEnabled();
        checkRegistration();
        readAppVersion();
        // Cleanup runs on its own thread, while startServices below runs on this one.
        cleanOldTracks();
        // 4. Activa servicios por defecto
        startServices();

        // The on-site button stays hidden from onCreate unless the plan is above PLAN_SMALL.
        if (planType > Utils.PLAN_SMALL) {
            onSiteButton.show();
        }
    }

    /**
     * Elimina las tramas antiguas según el tipo de plan, en un hilo aparte
     */
    public void cleanOldTracks() {
        Log.d(logTag, "borraTramasAntiguas()");

        // Each call starts a new thread, so the repository work stays off the UI thread.
        Thread thread = new Thread(oldTracksCleaner);
        thread.start();
    }

    /** Verifica si hay conectividad en el dispositivo */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // With no active network the info is null, and that counts as unavailable.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    // region Compartir ubicación

    /**
     * Comparte la última ubicación registrada
     */
    public void shareLocation() {

        GpsFrame currentGPSfix = new TrackingRepository(context).getLastFrame();

        if (currentGPSfix != null) {
            String locationMessage = Utils.buildShareMessage(currentGPSfix);
            Utils.shareText(locationMessage);
        } else {
            showShortToast(getString(R.string.lbNoData));
        }
    }

    // endregion
    public void showMessageDialog() {

        Log.d(logTag, "verEnvioComentarios()");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        final View view = inflater.inflate(R.layout.ventana_mensaje, null);
        builder.setView(view);

        builder.setTitle(R.string.lbVtnaEnviaMensajeTittle);

        builder.setPositiveButton(
                R.string.lbVtnaEnviaMensajeSendButton,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        EditText txtMsj = (EditText) view
                                .findViewById(R.id.desmensaje);

                        if (txtMsj.length() < 1) {
                            showShortToast(getResources()
                                    .getString(
                                            R.string.lbEnviaMensajeMensajeVacio));
                        } else {
                            sendMessage(txtMsj.getText().toString());
                        }
                    }
                });

        builder.setNegativeButton(
                R.string.lbVtnaEnviaMensajeCancelButton,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        AlertDialog show = builder.create();
        show.show();
    }

    // region sobreescribir metodos de la activitdad

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(logTag, "onActivityResult() " + requestCode + " " + resultCode);
        int result = -99;

        try {
            // A null data Intent throws here. The exception is caught and result keeps -99, which
            // never matches 1.
            result = data.getIntExtra("result", 0);
        } catch (Exception e) {
            Log.d(logTag, "Excepción on activityresult : " + e.getMessage());
        }

        // 33 is the request code used by registrarMovil, so the two values must stay in step.
        if (requestCode == 33) {
            Log.d(logTag, "El resultado de la actividad fue : " + result);

            if (result == 1) {
                // optionsMenu must have been created, since removing the register item assumes it
                // exists.
                optionsMenu.removeItem(menuRegisterId);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Preferences are saved on every back press, before deciding whether to close the drawer,
        // background the app or exit.
        savePreferences();
        // Comprueba que el navigation drawer no esté abierto
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START); // Cierra el navigation drawer
        } else {
            // With GPS on, the task goes to the background and the activity is not finished, so
            // onDestroy does not stop tracking. Otherwise the user is asked to exit.
            if (gpsEnabled) {
                moveTaskToBack(true);
            } else {
                confirmExit();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        panicButton = (FloatingActionButton) findViewById(R.id.fab);
        panicButton.setOnClickListener(new FloatingActionButton.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both floating buttons pass a null view, and the event methods do not read it.
                eventoPanico(null);
            }
        });

        onSiteButton = (FloatingActionButton) findViewById(R.id.fab2);
        // Starts hidden. initApp shows it only for plans above PLAN_SMALL.
        onSiteButton.hide();
        onSiteButton.setOnClickListener(new FloatingActionButton.OnClickListener() {
            @Override
            public void onClick(View view) {
                eventoEnSitio(null);
            }
        });

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        drawerLayout.setDrawerListener(toggle);
        toggle.syncState();

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // activity is set before initApp runs.
        activity = this;

        // The header sits in the drawer's menu list, which findViewById does not reach before
        // layout, so the account line is looked up in the header view itself.
        emailView = (TextView) navigationView.getHeaderView(0)
                .findViewById(R.id.tvCorreoUsuario);

        initApp();
    }

    /** Constructor del dialogo de selección de horas - */
    @Override
    @Deprecated
    protected Dialog onCreateDialog(int id) {
        // The managed-dialog ids form a chain. Id 0 picks the start time, and its listener opens
        // id 1 for the end time. The end listener then applies the filter. Any other id returns
        // null, so no dialog is shown.
        Dialog d = null;
        TimePickerDialog tpd = null;

        switch (id) {
            case 0:
                // defaultHour and defaultMinute are never assigned in this class. The start picker
                // therefore opens at their Java default of 0:00, shown in 12-hour format because
                // the last argument is false.
                tpd = new TimePickerDialog(this, startTimeListener, defaultHour,
                        defaultMinute, false);

                tpd.setTitle(getString(R.string.lbVtnaFiltrosHoraInicio));
                tpd.setMessage(getString(R.string.lbVtnaFiltrosHoraInicio));
                d = tpd;
                break;
            case 1:
                // The end picker starts at the time just chosen for the start, so startHour and
                // startMinute must be set before id 1 is shown.
                tpd = new TimePickerDialog(this, endTimeListener, startHour, startMinute, false);
                tpd.setTitle(getString(R.string.lbVtnaFiltrosHoraFin));
                tpd.setMessage(getString(R.string.lbVtnaFiltrosHoraFin));
                d = tpd;
                break;
            default:
                break;
        }

        return d;
    }

    /* Crea el menú del action bar */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        this.optionsMenu = menu;

        // -- Define opciones de menú adicional
        this.optionsMenu.add(0, menuExitId, 99,
                getString(R.string.lbMenuExit));
        if (!registered) {
            this.optionsMenu.add(0, menuRegisterId, 98,
                    getString(R.string.lbRegistrar));
        }

        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destroying the activity stops every service and cancels both alarms.
        stopServices();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(gpsReceiver);
    }

    /* Atacha todas las acciones para el menú del action bar */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (item.getItemId()) {
            case menuExitId:
                confirmExit();
                break;
            // ------------------------------------------------------------
            // Menu Contextual
            // ------------------------------------------------------------
            // Listado
            case menuSaveId:
                showSaveListDialog();
                break;
            case menuExportId:
                exportList();
                break;

            case menuRegisterId:
                registrarMovil(null);
                break;

            // Mapa
            case R.id.menu_posactual:
                loadCurrentPosition();
                // Each mode is recorded after its load call. For filtros it is recorded as soon as
                // the dialog opens, before any time is picked.
                currentMode = "posactual";
                break;
            case R.id.menu_ult_hora:
                loadLastHour();
                currentMode = "ulthora";
                break;
            case R.id.menu_diario:
                loadDaily();
                currentMode = "diario";
                break;
            case R.id.menu_filtros:
                showFilterDialog();
                currentMode = "filtros";
                break;
            case R.id.menu_eventos:
                loadEvents();
                currentMode = "eventos";
                break;

            // ------------------------------------------------------------
            // Informacion de la aplicacion
            // ------------------------------------------------------------
            case R.id.menu_ayuda:
                openHelp();
                break;

            default:

                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onPause()
     */
    @Override
    protected void onPause() {
        super.onPause();
        // processActive is true only between onResume and onPause.
        processActive = false;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();
        processActive = true;
        // mapFragment and listFragment exist here because initApp runs in onCreate, before any
        // onResume.
        loadLastPosition();
    }

    /**
     * Invoca el formulario de registro del dispositivo
     *
     * @param view Objeto View cuando se llama desde un evento
     */
    public void registrarMovil(View view) {
        Log.d(logTag, "registrarMovil()");

        // A missing account is replaced with a placeholder address, as in sendMessage.
        email = (settings.readGoogleAccount() == null ? "email@example.com"
                : settings.readGoogleAccount());
        Log.d(logTag, email.concat(" - ").concat(imei));

        Intent registraMovil = new Intent()
                .setClass(this, RegistroActivity.class); // Actividad a invocar.
        registraMovil.putExtra("email", email); // Parámetro con el email del
        // usuario.
        registraMovil.putExtra("imei", imei); // Variable con el international mobile equipment identity
        // The result comes back through onActivityResult under request code 33.
        startActivityForResult(registraMovil, 33);
    }

    /**
     * Registra el clic de la publicidad y abre su url
     */
    public void verPublicidad(View view) {
        Log.d(logTag, "verPublicidad()");

        // The click is registered only when an ad id exists, and the URL opens only when it is
        // longer than 5 characters. The two checks are independent.
        if (AdManager.adId.length() > 0) {
            // Longitude is passed before latitude.
            adConfig.registerClick(longitude, latitude);
        }

        if (AdManager.clickUrlBase.length() > 5) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri
                    .parse(AdManager.clickUrlBase)));
        }
    }

    // endregion
}
