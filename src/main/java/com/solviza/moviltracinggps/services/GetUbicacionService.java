package com.solviza.moviltracinggps.services;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateFormat;
import android.util.Log;

import com.solviza.moviltracinggps.database.TrackingRepository;
import com.solviza.moviltracinggps.model.GpsFrame;
import com.solviza.moviltracinggps.ui2.Utils;

import java.text.DecimalFormat;

public class GetUbicacionService extends Service {

    Context context;

    public static String ACCION_NUEVA_TRAMA = "NUEVATRAMA";
    public static String ACCION_CAMBIO_GPS = "CAMBIO_EN_GPS";
    Intent intentNuevaTrama;
    Intent intentCambioGps;

    Boolean estadoGps = false;
    Boolean estadoRed = false;

    LocationManager locationManager;
    ListenerUbicacion locationListener;

    public Double latitud = 0.0;
    public Double longitud = 0.0;
    public int altitud;
    public int precision;
    public double tiempo = 0.0;
    public double velocidad = 0.0;
    public String latitudTexto = "";
    public String longitudTexto = "";
    public String fecha = "";
    public String altitudTexto = "";

    public String imei = "";

    /**
     * 180000 ms, which is three minutes.
     */
    public int tiempoMaximo = Utils.INTERVAL_3_MIN;

    /**
     * These are five and ten minutes, in milliseconds.
     */
    public int tiempoIntermedio = Utils.INTERVAL_5_MIN;
    public int tiempoLargo = Utils.INTERVAL_10_MIN;

    public int intervaloMinimo = Utils.INTERVAL_1_MIN;
    public int indicadorEstado = 0;
    public int tiempoTransmision = tiempoMaximo;

    public int distanciaMinima = 30;

    public String TAG ="GetUbicacionService";

    SharedPreferences prefs;
    protected static String PREFS_NAME = "solviza";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Spherical law of cosines on a 6366000 m radius; x1/x2 are latitudes and y1/y2 longitudes,
     * and 57.29578 is degrees per radian. Example: two equator points 0.01° of longitude apart
     * give 0.01/57.29578 × 6366000 ≈ 1111 m.
     */
    private double distanciaMetros(float x1, float y1, float x2, float y2) {
        float radX1 = x1 / 57.29578f; /*grados a radianes*/
        float radY1 = y1 / 57.29578f;
        float radX2 = x2 / 57.29578f;
        float radY2 = y2 / 57.29578f;
        double cosRadX1CosRadY1CosRadX2CosRadY2 = Math.cos(radX1) * Math.cos(radY1) * Math.cos(radX2) * Math
                .cos(radY2);
        double cosRadX1SenRadY1CosRadX2SenRadY2 = Math.cos(radX1) * Math.sin(radY1) * Math.cos(radX2) * Math
                .sin(radY2);
        double senRadX1SenRadX2 = Math.sin(radX1) * Math.sin(radX2);
        double x = cosRadX1CosRadY1CosRadX2CosRadY2 + cosRadX1SenRadY1CosRadX2SenRadY2 + senRadX1SenRadX2;
        return 6366000.0 * Math.acos(x);
    }


    /**
     * Only the date and time, which tareaGuardado fills with the formatted fix time, decides the
     * result. A frame counts as repeated only when that time text matches the last stored frame,
     * and nothing counts as repeated when no frame is stored yet.
     */
    private Boolean esTramaRepetida(GpsFrame trama) {

        Boolean tramaRepetida = true;
        TrackingRepository repo = new TrackingRepository(context);
        GpsFrame ultimaTrama = repo.getLastFrame();

        if (ultimaTrama != null) {
            if (trama.getLatitude() != ultimaTrama.getLatitude()) {
            }
            if (trama.getLongitude() != ultimaTrama.getLongitude()) {
            }
            if (!trama.getDateTime().equals(ultimaTrama.getDateTime())) {
                tramaRepetida = false;
            }
        } else {
            tramaRepetida = false;
        }

        Log.d(TAG ,"tramaRepetida() " +tramaRepetida);
        return tramaRepetida;
    }

    private Boolean esTramaValida(GpsFrame trama) {

        Boolean tramaValida = true;
        Double distancia = 0.0;
        TrackingRepository repo = new TrackingRepository(context);
        GpsFrame ultimaTrama = repo.getLastFrame();

        if (ultimaTrama != null) {
            // Going through text and float keeps about 7 significant digits, so a latitude near
            // 74° loses precision below about 1 m.
            Float latUltima = Float.parseFloat(ultimaTrama.getLatitude().toString());
            Float lonUltima = Float.parseFloat(ultimaTrama.getLongitude().toString());

            Float latNueva = Float.parseFloat(trama.getLatitude().toString());
            Float lonNueva = Float.parseFloat(trama.getLongitude().toString());

            distancia = distanciaMetros(latUltima, lonUltima, latNueva, lonNueva);


            if (distancia > 1000){
                tramaValida=false;
            }
        }

        Log.d(TAG ,"tramaValida() distancia : "+distancia);
        // La distancia solo se registra; la trama se acepta siempre
        return true;
    }


    private void notificarPosicion() {

        Log.d(TAG ,"notificarPosicion() ");
        Log.d(TAG ,"Datos :  "+latitud + " " + longitud+ " "+ fecha + " "+altitudTexto+" "+velocidad);

        // Speed is sent in km/h, and altitude is sent as whole-metre text.
        intentNuevaTrama.putExtra("estadogps", estadoGps);
        intentNuevaTrama.putExtra("latitud", latitud);
        intentNuevaTrama.putExtra("longitud", longitud);
        intentNuevaTrama.putExtra("fecha", fecha);
        intentNuevaTrama.putExtra("altitud", altitudTexto);
        intentNuevaTrama.putExtra("velocidad", velocidad);

        LocalBroadcastManager.getInstance(this).sendBroadcast(intentNuevaTrama);
    }

    private void notificarGps() {

        Log.d(TAG ,"notificaGps() "+estadoGps + " - "+estadoRed);

        intentCambioGps.putExtra("estadogps", estadoGps);
        intentCambioGps.putExtra("estadored", estadoRed);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intentCambioGps);
    }

    /**
     * Every call starts a new thread on the same Runnable, which reads the service fields when it
     * runs. If a newer fix arrives first, it saves the newer values. The new-frame broadcast is
     * sent from that thread once the save has run, so receivers read the stored frame.
     */
    public void guardarTrama() {

        Log.d(TAG ,"guardaTrama() ");
        new Thread(tareaGuardado).start();

    }

    /**
     * The date and time is the fix time and the record date the save time. The repeat check
     * relies on the date and time being the fix time.
     */
    Runnable tareaGuardado = new Runnable() {

        @Override
        public void run() {

            GpsFrame nuevaTrama = new GpsFrame();

            nuevaTrama.setAltitude(altitud);
            nuevaTrama.setEvent(indicadorEstado); // almacenamos el estado
            nuevaTrama.setDateTime(fecha);
            nuevaTrama.setImei(imei);
            nuevaTrama.setSpeed(velocidad);
            nuevaTrama.setLocation(latitud, longitud);
            nuevaTrama.setRecordDate(Utils.currentTimestamp());

            if (!esTramaRepetida(nuevaTrama) && esTramaValida(nuevaTrama)) {

                TrackingRepository repo = new TrackingRepository(context);
                Boolean estado = repo.saveFrame(nuevaTrama);
                if (estado) {
                    Log.d(TAG, "Trama guardada exitosamente !!!");
                } else {
                    Log.d(TAG , "Error al guardar trama ");
                }
            }
            notificarPosicion();
        }
    };
    
    private class ListenerUbicacion implements LocationListener {
        
        @Override
        public synchronized void onLocationChanged(Location location) {

            Log.d(TAG, "onLocationChanged()");

            latitud = location.getLatitude();
            longitud = location.getLongitude();
            altitud = (int)location.getAltitude();
            precision = (int)location.getAccuracy();
            // Speed is truncated to whole m/s before conversion to km/h. For example, 13.9 m/s
            // becomes 13, which gives 46.8 km/h.
            int vel = (int)location.getSpeed();
            velocidad = vel * 60.0 * 60.0 / 1000.0;

            tiempo = location.getTime();

            DecimalFormat df = new DecimalFormat("###.######");
            // Up to six decimals are kept, and the comma is replaced because some locales use it
            // as the decimal separator.
            latitudTexto = df.format(location.getLatitude()).replace(",", ".");
            longitudTexto = df.format(location.getLongitude()).replace(",", ".");
            altitudTexto = Integer.toString(altitud);

            // The fix time is in epoch milliseconds and is formatted in the device's local time
            // zone.
            fecha = String.valueOf(DateFormat.format("yyyy-MM-dd HH:mm:ss", (long)tiempo));

            // Tuvimos que agregar este codigo ya que si no hay datos al descargar, la fecha la
            // asume con valor de 1970
            // Control de caso de fecha no valida
            if(String.valueOf(DateFormat.format("yyyy", (long)tiempo)).equals("1970")) {
                fecha = Utils.currentTimestamp();
                Log.d(TAG, "Tuvimos que ajustar la fecha ");
            }

            guardarTrama();
        }


        @Override
        public synchronized void onProviderDisabled(String provider) {
            Log.d(TAG, "onProviderDisabled provider = " + provider);

            // Only the network and GPS providers change a flag; any other provider just
            // re-broadcasts the current state.
            if (provider.equals(LocationManager.NETWORK_PROVIDER)) {
                estadoRed = false;
            }else if (provider.equals(LocationManager.GPS_PROVIDER)) {
                estadoGps = false;
            }
            notificarGps();
        }


        @Override
        public synchronized void onProviderEnabled(String provider) {
            Log.d(TAG, "onProviderEnabled provider = " + provider);

            if (provider.equals(LocationManager.NETWORK_PROVIDER)) {
                estadoRed = true;
            }else if (provider.equals(LocationManager.GPS_PROVIDER)) {
                estadoGps = true;
            }
            notificarGps();
        }


        @Override
        public synchronized void onStatusChanged(String provider, int status, Bundle extras) {
            Log.d(TAG, "onStatusChanged() provider = " + provider + " status = " + status);
        }

    }

    @Override
    public void onCreate() {
        // The repository calls in the save thread use this context, so it must be set before any
        // update arrives.
        context=this;

        intentNuevaTrama = new Intent(ACCION_NUEVA_TRAMA);
        intentCambioGps = new Intent(ACCION_CAMBIO_GPS);

        // Obtener una referencia al administrador de ubicaciones
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // Definir un listener que se ejecutará cada vez que se detecte un cambio de ubicación
        // Lo definimos como clase privada
        locationListener = new ListenerUbicacion();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (locationManager != null) {
            // Desactivar las actualizaciones de ubicación
            locationManager.removeUpdates(locationListener);
        }
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Obtenemos los datos guardados en las configuraciones
        prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // The default is 60000 ms (one minute). The value is passed as the minimum time between
        // updates, in milliseconds.
        tiempoTransmision = prefs.getInt("tiempotransmision", intervaloMinimo);
        imei= prefs.getString("imei", "");

        if (tiempoTransmision < tiempoMaximo) {
        }

        // This sleeps 1.5 s in total (3 × 500 ms) inside onStartCommand, which runs on the main
        // thread.
        for (int i=0;i<3;i++) {
            Log.d(TAG, "Dentro del servicio de ubicacion. " + i);
            SystemClock.sleep(500);
        }

            Boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            Log.d(TAG, "GPS Habilitado : "+gpsEnabled);
            Boolean networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            Log.d(TAG, "Red Habilitado : "+networkEnabled);

            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(context,
                    Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                // Sin permiso de ubicacion no se piden actualizaciones; el siguiente inicio del
                // servicio lo intenta de nuevo
                return Service.START_STICKY;
            }

            // Both providers feed the same listener, so network and GPS fixes overwrite the same
            // fields. An update also needs at least 30 m of movement. A repeated start replaces
            // the earlier request for this listener.
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                    tiempoTransmision,
                    distanciaMinima, locationListener);

            // Registrar el listener con el Location Manager para recibir actualizaciones

            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                    tiempoTransmision,
                    distanciaMinima, locationListener);


            // The provider states are read after registering and broadcast once, so receivers get
            // the starting state before any enable or disable callback.
            estadoGps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            estadoRed = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            notificarGps();

        // Si decidimos retornar Service.START_STICKY, el servicio es reiniciadoa cada que el proceso del sistema termina
        return Service.START_STICKY;
    }

}
