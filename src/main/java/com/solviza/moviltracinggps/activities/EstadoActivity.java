/*
 * Status screen that fills read-only fields from intent extras and from live connectivity: mobile
 * name and id, plan text, active flag, network state, two location flags and a version label. The
 * starting intent must carry the extras read here.
 */
package com.solviza.moviltracinggps.activities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.EditText;
import android.widget.TextView;

import com.solviza.moviltracinggps.R;
import com.solviza.moviltracinggps.ui2.Utils;

public class EstadoActivity extends AppCompatActivity {
	String activeStatusText = "";
	String planText = "";
	String estado = "";
	String versionText = "";
	Boolean gpsEnabled = false;
	Boolean networkEnabled = false;
	public String logTag = "status";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_estado); 

		this.getSupportActionBar().hide();
		
    	String internetState = "";
		EditText txtMovilName = findViewById(R.id.estadoNombreMovil);
		EditText txtMovilId= findViewById(R.id.estadoIUM);
		EditText txtMovilPlan = findViewById(R.id.estadoTipoPlan);
		EditText txtMovilState = findViewById(R.id.estadoMovilActivo);
		EditText txtInternetState = findViewById(R.id.estadoInternetEstado);
		EditText txtGpsState = findViewById(R.id.estadoGpsEstado);
		EditText txtGpsState2 = findViewById(R.id.estadoGpsEstado2);
		TextView versionTV = findViewById(R.id.tvVersion);
		
		// getExtras returns null when the intent has no extras, and estado must be present as
		// well, because equals is called on it.
		Bundle bundle = getIntent().getExtras();
		this.estado = bundle.getString("estado");
		this.gpsEnabled = bundle.getBoolean("gpsactivo");
		this.networkEnabled = bundle.getBoolean("redactivo");
		this.versionText = bundle.getString("version");
		// Only the exact string "1" shows the active label; anything else, including "0", shows
		// the inactive one.
		if (this.estado.equals("1")){
			this.activeStatusText = getResources().getString(R.string.lbEstadoActivoOn);

		} else{
			this.activeStatusText = getResources().getString(R.string.lbEstadoActivoOff);
		}
                                  
		
		// getInt gives 0 when plan is missing, and any value outside the three plan constants
		// falls back to the first plan text.
		int planId = bundle.getInt("plan");
		if (planId == Utils.PLAN_SMALL){
			this.planText = getResources().getString(R.string.lbEstadoPlan01);
		} else if (planId  == Utils.PLAN_MEDIUM){
			this.planText = getResources().getString(R.string.lbEstadoPlan02);
		}	else if (planId  == Utils.PLAN_LARGE){
			this.planText = getResources().getString(R.string.lbEstadoPlan03);
		}	else{
			this.planText = getResources().getString(R.string.lbEstadoPlan01);
		}
		
		try{
	        NetworkInfo activeNetwork = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();     
	            
	        // A connected network reads as "type subtype STATE ON"; when there is no active
	        // network, the text is just OFF.
	        if ((activeNetwork != null) && (activeNetwork.isConnected())){
	        	internetState = activeNetwork.getTypeName() + " " + activeNetwork.getSubtypeName() + " " + 
	        			activeNetwork.getState().name() + " ON";
	        }else{
	        	internetState = (activeNetwork == null) ? "OFF" : activeNetwork.getTypeName() + " " + activeNetwork.getSubtypeName() + " " + 
	        			activeNetwork.getState().name() + " OFF";
	        }
		} catch (Exception e){
        	internetState = "Data error";
			Log.d(this.logTag, "Estado.onCreate catch()");

		}
		
		txtMovilName.setText(bundle.getString("nombre"));
		txtMovilId.setText(bundle.getString("ium"));
		txtMovilPlan.setText(this.planText);
		txtMovilState.setText(this.activeStatusText);
		txtInternetState.setText(internetState);

		if (this.gpsEnabled){
			txtGpsState.setText(getResources().getString(R.string.lbEstadoGps01));
		} else{
			txtGpsState.setText(getResources().getString(R.string.lbEstadoGps02));
		}

		// The second field reads redactivo but reuses the same two GPS label resources as the
		// first field.
		if (this.networkEnabled){
			txtGpsState2.setText(getResources().getString(R.string.lbEstadoGps01));
		} else{
			txtGpsState2.setText(getResources().getString(R.string.lbEstadoGps02));
		}

		// A missing version extra is shown as "Ver. : null".
		versionTV.setText("Ver. : " + this.versionText);
	}
	

}
