/*
 * Downloads the contact list for one mobile id and stores it locally. doInBackground appends the
 * id to baseUrl and fetches the reply. onPostExecute runs on the UI thread and parses the reply as
 * a JSON array: element 0 carries mensaje and every later element is a contact. Any ContactInfo
 * items it parses are then handed to TrackingRepository.updateContacts.
 */
package com.solviza.moviltracinggps.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.solviza.moviltracinggps.database.TrackingRepository;
import com.solviza.moviltracinggps.model.ContactInfo;
import com.solviza.moviltracinggps.model.ServerConnector;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactsCheckTask extends AsyncTask {
	String baseUrl = "http://gps-service.example/home/server/consultasAndroid.php?consulta=listacontactos&idmovil=";
	 String logTag;
	/**
	 * Parse state is kept in these fields between the steps of handleResponse.
	 */
	JSONArray resultArray;
	 JSONObject currentItem;
	 JSONObject firstResult;
	ArrayList<ContactInfo> points;
	Context context;
    public ContactsCheckTask(Context context){
    	this.points = new ArrayList<ContactInfo>();
    	this.logTag = "VerificaContactos";
    	
    	this.context = context;
    }
	
	@Override
	protected Object doInBackground(Object[] params) {
    	// The params array itself must be a String[] with the mobile id first; otherwise the cast
    	// here or the index in requestContacts fails.
    	return requestContacts((String[]) params);
	}
	
    @Override
    protected void onPostExecute(Object result) {
    	handleResponse((String) result);
    }
    
    protected String requestContacts(String... searchKey) {
		Log.d(logTag, "VerificaContactos.doInBackgroud");
		
		return ServerConnector.fetchUrl(this.baseUrl.concat(searchKey[0]));
    }
    protected void handleResponse(String result) {
    	String responseString = "";
		Log.d(logTag, "VerificaContactos.onPostExecute");
    	Locale spanish = new Locale("es");
		Log.d(logTag, result);
		try {
			this.resultArray = new JSONArray(result);
			// If the text is not a JSON array or the array is empty, responseString stays empty
			// and no contact is read.
			this.firstResult = this.resultArray.getJSONObject(0);
			responseString = this.firstResult.getString("mensaje");
		} catch (JSONException e) {
			e.printStackTrace();
			Log.d(this.logTag, "JSONException 2");
		}
		
		/* Revisa si la consulta fue exitosa para leer los contactos */
		if ((responseString.toUpperCase(spanish).equals("OK"))){
			try {
				// The loop starts at 1 because element 0 is the status object.
				for (int i=1; i < this.resultArray.length(); i++) {
					this.currentItem = this.resultArray.getJSONObject(i);
					ContactInfo item = new ContactInfo();
					
					item.imei = this.currentItem.getString("idMovil");
					item.contactName = this.currentItem.getString("nombre");
					item.description = this.currentItem.getString("descripcion");
					item.setLocation(Double.parseDouble(this.currentItem.getString("latitud")),
							Double.parseDouble(this.currentItem.getString("longitud")));
					// Numeric fields arrive as strings and are parsed here; altitud must be an
					// integer, so a value like "12.5" throws NumberFormatException.
					item.altitude = Integer.valueOf(this.currentItem.getString("altitud"));
					item.speed = Double.parseDouble(this.currentItem.getString("velocidad"));
					item.event = Integer.valueOf(this.currentItem.getString("evento"));
					item.dateTime = this.currentItem.getString("fechahora");
					item.recordDate = this.currentItem.getString("fechasystem");
					
					this.points.add(item);
				}
			} catch (JSONException | NumberFormatException e) {
				e.printStackTrace();
				Log.d(this.logTag, "JSONException 2");
			}
		}
		
		/* Verifica que se haya leido datos del servidor */
		if (!this.points.isEmpty()){
			/* Guarda los contactos */
			TrackingRepository connector = new TrackingRepository(this.context);
			if (connector.updateContacts(this.points)){
				Log.d(this.logTag, "Contacto guardados exitosamente");
			} else{
				Log.d(this.logTag, "Error en guardado de contactos");
			}		
		}
    }
}
