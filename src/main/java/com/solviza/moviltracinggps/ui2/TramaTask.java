/*
 * Sends one GPS frame request as a GET and, when the server answers with a JSON object whose
 * mensaje is OK, marks that frame as sent in the local store. doInBackground downloads the text at
 * the first argument's URL through Utils.downloadText, and onPostExecute parses it on the main
 * thread. setTramaId must be called before execute, since the id it stores is the one that gets
 * marked.
 */
package com.solviza.moviltracinggps.ui2;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.solviza.moviltracinggps.database.TrackingRepository;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class TramaTask extends AsyncTask<String, Integer, String> {



    // Mensaje recibido del servidor
    String message = "";

    /**
     * Public and non-final, so any code can change them. TRAMA_URL ends in an open query
     * parameter, so text appended to it becomes that parameter's value.
     */
    public static String SERVER_URL = "http://gps-server.example/app/home/server/?";
    public static String TRAMA_URL = "http://gps-server.example/home/server/driverAndroid.php?trama=";

    /**
     * Stays -1 unless setTramaId runs first, in which case -1 is what would be marked.
     */
    int pendingTramaId = -1; // Id de la trama a enviar

    Locale locale = new Locale("es");
    String TAG = "ServiceTrama";

    JSONObject json;
    Context context;

    String action;


    public TramaTask(Context context,String action){

        this.context = context;
        this.action = action;
    }

    // Envia la peticion al servidor y devuelve la respuesta
    protected String sendRequest(String... url) {

        publishProgress(1); // progress

        Log.d(TAG, "doInBackground() " + pendingTramaId);

        Log.d(TAG, "url a procesar : " + url[0]);
        // downloadText returns an empty string on failure, never null, so handleResponse can
        // always trim the result.
        return Utils.downloadText(url[0]);
    }

    public void setTramaId(int tId) {
        Log.d(TAG, " id = " + tId);
        pendingTramaId = tId;
    }

    // Despliega resultados post envio
    protected void handleResponse(String response) {
        Log.d(TAG, "onPostExecute() = " + response);

        response = response.trim();

        // Creando objeto json desde el string recibido que es = response
        try {
            // Parsing fails on the empty string from a failed download, which leaves message
            // empty, so nothing is marked. The later upper-casing with the Spanish locale lets ok
            // or Ok count as OK.
            json = new JSONObject(response);
            this.message = json.getString("mensaje");
        } catch (JSONException e) {
            e.printStackTrace();
            Log.d(TAG, "JSONException 2");
        }

        // Si el mensaje es OK entonces marca la posicion como enviada
        if (this.message.toUpperCase(locale).equals("OK")) {

            // Revisar que tarea se encuentra ejecutando el asynctask
            if (action.equals("enviatrama")) {

                // Reached only for the enviatrama action after an OK reply; the other action names
                // do nothing.
                TrackingRepository tr = new TrackingRepository(context);
                // Marca la trama que se acaba de enviar
                tr.markFrameSent(pendingTramaId);
                Log.d(TAG, "Se marca trama enviada = " + pendingTramaId);


            } else if (action.equals("sindefinir1")) {

            } else if (action.equals("sindefinir2")) {

            }


        }


    }

    protected void reportProgress(Integer... progress) {
    }

    @Override
    protected String doInBackground(String... param) {
        return sendRequest(param);
    }

    @Override
    protected void onPostExecute(String result) {
        handleResponse(result);
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected void onProgressUpdate(Integer[] values) {
        reportProgress(values);
    }

}
