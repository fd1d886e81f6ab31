package com.solviza.moviltracinggps.config;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.solviza.moviltracinggps.activities.MainActivity;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class AdManager {
	private static AdManager instance=new AdManager();
	Context context;
	public String logTag=MainActivity.logTag;
	String appName = "driverAndroid";
	String publicityUrl=
			"http://www.gps-server.example/home/server/consultasPublicidad2.php?"
					+ "consulta=publicidad"
					+ "&aplicacion="+appName
					+ "&div=solvizaAd&tipo=0";

	public static String adId="0";
	public static String clickUrlBase="";
	public static Boolean adLoaded=false;
	
	String clickUrl=
			"http://www.gps-server.example/home/server/consultasPublicidad2.php?"
					+ "consulta=click"
					+ "&aplicacion="+appName
					+ "&idaviso=";

	String lastRequestUrl="";
	View adView;
	
    public static AdManager getInstance(){
    	if(instance==null)
    		instance=new AdManager();
    	return instance;
    }
    
	private static String readStream(InputStream is) throws IOException{
		BufferedReader in=new BufferedReader(new InputStreamReader(is));
		String data="";
		String line="";

		while( (line=in.readLine())!=null){
			data+=line;
		}
		is.close();
		return data;
	}
	public void setLastRequestUrl(String lastUrl){
		lastRequestUrl=lastUrl;
	}
	public void registerClick(String xclick,String yclick){
	    Log.d(logTag, "clickPublicidad()");
		String readUrl = clickUrl.concat(adId).concat("&cx=").concat(xclick).concat("&cy=").concat(yclick);
	    new AdFetchTask(adView,context).execute(new String[]{readUrl});
	    lastRequestUrl=readUrl;
		return;
	}

	public String fetchUrl(String urlString) {
			HttpURLConnection urlConnection = null;
			String result="";

			String link=  urlString  ;
			URL url = null;
			try {
				url = new URL(link);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
			try {
				
				//create the new connection
				urlConnection = (HttpURLConnection) url.openConnection();

				InputStream in = new BufferedInputStream(urlConnection.getInputStream());
				if(in!=null)
				    result=readStream(in);
				else
				    result="Did not work!";

		       }

			 catch (IOException e) {
				 e.printStackTrace();
				 Log.d(MainActivity.logTag, " Exception = " +e.getLocalizedMessage());
				 return "";
		     }
			 finally {
				if (urlConnection != null) {
					urlConnection.disconnect(); 
				}
			}
			return result;
	}
	
	private class AdFetchTask extends AsyncTask<String, Void, String>{
	    View adView;
	    Context context;
	    
	    public AdFetchTask(View view,Context c){
	        adView=view;
	        context=c;
	    }
		@Override
		protected String doInBackground(String... params) {
			return fetchInBackground(params);
		}
	
		@Override
		protected void onPostExecute(String result){
		    showResult(result);
		}

		protected String fetchInBackground(String[] params) {
			return fetchUrl(params[0]);
		}
		
		protected void showResult(String result) {
		    Log.d(logTag, result);
			setLastRequestUrl(result);
		}
	}
}
