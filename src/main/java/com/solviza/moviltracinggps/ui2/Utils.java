/*
 * Shared helpers: plan, event-state and interval constants, date strings, share text for a
 * position, a blocking HTTP GET that returns the body as text, a share intent and a file-ready
 * notification. Several helpers read static fields of MainActivity (appContext, activity, logTag),
 * so they work only after MainActivity has set them. downloadText blocks on the network and must
 * run off the main thread, which is how TramaTask uses it.
 */
package com.solviza.moviltracinggps.ui2;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.solviza.moviltracinggps.R;
import com.solviza.moviltracinggps.activities.MainActivity;
import com.solviza.moviltracinggps.model.GpsFrame;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Calendar;
import java.util.HashMap;

public class Utils {

    public static int PLAN_SMALL = 1;
    public static int PLAN_MEDIUM = 2;
    public static int PLAN_LARGE = 3;

    /**
     * Event codes that MarkerAdapter compares with GpsFrame.getEvent() to pick icons; the values
     * are not contiguous.
     */
    public static int STATE_VERDE = 0;
    public static int STATE_ROJO = 1;
    public static int STATE_FUCSIA = 4;

    /**
     * Millisecond values, e.g. 1000 * 60 * 3 = 180000 for three minutes.
     */
    public static int INTERVAL_3_MIN = (1000 * 60 * 3);
    public static int INTERVAL_5_MIN = (1000 * 60 * 5);
    public static int INTERVAL_10_MIN = (1000 * 60 * 10);

    public static int INTERVAL_1_MIN = (1000 * 60 * 1);

    private static HashMap<Integer,String> intervalLabels = new HashMap<>();

    /**
     * Copies MainActivity.logTag when Utils is first loaded; a later change to that field is not
     * seen here.
     */
    public static String TAG = MainActivity.logTag;

    static{
        intervalLabels.put(INTERVAL_1_MIN,"Un minuto");
        intervalLabels.put(INTERVAL_3_MIN,"Tres minutos");
        intervalLabels.put(INTERVAL_5_MIN,"Cinco minutos");
        intervalLabels.put(INTERVAL_10_MIN,"Diez minutos");
    }

    // Obtiene la fecha y hora del sistema
    public static String currentTimestamp() {
        // Uses the default locale and time zone with a 24-hour clock.
        Calendar c = Calendar.getInstance();
        java.text.SimpleDateFormat df =
                new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return df.format(c.getTime());
    }

    // Arma la fecha en base a hora y minutos y la fecha obtenida del sistema
    public static String formatDateTime(int h, int m) {
        String hour = "", minutes = "";

        // Pads single digits with a leading zero: h=9, m=5 gives today's date plus 09:05:00, and
        // h=14, m=30 gives 14:30:00. There is no range check, so h=25 gives 25 and h=-1 gives 0-1.
        if (h < 10)
            hour = "0";
        if (m < 10)
            minutes = "0";

        Calendar c = Calendar.getInstance();
        java.text.SimpleDateFormat df =
                new java.text.SimpleDateFormat("yyyy-MM-dd");

        return df.format(c.getTime()) + " " + hour + Integer.toString(h)
                + ":" + minutes + Integer.toString(m) + ":00";
    }

    // Arma el mensaje para compartir la posicion actual
    public static String buildShareMessage(GpsFrame position) {

        String finalMessage = "";
        String nl = "\n"; // new line

        // Needs MainActivity.appContext set. The message has four lines, each ending in a newline:
        // app name, label, "lat - lon" and the frame's date time.
        String appName = MainActivity.appContext.getString(R.string.app_name);
        String posAct = MainActivity.appContext.getString(R.string.lbMenuRoutePosAct);

        finalMessage = finalMessage.concat(appName).concat(nl);
        finalMessage = finalMessage.concat(posAct).concat(nl);
        finalMessage = finalMessage.concat(position.getLatitude().toString()
                + " - " + position.getLongitude().toString()).concat(nl);
        finalMessage = finalMessage.concat(position.getDateTime()).concat(nl);


        return finalMessage;

    }

    // Converting InputStream to String
    private static String readStream(InputStream stream) throws IOException {

        String result = "";

        BufferedReader bufferedReader = new BufferedReader(
                new InputStreamReader(stream));
        String line = "";

        // Line breaks are dropped, so the reply's lines are joined with nothing between them.
        while ((line = bufferedReader.readLine()) != null)
            result += line;

        stream.close();
        return result;

    }

    // Funcion para compartir mensaje texto general con un contenido, el detalle se define afuera
    public static void shareText(String textToShare) {

        // crea intent con metadatos varios
        Intent i = new Intent();
        i.setAction(Intent.ACTION_SEND);
        i.putExtra(Intent.EXTRA_TEXT, textToShare);
        i.setType("text/plain");
        // startActivity from a context that is not an Activity needs a new task, so this flag lets
        // the share work whatever MainActivity.appContext holds.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        MainActivity.appContext.startActivity(i);

    }

    // Descarga el contenido de una URL como texto
    public static String downloadText(String address) {
        InputStream is;
        HttpURLConnection connection = null;
        String sText = "";
        try {

            String url = "";
            try {
                // Spaces become %20 first so the URI parse accepts them, e.g. "a b" becomes
                // "a%20b". If parsing still fails, url stays empty and the URL constructor below
                // ends the call with an empty result.
                url = new URI(address.replace(" ", "%20")).toString();
            } catch (URISyntaxException e) {
                Log.d(TAG,e.getMessage());
            }

            URL urlObj = null;
            try {
                urlObj = new URL(url);
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return sText;
            }

            // Plain GET with default settings; an error status makes getInputStream throw, which
            // lands in the IOException handler.
            connection = (HttpURLConnection) urlObj.openConnection();

            // Get the server response
            is = new BufferedInputStream(connection.getInputStream());

            if (is != null) {
                sText = readStream(is);
            } else {
                sText = "Did not work!";
            }

        } catch (IOException e) {
            e.printStackTrace();

            Log.d(MainActivity.logTag, " Exception = " + e.getLocalizedMessage());
        } finally {
            if(connection != null) connection.disconnect();
        }

        // Empty string on every handled failure, never null; a null address throws a
        // NullPointerException to the caller.
        return sText;
    }

    // Notifica al usuario que el archivo ya se encuentra en la carpeta configurada en las opciones
    public static void notifyFileCreated()
    {
        Log.d(TAG,"notificaCreacionArchivo() ");

        Resources res = MainActivity.appContext.getResources();
        String bodyMessage = res.getString(R.string.lbOkDataToExportNotification);

        String title = MainActivity.appContext.getString(R.string.app_name);


        // Any failure here, such as MainActivity.activity being null, is caught and only logged,
        // so the caller never sees it.
        try {
            // Creacion de la notificacion
            NotificationManager mNM = (NotificationManager) MainActivity.activity.getSystemService(MainActivity.appContext.NOTIFICATION_SERVICE);

            // Nueva notificacion
            NotificationCompat.Builder ctx = new NotificationCompat.Builder(MainActivity.appContext);

            // Se configura la notificacion con varios datos
            ctx.setSmallIcon(R.mipmap.ic_launcher)
                    .setWhen(System.currentTimeMillis())
                    .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE).setContentTitle(title)
                    .setContentText(bodyMessage);

            Intent intent = new Intent(MainActivity.appContext, MainActivity.class);
            // Tapping the notification opens MainActivity; request code 0 with FLAG_UPDATE_CURRENT
            // reuses one pending intent across calls.
            PendingIntent pIntent = PendingIntent.getActivity(MainActivity.appContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            ctx.setContentIntent(pIntent);

            Notification n = ctx.build();

            // A fixed id makes each new notification replace the previous one instead of stacking.
            int notificationID = 1;

            mNM.notify(notificationID, n);

        } catch (Exception e) {
            Log.d(TAG,"error notificacion : " + e.toString());
        }

    }

}
