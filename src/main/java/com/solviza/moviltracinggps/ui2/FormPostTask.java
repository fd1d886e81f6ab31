/*
 * Sends a form-encoded POST off the main thread and, for one action, shows the server's reply as a
 * toast. doInBackground passes its arguments to sendPost, which encodes the params map, writes it
 * as the body to the first argument's URL and returns the reply as one string. onPostExecute then
 * hands that string to handleResponse on the main thread. The error field links the two steps:
 * sendPost writes to it on failure, and handleResponse reads it to choose between the reply and a
 * fixed not-sent text.
 */
package com.solviza.moviltracinggps.ui2;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.solviza.moviltracinggps.R;
import com.solviza.moviltracinggps.activities.MainActivity;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class FormPostTask extends AsyncTask<String, Integer, String> {

    /**
     * Compared against action names in handleResponse; the request itself goes to the URL passed
     * to execute, not to this field.
     */
    String url = "";

    /**
     * Empty means no failure so far; each caught exception overwrites it with its message.
     */
    String error = "";

    String tag = "";

    Map<String,String> params = new HashMap<String,String>();

    Context context;

    InputStream is;


    public FormPostTask(Context context, String url, Map<String,String> params, String tag){

        this.context = context;
        this.url = url;
        this.params = params;
        this.tag = tag;
    }

    // Converting InputStream to String
    private String convertInputStreamToString(InputStream stream) throws IOException {

        Log.d(tag,"convertInputStreamToString()");
        String result = "";

        BufferedReader bufferedReader = new BufferedReader(
                new InputStreamReader(stream));
        String line = "";

        // readLine drops line breaks, so a multi-line reply comes back joined into one line.
        while ((line = bufferedReader.readLine()) != null)
            result += line;

        stream.close();
        return result;

    }

    // Metodo que realiza el envio al servidor
    protected String sendPost(String... url) {
        publishProgress(1);

        String sHttpResult = "";

        String valPost = "";

        try {

            // Each pair becomes key=value with both sides URL-encoded plus a trailing ampersand,
            // e.g. {name: "a b"} gives "name=a+b&". Pair order follows the HashMap, and an empty
            // map sends an empty body.
            Iterator<Map.Entry<String,String>> iterator = this.params.entrySet().iterator();

            while (iterator.hasNext()) {
                Map.Entry<String,String> pair = iterator.next();
                valPost += URLEncoder.encode(pair.getKey(),"UTF-8")+"="+URLEncoder.encode(pair.getValue(), "UTF-8");
                valPost += "&";
            }

        } catch (UnsupportedEncodingException e) {
            error = e.getMessage();
        }

        HttpURLConnection connection = null;
        try {
            // Defined URL where to send data
            URL urlObj = new URL(url[0]);

            // Send POST data request

            connection = (HttpURLConnection) urlObj.openConnection();

            // Activa el metodo doOutput para posteo
            connection.setDoOutput(true);
            // Se escribe contenido del post via DataOutputStream
            connection.setRequestMethod("POST");

            connection.connect();
            DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
            wr.writeBytes(valPost);
            wr.flush();
            wr.close();

            // Get the server response
            is = new BufferedInputStream(connection.getInputStream());

            if (is != null) {
                sHttpResult = convertInputStreamToString(is);
            }

        } catch (MalformedURLException e) {
            Log.d(tag,"Excepcion 1 = " + e.getMessage());
            error = e.getMessage();
        } catch (IOException  e) {
            Log.d(tag,"Excepcion 2 = " + e.getMessage());
            error = e.getMessage();
        } finally {
            // Runs after success and after either catch, so the connection is always released.
            if (connection != null) connection.disconnect();
        }


        // Stays an empty string, never null, when sending or reading failed.
        return sHttpResult;
    }

    // Despliega resultados post envio
    protected void handleResponse(String response) {
        // The toast below appears only when the url field equals enviamensaje, because the other
        // negated names are then all true as well.
        Log.d(tag, "Recibido del servidor = " + response);
        // sendPost solo deja error cuando el envio fallo (sin conexion o estado de error del servidor)
        boolean sent = "".equals(error);

        JSONArray jArray = new JSONArray();
        // sendPost always returns a string, so trim never meets null here.
        response = response.trim();

        // Creando objeto json desde el string recibido que es = response
        try {
            jArray = new JSONArray(response);
            // Only checks that the first element is a JSON object. A failure is appended to error
            // but does not change sent, which was read before parsing.
            jArray.getJSONObject(0);
        } catch (JSONException e) {
            Log.d(tag,"JSONException 2 " + e.getMessage());
            error += " " + e.getMessage();
        }


        // Solo para la accion enviamensaje se muestra el mensaje
        if (!url.equals("registrasilbato") && !url.equals("validasilbato") && !url.equals("nuevosilbato")
                && !url.equals("correossilbato")&& !url.equals("nuevopanico")
                && url.equals("enviamensaje")) {

            // Se saca mensaje de respuesta y se limpian los fragmentos de html/JS
            String message = sent ? response.replace("<script>alert('","").replace("');document.location.href='contacto.php'</script>","")
                    : context.getString(R.string.lbErrorMessageNotSent);

            // message is the reply with the alert-script wrapper removed, e.g.
            // <script>alert('X');document.location.href='contacto.php'</script> becomes X, or the
            // not-sent text when sent is false.
            Log.d(tag,"Result 2 : " + message);

            // ===> el toast se debe llamar desde un hilo en la UI

            MainActivity.showToastStatic(message);
        }
    }

    /**
     * Receives the 1 that sendPost publishes and does nothing with it.
     */
    protected void reportProgress(Integer... progress) {
    }

    /**
     * Runs on the background thread; param[0] must be the target URL.
     */
    @Override
    protected String doInBackground(String... param) {
        return sendPost(param);
    }

    /**
     * AsyncTask calls this on the main thread with whatever doInBackground returned.
     */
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
