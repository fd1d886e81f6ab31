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

import com.solviza.moviltracinggps.database.TrackingRepository;
import com.solviza.moviltracinggps.model.GpsFrame;
import com.solviza.moviltracinggps.ui2.TramaTask;

import java.util.List;

public class EnvioTramasService extends Service{
	protected static String prefsName = "solviza";
	Boolean registered=false;
	Boolean activated=false;
	String logTag="ServiceTrama";
	Context context;
	EnvioTramasThread sendThread;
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
		Log.d(logTag,"onDestroy(). EnvioTramasService ");
	}
    @Override
    public int onStartCommand(Intent intent,int flags, int startid){
		prefs=getSharedPreferences(prefsName, 0);
		registered=prefs.getBoolean("movilRegistrado", false);
		activated=prefs.getBoolean("movilActivado", false);
		Log.d(logTag,"registrado = "+registered);
		Log.d(logTag,"activado = "+activated);
   		sendThread=new EnvioTramasThread();
		sendThread.start();
		return Service.START_NOT_STICKY;
	}
    
    private class EnvioTramasThread extends Thread{
    	public void run(){
    		for(int ix=0;ix<3;ix++) {
    			Log.d(logTag,"Dentro del servicio de envio de tramas. "+ix);
    			SystemClock.sleep(1000);
			}
    		if(isNetworkAvailable()){
				Log.d(logTag,"Entrando al run(). ");

	    		if(registered && activated){
		    		TrackingRepository repository=new TrackingRepository(context);
		    		List<GpsFrame> tramas=repository.getUnsentFrames();
		    		
		    		for(GpsFrame row:tramas) {
			            GpsFrame frame=row;
			            String frameString=frame.toFrameString();
			            int trackid=frame.getTrackId();
		            	 String url=TramaTask.TRAMA_URL.concat(frameString);

			            TramaTask tramaTask=new TramaTask(context,"enviatrama");
			            tramaTask.setTramaId(trackid);
			            tramaTask.execute(new String[] {url});
			            Log.d(logTag,"Se envía trama : "+trackid);
		    		}
	    		}else{
	    			Log.d(logTag,"No enviamos trama por movil no registrado");
	    		}
    		}else{
    			Log.d(logTag,"No hay conexion para enviar la trama ");
			}
			stopSelf();
    	}
    }
}
