package com.solviza.moviltracinggps.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import com.solviza.moviltracinggps.tasks.ContactsCheckTask;

public class ConsultasService extends Service{
	protected static String prefsName = "solviza";
	String idMovil="";
	String logTag="ConsultasService";
	Context context;
	ConsultasThread queryThread;
	SharedPreferences prefs;

	public boolean isNetworkAvailable(){
		ConnectivityManager cm=(ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo=cm.getActiveNetworkInfo();
		return netInfo!=null && netInfo.isConnected();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		this.context=this;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	@Override
	public int onStartCommand(Intent intent,int flags, int startid){
		prefs=getSharedPreferences(prefsName, 0);
		idMovil=prefs.getString("iumMovil", "");
		Log.d(logTag,"Idmovil. "+idMovil);
		queryThread=new ConsultasThread();
		queryThread.start();
		return Service.START_NOT_STICKY;
	}
    public class ConsultasThread extends Thread{
    	public void run(){
    		for(int ix=0;ix<3;ix++) {
    			Log.d(logTag,"Dentro del servicio de consultas. "+ix);
    			SystemClock.sleep(500);
			}
    		if(isNetworkAvailable()==true){
    				new ContactsCheckTask(context).execute(new String[] {idMovil});
	   				Log.d(logTag,"Verificando contactos ... ");
			}else{
    			Log.d(logTag,"No hay conexion para enviar la trama ");
			}
	   		stopSelf();
    	}
    }
}
