/*
 * Draws the device's tracking data on a Google Map. onCreate only asks for the map. onMapReady
 * stores it and, when a location permission is granted, paints what the "opcion" extra names:
 * current position, last hour, today's route, events, contacts or a saved route. Route painters
 * put numbered markers, green first, red last and yellow between, joined by a blue line. Point
 * painters pick each marker by the frame's event. Each paint method queries TrackingRepository
 * only while its list field is empty, so later menu choices reuse the first result. zoomToRoute
 * fits the camera to the collected bounds.
 */
package com.solviza.moviltracinggps.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.solviza.moviltracinggps.R;
import com.solviza.moviltracinggps.database.TrackingRepository;
import com.solviza.moviltracinggps.model.ContactInfo;
import com.solviza.moviltracinggps.model.GpsFrame;
import com.solviza.moviltracinggps.ui2.Utils;

import java.util.ArrayList;

public class MapaActivity extends Activity implements OnMapReadyCallback {


	/**
	 * Null until onMapReady runs. Every paint method draws on it.
	 */
	public GoogleMap map;
	public static ProgressBar progressBar;
	public String latitude ="4.72",longitude ="-74.555";
	Context context;
	public String defaultOption = MainActivity.movilName;
	
	ArrayList<GpsFrame> dailyList = new ArrayList<GpsFrame>();
	ArrayList<GpsFrame> lastHourList = new ArrayList<GpsFrame>();
	ArrayList<GpsFrame> unusedList = new ArrayList<GpsFrame>();
	ArrayList<GpsFrame> eventsList   = new ArrayList<GpsFrame>();
	ArrayList<GpsFrame> currentPositionList   = new ArrayList<GpsFrame>();
	/**
	 * Filled once by paintContacts with the contacts matching the first contactId it receives.
	 */
	ArrayList<ContactInfo> contactsList= new ArrayList<ContactInfo>();
	ArrayList<GpsFrame> myRoutesList= new ArrayList<GpsFrame>();
	
	NumberPicker startHourPicker = null;
	NumberPicker endHourPicker = null;
	
	/**
	 * Replaced in onMapReady by the "opcion" extra.
	 */
	String selectedOption = "posactual";
	String emptyMessage = "";
	String unusedText = "";
	public String logTag = "mapaRutas";
	
//////////////////////////////////////////
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mapa);
		Log.d("moviltracinggps","Mapa.onCreate()");

		context = getBaseContext();
		emptyMessage = getResources().getString(R.string.lbNoData);
		// The bar is hidden at start and is not shown again anywhere in this class.
		progressBar = (ProgressBar) findViewById(R.id.progress_bar2);
		progressBar.setVisibility(View.GONE);
		
		MapFragment fragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
	    // onMapReady is called later with the map. Until then map stays null, and the menu handler
	    // checks for that.
	    fragment.getMapAsync(this);
	}

//////////////////////////////////////////		
	// Centra el mapa 
	public LatLngBounds.Builder paintPoints(ArrayList<GpsFrame> recorrido)
	{
		
		Log.d(logTag, "Mapa.pintaPuntosEnMapa()");
			// Clears earlier markers and lines so only this set of frames is shown.
			map.clear();
			LatLngBounds.Builder builder = new LatLngBounds.Builder();
			for (int i=0; i<recorrido.size();i++)
			{
				// The event picks the marker style. 0 gives a yellow marker. 1 gives an
				// orange marker labelled SOS. Any other value gives a fuchsia marker labelled "en
				// sitio".
				Integer estado = recorrido.get(i).getEvent()	;
				if (estado == Utils.STATE_VERDE )	
			    		map.addMarker(new MarkerOptions()
			    		.position(new LatLng(recorrido.get(i).getLatitude(), recorrido.get(i).getLongitude()))
			    		.icon(BitmapDescriptorFactory.fromResource(R.mipmap.amarillo))
			    		.title(recorrido.get(i).getDateTime())  );
				else if (estado == Utils.STATE_ROJO )
				{
					String markerString = getResources().getString(R.string.lbBtnSOS);		
		    		map.addMarker(new MarkerOptions()
		    		.position(new LatLng(recorrido.get(i).getLatitude(),recorrido.get(i).getLongitude()))
		    		.icon(BitmapDescriptorFactory.fromResource(R.mipmap.naranja))
		    		.title(recorrido.get(i).getDateTime())				
					.snippet(markerString) 
		    		);
				}
				else
				{
					String markerString = getResources().getString(R.string.lbBtnEnSitio);		
					map.addMarker(new MarkerOptions()
		    		.position(new LatLng(recorrido.get(i).getLatitude(),recorrido.get(i).getLongitude()))
		    		.icon(BitmapDescriptorFactory.fromResource(R.mipmap.fucsia))
		    		.title(recorrido.get(i).getDateTime())				
					.snippet(markerString) 
		    		);					
				}
				
				// The first frame gets a close zoom of 21. Callers that then call zoomToRoute
				// replace it with a view of all points.
				if (i ==0)
				{
					CameraUpdate updte = 
					CameraUpdateFactory.newLatLngZoom(
							new LatLng(recorrido.get(i).getLatitude(), 
										recorrido.get(i).getLongitude()),
										21);
					map.animateCamera(updte);
				}
				// Every frame is added to the bounds. Callers build it only after checking that
				// the list is non-empty, because LatLngBounds.Builder.build() throws when no point
				// was included.
				builder.include(new LatLng(recorrido.get(i).getLatitude(),recorrido.get(i).getLongitude()));
			}
			
			return builder;
			
	}
	
//////////////////////////////////////////	
	// Traza una ruta sobre el mapa    

	public LatLngBounds.Builder paintRoute(ArrayList<GpsFrame> recorrido, Boolean drawLine )
	{
		Log.d(logTag, "Mapa.pintaRecorridoEnMapa()");
	    //agrego una linea para unir los puntos
	   
	    PolylineOptions lineasRecorrido = new PolylineOptions().width(2).color(Color.BLUE);
	    LatLngBounds.Builder builder = new LatLngBounds.Builder();
	    map.clear();
	    
	    // An empty list leaves the map cleared and returns a builder with no points.
	    if (!recorrido.isEmpty())
		{
		    for (int i=0; i<recorrido.size();i++)
		    {
		    	// Labels are 1-based. Example: the third frame reads "3 <dateTime>".
		    	String numero = Integer.toString(i+1);
		    	// Example with three frames: frame 1 is green, frame 2 yellow and frame 3 red. A
		    	// single frame only gets green, because the i == 0 test comes first.
		    	if (i == 0)
		    		
		    		map.addMarker(new MarkerOptions()
		    		.position(new LatLng(recorrido.get(i).getLatitude(), recorrido.get(i).getLongitude()))
		    		.icon(BitmapDescriptorFactory.fromResource(R.mipmap.verde2))
		    		.title(recorrido.get(i).getDateTime())				
					.snippet(numero+" "+ recorrido.get(i).getDateTime() )
		    		);
		    	else if (i==(recorrido.size()-1))
		    	{
		    		
		    		map.addMarker(new MarkerOptions()
		    		.position(new LatLng(recorrido.get(i).getLatitude(), recorrido.get(i).getLongitude()))
		    		.icon(BitmapDescriptorFactory.fromResource(R.mipmap.rojo))
		    		.title(recorrido.get(i).getDateTime())				
					.snippet(numero+" "+ recorrido.get(i).getDateTime() )
		    		);
		    		
		    	}
	    		else
	    		{
	    			map.addMarker(new MarkerOptions()
	    			.position(new LatLng(recorrido.get(i).getLatitude(), recorrido.get(i).getLongitude()))  
	    			.icon(BitmapDescriptorFactory.fromResource(R.mipmap.amarillo))
	    			.title(recorrido.get(i).getDateTime())				
					.snippet(numero+" "+ recorrido.get(i).getDateTime() )
	    				);
	    		}
		    	// centra la primera marca antes del zoom
		    	if (i ==0)
		    	{
		    		CameraUpdate updte = 
		    		CameraUpdateFactory.newLatLngZoom(new LatLng(recorrido.get(i).getLatitude(), recorrido.get(i).getLongitude()), 
		    				19);
		    		// Zoom 19 on the first point; the caller's zoomToRoute later fits the whole
		    		// route.
		    		map.animateCamera(updte);
		    	}
		    	builder.include(new LatLng(recorrido.get(i).getLatitude(), recorrido.get(i).getLongitude()));
		    	lineasRecorrido.add(new LatLng(recorrido.get(i).getLatitude(), recorrido.get(i).getLongitude()));
		    }
		    // Every caller shown passes true, so routes always draw the blue line through the
		    // frames in list order.
		    if (drawLine)   
		    	map.addPolyline(lineasRecorrido);
		}
		
		return builder;
		
	}

//////////////////////////////////////////	
	public void paintEvents( ) {
		Log.d(logTag, "Mapa.pintaRecorridoEventos()");
	    LatLngBounds.Builder builder = new LatLngBounds.Builder();
	    
	    // Queries today's events only the first time. Later calls repaint the list already loaded.
	    if (eventsList.isEmpty())
	    {
	    	TrackingRepository trackingRepository = new TrackingRepository(context);
	    	eventsList = trackingRepository.getEventsToday();
	    }
 
	      if (eventsList.size() < 1)
	    	  Toast.makeText(context, emptyMessage, Toast.LENGTH_SHORT).show();
	      else
	      {
	    	  LatLngBounds.Builder boundsBuilder = paintPoints(eventsList);
	    	  zoomToRoute(boundsBuilder.build());
	      }

	}

//////////////////////////////////////////	
	public void paintMyRoutes( int routeId) {
		Log.d(logTag, "Mapa.pintaMisRecorridos()");
	    LatLngBounds.Builder builder = new LatLngBounds.Builder();
	    LatLngBounds.Builder boundsBuilder ;
	    
	    // routeId is used only on the first load. Once the list is filled, later calls reuse it
	    // whatever id they pass.
	    if (myRoutesList.isEmpty())
	    {
	    	TrackingRepository trackingRepository = new TrackingRepository(context);
	    	myRoutesList = trackingRepository.getSavedRoute(routeId);
	    }
 
	    if (myRoutesList.isEmpty())
	    	Toast.makeText(context, emptyMessage, Toast.LENGTH_SHORT).show();
	    else
	    {
	    	boundsBuilder =paintRoute(myRoutesList, true);
	    	zoomToRoute(boundsBuilder.build());
	    }


	}	
//////////////////////////////////////////	
	// Marca los contactos guardados: el pedido, o todos con -1
	public void paintContacts(int contactId) {
		Log.d(logTag, "Mapa.pintaContactos()");
	    if (contactsList.isEmpty())
	    {
	    	TrackingRepository trackingRepository = new TrackingRepository(context);
	    	// Example: contactId 5 keeps only contacts whose id is 5, and -1 keeps all of them.
	    	for (ContactInfo contact : trackingRepository.getContacts())
	    		if (contactId == -1 || contact.getContactId() == contactId)
	    			contactsList.add(contact);
	    }

	    if (contactsList.isEmpty())
	    	Toast.makeText(context, emptyMessage, Toast.LENGTH_SHORT).show();
	    else
	    {
	    	// Clears the map first so only contacts show, each at its stored position, named by
	    	// the contact with its date and time as the snippet.
	    	map.clear();
	    	LatLngBounds.Builder builder = new LatLngBounds.Builder();
	    	for (ContactInfo contact : contactsList)
	    	{
	    		LatLng point = new LatLng(contact.getLatitude(), contact.getLongitude());
	    		map.addMarker(new MarkerOptions()
	    		.position(point)
	    		.icon(BitmapDescriptorFactory.fromResource(R.mipmap.verde2))
	    		.title(contact.getContactName())
	    		.snippet(contact.getDateTime()));
	    		builder.include(point);
	    	}
	    	zoomToRoute(builder.build());
	    }
	}
//////////////////////////////////////////		
	@Override
	public void onMapReady(GoogleMap map)
	{
		Log.d(logTag, "onMapReady()");
		this.map = map;
	    this.map.getUiSettings().setZoomControlsEnabled(true);
	    // Paints only when at least one of fine or coarse location is granted. With neither, the
	    // map is left empty.
	    if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
	    	    != PackageManager.PERMISSION_GRANTED  
	           &&    
	        ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
	           != PackageManager.PERMISSION_GRANTED) 
	    	   {
	    		   // Permission is not granted
	    	   }
	    else
	    {
		    // The map's own my-location layer stays off. Only stored frames are drawn.
		    this.map.setMyLocationEnabled(false);  
	        // ListadoActivity always adds "opcion". getInt returns 0 when "idruta" is missing.
	        Bundle bundle = getIntent().getExtras(); 
	        selectedOption = bundle.getString("opcion");
	        int idRoute = bundle.getInt("idruta");
	        
	    	// Paints what "opcion" asks; any other value paints the saved route idRoute.
	    	if (selectedOption.equals("posactual"))
	    		paintCurrentPosition();
	    	else if (selectedOption.equals("ulthora"))
	    		paintLastHourRoute();
	    	else if (selectedOption.equals("diario"))
	    		paintDailyRoute();
	    	else if (selectedOption.equals("eventos"))
	    		paintEvents();
	    	else if (selectedOption.equals("contactos"))
	    		paintContacts(bundle.getInt("idcontacto", -1));
	    	else
	    		paintMyRoutes(idRoute);
	    }
	}
////////////////////////////////////////////	
	// Nivel zoom
	public void zoomToRoute(LatLngBounds bounds)
	{
		Log.d(logTag,  "Mapa.zoomRecorrido()");
		// newLatLngBounds(bounds, width, height, padding) receives 400 as both width and height in
		// pixels, with no padding. This form works even before the map view has been laid out.
		int paddingMap = 400;
		CameraUpdate  cameraUpdate = 
				CameraUpdateFactory.newLatLngBounds(
						bounds,
						paddingMap,
						paddingMap,
						0);
		map.animateCamera(cameraUpdate);		
	}
////////////////////////////////////////////	
	public void paintDailyRoute()
	{
		Log.d(logTag, "Mapa.pintaRecorridoDia()");
	    LatLngBounds.Builder builder = new LatLngBounds.Builder();
	    LatLngBounds.Builder boundsBuilder ;
	    
	    // Today's route is queried only while the stored list is empty. Afterwards the first
	    // result is repainted.
	    if (dailyList.isEmpty())
	    {
	    	TrackingRepository trackingRepository = new TrackingRepository(context);
	    	dailyList = trackingRepository.getTodayRoute();
	    }
 
	    if (dailyList.isEmpty())
	    	Toast.makeText(context, emptyMessage, Toast.LENGTH_SHORT).show();
	    else
	    {
	    	boundsBuilder =paintRoute(dailyList, true);
	    	zoomToRoute(boundsBuilder.build());
	    }	    
	
	}

////////////////////////////////////////////	
	public void paintLastHourRoute()
	{
		Log.d(logTag, "Mapa.pintaRecorridoUltimaHora()");
	    LatLngBounds.Builder builder = new LatLngBounds.Builder();
	    LatLngBounds.Builder boundsBuilder ;
	    
	    // The last-hour query runs only once. Later menu picks redraw the same frames, not a newer
	    // hour.
	    if (lastHourList.isEmpty())
	    {
	    	TrackingRepository trackingRepository = new TrackingRepository(context);
	    	lastHourList = trackingRepository.getLastHourRoute();
	    }
 
	    if (lastHourList.size() < 1)
	    	Toast.makeText(context, emptyMessage, Toast.LENGTH_SHORT).show();
	    else
	    {
	    	boundsBuilder =paintRoute(lastHourList, true);
	    	zoomToRoute(boundsBuilder.build());
	    }
	}
	
////////////////////////////////////////////	
	public void paintCurrentPosition()
	{
		Log.d(logTag, "Mapa.pintaPosActual()");
	    LatLngBounds.Builder builder = new LatLngBounds.Builder();
		
	    LatLngBounds.Builder boundsBuilder ;
	    
	    // The current position is queried only while the list is empty, and a null result adds
	    // nothing.
	    if (currentPositionList.isEmpty())
	    {
	    	TrackingRepository trackingRepository = new TrackingRepository(context);
	    	GpsFrame marker = trackingRepository.getCurrentPosition();
	    	if (marker != null)
	    		currentPositionList.add(marker);
	    }
	    if (currentPositionList.size() < 1)
	    	Toast.makeText(context, emptyMessage, Toast.LENGTH_SHORT).show();
	    else
	    {
	    	// The bounds are built but not passed to zoomToRoute, so the camera stays at
	    	// paintPoints' zoom 21 on the position.
	    	boundsBuilder =paintPoints(currentPositionList);
	    	boundsBuilder.build();
	    }
	}	
////////////////////////////////////////////
@Override
public boolean onCreateOptionsMenu(Menu menu) {

	getMenuInflater().inflate(R.menu.mapa, menu);
	return true;
}

////////////////////////////////////////////
@Override
public boolean onOptionsItemSelected(MenuItem item) {
	// manejar item click acï¿½ basados en el id.
	int id = item.getItemId();
	boolean returnVal = true;
	// Until onMapReady there is no map to paint on
	if (map == null)
		return super.onOptionsItemSelected(item);
	
    // Repaints from the stored lists. Contacts and saved routes can be opened only through the
    // launching intent.
    switch (id) {
        case R.id.menu_posactual:
        	Log.d(logTag, "menu_mapa_posactual");	            	
            paintCurrentPosition();
            break;
        case R.id.menu_ult_hora:
        	Log.d(logTag, "menu_mapa_ulthora");	        	           
        	paintLastHourRoute();
            break;
        case R.id.menu_diario:
        	Log.d(logTag, "menu_mapa_diario");	        	
        	paintDailyRoute();
            break;
        case R.id.menu_eventos:
        	Log.d(logTag, "menu_mapa_eventos");	        	
        	paintEvents();
            break;
        default:
            // Items not handled here go to the default Activity handling.
            returnVal = super.onOptionsItemSelected(item);
            break;
    }

	return returnVal;
}

	
}
