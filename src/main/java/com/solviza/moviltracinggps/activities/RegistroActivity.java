/*
 * Collects an IMEI and an email, checks them locally, and sends a registration request to the
 * server on a background task, then returns the outcome to the calling activity. registrarMovil2
 * validates the fields and the network, builds the URL from ServerConnector.registerUrl and starts
 * RegistrationTask. The task fetches the URL off the main thread; in onPostExecute it parses the
 * reply, sets registered, shows a toast and calls regresar, which turns registered into the
 * activity result and finishes. onCreate must run first, since it fills the fields from the intent
 * extras and sets the static progressBar that the task hides.
 */
package com.solviza.moviltracinggps.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.solviza.moviltracinggps.R;
import com.solviza.moviltracinggps.model.ServerConnector;

import org.json.JSONException;
import org.json.JSONObject;

/**
 **	    @(#)RegistroActivity.java
 *      Clase que realiza la validación de la persona
 *      que desea registrar el movil
 *      Cajas de texto y validaciones
 *
 */



public class RegistroActivity extends Activity {

    /**
     * Static so the inner task can hide it; each onCreate reassigns it, so it refers to the view
     * of the most recently created instance.
     */
    public static ProgressBar progressBar;

    // tarea de registro del movil en el servidor
    private class RegistrationTask extends AsyncTask<String, Void, String> {

        //Contexto
        Context context;

        //Constructor
        public RegistrationTask(Context context) {
            this.context = context;
        }

        /**
         * params[0] is the complete registration URL; whatever fetchUrl returns is handed
         * unchanged to onPostExecute.
         */
        protected String requestRegistration(String... params) {
            return ServerConnector.fetchUrl(params[0]);
        }

        @Override
        protected String doInBackground(String... params) {
            return requestRegistration(params);
        }

        /**
         * Runs on the main thread through onPostExecute. The reply is taken to be JSON wrapped in
         * one extra pair of quotes, so the first and last characters are dropped: a 10-character
         * reply keeps characters 1 to 8.
         */
        protected void handleResponse(String result) {
            String theResult = "";
            String response = result;

            //eliminar las comillas dobles (una respuesta vacia, sin servidor, se deja igual)
            if (result.length() > 1)
                response = result.substring(1,result.length() - 1);
            Log.d("moviltracinggps", "resultado del activity_registro : " + response);

            JSONObject json = null;
            String mensaje = "";

            // If parsing fails, json stays null and mensaje stays empty, so an empty toast is
            // shown and registered is left unchanged.
            try {
                json = new JSONObject(response);
            }catch (JSONException e){
                Log.d("moviltracinggps", "No se pudo convertir en JSON Object : " + response);
            }

            if ( (json != null) && json.has("mensaje")){
                try {
                    mensaje = json.getString("mensaje");
                }catch (JSONException je){
                    je.printStackTrace();
                }
                // Two replies count as registered: "ok" in any letter case, and any message
                // containing both "register" and "not activate", which shows a different notice;
                // any other message is shown exactly as received.
                if (mensaje.equalsIgnoreCase("ok")){
                    mensaje = context.getResources().getString(R.string.lbMovilRegisterSuccesfully);
                    registered = true;
                }else{
                    if ( (mensaje.contains("register")) &&
                         (mensaje.contains("not activate")) ){

                        mensaje = context.getResources().getString(R.string.lbMovilRegisterbutNotActivate);
                        registered = true;
                    }
                }
            }

            //Ocultar progress bar
            progressBar.setVisibility(View.GONE);

            //mostrar resultado y regresar
            Toast.makeText(this.context, mensaje, Toast.LENGTH_LONG).show();

            // lastResult is static, so the last message outlives this activity; regresar gets a
            // null view because it does not use its argument.
            theResult = mensaje;
            lastResult = theResult;
            regresar(null);
        }

        @Override
        protected void onPostExecute(String result) {
            handleResponse(result);
        }
    }

    //Contexto
    Context context;

    //Validación del registro
    public Boolean registered = false;

    //Campos de la vista
    EditText emailInput;
    EditText imeiInput;

    public static String lastResult = "";

    //conector con el servidor
    public ServerConnector webClient = ServerConnector.getInstance();

    /**
     * Despliega un mensaje indicando que no se puede configurar
     * si el usuario no se ha registrado.
     *
     */
    public void showDialog(String mensaje){
        // 1. instantiate an AlertDialog.Builder with its constructor
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // 2. Set the dialog message
        builder.setMessage(mensaje)
                .setTitle(R.string.lbVtnaNotRegisteredTittle);

        // 3. Add the buttons
        builder.setPositiveButton(R.string.lbVtnaCreditosOk,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        //no se hace nada al presionar Ok
                    }
                });

        // 4. Create the AlertDialog
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Comprueba el estado de la conexión a internet
     * @return
     */
    public  boolean isNetworkAvailable() {
        // Returns false both when there is no active network (null info) and when one exists but
        // is not connected.
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return (activeNetworkInfo != null && activeNetworkInfo.isConnected());
    }


    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_registro);

        context = getBaseContext();
        
		//Definir componentes
		emailInput = (EditText)findViewById(R.id.txtCorreoUsu);
		imeiInput = (EditText)findViewById(R.id.txtImeiUsu);
        progressBar = (ProgressBar)findViewById(R.id.progress_bar_2);

        //Ocultar por defecto el progress bar
        progressBar.setVisibility(View.GONE);


        // The caller must supply the email and imei extras; they only prefill the fields, which
        // the user can edit before sending.
        Bundle miExtra = this.getIntent().getExtras();
		String correo = miExtra.getString("email");
		String imei = miExtra.getString("imei");
				
		emailInput.setText(correo);
		imeiInput.setText(imei);

        //Inicializar el webclient
        webClient.setContext(getBaseContext());

	}

	
	/**
	 * Handler for the register button. Each failed check overwrites mensaje, so when several fail
	 * only the last in the order IMEI, email, terms is shown; for example a 4-character IMEI with
	 * the box unchecked shows lbAgreeTerms.
	 */
	public void registrarMovil2(View v){
        String imei = imeiInput.getText().toString();
        String email = emailInput.getText().toString();
        CheckBox aceptoTerminos = (CheckBox) findViewById(R.id.checkBox1);

        Boolean validacion = true;
        String mensaje = "";

        // Both fields need at least 6 characters; this is a length check only, not a format check.
        if (imei.length() < 6){
            mensaje = this.getResources().getString(R.string.lbImeiNotValid);
            validacion = false;
            Log.d("moviltracinggps", "no  se puede continuar si no hay imei");
        }
        if (email.length() < 6){
            mensaje = this.getResources().getString(R.string.lbEmailNotValid);
            validacion = false;
            Log.d("moviltracinggps", "no  se puede continuar si no hay correo");
        }
        if(!aceptoTerminos.isChecked()) {
            mensaje = this.getResources().getString(R.string.lbAgreeTerms);
            validacion = false;
            Log.d("moviltracinggps", "no  se puede continuar si no acepta terminos y condiciones");
        }

        if (validacion) {

            // The progress bar appears only once the checks pass; it is hidden again below if
            // there is no network, or later by handleResponse.
            progressBar.setVisibility(View.VISIBLE);

            mensaje = this.getResources().getString(R.string.lbCheckInDevice);

            if (isNetworkAvailable()) {
                //Crear Url
                String comienzo =  ServerConnector.registerUrl;
                String finUrl = "&email=";
                // The URL is registerUrl followed by the encoded IMEI, then "&email=" and the
                // encoded email; Uri.encode turns characters such as @ or & into percent escapes
                // so they cannot split the query.
                String url = comienzo.concat(Uri.encode(imei)).concat(finUrl).concat(Uri.encode(email));
                Log.d("moviltracinggps", url);

                // The task receives the base context, which it uses for the result strings and the
                // toast.
                new RegistrationTask(getBaseContext()).execute(url);
            } else {
                progressBar.setVisibility(View.GONE);
                showDialog(this.getResources().getString(R.string.lbNotInternetConnection));
            }

        }else{
            showDialog(mensaje);
        }
	}

    /**
     * Devuelve el resultado del registro y cierra la actividad
     *
     * @param v
     */
    public void regresar(View v) {
        Intent intent = new Intent();

        // result 1 with RESULT_OK only when the server reply set registered; otherwise result 0
        // with RESULT_CANCELED, including when the reply could not be parsed.
        if (this.registered){
            intent.putExtra("result", 1);
            this.setResult(RESULT_OK, intent);
        }else{
            intent.putExtra("result", 0);
            this.setResult(RESULT_CANCELED, intent);
        }

        finish();
    }


}
