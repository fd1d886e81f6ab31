/*
 * Lists stored GPS frames from TrackingRepository in a RecyclerView, one query at a time: today's
 * route, today's events, the last hour, the latest frame, or a day/month range. Every list method
 * clears registros, the single list PointAdapter was built on, refills it in place and calls
 * mostrarRegistros, which notifies the adapter and hands the list to MainActivity.trackList.
 * tipoConsulta and the filtro fields remember the last query so refrescar can rerun it. context
 * and adapter are only set in onCreateView, so no list method may run before the view exists;
 * onStart loads today's route each time the fragment starts.
 */
package com.solviza.moviltracinggps.ui;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.solviza.moviltracinggps.R;
import com.solviza.moviltracinggps.activities.MainActivity;
import com.solviza.moviltracinggps.database.TrackingRepository;
import com.solviza.moviltracinggps.model.GpsFrame;
import com.solviza.moviltracinggps.ui2.Utils;

import java.util.ArrayList;

/**
 * A fragment representing a list of Items.
 * <p/>
 * Activities containing this fragment MUST implement the {@link OnListadoInteractionListener}
 * interface.
 */
public class ListadoFragment extends Fragment {

    /**
     * Bundle key under which newInstance stores the column count that onCreate reads back.
     */
    private static final String ARG_COLUMN_COUNT = "column-count";
    /**
     * One or less gives a vertical list; anything greater gives a grid with that many columns.
     */
    private int columnCount = 1;
    /**
     * Set only in onCreateView from the host activity and passed to the adapter; it stays null
     * when the activity does not implement the interface.
     */
    private OnListadoInteractionListener listener;
    /**
     * Created in onCreateView; the list methods and mostrarRegistros notify it, so they require
     * the view to have been created first.
     */
    private PointAdapter adapter;

    /**
     * The one list the adapter displays; it is cleared and refilled, never replaced, so the
     * adapter keeps seeing the current rows.
     */
    ArrayList<GpsFrame> registros = new ArrayList<>();
    /**
     * Each of these holds the last result of one query type; registros is rebuilt from the one
     * matching the query just run.
     */
    ArrayList<GpsFrame> posActualRegistros = new ArrayList<>();
    ArrayList<GpsFrame> diarioRegistros = new ArrayList<>();
    ArrayList<GpsFrame> ultimaHoraRegistros = new ArrayList<>();
    ArrayList<GpsFrame> filtradoRegistros = new ArrayList<>();
    ArrayList<GpsFrame> eventosRegistros = new ArrayList<>();
    /**
     * Taken from the inflated view in onCreateView and used for repository access and toasts.
     */
    Context context;
    private final String logTag = "listadoFragment";
    /**
     * Name of the last query run, one of "posactual", "filtros", "ultimahora", "diario" or
     * "eventos"; empty until the first one, in which case refrescar only redraws.
     */
    private String tipoConsulta = "";
    /**
     * Day (X) and month (Y) of the last range, kept so refrescar can pass them back to
     * listFiltrado in the same order.
     */
    private int filtroInicioX = 0, filtroFinX = 0, filtroInicioY = 0, filtroFinY = 0;


    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public ListadoFragment() {
    }

    @SuppressWarnings("unused")
    public static ListadoFragment newInstance(int columnCount) {
        ListadoFragment fragment = new ListadoFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Shows at most one row: the latest frame, or nothing plus the no-data toast when the
     * repository returns null.
     */
    public void listPosicionActual(){
        Log.d(logTag, "listarRecorridoPosActual() ");
        tipoConsulta = "posactual";
        registros.clear();
        posActualRegistros.clear();
        GpsFrame currentPoint = null;
        TrackingRepository db = new TrackingRepository(context);
        currentPoint = db.getLastFrame();
        if (currentPoint != null) {
            posActualRegistros.add(currentPoint);
            registros.addAll(posActualRegistros);
        }
        mostrarRegistros();
    }

    /**
     * For example listFiltrado(5, 3, 10, 3) stores X as 5 and 10 and Y as 3 and 3, then queries
     * between the strings Utils.formatDateTime builds from day 5 month 3 and day 10 month 3.
     */
    public void listFiltrado(int desdeDia, int desdeMes, int hastaDia, int hastaMes){
        Log.d(logTag,"listarRecorridoFiltro() ");
        filtroInicioX = desdeDia;
        filtroFinX = hastaDia;
        filtroInicioY = desdeMes;
        filtroFinY = hastaMes;
        tipoConsulta = "filtros";
        registros.clear();
        String fechaDesde = Utils.formatDateTime(desdeDia, desdeMes);
        String fechaHasta = Utils.formatDateTime(hastaDia, hastaMes);
        TrackingRepository db = new TrackingRepository(context);
        filtradoRegistros = db.getFilteredRoute(fechaDesde, fechaHasta);
        registros.addAll(filtradoRegistros);
        mostrarRegistros();
    }

    /**
     * Unlike listDiario, notifies the adapter of the emptied list before the query runs;
     * mostrarRegistros notifies it again afterwards.
     */
    public void listUltimaHora(){
        Log.d(logTag, "Listado.listarRecorridoUltimaHora");
        tipoConsulta = "ultimahora";
        registros.clear();
        adapter.notifyDataSetChanged();
        TrackingRepository db = new TrackingRepository(context);
        ultimaHoraRegistros = db.getLastHourRoute();
        registros.addAll(ultimaHoraRegistros);
        mostrarRegistros();
    }

    public void listDiario(){
        Log.d(logTag, "listarRecorridoDiario()");
        tipoConsulta = "diario";
        registros.clear();
        TrackingRepository db = new TrackingRepository(context);
        diarioRegistros = db.getTodayRoute();
        Log.d(logTag, "Registros encontrados : " + diarioRegistros.size());
        registros.addAll(diarioRegistros);
        mostrarRegistros();
    }

    /**
     * Loads today's events rather than the route; like listUltimaHora it notifies the emptied list
     * before querying.
     */
    public void listEventos(){
        Log.d(logTag,"listarRecorridoEventos()");
        tipoConsulta = "eventos";
        registros.clear();
        adapter.notifyDataSetChanged();
        TrackingRepository db = new TrackingRepository(context);
        eventosRegistros = db.getEventsToday();
        registros.addAll(eventosRegistros);
        mostrarRegistros();
    }

    /**
     * Called by every list method after registros has been refilled.
     */
    public void mostrarRegistros(){
        if (registros.size() < 1){
            // With no results the emptied list is shown with the toast, and MainActivity.trackList
            // keeps whatever it held before.
            adapter.notifyDataSetChanged();
            Toast.makeText(context, context.getString(R.string.lbNoData), Toast.LENGTH_SHORT).show();
        } else {
            adapter.notifyDataSetChanged();
            // Hands over the same list object, not a copy, so the next query's clear also empties
            // what MainActivity.trackList refers to.
            MainActivity.trackList = registros;
        }
    }

    /**
     * Reruns the last query so newly stored frames appear; with tipoConsulta still empty it only
     * redraws the current rows.
     */
    public void refrescar(){
        if (tipoConsulta.equals("diario")){
            listDiario();
        } else if (tipoConsulta.equals("eventos")){
            listEventos();
        } else if (tipoConsulta.equals("filtros")){
            listFiltrado(filtroInicioX, filtroInicioY, filtroFinX, filtroFinY);
        } else if (tipoConsulta.equals("posactual")){
            listPosicionActual();
        } else if (tipoConsulta.equals("ultimahora")){
            listUltimaHora();
        } else {
            mostrarRegistros();
        }
    }

    /**
     * Does not capture the listener here; onCreateView takes it from the activity instead.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            columnCount = getArguments().getInt(ARG_COLUMN_COUNT);
        }
    }

    /**
     * Inflates the route menu only for the view whose id is listaFiles; menus for other views stay
     * as super built them.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        if (v.getId() == R.id.listaFiles) {
            MenuInflater menu_inflater = this.getActivity().getMenuInflater();
            menu_inflater.inflate(R.menu.recorridos, menu);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_listado_item, container, false);

        //Inicializando
        try {
            // A failed cast is ignored, leaving listener null, so the list still works without a
            // host callback.
            listener  = (OnListadoInteractionListener) getActivity();
        } catch (ClassCastException e) {

        }

        // Set the adapter
        if (view instanceof RecyclerView) {
            // Only done when the layout root is itself a RecyclerView; otherwise context and
            // adapter stay null.
            context = view.getContext();
            RecyclerView recyclerView = (RecyclerView) view;
            if (columnCount <= 1) {
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
            } else {
                recyclerView.setLayoutManager(new GridLayoutManager(context, columnCount));
            }
            // The adapter holds registros itself, which is why the list methods refill that list
            // instead of assigning a new one.
            adapter = new PointAdapter(registros, listener);
            recyclerView.setAdapter(adapter);
            // Register the list for the context menu
            registerForContextMenu(recyclerView);
        }
        return view;
    }


    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Every start, including a return from the background, reloads today's route and replaces
        // whatever query was shown.
        listDiario();
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnListadoInteractionListener {
        void onRecorridoSelected(GpsFrame recorrido);
    }
}
