package com.solviza.moviltracinggps.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solviza.moviltracinggps.activities.MainActivity;

public class AlarmReceiverConsultas extends BroadcastReceiver {
	String packageName="com.solviza.moviltracinggps";
	String idMovil;
	@Override
	public void onReceive(Context context, Intent intent) {
		idMovil=MainActivity.movilId;
      	Intent intentConsultas=new Intent(context, ConsultasService.class);
      	intentConsultas.putExtra("idmovil",idMovil);
      	context.startService(intentConsultas);
	}
}
