/*
 * Lists the stored contacts and opens the map for one of them or for none. onCreate binds contacts
 * to a RouteAdapter and fills the list from TrackingRepository. The context menu passes the
 * pressed row's position to openContactMap, while the options menu passes -1. openContactMap
 * launches MapaActivity only when MainActivity.registered is true, and sends the option key and
 * the contact id as extras.
 */
package com.solviza.moviltracinggps.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Toast;

import com.solviza.moviltracinggps.R;
import com.solviza.moviltracinggps.database.TrackingRepository;
import com.solviza.moviltracinggps.model.ContactInfo;
import com.solviza.moviltracinggps.ui2.RouteAdapter;

import java.util.ArrayList;

public class ContactosActivity extends Activity{
	private ListView listView;
	private RouteAdapter contactsAdapter;
	Context context; 

	String fileName = "recorrido_01.csv";
	/**
	 * The adapter holds this list; it is cleared and refilled in place, so the adapter keeps the
	 * same reference.
	 */
	ArrayList<ContactInfo> contacts = new ArrayList<ContactInfo>();
	/**
	 * The value is copied from MainActivity once, when the activity object is created, so later
	 * changes to the static field are not seen here.
	 */
	int planType = MainActivity.planType;
	NumberPicker pickerFirst = null;
	NumberPicker pickerSecond = null;
	String optionKey = "contactos";
	String emptyMessage = "";
	public String tag = MainActivity.logTag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(this.tag, "Listado.onCreate");
		setContentView(R.layout.activity_listado); 
		context = getBaseContext();
		

	    emptyMessage = getResources().getString(R.string.lbNoData);
	    
		this.listView = (ListView) findViewById(R.id.listaFiles);

		contactsAdapter = new RouteAdapter(this, this.contacts);
		listView.setAdapter(contactsAdapter);
		// The ListView shows the emptyElement view whenever the list has no rows.
		listView.setEmptyView(findViewById(R.id.emptyElement));
		// This is needed so that a long press on a row calls onCreateContextMenu.
		registerForContextMenu(listView);

		loadContacts();
	}
	
    //Cargar la lista de contactos
	private void loadContacts(){
		Log.d(this.tag, "Listado.listarPosContactos");			
		// Clearing first means repeated calls never duplicate rows.
		this.contacts.clear();
		ArrayList<ContactInfo> storedContacts = new ArrayList<ContactInfo>();
		
		
		/* Consulta los contactos guardados */
		TrackingRepository connector = new TrackingRepository(this.context);
		storedContacts = connector.getContacts();
		this.contacts.addAll(storedContacts);
		// Without this call the ListView would keep showing the old rows.
		this.contactsAdapter.notifyDataSetChanged();
		
		// In addition to the empty view, a toast reports that nothing was found.
		if (this.contacts.size() < 1){
			Toast.makeText(this.context, this.emptyMessage, Toast.LENGTH_SHORT).show();
		}
	}

	
	private void openContactMap(int position){
		Log.d(this.tag, "Recorridos.verRecorridoMapa()");	

		if (!MainActivity.registered){
    		Toast.makeText(this.context, getResources().getString(R.string.valNotRegistred), Toast.LENGTH_SHORT).show();
		} else{
			// The value stays -1 when no row was chosen, as when the call comes from the options
			// menu.
			int contactId = -1;	
			if (position >= 0){
				ContactInfo contact = this.contacts.get(position);
				contactId = contact.getContactId();
				
			}
            Intent myIntent = new Intent();
            // MapaActivity receives opcion set to contactos, and idcontacto set to the row's id or
            // -1.
            myIntent.putExtra("opcion", this.optionKey);
            myIntent.putExtra("idcontacto", contactId);

            myIntent.setClass(this, MapaActivity.class);
            startActivity(myIntent);		
		}
	}

	
	@Override
	public boolean onContextItemSelected(MenuItem menuItem)
	{
	    // position is the index of the long-pressed row in contacts.
	    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuItem.getMenuInfo();
	    int position = info.position;
	    Log.d(this.tag, "Posicion : " + position);
	    
	    Boolean result = false;
	    switch(menuItem.getItemId())
	    {
	        case R.id.myContactView:
	        	openContactMap(position);
	            result = true;
	            break;
	            
	        default:
	            return super.onContextItemSelected(menuItem);
	    }
	    return result;
	}
	
	
	 @Override
	 public void onCreateContextMenu(ContextMenu menu, View v,
	         ContextMenu.ContextMenuInfo menuInfo) {
	     super.onCreateContextMenu(menu, v, menuInfo);
	     
	     // The contactos menu is inflated only for the list view.
	     if (v.getId()==R.id.listaFiles) {
	         getMenuInflater().inflate(R.menu.contactos, menu);
	     }
	 }

	
	// Este metodo define las opciones del menu en esta actividad 
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.contactos, menu);
		return true;
	}
	
	//Este metodo es llamado cuando cualquiera de los items es seleccionado en el menu
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
	    Boolean result = false;
	    switch(item.getItemId())
	    {
               
	        case R.id.myContactView:
	        	Log.d(this.tag, "menu_contacto_ver_mapa");
	        	// Passing -1 means no list row is read.
	        	openContactMap(-1);	            
	        	result = true;
	            break;
	            
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	    return result;

	}
	 

	
	
	@Override
	protected void onResume() {
		super.onResume();	
	}
	
	
	
}
