/*
 * Draws stored GPS frames on a Google Map and reports the frame behind a tapped marker to the host
 * activity. Each loading pintar method records a query name and starts a RouteLoaderTask that
 * reads TrackingRepository in the background, then on the UI thread draws markers (and for routes
 * a polyline), zooms, hands the results to MainActivity.trackList and caches them in the list for
 * that query. The shared tipoConsulta lets the info-window click handler search the right cached
 * list and lets onMapReady reload the last query. googleMap and context are set only in
 * onMapReady, so drawing and loading need the map to be ready; the camera position is saved in
 * onDestroyView and restored there, with setRetainInstance keeping fields across configuration
 * changes.
 */
package com.solviza.moviltracinggps.ui;

import android.Manifest;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.solviza.moviltracinggps.R;
import com.solviza.moviltracinggps.activities.MainActivity;
import com.solviza.moviltracinggps.database.TrackingRepository;
import com.solviza.moviltracinggps.model.ContactInfo;
import com.solviza.moviltracinggps.model.GpsFrame;
import com.solviza.moviltracinggps.ui2.Utils;

import java.util.ArrayList;
import java.util.ListIterator;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment should implement the
 * {@link OnMapPointSelectedListener} interface
 * to handle interaction events.
 */
public class MapFragment2 extends Fragment implements OnMapReadyCallback {

    /**
     * Keys for the two string arguments of newInstance, read back in onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Inflated layout; onMapReady takes context from it.
     */
    View rootView;
    MapView mapView;
    /**
     * Null until onMapReady; the drawing methods use it without a check.
     */
    GoogleMap googleMap;
    /**
     * Camera saved in onDestroyView and reapplied in onMapReady, so a recreated view keeps its
     * place while the instance is retained.
     */
    CameraPosition cameraPosition;
    public String logTag = "mapfragment";

    private String parametro1;
    private String parametro2;
    private Context context;

    /**
     * Last results per query, filled by RouteLoaderTask.mostrarResultados and searched when an
     * info window is tapped.
     */
    ArrayList<GpsFrame> diarioRegistros = new ArrayList<>();
    ArrayList<GpsFrame> ultimaHoraRegistros = new ArrayList<>();
    ArrayList<GpsFrame> filtradoRegistros = new ArrayList<>();
    ArrayList<GpsFrame> eventosRegistros = new ArrayList<>();
    ArrayList<GpsFrame> posActualRegistros = new ArrayList<>();
    ArrayList<ContactInfo> marcadores = new ArrayList<>();
    ArrayList<GpsFrame> pendientes = new ArrayList<>();
    /**
     * Name of the latest query ("diario", "eventos", "filtros", "posactual" or "ultimahora"),
     * written by each RouteLoaderTask constructor; empty until the first load.
     */
    private String tipoConsulta = "";

    /**
     * Stays null when the host does not implement the interface.
     */
    private OnMapPointSelectedListener listener;

    public MapFragment2() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment MapFragment2.
     */
    public static MapFragment2 newInstance(String param1, String param2) {
        MapFragment2 fragment = new MapFragment2();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * STATE_VERDE frames get the amarillo icon with their coordinates as snippet, STATE_ROJO the
     * rojo icon with the lbBtnSOS string, any other value the fucsia icon with the lbBtnEnSitio
     * string; every title is the frame's date-time, which onInfoWindowClick matches. Clears the
     * map first, zooms to the first point at level 19 and returns a builder holding every point;
     * for an empty list the builder holds none and must not be built.
     */
    public LatLngBounds.Builder pintarPuntos(ArrayList<GpsFrame> registros){
        Log.d(logTag, "pintaPuntosEnMapa()");
        googleMap.clear();
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (int i = 0; i < registros.size(); i++) {
            Integer tipo = registros.get(i).getEvent();
            if (tipo == Utils.STATE_VERDE) {
                String snippet = registros.get(i).getLatitude() + " " + registros.get(i).getLongitude();
                googleMap.addMarker(new MarkerOptions().position(new LatLng(registros.get(i).getLatitude(), registros.get(i).getLongitude()))
                        .icon(BitmapDescriptorFactory.fromResource(R.mipmap.amarillo)).title(registros.get(i).getDateTime()).snippet(snippet));
            }
            else if (tipo == Utils.STATE_ROJO){
                String title = getResources().getString(R.string.lbBtnSOS);
                googleMap.addMarker(new MarkerOptions().position(new LatLng(registros.get(i).getLatitude(), registros.get(i).getLongitude()))
                        .icon(BitmapDescriptorFactory.fromResource(R.mipmap.rojo)).title(registros.get(i).getDateTime()).snippet(title));
            }
            else {
                String title = getResources().getString(R.string.lbBtnEnSitio);
                googleMap.addMarker(new MarkerOptions().position(new LatLng(registros.get(i).getLatitude(), registros.get(i).getLongitude()))
                        .icon(BitmapDescriptorFactory.fromResource(R.mipmap.fucsia)).title(registros.get(i).getDateTime()).snippet(title));
            }
            if (i == 0) {
                CameraUpdate u = CameraUpdateFactory.newLatLngZoom(new LatLng(registros.get(i).getLatitude(), registros.get(i).getLongitude()),19);
                googleMap.animateCamera(u);
            }
            builder.include(new LatLng(registros.get(i).getLatitude(), registros.get(i).getLongitude()));
        }
        return builder;
    }


    /**
     * The first point gets verde2, the last rojo and the rest amarillo; a single point only gets
     * verde2. Snippets number points from 1, so the third frame reads "3: " followed by its
     * coordinates. The polyline through all points in list order is added only when trazado is
     * true; an empty list leaves the map cleared and the builder empty.
     */
    public LatLngBounds.Builder pintarRecorrido(ArrayList<GpsFrame> registros, Boolean trazado){
        Log.d(logTag, "Mapa.pintaRecorridoEnMapa()");
        PolylineOptions linea = new PolylineOptions().width(2.0F).color(Color.BLUE);
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        googleMap.clear();
        if (registros.isEmpty() == false) {
            for (int i = 0; i < registros.size(); i++) {
                String snippet = Integer.toString(i + 1) + ": " +
                        registros.get(i).getLatitude() + " " + registros.get(i).getLongitude();
                if (i == 0) {
                    googleMap.addMarker(new MarkerOptions().position(new LatLng(registros.get(i).getLatitude(), registros.get(i).getLongitude()))
                            .icon(BitmapDescriptorFactory.fromResource(R.mipmap.verde2)).title(registros.get(i).getDateTime()).snippet(snippet));
                } else if (i == registros.size() - 1) {
                    googleMap.addMarker(new MarkerOptions().position(new LatLng(registros.get(i).getLatitude(), registros.get(i).getLongitude()))
                            .icon(BitmapDescriptorFactory.fromResource(R.mipmap.rojo)).title(registros.get(i).getDateTime()).snippet(snippet));
                } else {
                    googleMap.addMarker(new MarkerOptions().position(new LatLng(registros.get(i).getLatitude(), registros.get(i).getLongitude()))
                            .icon(BitmapDescriptorFactory.fromResource(R.mipmap.amarillo)).title(registros.get(i).getDateTime()).snippet(snippet));
                }
                if (i == 0) {
                    CameraUpdate u = CameraUpdateFactory.newLatLngZoom(new LatLng(registros.get(i).getLatitude(), registros.get(i).getLongitude()),19);
                    googleMap.animateCamera(u);
                }
                builder.include(new LatLng(registros.get(i).getLatitude(), registros.get(i).getLongitude()));
                linea.add(new LatLng(registros.get(i).getLatitude(), registros.get(i).getLongitude()));
            }
            if (trazado)
                googleMap.addPolyline(linea);
        }
        return builder;
    }

    /**
     * Like the other loaders, clears its cache and hands the work to a RouteLoaderTask; the single
     * empty-string parameter is ignored by every query except "filtros".
     */
    public void pintarEventos(){
        Log.d(logTag, "Mapa.pintaRecorridoEventos()");
        eventosRegistros.clear();
        RouteLoaderTask tarea = new RouteLoaderTask("eventos");
        tarea.execute(new String[]{""});
    }

    /**
     * The two date strings travel as params[0] and params[1] to getFilteredRoute.
     */
    public void pintarFiltro(int desdeDia, int desdeMes, int hastaDia, int hastaMes){
        Log.d(logTag,"Mapa.pintaRecorridoFiltro()");
        filtradoRegistros.clear();
        String fechaDesde = Utils.formatDateTime(desdeDia, desdeMes);
        String fechaHasta = Utils.formatDateTime(hastaDia, hastaMes);
        RouteLoaderTask tarea = new RouteLoaderTask("filtros");
        tarea.execute(new String[]{fechaDesde, fechaHasta});
    }


    @Override
    public void onMapReady(GoogleMap map) {
        // Without fine or coarse location permission, returns right after enabling zoom controls,
        // so the saved camera, the click handler and the initial load are all skipped.
        Log.d(logTag, "onMapReady() ");
        // Assigned here, and used later by the loader tasks and their toasts.
        context = rootView.getContext();
        googleMap = map;
        googleMap.getUiSettings().setZoomControlsEnabled(true);
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED) {
            googleMap.setMyLocationEnabled(true);
        } else {
            return;
        }

        // Null on the first creation; set once the view has been destroyed and recreated.
        if (cameraPosition != null) {
            CameraUpdate u = CameraUpdateFactory.newLatLngZoom(cameraPosition.target, cameraPosition.zoom);
            googleMap.moveCamera(u);
        }

        // Finds the frame behind a tapped info window by comparing each date-time in the current
        // query's cache with the marker title; the first equal one wins, so two frames with the
        // same date-time both resolve to the earlier. The "No Data" reference marker matches no
        // frame and reports nothing.
        googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker coordenada) {
                Log.d(logTag, coordenada.getId() + " " + coordenada.getTitle());
                GpsFrame posicion = null;
                ArrayList<GpsFrame> lista = new ArrayList<>();
                if (tipoConsulta.equals("diario")) {
                    lista = diarioRegistros;
                } else if (tipoConsulta.equals("eventos")) {
                    lista = eventosRegistros;
                } else if (tipoConsulta.equals("filtros")) {
                    lista = filtradoRegistros;
                } else if (tipoConsulta.equals("posactual")){
                    lista = posActualRegistros;
                } else if (tipoConsulta.equals("ultimahora")){
                    lista = ultimaHoraRegistros;
                }
                if (lista.isEmpty() == false){
                    ListIterator<GpsFrame> iter = lista.listIterator();
                    while (iter.hasNext()){
                        posicion = iter.next();
                        if (posicion.getDateTime().equals(coordenada.getTitle()))
                            break;
                        else
                            posicion = null;
                    }
                    if (posicion != null) {
                        listener.onPointSelected(posicion);
                    }
                }
            }
        });

        // With no frame stored, shows the reference point; otherwise reloads the last query, or
        // the latest position when none has run yet.
        TrackingRepository db = new TrackingRepository(context);
        GpsFrame pos = db.getLastFrame();
        if ( pos == null){
            pintarReferencia();
        } else {
            if (tipoConsulta.isEmpty() == false) {
                RouteLoaderTask tarea = new RouteLoaderTask(tipoConsulta);
                tarea.execute(new String[]{""});
            } else {
                RouteLoaderTask tarea = new RouteLoaderTask("posactual");
                tarea.execute(new String[]{""});
            }
        }
    }

    /**
     * Fits the camera to the bounds inside a 400 by 400 pixel area with no padding, replacing the
     * first-point zoom started while drawing.
     */
    public void zoomARecorrido(LatLngBounds bound){
        Log.d(logTag, "Mapa.zoomRecorrido()");
        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bound, 400, 400, 0);
        googleMap.animateCamera(cu);
    }

    /**
     * @param registro: Marcador a pintar
     */
    public void pintarMarcador(GpsFrame registro){
        // Adds one marker without clearing the map and zooms to it at level 21; unlike
        // pintarPuntos, STATE_ROJO frames use the naranja icon here.
        Integer tipo = registro.getEvent();
        if (tipo == Utils.STATE_VERDE) {
            String snippet = registro.getLatitude() + " " + registro.getLongitude();
            googleMap.addMarker(new MarkerOptions().position(new LatLng(registro.getLatitude(), registro.getLongitude()))
                    .icon(BitmapDescriptorFactory.fromResource(R.mipmap.amarillo)).title(registro.getDateTime()).snippet(snippet));
        }
        else if (tipo == Utils.STATE_ROJO){
            String title = getResources().getString(R.string.lbBtnSOS);
            googleMap.addMarker(new MarkerOptions().position(new LatLng(registro.getLatitude(), registro.getLongitude()))
                    .icon(BitmapDescriptorFactory.fromResource(R.mipmap.naranja)).title(registro.getDateTime()).snippet(title));
        }
        else {
            String title = getResources().getString(R.string.lbBtnEnSitio);
            googleMap.addMarker(new MarkerOptions().position(new LatLng(registro.getLatitude(), registro.getLongitude()))
                    .icon(BitmapDescriptorFactory.fromResource(R.mipmap.fucsia)).title(registro.getDateTime()).snippet(title));
        }
        CameraUpdate u = CameraUpdateFactory.newLatLngZoom(new LatLng(registro.getLatitude(), registro.getLongitude()),21);
        googleMap.animateCamera(u);
    }

    /**
     * Loads today's route, which mostrarResultados draws as a connected line.
     */
    public void pintarDiario(){
        Log.d(logTag, "pintaRecorridoDia()");
        diarioRegistros.clear();
        RouteLoaderTask tarea = new RouteLoaderTask("diario");
        tarea.execute(new String[]{""});
    }

    /**
     * Loads the last hour's route, also drawn as a connected line.
     */
    public void pintarUltimaHora(){
        Log.d(logTag, "Mapa.pintaRecorridoUltimaHora()");
        ultimaHoraRegistros.clear();
        RouteLoaderTask tarea = new RouteLoaderTask("ultimahora");
        tarea.execute(new String[]{""});
    }

    /**
     * Always returns true; the drawing happens later, when the task finishes.
     */
    public Boolean pintarPosActual(){
        Log.d(logTag, "pintaPosActual()");
        posActualRegistros.clear();
        RouteLoaderTask tarea = new RouteLoaderTask("posactual");
        tarea.execute(new String[]{""});
        return true;
    }

    /**
     * Fixed marker titled "No Data" at zoom 9 with its info window open, used by onMapReady when
     * the repository holds no frame; the map is not cleared first.
     */
    public void pintarReferencia() {
        Log.d(logTag, "pintaPuntoDeReferenciaEnMapa() ");
        LatLng punto = new LatLng(4.1, -74.9);
        googleMap.addMarker(new MarkerOptions().position(punto).title("No Data")).showInfoWindow();
        CameraUpdate u = CameraUpdateFactory.newLatLngZoom(punto, 9);
        googleMap.animateCamera(u);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Takes the listener only when the host implements it; otherwise attaching proceeds with
        // listener null.
        if (context instanceof OnMapPointSelectedListener)
            listener = (OnMapPointSelectedListener) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance, with its caches, query name and camera position, across
        // configuration changes.
        setRetainInstance(true);
        if (getArguments() != null) {
            parametro1 = getArguments().getString(ARG_PARAM1);
            parametro2 = getArguments().getString(ARG_PARAM2);
        }
    }

    /**
     * cargarRegistros runs in doInBackground off the UI thread, and mostrarResultados in
     * onPostExecute back on it.
     */
    private class RouteLoaderTask extends AsyncTask {

        /**
         * Replaced by the repository's list for most queries; only "posactual" fills this list in
         * place.
         */
        ArrayList<GpsFrame> resultados = new ArrayList<>();
        LatLngBounds.Builder limites = new LatLngBounds.Builder();
        // The task keeps its own query name, so a later task does not change what this one loads
        String tipoConsulta;

        public RouteLoaderTask(String consulta) {
            // Sets the fragment's tipoConsulta at construction, so the click handler already
            // searches the new query's cache before its results arrive.
            MapFragment2.this.tipoConsulta = this.tipoConsulta = consulta;
        }

        /**
         * A name matching no branch leaves the list empty.
         */
        protected ArrayList<GpsFrame> cargarRegistros(String... params){
            Log.d(logTag, "doInBackground() consulta = " + tipoConsulta);
            resultados.clear();
            TrackingRepository db = new TrackingRepository(context);
            if (tipoConsulta.equals("diario")) {
                resultados = db.getTodayRoute();
            } else if (tipoConsulta.equals("eventos")) {
                resultados = db.getEventsToday();
            } else if (tipoConsulta.equals("filtros")) {
                resultados = db.getFilteredRoute(params[0], params[1]);
            } else if (tipoConsulta.equals("posactual")){
                GpsFrame pos = db.getLastFrame();
                if (pos != null)
                    resultados.add(pos);
            } else if (tipoConsulta.equals("ultimahora")){
                resultados = db.getLastHourRoute();
            }
            Log.d(logTag,"doInBackground() registros = " + resultados.size());
            return resultados;
        }

        protected void mostrarResultados(ArrayList<GpsFrame> resultados){
            // An empty result leaves the map as drawn and MainActivity.trackList unchanged, while
            // the cache the pintar method cleared stays empty.
            if (resultados.isEmpty()) {
                Toast.makeText(context, "No Data", Toast.LENGTH_LONG).show();
            } else {
                // Latest position: markers only, with just the first-point zoom and no fitting to
                // bounds.
                if (tipoConsulta.equals("posactual")) {
                    pintarPuntos(resultados);
                } else if (tipoConsulta.equals("eventos")) {
                    // Events are drawn as markers but still zoomed to fit; build() has at least
                    // one point here because the list is non-empty.
                    limites = pintarPuntos(resultados);
                    LatLngBounds bounds = limites.build();
                    zoomARecorrido(bounds);
                } else {
                    limites = pintarRecorrido(resultados, true);
                    LatLngBounds bounds = limites.build();
                    zoomARecorrido(bounds);
                }
                // The same list object goes to MainActivity.trackList and to the query's cache.
                MainActivity.trackList = resultados;
                if (tipoConsulta.equals("diario")){
                    diarioRegistros = resultados;
                } else if (tipoConsulta.equals("eventos")){
                    eventosRegistros = resultados;
                } else if (tipoConsulta.equals("filtros")){
                    filtradoRegistros = resultados;
                } else if (tipoConsulta.equals("posactual")){
                    posActualRegistros = resultados;
                } else if (tipoConsulta.equals("ultimahora")){
                    ultimaHoraRegistros = resultados;
                }
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // execute receives the String[] itself as its varargs array, so this cast holds;
            // callers must pass String arrays.
            return cargarRegistros((String[]) params);
        }

        @Override
        protected void onPostExecute(Object resultados) {
            // Runs on the UI thread, where map and toast calls are allowed.
            mostrarResultados((ArrayList<GpsFrame>) resultados);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        setRetainInstance(true);

        try {
            // A failed cast is ignored, leaving listener null when the host does not implement the
            // interface.
            listener = (OnMapPointSelectedListener) getActivity();
        } catch (ClassCastException x) {

        }

        rootView = inflater.inflate(R.layout.fragment_map, container, false);
        mapView = (MapView) rootView.findViewById(R.id.mapView);
        // MapView needs the fragment's onCreate forwarded before the map is requested; onMapReady
        // then follows asynchronously.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Nothing is added to the bundle; camera state lives in the retained cameraPosition field
        // instead.
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Forwarded because MapView must receive the fragment's lifecycle events to release its
        // resources.
        mapView.onDestroy();
    }

    @Override
    public void onResume() {
        // Resumes the map view before the fragment itself, while onPause pauses it after.
        mapView.onResume();
        super.onResume();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The map may not be ready yet if the view goes away early
        if (googleMap != null) {
            cameraPosition = googleMap.getCameraPosition();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    public interface OnMapPointSelectedListener {
        /**
         * Receives the frame whose marker info window was tapped.
         */
        void onPointSelected(GpsFrame item);
    }
}
