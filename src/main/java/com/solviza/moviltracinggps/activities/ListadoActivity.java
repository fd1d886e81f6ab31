/*
 * Lists the device's tracking data from TrackingRepository in a ListView through MarkerAdapter,
 * and switches through the options menu between the current position, the last hour, today's
 * route, today's events and an hour-range filter. Each load method clears and refills currentList,
 * which the adapter holds, and keeps the query result in its own field. selectedOption records the
 * last menu choice. Export, save and the map view use it to pick that stored list or to tell
 * MapaActivity what to draw. Export writes one line per frame to a CSV in the public Downloads
 * folder and posts a notification. Save stores the list as a named route.
 */
package com.solviza.moviltracinggps.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Toast;

import com.solviza.moviltracinggps.R;
import com.solviza.moviltracinggps.database.TrackingRepository;
import com.solviza.moviltracinggps.ui2.MarkerAdapter;
import com.solviza.moviltracinggps.ui2.Utils;
import com.solviza.moviltracinggps.model.GpsFrame;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class ListadoActivity extends Activity {

	/**
	 * Base context taken in onCreate; used for every Toast and every TrackingRepository built
	 * here.
	 */
	Context context;
	private ListView listView;	
	private MarkerAdapter adapter;
	String fileName = "recorrido_01.csv";
	
	/**
	 * The adapter's own list. Load methods clear and refill it in place and then call
	 * notifyDataSetChanged. Assigning a new list to this field would leave the adapter showing the
	 * old one.
	 */
	ArrayList<GpsFrame> currentList   = new ArrayList<GpsFrame>(); 
	/**
	 * Lists 45 to 49 keep each option's last query result so export and save can reuse it without
	 * querying again. The repository's return value replaces them, unlike currentList.
	 */
	ArrayList<GpsFrame> dailyList = new ArrayList<GpsFrame>();
	ArrayList<GpsFrame> lastHourList = new ArrayList<GpsFrame>();	
	ArrayList<GpsFrame> filteredList   = new ArrayList<GpsFrame>(); 	
	ArrayList<GpsFrame> eventsList   = new ArrayList<GpsFrame>();
	ArrayList<GpsFrame> currentPositionList   = new ArrayList<GpsFrame>(); 
	ArrayList<GpsFrame> contactsList   = new ArrayList<GpsFrame>();
	
	/**
	 * Read from MainActivity once, when the activity is created. In Utils.PLAN_SMALL an export writes
	 * at most 10 rows.
	 */
	int planType = MainActivity.planType;
	
	/**
	 * Both pickers are set each time showHourFilterDialog runs, and read in its positive-button
	 * handler.
	 */
	NumberPicker startHourPicker = null;
	NumberPicker endHourPicker = null;
	
	/**
	 * Starts as "posactual" to match the list that onCreate loads by default.
	 */
	String selectedOption = "posactual";
	String emptyMessage = "";
	
	public String logTag = MainActivity.logTag;

//////////////////////////////////////////
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		Log.d(logTag,  "Listado.onCreate");
		setContentView(R.layout.activity_listado);
		// obtiene un contexto para la aplicaciï¿½n
		context = getBaseContext(); 
		// Read once and shown by every load method whenever its query returns no frames.
		emptyMessage = getResources().getString(R.string.lbNoData);

		// obtiene una referencia a la vista de lista
		listView = (ListView) findViewById(R.id.listaFiles);
		// crea un adaptador tomando como parï¿½metros la actividad y la lista de datos
		adapter = new MarkerAdapter(this, currentList );
		// asocia el adaptador a la lista
		listView.setAdapter(adapter);
		// asocia la vista a la lista, para mostrar el mensaje si no hay informaciï¿½n para mostrar
	    listView.setEmptyView(findViewById(R.id.emptyElement));
	   // por defecto muestra la posiciï¿½n actual
	    loadCurrentPosition();
	}
//////////////////////////////////////////
	@Override
	protected void onResume() {
		super.onResume();
	}
//////////////////////////////////////////
    private Boolean saveFile(File dir, String fileName, ArrayList<GpsFrame> routeList) 
    {
    	
    	// Returns true only after every selected line has been appended, flushed and closed.
    	// FileWriter(File) truncates, so each export overwrites the same file in full. Each row is
    	// GpsFrame.toString() plus "\n", with no header row.
    	Log.d(logTag, "Listado.grabarArchivo");
    	Boolean isOkSave=false;
        File file = new File(dir, fileName);
        FileWriter writer = null;
        String line;
        int totalEvents=0; 
        
        // Example: with PLAN_SMALL, 25 frames export as the first 10 lines and 4 frames as 4 lines.
        // Other modes write every frame.
        if (planType == Utils.PLAN_SMALL) //limitar a 10 eventos en la lista
        	if (routeList.size()>9)
        		totalEvents = 10;
        	else
        		totalEvents = routeList.size();
        else
        	totalEvents = routeList.size();
        try {
			writer = new FileWriter(file);
			for (int i=0;i<totalEvents;i++)
			{   line = routeList.get(i).toString();
				Log.d(logTag, line);
				writer.append(line+"\n");
			}
			writer.flush();
			writer.close();
			isOkSave=true;
		} catch (IOException e) {
			e.printStackTrace();
			// A failed write does not leave the file open
			try { if (writer != null) writer.close(); } catch (IOException ignored) { }
		}
        

    	return isOkSave;
    }
//////////////////////////////////////////				
	private void loadCurrentPosition()
	{
		Log.d(logTag, "Listado.listarRecorridoPosActual");
		// Both lists are cleared so a missing position leaves them empty instead of keeping the
		// previous frame.
		currentList.clear();
		currentPositionList.clear();
		GpsFrame marker = new GpsFrame();
		TrackingRepository trackingRepository = new TrackingRepository(context);
       
        // The repository may return null when there is no position. In that case nothing is added
        // and the empty message appears.
        marker = trackingRepository.getCurrentPosition();
		if (marker != null)
			currentPositionList.add(marker);
		currentList.addAll(currentPositionList);
		adapter.notifyDataSetChanged();
		
        if (currentList.size() < 1)
        	Toast.makeText(context, emptyMessage, Toast.LENGTH_SHORT).show();
	}
//////////////////////////////////////////
	private void loadFilteredByHour(int initHour, int finalHour )
	{
		Log.d(logTag, "Listado.listarRecorridoFiltro");
		String zero1 = "";
		String zero2 = "";
		
        // Pads single-digit hours to two digits. Example: initHour 7 and finalHour 15 give
        // "<today> 07:00:00" and "<today> 15:00:00", with today in yyyy-MM-dd format from the
        // device's default calendar.
        if (initHour < 10)
        	zero1 = "0";
        if (finalHour < 10)
        	zero2 = "0";
        
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String currentDate = dateFormat.format(calendar.getTime());
        String initDate = currentDate + " "  + zero1 + Integer.toString(initHour) +":00:00" ;
        String finalDate	= currentDate + " "  + zero2 + Integer.toString(finalHour) +":00:00" ;
        
		currentList.clear();
		
		TrackingRepository trackingRepository = new TrackingRepository(context);
		// The query result becomes the stored filter list, which export and save use while
		// selectedOption is "filtros".
		filteredList = trackingRepository.getFilteredRoute(initDate, finalDate);
	    currentList.addAll(filteredList);
        adapter.notifyDataSetChanged();
        
        if (currentList.size() < 1)
        	Toast.makeText(context, emptyMessage, Toast.LENGTH_SHORT).show();		
		
	}
//////////////////////////////////////////	
	private void loadDaily()
	{
		Log.d(logTag, "Listado.listarRecorridoDiario");
		currentList.clear();
		TrackingRepository trackingRepository = new TrackingRepository(context);
		dailyList = trackingRepository.getTodayRoute();
		currentList.addAll(dailyList);
		adapter.notifyDataSetChanged();
        if (currentList.size() < 1)
        	Toast.makeText(context, emptyMessage, Toast.LENGTH_SHORT).show();
		
	}
//////////////////////////////////////////	
	private void loadLastHour()
	{
		Log.d(logTag, "Listado.listarRecorridoUltimaHora");
		currentList.clear();
		// The adapter is notified right after the clear, so the list shows empty while the query
		// runs.
		adapter.notifyDataSetChanged();
		TrackingRepository trackingRepository = new TrackingRepository(context);
		lastHourList = trackingRepository.getLastHourRoute();
		currentList.addAll(lastHourList);
		adapter.notifyDataSetChanged();
        if (currentList.size() < 1)
        	Toast.makeText(context, emptyMessage, Toast.LENGTH_SHORT).show();
		
	}
//////////////////////////////////////////	
	private void loadEvents()
	{
		Log.d(logTag, "Listado.listarRecorridoEventos");
		currentList.clear();
		adapter.notifyDataSetChanged();
		TrackingRepository trackingRepository = new TrackingRepository(context);
		eventsList = trackingRepository.getEventsToday();
		currentList.addAll(eventsList);
		adapter.notifyDataSetChanged();
        if (currentList.size() < 1)
        	Toast.makeText(context, emptyMessage, Toast.LENGTH_SHORT).show();
		
	}
//////////////////////////////////////////	
	private void exportList()
	{

		Log.d(logTag, "Listado.exportarListado");
        // Picks the cached list that matches the last menu choice. Any other value falls back to
        // the last-hour list. It is held in a local: the field is the adapter's list.
        ArrayList<GpsFrame> currentList;
        if (selectedOption.equals("posactual"))
	    	currentList = currentPositionList;
	     else if(selectedOption.equals("diario"))
	     	currentList = dailyList;
	     else if(selectedOption.equals("ulthora"))
		     	currentList = lastHourList;
	     else if(selectedOption.equals("filtros"))
		     	currentList = filteredList;
	     else if(selectedOption.equals("eventos"))
		     	currentList = eventsList;
	     else if(selectedOption.equals("contactos"))
		     	currentList = contactsList;
	     else 
	    	currentList = lastHourList;   
        
		// Every export goes to the same fileName in the shared Downloads folder.
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

		String messageToShow;
		// An empty stored list writes no file and only shows the no-data message.
		if (currentList.size() > 0)
		{
	        if (saveFile(dir, fileName, currentList))
	        {
	        	messageToShow = getResources().getString(R.string.lbOkDataToExport);
	            Toast.makeText(getBaseContext(),messageToShow, Toast.LENGTH_LONG).show();
	            // The notification is posted only after saveFile reports success.
	            notifyFileCreated();
	        }
	        else
	        {
	        	messageToShow = getResources().getString(R.string.lbErrorDataToExport);
	            Toast.makeText(getBaseContext(),messageToShow, Toast.LENGTH_LONG).show();
			}
		}
		else
		{
			// no hay datos para exportar
        	messageToShow = getResources().getString(R.string.lbNoDataToExport);
        	Toast.makeText(getBaseContext(), messageToShow, Toast.LENGTH_LONG).show();	
		}		
		
		
	}	
//////////////////////////////////////////		
	//Creaciï¿½n de notificaciï¿½n
	private void notifyFileCreated() {
		Log.d(logTag, "Listado.notificaCreacionArchivo");
		String text = getResources().getString(R.string.lbOkDataToExportNotification);
		String title = getResources().getString(R.string.app_name);

        // Any failure while building or posting the notification is only logged. The export itself
        // has already been reported as successful.
        try {
        	//instancia del NM
            NotificationManager nManager = 
            		(NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
            //seteo propiedades
            android.support.v4.app.NotificationCompat.Builder ncomp = 
            		new android.support.v4.app.NotificationCompat.Builder(this);
            ncomp.setSmallIcon(R.mipmap.ic_launcher).
            setWhen(System.currentTimeMillis()).
            setDefaults(3).
            setContentTitle((CharSequence) title).
            setContentText(text);
            
        	//lanzara la actividad principal
            Intent notIntent =  
                     new Intent(this, MainActivity.class);    
            
            // Tapping the notification opens MainActivity. FLAG_UPDATE_CURRENT lets a repeat
            // export reuse the same PendingIntent with the new intent.
            PendingIntent contIntent = 
            		PendingIntent.getActivity(
            				this, 
            				0, 
                            notIntent, 
                            PendingIntent.FLAG_UPDATE_CURRENT);
        	ncomp.setContentIntent(contIntent);

        	//envio la notificacion
        	Notification notification = ncomp.build();
        	// With a fixed id, each new export notification replaces the previous one instead of
        	// stacking.
        	int id = 1;
            nManager.notify(id, notification);
         
        } catch (Exception e) {
         Log.d(logTag, "error notificacion : " + e.toString());	
        } 
	}		
//////////////////////////////////////////		
	private void viewMap()
	{
		Log.d(logTag, "Listado verMapa()");

        Intent intent = new Intent();
        // MapaActivity.onMapReady branches on this extra and loads its own data. No list and no
        // "idruta" extra are passed.
        intent.putExtra("opcion", selectedOption);
        intent.setClass(this, MapaActivity.class);
        startActivity(intent);
		
	}
	
//////////////////////////////////////////		
	private void showHourFilterDialog( )
	{
		Log.d(logTag, "verFiltroHora()");
		
		String messageToShow;
    	// The hour filter is offered only when MainActivity marks the app both registered and
    	// activated. Otherwise only a message is shown.
    	if (! MainActivity.registered   || ! MainActivity.activated)
    	{
    		messageToShow = getResources().getString(R.string.valNotRegistred);
            Toast.makeText(getBaseContext(), messageToShow, Toast.LENGTH_LONG).show();    		
		
        }
		else
    	{
		
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this); 
			LayoutInflater inflater = getLayoutInflater();
			final View view= inflater.inflate(R.layout.ventana_filtro, null);
			builder.setView(view);
			builder.setPositiveButton(R.string.lbVtnaFiltrosSend, new DialogInterface.OnClickListener()
			{ @Override
			  public void onClick(DialogInterface dialog, int id)
					{
						// The pickers are found only after show(), but this handler runs on a
						// later button press, so both fields are already assigned.
						int initHour = startHourPicker.getValue();
						int finalHour = endHourPicker.getValue();
						Log.d(logTag, "hora ini = " +initHour + " hora fin = " + finalHour);
				 		loadFilteredByHour(initHour, finalHour);
					}
			});
			builder.setNegativeButton(R.string.lbVtnaFiltrosCancel, new DialogInterface.OnClickListener()
			{@Override
			 public void onClick(DialogInterface dialog, int which) {}});
			
			AlertDialog dialog = builder.create();
	
			dialog.show();
			
		    startHourPicker = (NumberPicker) view.findViewById(R.id.numberPicker1);
	   		startHourPicker.setMinValue(0);
	   		startHourPicker.setMaxValue(23);
	   		// Keeps the end hour after the start hour. Example: moving the start to 8 raises the
	   		// end picker's minimum to 9.
	   		startHourPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
				
				@Override
				public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
					
					endHourPicker.setMinValue(newVal + 1);
				}
			});
	   		
	   		endHourPicker = (NumberPicker) view.findViewById(R.id.numberPicker2);
	   		endHourPicker.setMinValue(0);
	   		endHourPicker.setMaxValue(23);
		}
		
	}
//////////////////////////////////////////	
	private void showSaveDialog()
	{


		Log.d(logTag,"verGuardaListado()");
		
		String messageToShow;
    	if (! MainActivity.registered   || ! MainActivity.activated)
    	{
    		messageToShow = getResources().getString(R.string.valNotRegistred);
            Toast.makeText(getBaseContext(), messageToShow, Toast.LENGTH_LONG).show();    		
			
        }
		else
    	{
			AlertDialog.Builder builder = new AlertDialog.Builder(this); 
			LayoutInflater inflater = getLayoutInflater();
			final View view= inflater.inflate(R.layout.ventana_grabaruta, null);
	
			builder.setView(view);
	
			builder.setTitle(R.string.lbVtnaGuardaRutaTittle)
			.setPositiveButton(R.string.lbVtnaGuardaRutaSaveButton, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int id)
				{
					EditText txtname = (EditText)view.findViewById(R.id.nombreruta);
					EditText txtdesc = (EditText)view.findViewById(R.id.descruta);
					Log.d(logTag,"Nombre  = " + txtname);
					Log.d(logTag,"Descripcion = " + txtdesc);
	
					// length() counts the typed characters. An empty name shows a message and
					// skips saving, and the dialog still closes.
					if (txtname.length() < 1)
						Toast.makeText(context, 
								getResources().getString(R.string.lbNameEmpty), 
								Toast.LENGTH_SHORT).show();
					else 
						 saveRoute(txtname.getText().toString(),txtdesc.getText().toString());
				}
			})
			.setNegativeButton(R.string.lbVtnaGuardaRutaCancelButton, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {}
				});
	
			AlertDialog dialog = builder.create();
			dialog.show();
    	}
		
	}
//////////////////////////////////////////	
	public void saveRoute(String title, String description)
	{
		Log.d(logTag, "guardaRecorrido()");
		// This public entry point checks only registration again. showSaveDialog also required
		// activation before calling it.
		if (! MainActivity.registered)
		{
			Toast.makeText(context, getResources().getString(R.string.valNotRegistred), Toast.LENGTH_SHORT).show();
			return;
		}
		// determina cual lista guardar (en una local: el campo es la lista del adaptador)
		ArrayList<GpsFrame> currentList;
        // Same choice as exportList, so save and export always act on the list selected by the
        // last menu option.
        if (selectedOption.equals("posactual"))
	    	currentList = currentPositionList;
	     else if(selectedOption.equals("diario"))
	     	currentList = dailyList;
	     else if(selectedOption.equals("ulthora"))
		     	currentList = lastHourList;
	     else if(selectedOption.equals("filtros"))
		     	currentList = filteredList;
	     else if(selectedOption.equals("eventos"))
		     	currentList = eventsList;	
	     else if(selectedOption.equals("contactos"))
		     	currentList = contactsList;	     
	     else
	     	currentList = lastHourList;
        
		// si no tiene eventos sale
        if (currentList.isEmpty())
        {
        	Toast.makeText(context, emptyMessage, Toast.LENGTH_SHORT).show();
        	return;
        }
	        
	    Boolean isSaved = false;
	    TrackingRepository trackingRepository = new TrackingRepository(context);
    
	    // The route is stored with the given title and description. The Boolean result decides
	    // which message is shown.
	    isSaved =trackingRepository.saveRoute(title, description, currentList);
	    String messageToShow;
	    if (isSaved)
	    	messageToShow = getResources().getString(R.string.lbOkDataToSave);
	    else
	    	messageToShow = getResources().getString(R.string.lbErrorDataToSave);
	    Toast.makeText(context, messageToShow, Toast.LENGTH_SHORT).show();
		
	}
//////////////////////////////////////////	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		getMenuInflater().inflate(R.menu.listado, menu);
		return true;
	}
//////////////////////////////////////////	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		 // manejar item click acï¿½ basados en el id.
		int id = item.getItemId();
		boolean returnVal = true;
		
        // Each load runs before selectedOption changes. For "filtros" the option changes as soon
        // as the dialog opens, so export and save then use filteredList even if no hour has been
        // confirmed yet.
        switch (id) {
            case R.id.listado_posactual:
    			Log.d(logTag, "menu_listado_posactual");
                loadCurrentPosition();
                selectedOption = "posactual";
                break;
            case R.id.listado_ult_hora:
    			Log.d(logTag, "menu_listado_rec_ult_hora");	            	
            	loadLastHour();
            	selectedOption = "ulthora";
                break;
            case R.id.listado_diario:
    			Log.d(logTag, "menu_listado_rec_diario");	            	
                loadDaily();
                selectedOption = "diario";
                break;               
            case R.id.listado_filtros:
    			Log.d(logTag, "menu_listado_rec_filtros");	            	

    			showHourFilterDialog();
    			selectedOption = "filtros";
    			break;	
            case R.id.listado_eventos:
    			Log.d(logTag, "menu_listado_rec_events");	            	

    			loadEvents();
    			selectedOption = "eventos";
    			break;		
            case R.id.listado_vermapa:
    			Log.d(logTag, "menu_listado_ver_en_mapa");	            	
            	viewMap();
            	break;            
            case R.id.listado_guardar:
    			Log.d(logTag, "menu_listado_guardar");		            	

    			showSaveDialog();
    			break;
         	case R.id.listado_exportar:
    			Log.d(logTag, "menu_listado_exportar");	        	
    			exportList();
    			break;            	
            default:
                // Items not handled here go to the default Activity handling, and its result is
                // returned.
                returnVal = super.onOptionsItemSelected(item);
                break;
        }

		return returnVal;
	}
}
