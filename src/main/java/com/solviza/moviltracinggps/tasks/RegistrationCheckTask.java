/*
 * Asks the server about this device's registration and applies the answer. doInBackground fetches
 * serverUrl plus the first parameter, and onPostExecute parses the reply as a JSON object. When
 * mensaje is OK, it copies nombre, idMovil, estado and idplan into MainActivity's static fields
 * and into shared preferences, and sets the registered and activated flags. It shows toasts for
 * the inactive, unregistered and unreachable cases.
 */
package com.solviza.moviltracinggps.tasks;

import android.app.Activity;
import android.content.Context;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.solviza.moviltracinggps.R;
import com.solviza.moviltracinggps.activities.MainActivity;
import com.solviza.moviltracinggps.model.ServerConnector;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationCheckTask  extends AsyncTask {
	String serverUrl;
	Context context;
	Activity activity;
	protected static String prefsName = "solviza";
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;
	JSONObject responseJson;
	JSONObject resultJson;
	String logTag;


	public RegistrationCheckTask(Context context, ServiceConnection serviceConnection, Activity activity, int option){
    	this.context = context;
    	this.activity = activity;
    	
    	// Option 2 selects versionUrl; 1 and every other value select registrationUrl.
    	if (option == 1)
    		this.serverUrl = ServerConnector.registrationUrl;
    	else if (option == 2)
    		this.serverUrl = ServerConnector.versionUrl;
    	else
    		this.serverUrl = ServerConnector.registrationUrl;
    	this.logTag = MainActivity.logTag;

		// One editor is kept for the whole task, and its writes persist only when apply runs at
		// the end of handleResponse.
		prefs = this.context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();

	}
	
	@Override
	protected Object doInBackground(Object[] params) {
    	return requestRegistration((String[]) params);
	}
	
    @Override
    protected void onPostExecute(Object result) {
    	handleResponse((String) result);
    }
    
    protected String requestRegistration(String... searchKey) {
		Log.d(this.logTag, "VerificaRegistro.doInBackgroud");
		
		// The params array must be a String[] with at least one element, and that element is
		// appended to the URL unchanged.
		return ServerConnector.fetchUrl(this.serverUrl.concat(searchKey[0]));
    }
    
    protected void handleResponse(String result) {
    	String responseString = "";
		Log.d(this.logTag, "VerificaRegistro.onPostExecute");
    	Locale spanish = new Locale("es");
		Log.d(this.logTag, result);
		try {
			// Unparseable text or a missing mensaje leaves responseString empty, which is then
			// reported as no internet connection.
			this.responseJson = new JSONObject(result);

			responseString = this.responseJson.getString("mensaje");
		} catch (JSONException e) {
			e.printStackTrace();
			Log.d(this.logTag, "JSONException 2");
		}
		
		/* Verifica que se haya leido datos del servidor */
		if (responseString.equals(""))
    		MainActivity.showToastStatic(context.getResources().getString(R.string.lbNotInternetConnection));
		else{	    		
			if ((responseString.toUpperCase(spanish).equals("OK"))){
				Log.d(logTag, "El mensaje fue recibido correctamente");
				try {
					// If resultado is missing, resultJson stays null and the reads below end in
					// the generic catch, which returns before apply.
					this.resultJson = this.responseJson.getJSONObject("resultado");
				} catch (JSONException e) {
					Log.d(this.logTag, "JSON Exception. ");
					e.printStackTrace();
				}
				String newMovilName = "";
				String newMovilState = "0";
				String newMovilId = "";
				String newPlanType = "0";
try{
    newMovilName = resultJson.getString("nombre");
    newMovilId = resultJson.getString("idMovil");
    newMovilState = resultJson.getString("estado");
    newPlanType = resultJson.getString("idplan");

    Log.d(logTag, "Variables encontrados : " + newMovilName + " "
            + newMovilId + " " + newMovilState + " " + newPlanType);
} catch (JSONException e) {
    Log.d(this.logTag, "JSON Exception. ");
    e.printStackTrace();
    return; // sin datos del movil se conservan los guardados
} catch (Exception e) {
    Log.d(this.logTag, "Exception 3. ");
    e.printStackTrace();
    return;
}

				/* Verifica si hubo cambio en el nombre del equipo */
				if (!newMovilName.equals(MainActivity.movilName)) {
	        		MainActivity.movilName = newMovilName;
				}
				/* Verifica si hubo cambio en el identificador del equipo */
				if (!newMovilId.equals(MainActivity.movilId)) {
					MainActivity.movilId = newMovilId;
				}				
				/* Verifica si hubo cambio en el estado del equipo */
				if (!newMovilState.equals(MainActivity.movilState)) {
					MainActivity.movilState = newMovilState;
				}
				/* Verifica si hubo cambio en el tipo de plan */
				if (MainActivity.planType !=  Integer.parseInt(newPlanType)) {
					MainActivity.planType =  Integer.parseInt(newPlanType);
				}

				// Guarda nuevos valores
                prefsEditor.putString("nombreMovil", newMovilName);
                prefsEditor.putString("iumMovil", newMovilId);
                prefsEditor.putInt("tipoPlan", Integer.parseInt(newPlanType));
                
				int idLength = newMovilId.length();
				// An id of one character or less does not mark the mobile registered, and nothing
				// here ever sets registered back to false.
				if (idLength > 1){
					MainActivity.registered = true;
					Log.d(logTag, "Movil si esta registrado ");
				}
               
				/* Activa o desactiva el envio de datos al servidor */
				if (newMovilState.equals("1")){
					MainActivity.activated = true;
				} else{
					MainActivity.activated = false;
					MainActivity.showToastStatic(context.getResources().getString(R.string.lbMovilRegisterbutNotActivate));

					Log.d(logTag, "Movil no activo");
				}
			} else{
				// This is an exact, case-sensitive match on the server text.
				if (responseString.equals("Mobile is not active.")){
					/* Muestra el mensaje de error conseguido del servidor */
					Log.d(this.logTag, "Movil no activo");
		    		MainActivity.showToastStatic(context.getResources().getString(R.string.valNotActivated));
				}else{
					Log.d(this.logTag, "otro caso : " + result);

		    		MainActivity.showToastStatic(context.getResources().getString(R.string.valNotRegistred));
					Log.d(logTag, "boton de activity_registro activado");
				}
				
			}
			// apply runs for both OK and non-OK answers; in the non-OK case nothing was put, so
			// nothing changes.
			prefsEditor.apply();			
		}	    	
    	
    }
}
