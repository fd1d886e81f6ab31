package com.solviza.moviltracinggps.model;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.solviza.moviltracinggps.activities.MainActivity;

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
import java.util.ArrayList;
import java.util.List;

// los metodos en esta clase deben llamarse en un thread diferente al thread de UI
public class ServerConnector {
    private static ServerConnector instance = new ServerConnector();

    public static String registrationUrl =
            "http://gps-server.example/home/server/consultasAndroid.php?consulta=verificaRegistro2&idmovil=";
    public static String registerUrl =
            "http://gps-server.example/home/server/consultasAndroid.php?consulta=registraMovil&tipo=3&idmovil=";
    public static String versionUrl =
            "http://gps-server.example/home/server/consultasVersiones.php?consulta=consultaVersion&so=Android&widget=";
    public static String contactUrl = "http://gps-server.example/contactenos.php";

    public static List<String> logEntries = new ArrayList<String>();
    public String deviceId = "";
    public String lastResponse = "";
    public static int bufferSize = 4096;
    public static String logTag = MainActivity.logTag;
    Context context;
    String accountName = "";
    String lastUrl = "";
    String lastError = "Sin error";

    protected ServerConnector() {
    }

    public static ServerConnector getInstance() {
        if (instance == null)
            instance = new ServerConnector();
        return instance;
    }

    private static String readStream(InputStream is) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(is));
        String data = "";
        String line = "";

        while ((line = in.readLine()) != null) {
            data += line;
        }
        is.close();
        return data;
    }

    public static String fetchUrl(String urlString) {
        HttpURLConnection urlConnection = null;
        String result = "";

        String link = "";
        try {
            URI uri= new java.net.URI (urlString.replace(" ", "%20"));
            link = uri.toString();
        } catch (URISyntaxException e) {
            Log.d(logTag, e.getMessage());
        }
        URL url = null;
        try {
            url = new URL(link);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return "";
        }
        try {

            //create the new connection
            urlConnection = (HttpURLConnection) url.openConnection();

            InputStream in = new BufferedInputStream(urlConnection.getInputStream());
            if (in != null) {
                result = readStream(in);
            } else {
                result = "Did not work!";
            }

        } catch (IOException e) {
            e.printStackTrace();
            Log.d(MainActivity.logTag, " Exception = " + e.getLocalizedMessage());
            return "";
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return result;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public String readDeviceId() {
        TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        this.deviceId = telManager.getDeviceId();
        lastError = ServerConnector.registrationUrl;
        return deviceId;
    }

    public String readGoogleAccount() {
        Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
        if (accounts.length > 0) {
            accountName = accounts[0].name;
            return accountName;
        }
        return null;
    }
}
