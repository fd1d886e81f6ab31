/*
 * Lists the routes saved in TrackingRepository, reloading them in onStart, and offers per-route
 * actions from a context menu: show on map, edit name and description, delete, and export as a
 * semicolon-separated file in Downloads. onCreateView builds the RouteAdapter over the shared
 * routes list. loadRoutes then refreshes the screen by clearing and refilling that same list and
 * notifying the adapter. Each menu action uses the long-pressed position saved by the adapter as
 * an index into routes. Map, delete and export are blocked with a toast only when MainActivity
 * reports the app as neither registered nor activated.
 */
package com.solviza.moviltracinggps.ui;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.solviza.moviltracinggps.R;
import com.solviza.moviltracinggps.activities.MainActivity;
import com.solviza.moviltracinggps.activities.MapaActivity;
import com.solviza.moviltracinggps.database.TrackingRepository;
import com.solviza.moviltracinggps.model.GpsFrame;
import com.solviza.moviltracinggps.model.Route;
import com.solviza.moviltracinggps.ui2.Utils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Interfaz principal para acceder a las rutas grabadas
 */
public class RouteListFragment extends Fragment {

    private static final String tag = "rutasFragment";

    /**
     * A value of 1 or less gives a vertical list; a larger value gives a grid with that many
     * columns.
     */
    private int columnCount = 1;
    /**
     * Shared with the adapter and refilled in place, never replaced, so the adapter keeps seeing
     * the current routes.
     */
    ArrayList<Route> routes = new ArrayList<>();
    private RouteAdapter adapter;
    private RouteSelectListener listener;


    /**
     * Every export from this screen writes the same file name, so each export replaces the
     * previous file.
     */
    String fileName = "miruta_solviza.csv";
    /**
     * Set in onCreateView from the RecyclerView's context and used by the other methods for toasts
     * and repository access.
     */
    Context context;

    public RouteListFragment() {
    }

    /**
     * The count is carried in the arguments bundle under "column-count" and read back in onCreate.
     */
    public static RouteListFragment newInstance(int columnCount) {
        RouteListFragment fragment = new RouteListFragment();
        Bundle args = new Bundle();
        args.putInt("column-count", columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Relies on adapter and context set in onCreateView, which runs before onStart calls this. An
     * empty result still clears the list and shows the lbNoData toast.
     */
    private void loadRoutes() {
        Log.d(tag, "listarMisRecorridos()");
        routes.clear();
        TrackingRepository trackingRepository = new TrackingRepository(context);
        routes.addAll(trackingRepository.getRouteList());
        adapter.notifyDataSetChanged();
        if (routes.isEmpty()) {
            Toast.makeText(context, context.getString(R.string.lbNoData), Toast.LENGTH_SHORT).show();
        }
    }

    /** Public so that MainActivity opens a tapped row's route the same way. */
    public void viewRouteOnMap(Route route) {
        Log.d(tag, "verRecorridoMapa() ");

        // Blocks only when both flags are false; either one being true lets the action through.
        if (!MainActivity.registered && !MainActivity.activated) {
            Toast.makeText(context, getResources().getString(R.string.valNotRegistred), Toast.LENGTH_SHORT).show();
        } else {
            int routeId = route.getId();
            Intent intentFM = new Intent();
            // These extras tell MapaActivity which screen launched it and which saved route id to
            // load.
            intentFM.putExtra("opcion", "misrecorridos");
            //idRuta Master grabada
            intentFM.putExtra("idruta", routeId);
            intentFM.setClass(context, MapaActivity.class);
            startActivity(intentFM);
        }
    }

    /**
     * The position indexes the current routes list. After the delete, the list is reloaded, so the
     * row disappears and later positions shift down by one.
     */
    private void deleteRoute(int position) {
        Log.d(tag, "borraRecorrido()");
        if (!MainActivity.registered && !MainActivity.activated) {
            Toast.makeText(context, getResources().getString(R.string.valNotRegistred), Toast.LENGTH_SHORT).show();
        } else {
            int routeId = routes.get(position).getId();
            TrackingRepository trackingRepository = new TrackingRepository(context);
            Boolean resultado = trackingRepository.deleteRoute(routeId);

            String msg = "";
            if (resultado) {
                msg = getResources().getString(R.string.lbOkDataDeleted);
            } else {
                msg = getResources().getString(R.string.lbErrorDataDeleted);
            }
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();

            loadRoutes();
        }
    }

    private void editRoute(int position) {
        Log.d(tag, "editaRecorrido()");

        TrackingRepository trackingRepository;
        EditText nombreRuta;
        EditText descRuta;
        int idRutaMaster;
        String nameTrk;
        String descTrk;

        // Builds a dialog prefilled with the name and description read from the repository for the
        // route's id, not from the Route object in the list.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this.context);
        // Get the layout inflater
        LayoutInflater inflater = MainActivity.activity.getLayoutInflater();

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View dialogView = inflater.inflate(R.layout.ventana_grabaruta, null);
        alertDialog.setView(dialogView);

        //Obtenemos idRutaMaster para localizar la ruta
        idRutaMaster = this.routes.get(position).getId();

        //Construimos dialogo
        nombreRuta = (EditText) dialogView.findViewById(R.id.nombreruta);
        descRuta = (EditText) dialogView.findViewById(R.id.descruta);


        //Obtenemos valor de BBDD
        trackingRepository = new TrackingRepository(context);
        nameTrk = trackingRepository.getSavedRouteName(idRutaMaster);
        descTrk = trackingRepository.getSavedRouteDescription(idRutaMaster);
        nombreRuta.setText(nameTrk);
        descRuta.setText(descTrk);

        //Configuramos dialogo
        alertDialog.setTitle(R.string.lbVtnaGuardaRutaTittle);
        alertDialog.setPositiveButton(R.string.lbVtnaGuardaRutaSaveButton, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                EditText nombreRuta = (EditText) dialogView.findViewById(R.id.nombreruta);
                EditText descRuta = (EditText) dialogView.findViewById(R.id.descruta);
                Log.d(tag, "Nombre  = " + nombreRuta);
                Log.d(tag, "Descripcion = " + descRuta);
                // An empty name only shows a toast. The positive button still closes the dialog,
                // so nothing is saved and the user must reopen it.
                if (nombreRuta.length() < 1) {
                    Toast.makeText(context, getResources().getString(R.string.lbNameEmpty), Toast.LENGTH_SHORT).show();
                } else {

                    // The id captured above identifies the route, so the update applies even if
                    // the list is reloaded while the dialog is open.
                    saveEditedRoute(nombreRuta.getText().toString(), descRuta.getText().toString(), idRutaMaster);
                }
            }
        }).setNegativeButton(R.string.lbVtnaGuardaRutaCancelButton, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // User cancelled the dialog
            }
        });
        AlertDialog dialog = alertDialog.create();
        dialog.show();
    }

    private void exportRoute(int position) {
        Log.d(tag, "editaRecorrido()");

        if (!MainActivity.registered && !MainActivity.activated) {
            Toast.makeText(context, getResources().getString(R.string.valNotRegistred), Toast.LENGTH_SHORT).show();
        } else {
            // The position is resolved to a Route here, and writeRoute does the repository lookup
            // and file writing.
            writeRoute(context, fileName, routes.get(position));
        }//Fin activado
    }

    /**
     * Writes a header line "name;date;description", then one line per GPS frame using
     * GpsFrame.toString(), to fileName in Downloads. RecorridosActivity exports through it too.
     */
    public static void writeRoute(Context context, String fileName, Route route) {
        TrackingRepository trackingRepository;
        int i;
        int idRutaMaster;
        GpsFrame tramaGps;
        String datosRuta = "";
        String linea = "";
        int tamanio = 0;
        int tamanioTramas = 0;
        Boolean resultado = false;

        /* Create new file */
        File fichero, dir;
        FileWriter fw = null;
        // The public Downloads directory; the file is created as Downloads/fileName.
        dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        fichero = new File(dir, fileName);

        idRutaMaster = route.getId();
        datosRuta = route.getName();
        // Header fields are joined with ";", so name "Walk", date D and description "Loop" give
        // "Walk;D;Loop".
        datosRuta = datosRuta.concat(";");
        datosRuta = datosRuta.concat(route.getDate());
        datosRuta = datosRuta.concat(";");
        datosRuta = datosRuta.concat(route.getDescription());

        trackingRepository = new TrackingRepository(context);

        ArrayList<GpsFrame> frames = trackingRepository.getSavedRoute(idRutaMaster);
        tamanioTramas = frames.size();

        // El plan limita el numero de tramas exportadas
        if (MainActivity.planType == Utils.PLAN_SMALL) {
            tamanio = tamanioTramas > 9 ? 10 : tamanioTramas;
        } else if (MainActivity.planType == Utils.PLAN_MEDIUM) {
            tamanio = tamanioTramas > 49 ? 50 : tamanioTramas;
        } else {
            tamanio = tamanioTramas;
        }
        datosRuta = datosRuta + "\n";

        //Creamos un archivo FileWriter
        try {
            // FileWriter on a File truncates any existing file, so an earlier export of this name
            // is overwritten.
            fw = new FileWriter(fichero);

            fw.append(datosRuta);

            //Escribimos los trazas en el fichero
            for (i = 0; i < tamanio; i++) {
                // Frames are written in the order the repository returned them, and the plan cap
                // keeps the earliest ones.
                tramaGps = frames.get(i);
                linea = tramaGps.toString();
                Log.d(tag, linea);
                linea = linea + "\n";
                fw.append(linea);
            }//Fin for
            fw.flush();
            // Cerramos instancia de FileWriter
            fw.close();
            // Set only when every line was written and the writer closed without an IOException.
            resultado = true;
        } catch (IOException e) {
            e.printStackTrace();
            resultado = false;
            // A failed write does not leave the file open
            try { if (fw != null) fw.close(); } catch (IOException ignored) { }
        }

        if (resultado) {
            // Shown through MainActivity's static helper because this static method has no
            // fragment instance. notifyFileCreated is called only after a complete write.
            MainActivity.showToastStatic(context.getResources().getString(R.string.lbOkDataToExport));
            Utils.notifyFileCreated();
        } else {
            MainActivity.showToastStatic(context.getResources().getString(R.string.lbErrorDataToExport));
        }
    }

    public void saveEditedRoute(String nombreRuta, String descripcionRuta, int idRutaMaster) {
        Log.d(tag, "Recorridos.guardaRecorridoEditado()");
        String msg = "";
        TrackingRepository trackingRepository = new TrackingRepository(context);
        // Updates by route id. Success or failure selects the toast text, and the list is then
        // reloaded so the edited text appears.
        if (trackingRepository.updateRoute(nombreRuta, descripcionRuta, idRutaMaster)) {
            msg = getResources().getString(R.string.lbOkDataToSave);
        } else {
            msg = getResources().getString(R.string.lbErrorDataToSave);
        }
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();

        loadRoutes();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement RouteSelectListener or attaching throws. The listener
        // is handed to the adapter in onCreateView, which runs after onAttach.
        if (context instanceof RouteSelectListener) {
            listener = (RouteSelectListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListadoFragmentInteractionListener");
        }
    }


    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int position;
        // Any exception while reading the position, such as when no adapter was built, skips all
        // actions and falls back to the superclass.
        try {
            position = adapter.getSelectedPosition();
        } catch (Exception e) {
            Log.d(tag, e.getLocalizedMessage(), e);
            return super.onContextItemSelected(item);
        }

        // Unknown item ids do nothing here and only reach the superclass call.
        switch (item.getItemId()) {
            case R.id.myRouteView:
                Log.d(tag, "Menu Ver en mapa, position " + position);
                viewRouteOnMap(routes.get(position));
                break;
            case R.id.myRouteEdit:
                Log.d(tag, "Menu Editar, position " + position);
                editRoute(position);
                break;
            case R.id.myRouteDelete:
                Log.d(tag, "Menu Borrar, position " + position);
                deleteRoute(position);
                break;
            case R.id.myRouteExport:
                Log.d(tag, "Menu Exportar, position " + position);
                exportRoute(position);
                break;
        }

        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, the default of one column stays.
        if (getArguments() != null) {
            columnCount = getArguments().getInt("column-count");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_misrutas_item, container, false);

        // Set the adapter
        if (view instanceof RecyclerView) {
            context = view.getContext();
            RecyclerView recyclerView = (RecyclerView) view;
            if (columnCount <= 1) {
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
            } else {
                recyclerView.setLayoutManager(new GridLayoutManager(context, columnCount));
            }
            // Adapter and fragment share the routes list, and the listener comes from onAttach.
            adapter = new RouteAdapter(routes, listener);
            recyclerView.setAdapter(adapter);
        }
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the fragment's reference to the detached activity. The adapter keeps the listener
        // it was built with.
        listener = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloads on every start, so returning from the map or another screen shows the current
        // saved routes.
        loadRoutes();
    }


    /**
     * Implemented by the host activity; it receives the Route of a tapped row.
     */
    public interface RouteSelectListener {
        void onRouteSelected(Route route);
    }
}
