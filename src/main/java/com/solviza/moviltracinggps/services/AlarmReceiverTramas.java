package com.solviza.moviltracinggps.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.solviza.moviltracinggps.activities.MainActivity;

public class AlarmReceiverTramas extends BroadcastReceiver {
	String logTag=MainActivity.logTag;

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(logTag, "Pasa por AlarmReceiverTRamas ");
        Intent mIntent=new Intent(context,EnvioTramasService.class);
        context.startService(mIntent);
	}
}
