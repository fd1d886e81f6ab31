/*
 * Shows the routes stored on the device in a list and lets the user view, edit, delete or export
 * one from a long-press context menu. onCreate gives a HistoryAdapter the shared routes list and
 * fills it through listMyRoutes, which every later change also calls to reload from
 * TrackingRepository. onContextItemSelected passes the tapped list position to one private action,
 * and each action reads routes at that position, so the list must still match what the ListView
 * shows. Viewing, deleting and exporting require MainActivity.registered, while editing goes
 * through a dialog that ends in saveEditedRoute.
 */
package com.solviza.moviltracinggps.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.solviza.moviltracinggps.R;
import com.solviza.moviltracinggps.database.TrackingRepository;
import com.solviza.moviltracinggps.model.Route;
import com.solviza.moviltracinggps.ui.RouteListFragment;
import com.solviza.moviltracinggps.ui2.HistoryAdapter;
import com.solviza.moviltracinggps.ui2.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 **     @(#)RecorridosActivity.java
 * Activity para el manejo de los recorridos.
 *
 */

public class RecorridosActivity extends Activity {

    //Context
    Context context;

    // Adapter para popular la lista
    private HistoryAdapter adapter;
    // componente ListView
    private ListView routeList;

    //Archivo por defecto
    String defaultFile = "recorrido_02.csv";

    //lista de objetos para el list
    ArrayList<Route> routes = new ArrayList<Route>();

    /**
     * Copies MainActivity.planType once, when this activity is constructed; later changes to
     * MainActivity.planType are not seen here.
     */
    int planType = MainActivity.planType;

    //Opcion por defecto para el mapa
    String routesOption = "misrecorridos";

    //mensaje por defecto
    String emptyMessage = "";

    /**
     * Read from MainActivity.logTag once, when this activity is constructed, in the same way as
     * planType.
     */
    public String logTag = MainActivity.logTag;

    /**
     * Listado de todas las rutas del dispositivo
     */
    private void listMyRoutes() {
        Log.d(logTag,"Recorridos.listarMisRecorridos");

        //limpiar lista
        routes.clear();

        TrackingRepository trackingDao = new TrackingRepository(context);
        List<Route> trackingRoutes = trackingDao.getRouteList();

        // The list is refilled in place rather than reassigned, because onCreate handed this same
        // ArrayList to the adapter; notifyDataSetChanged then redraws the rows.
        routes.addAll(trackingRoutes);
        adapter.notifyDataSetChanged();

        // This toast comes on top of the empty view set in onCreate; emptyMessage holds the
        // lbNoData string only after onCreate loads it, so this method must not run before that.
        if (routes.isEmpty()){
            // mostrar mensaje de no rutas
            Toast.makeText(this.context, emptyMessage, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Abre una ventana que muestra el recorrido en el mapa
     *
     * @param posicion
     */
    private void viewRouteMap(int posicion) {
        Log.d(logTag,"Recorridos.verRecorridoMapa()");
        int idRuta;

        // Unregistered users get only the valNotRegistred toast, and no activity is started.
        if (MainActivity.registered){

            // posicion is the row position from the context menu, used directly as an index into
            // routes, so the list must not have been reloaded since the menu opened.
            idRuta = routes.get(posicion).getId();

            // MapaActivity receives the option "misrecorridos" and the route's database id, not
            // its list position.
            Intent i = new Intent();
            i.putExtra("opcion",routesOption);
            i.putExtra("idruta",idRuta);
            i.setClass(this, MapaActivity.class);
            startActivity(i);

        }else{
            Toast.makeText(
                    this.context,
                    this.getResources().getString(R.string.valNotRegistred),
                    Toast.LENGTH_SHORT
            ).show();
        }
	}

    /**
     * Permite borrar un recorrido
     * @param posicion
     */
    private void deleteRoute(int posicion) {
        Log.d(logTag,"Recorridos.borraRecorrido()");
        int idRuta;

        if (MainActivity.registered) {
            // The id is resolved before deleting because the route is removed by id, and the list
            // is reloaded afterwards.
            idRuta = routes.get(posicion).getId();

            TrackingRepository trackingDao = new TrackingRepository(context);
            // The Boolean only picks the toast text; the list is reloaded in both cases, so it
            // always shows the database state after the attempt.
            Boolean result = trackingDao.deleteRoute(idRuta);

            String mensajeBorrado;

            if (result){
                mensajeBorrado = this.getResources().getString(R.string.lbOkDataDeleted);
            }else{
                mensajeBorrado = this.getResources().getString(R.string.lbErrorDataDeleted);
            }

            //mostrar mensaje
            Toast.makeText(this.context, mensajeBorrado, Toast.LENGTH_SHORT).show();

            //Refrescar lista
            listMyRoutes();
        }else{
            Toast.makeText(
                    this.context,
                    this.getResources().getString(R.string.valNotRegistred),
                    Toast.LENGTH_SHORT
            ).show();
        }
	}

    /**
     * Abre una ventana para Para editar una ruta
     *
     * @param posicion
     */
    private void editRoute(int posicion) {
        Log.d(logTag, "Recorridos.editaRecorrido()");
        int idRuta;
        final int routeId;
        final String saveName;
        final String saveDescription;
        final EditText inputName;
        final EditText inputDescription;

        //Ventana emergente para la grabacion de la ruta
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();

        //Definición del layout para la ventan emergente
        final View v = inflater.inflate(R.layout.ventana_grabaruta, null);
        builder.setView(v);

        // routeId is a final copy of the id so the anonymous Save listener can capture it after
        // this method returns.
        idRuta = routes.get(posicion).getId();
        routeId = idRuta;

        //Definición de componentes de la vista
        inputName = (EditText) v.findViewById(R.id.nombreruta);
        inputDescription = (EditText) v.findViewById(R.id.descruta);

        TrackingRepository trackingDao = new TrackingRepository(this.context);

        // The fields are prefilled with the name and description stored in the database for this
        // id, read fresh rather than taken from the Route object.
        saveName = trackingDao.getSavedRouteName(routeId);
        saveDescription = trackingDao.getSavedRouteDescription(routeId);

        inputName.setText(saveName);
        inputDescription.setText(saveDescription);

        //Creación de mensaje
        builder.setTitle(R.string.lbVtnaGuardaRutaTittle);

        //Botón guardar
        builder.setPositiveButton(R.string.lbVtnaGuardaRutaSaveButton, new DialogInterface.OnClickListener() {
            // Runs when Save is tapped; the dialog is dismissed either way, so an empty name shows
            // lbNameEmpty and the edit is discarded rather than the dialog staying open.
            public void onClick(DialogInterface dialog, int id) {

                EditText nombre = (EditText) v.findViewById(R.id.nombreruta);
                EditText descripcion = (EditText) v.findViewById(R.id.descruta);

                Log.d(logTag, "Nombre  = " + nombre);
                Log.d(logTag, "Descripcion = " + descripcion);

                // EditText.length() is the number of characters typed, so only a name of zero
                // characters is rejected; an empty description is accepted.
                if (nombre.length() < 1) {
                    Toast.makeText(
                            context,
                            getResources().getString(R.string.lbNameEmpty),
                            Toast.LENGTH_SHORT).show();
                } else {
                    saveEditedRoute(nombre.getText().toString(),descripcion.getText().toString(),routeId);
                }
            }
        });

        //Botón cancelar
        builder.setNegativeButton(R.string.lbVtnaGuardaRutaCancelButton, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                //Nada
            }
        });

        // Create the AlertDialog
        AlertDialog dialog = builder.create();
        dialog.show();
	}

    /**
     * Exportar un recorrido (solo disponible segun el plan del usuario)
     *
     * @param posicion
     */
    private void exportRoute(int posicion) {
        Log.d(logTag, "Recorridos.editaRecorrido()");

        // Registration is checked first, then the plan; the plan check reads MainActivity.planType
        // at call time, not the planType field copied at construction.
        if (MainActivity.registered){

            // Plans below Utils.PLAN_LARGE get the not-available message.
            if (MainActivity.planType < Utils.PLAN_LARGE){
                Toast.makeText(
                        this.context,
                        this.getResources().getString(R.string.lbNoOptionAvailable),
                        Toast.LENGTH_SHORT
                ).show();
            } else {
                // Every export passes the same file name, defaultFile "recorrido_02.csv", together
                // with the selected route.
                RouteListFragment.writeRoute(this.context, defaultFile, routes.get(posicion));
            }
        }else{
            Toast.makeText(
                    this.context,
                    this.getResources().getString(R.string.valNotRegistred),
                    Toast.LENGTH_SHORT
            ).show();
        }



    }

    /**
     * Actualiza los datos de un recorrido en la base de datos
     *
     * @param nombre
     * @param descripcion
     * @param rutaId
     */
    public void saveEditedRoute(String nombre, String descripcion, int rutaId) {
        // Called from the edit dialog's Save button with the id captured when the dialog opened;
        // updateRoute's result only chooses between lbOkDataToSave and lbErrorDataToSave, and the
        // list is reloaded in both cases.
        Log.d(logTag, "Recorridos.guardaRecorridoEditado()");

        Boolean resultado = false;
        String lbMensaje = "";

        TrackingRepository trackingDao = new TrackingRepository(this.context);
        resultado = trackingDao.updateRoute(nombre,descripcion,rutaId);

        //Mostrar mensaje de guardado
        if (resultado) {
            lbMensaje = this.getResources().getString(R.string.lbOkDataToSave);
        } else {
            lbMensaje = this.getResources().getString(R.string.lbErrorDataToSave);
        }

        Toast.makeText(this.context, lbMensaje, Toast.LENGTH_SHORT).show();

        //Refrescar lista
        listMyRoutes();
    }

	@Override
	public boolean onContextItemSelected(MenuItem item) {
	    // The cast holds because the context menu is registered only on the ListView in onCreate;
	    // position is the index of the long-pressed row.
	    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
	    int pos = info.position;
        Log.d(logTag, "Posicion : " + pos);

	    switch (item.getItemId()) {
	        case R.id.myRouteView:
	            //Ver recorrido en Mapa
	        	viewRouteMap(pos);
	            return true;
	        case R.id.myRouteEdit:
				//Editar recorridos
                editRoute(pos);
	        	return true;
	        case R.id.myRouteDelete:
                //Borrar Recorridos
	        	deleteRoute(pos);
	        	return true;
	        case R.id.myRouteExport:
	        	//Exportar recorridos
				exportRoute(pos);
	        	return true;
	        default:
	            // Items outside the recorridos menu fall through to the default handling.
	            return super.onContextItemSelected(item);
	    }
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(logTag,"Listado.onCreate");
		setContentView(R.layout.activity_listado);

		// This base context is used for the toasts and for every TrackingRepository built in this
		// activity.
		this.context = getBaseContext();

		//mensaje por defecto leido del archivo xml strings
		emptyMessage = this.getResources().getString(R.string.lbNoData);
		
		// Set our custom array adapter as the ListView's adapter.
		routeList = (ListView) findViewById(R.id.listaFiles);
        // The adapter wraps the same routes list that listMyRoutes refills, and the ListView shows
        // emptyElement whenever that list has no items.
        adapter = new HistoryAdapter(this, routes);
		routeList.setAdapter(adapter);
        routeList.setEmptyView(findViewById(R.id.emptyElement));
        
		// Registering the ListView makes a long press call onCreateContextMenu and then
		// onContextItemSelected.
		registerForContextMenu(routeList);

        // Loading comes last because listMyRoutes needs the adapter and emptyMessage set above.
        listMyRoutes();

	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
	  super.onCreateContextMenu(menu, v, menuInfo);
	  // Only the route list gets the recorridos menu; this method adds nothing for any other view.
	  if (v.getId() == R.id.listaFiles) {
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.recorridos, menu);
	  }
	}
		
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Nothing is inflated here, so no items are added to the options menu.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        case R.id.listado_exportar:
	        	Log.d(logTag, "menu_listado_exportar");
	        	
	        	return true;
	        default:
	        	return super.onOptionsItemSelected(item);
	    }
	}

    @Override
    protected void onResume() {
        super.onResume();
    }

}
