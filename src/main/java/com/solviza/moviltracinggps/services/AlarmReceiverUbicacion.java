package com.solviza.moviltracinggps.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmReceiverUbicacion extends BroadcastReceiver {
	String packageName="com.solviza.moviltracinggps";

	@Override
	public void onReceive(Context context, Intent intent) {
        Intent intentUbicacion=new Intent(context,GetUbicacionService.class);
        context.startService(intentUbicacion);
	}
}
