/*
 * Stores and reads GPS frames, saved routes and contact positions in a local SQLite database
 * through a DatabaseHelper. Most methods open their own connection with openDatabase, run one
 * insert, update, delete or query, close the connection, and report failure through the return
 * value: false, an empty list, an empty string or null. Frames live in trama. Saving a route
 * writes a rutaMaster row, links frames to it through rutaDetalle and sets each linked frame's
 * usada flag; deleting a route removes the master row, then its links, then clears usada. The
 * enviada and usada flags decide which frames getUnsentFrames returns and which ones
 * deleteOldFrames may remove. The time windows in the queries are measured from the newest
 * fechahora in trama, not from the device clock.
 */
package com.solviza.moviltracinggps.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;
import android.widget.Toast;

import com.solviza.moviltracinggps.R;
import com.solviza.moviltracinggps.activities.MainActivity;
import com.solviza.moviltracinggps.model.ContactInfo;
import com.solviza.moviltracinggps.model.GpsFrame;
import com.solviza.moviltracinggps.model.Route;
import com.solviza.moviltracinggps.ui2.Utils;

import java.util.ArrayList;

public class TrackingRepository {
    /**
     * Shared connection slot. Each method assigns the result of openDatabase here and normally
     * closes it before returning, so between calls it refers to the last handle opened.
     */
    SQLiteDatabase db;
    /**
     * Column names of the trama table, used both when writing ContentValues and when reading
     * cursors in readFrame. readContact reuses these same names for the posContactos columns the
     * two tables share.
     */
    String c_trama_fecha = "fechahora";
    String c_trama_altitud = "altitud";
    String c_trama_velocidad = "velocidad";
    String c_trama_codigo = "evento";
    String c_trama_tipoMovil = "tipomovil";
    String c_trama_imei = "imei";
    /**
     * enviada stays 0 until markFrameSent sets it to 1; getUnsentFrames reads the 0 rows and
     * getOldFrames only considers the 1 rows.
     */
    String c_trama_enviada = "enviada";
    /**
     * usada marks a frame as part of a saved route: markFrameUsed sets it to 1, unmarkRouteFrames
     * sets it back to 0, and getOldFrames only returns frames where it is 0.
     */
    String c_trama_esRecorrido = "usada";
    String c_trama_longitud = "longitud";
    String c_trama_latitud = "latitud";
    String c_trama_grabacion = "fechagrab";
    String c_trama_idtrama = "_id";

    /**
     * Column names of rutaMaster; its _id is the route id stored in rutaDetalle.idRutaMaster.
     */
    String c_rutaMaster_nombre = "nombreRuta";
    String c_rutaMaster_descripcion = "descRuta";
    String c_rutaMaster_fecha ="fechaGrab";
    String c_rutaMaster_idRutaMaster = "_id";

    /**
     * posContactos columns with no trama counterpart; the other contact columns are read with the
     * trama names.
     */
    String c_posContactos_nombre = "nombre";
    String c_posContactos_descripcion = "descripcion";

    String urlServer = "http://tracking.example/home/server/driverAndroid.php?trama=";

    public String logTag;
    Context context;


    // constructor con argumento para que reciba el contexto
    public TrackingRepository(Context context){
        // The tag is copied once, so a later change to MainActivity.logTag does not reach this
        // instance.
        logTag= MainActivity.logTag;
        this.context= context;
    }


    //se recibe un curso con un punteo en el primer resultado de la base de datos
    private GpsFrame readFrame(Cursor cursor) {
        // The cursor must already be on a row. Every column is looked up by name, so the query
        // must return these trama columns; getCurrentPosition reads posactual through this same
        // method.
        GpsFrame frame = new GpsFrame();
        frame.setTrackId(cursor.getInt(cursor.getColumnIndex(c_trama_idtrama)));
        frame.setImei(cursor.getString(cursor.getColumnIndex(c_trama_imei)));
        frame.setAltitude(cursor.getInt(cursor.getColumnIndex(c_trama_altitud)));
        frame.setEvent(cursor.getInt(cursor.getColumnIndex(c_trama_codigo)));
        frame.setDateTime(cursor.getString(cursor.getColumnIndex(c_trama_fecha)));
        frame.setSpeed(cursor.getDouble(cursor.getColumnIndex(c_trama_velocidad)));
        // setLocation takes latitude first, then longitude.
        frame.setLocation(
                cursor.getDouble(cursor.getColumnIndex(c_trama_latitud)),
                cursor.getDouble(cursor.getColumnIndex(c_trama_longitud)));
        frame.setRecordDate(cursor.getString(cursor.getColumnIndex(c_trama_grabacion)));
        String fechaDia = cursor.getString(cursor.getColumnIndex(c_trama_fecha)).substring(0, 10);
        return frame;
    }

    /**
     * Inserts one rutaDetalle row per frame, pairing routeId with the frame's trackId. A failed
     * insert sets the result to false, but the loop keeps going, so the other links are still
     * written. An empty list writes nothing and returns true. A null or closed database also
     * returns true, because result starts true and only a failed insert changes it.
     */
    private boolean saveRouteDetails (int routeId, ArrayList<GpsFrame> frames){
        Log.d(logTag, "ConsultasBase.guardaRutaDetalle ");
        boolean result = true;
        db = openDatabase();

        if(db == null) {
            Log.d(logTag, "ConsultasBase.guardaRutaDetalle  - Error database null");

        } else {
            if (db.isOpen()) {
                for (int k = 0; k < frames.size(); k++) {
                    ContentValues rec = new ContentValues();
                    // idRutaMaster and idTrama are the two keys that getSavedRoute and
                    // unmarkRouteFrames join on.
                    rec.put("idRutaMaster", routeId);
                    rec.put("idTrama", frames.get(k).trackId);
                    Long resultado = db.insert("rutaDetalle", null, rec);
                    if (resultado == -1) {
                        result = false;
                    }
                }
                db.close();

            } else {
                Log.d(logTag, "ConsultasBase.guardaRutaDetalle  Error = Database closed");
            }
        }
        return result;
    }

    /**
     * Inserts a rutaMaster row stamped with Utils.currentTimestamp and returns its new row id. It
     * returns -1 when the database is unavailable or the insert fails, and saveRoute treats -1 as
     * the signal to stop.
     */
    private int saveRouteMaster( String name, String description){
        int routeId= -1;
        Log.d(logTag, "ConsultasBase.guardaRutaMaster ");
        db = openDatabase();

        if(db == null) {
            Log.d(logTag, "ConsultasBase.guardaRutaMaster  - Error database null");

        } else {
            if (db.isOpen()) {
                ContentValues rec = new ContentValues();
                String grabDate = Utils.currentTimestamp();
                rec.put(c_rutaMaster_nombre, name);
                rec.put(c_rutaMaster_descripcion, description);
                rec.put(c_rutaMaster_fecha, grabDate);

                Long resultado = db.insert("rutaMaster", null, rec);
                if (resultado != -1) {
                    // intValue keeps only the low 32 bits of the long row id returned by insert.
                    routeId = resultado.intValue();
                }
                else{
                    Log.d(logTag ,"ConsultasBase.guardaRutaMaster  resultado = " + resultado);
                }
                db.close();

            } else {
                Log.d(logTag, "ConsultasBase.guardaRutaMaster  Error = Database closed");
            }
        }
        return routeId;
    }

    /**
     * Builds a ContactInfo from the current posContactos row, reading the shared columns with the
     * trama names; the row's _id goes into contactId.
     */
    private ContactInfo readContact(Cursor cursor) {

        ContactInfo contact = new ContactInfo();
        contact.imei =cursor.getString(cursor.getColumnIndex(c_trama_imei));
        contact.contactName =cursor.getString(cursor.getColumnIndex(c_posContactos_nombre));
        contact.description =cursor.getString(cursor.getColumnIndex(c_posContactos_descripcion));
        contact.setLocation (
                cursor.getDouble(cursor.getColumnIndex(c_trama_latitud)),
                cursor.getDouble(cursor.getColumnIndex(c_trama_longitud)));
        contact.altitude =cursor.getInt(cursor.getColumnIndex(c_trama_altitud));
        contact.speed =cursor.getDouble(cursor.getColumnIndex(c_trama_velocidad));
        contact.event =cursor.getInt(cursor.getColumnIndex(c_trama_codigo));
        contact.dateTime = cursor.getString(cursor.getColumnIndex(c_trama_fecha));
        contact.recordDate = cursor.getString(cursor.getColumnIndex(c_trama_grabacion));
        contact.contactId = cursor.getInt(cursor.getColumnIndex(c_trama_idtrama));

        return contact;
    }

    /**
     * Maps the current rutaMaster row to a Route; the cursor must already be positioned on a row.
     */
    private Route readRoute( Cursor cursor){
        Route route = new Route() ;
        route.routeId = cursor.getInt(cursor.getColumnIndex(c_rutaMaster_idRutaMaster));
        route.routeName= cursor.getString(cursor.getColumnIndex(c_rutaMaster_nombre));
        route.routeDescription = cursor.getString(cursor.getColumnIndex(c_rutaMaster_descripcion));
        route.routeDate = cursor.getString(cursor.getColumnIndex(c_rutaMaster_fecha));
        return route;
    }

    /**
     * Marks each frame through markFrameUsed, which opens one connection per frame. Because of the
     * &&, once a call returns false the later frames are not marked at all. With frames A, B and C
     * where B fails, only A is updated and the result is false. An empty list returns true.
     */
    private Boolean markAllFramesUsed(ArrayList<GpsFrame> routeFrames){
        Boolean res = true;
        for(int i=0; i< routeFrames.size(); i++){
            res = res && markFrameUsed(routeFrames.get(i).trackId);
        }
        return res;
    }

    /**
     * Sets usada to 1 on the trama row with this _id. It returns true only when a row was changed,
     * so an unknown id returns false.
     */
    private Boolean markFrameUsed(int trackId){
        Log.d(logTag, "ConsultasBase.marcaTramaUsada");
        Boolean res =false;
        db = openDatabase();
        if(db == null) {
            Log.d(logTag, "ConsultasBase.marcaTramaUsada database null");

        } else {
            // Definimos el cambio de estado a 1
            ContentValues valores = new ContentValues();
            valores.put(c_trama_esRecorrido, 1);
            if(db.isOpen()) {
                int result = db.update("trama", valores, "_id='" + trackId + "'", null);
                if (result > 0) {
                    res = true;
                }
                db.close();
            }
            else{
                Log.d(logTag, "ConsultasBase.marcaTramaUsada database closed");
            }
        }
        return res;
    }


    /**
     * Deletes the rutaMaster row with this id. The result is false when no row matched, or when
     * the database could not be opened or was closed, since result then stays -1.
     */
    private  Boolean deleteRouteMaster(int route_id){
        Log.d(logTag, "ConsultaBase.borraRutaMaster");
        Boolean res = false;
        int result = -1;
        db = openDatabase();
        if(db !=null){
            if(db.isOpen()){
                result = db.delete("rutaMaster", "_id='"+route_id+"'", null);
                db.close();
            }
            if(result > 0){
                res= true;
            }
        }
        return res;
    }

    /**
     * Deletes every rutaDetalle link of the route. A route with no links returns false, which
     * makes deleteRoute skip unmarkRouteFrames.
     */
    private Boolean deleteRouteDetails( int route_id){
        Log.d(logTag, "ConsultaBase.borraDetalleMaster");
        Boolean res = false;
        int result = -1;
        db = openDatabase();
        if(db !=null){
            if(db.isOpen()){
                result = db.delete("rutaDetalle", "idRutaMaster='"+route_id+"'", null);
                db.close();
            }
            if(result > 0){
                res= true;
            }
        }
        return res;
    }


    /**
     * Builds a new helper on each call. createIfMissing runs before the open, and a
     * SQLiteException from the open yields null, which every caller treats as failure.
     */
    private SQLiteDatabase openDatabase(){
        SQLiteDatabase db = null;
        // A new helper is built on each call, so no helper state carries over between calls; the
        // connection it returns is closed by the caller.
        DatabaseHelper dbhelper = new DatabaseHelper(context, DatabaseHelper.databaseName, null, DatabaseHelper.databaseVersion);
        try {
            dbhelper.createIfMissing();
            db = dbhelper.openDatabase();
        } catch (SQLiteException e) {
            Log.d("moviltracinggps", "Trama SQLiteException");
            e.printStackTrace();
        }
        return db;
    }

    /**
     * Resets usada to 0 on every frame not linked to any route, not only the frames of the route
     * just deleted. A frame still linked to another route keeps its flag. Zero updated rows still
     * counts as success.
     */
    private Boolean unmarkRouteFrames(){
        Log.d(logTag, "ConsultasBase.desmarcaTramasRecorrido");
        Boolean res =false;
        db = openDatabase();
        if(db == null){
            Log.d(logTag, "ConsultasBase.desmarcaTramasRecorrido database null");

        } else {
            // Definimos el cambio de estado a 0
            ContentValues valores = new ContentValues();
            valores.put(c_trama_esRecorrido, 0);
            if(db.isOpen()) {
                int result = db.update("trama", valores, "_id not in (select idTrama from rutaDetalle ) ", null);
                if (result >= 0) {
                    res = true;
                }
                db.close();
            }
            else{
                Log.d(logTag, "ConsultasBase.desmarcaTramasRecorrido database closed");
            }
        }
        return res;
    }

    /* ====================================================================================================================  methos public */
    public  Boolean saveFrame(GpsFrame frame){
        Log.d(logTag, "guardaTrama() ");
        Boolean res = false;
        db = openDatabase();

        if(db == null){
            Log.d(logTag, " Error database null");
        } else {
            if(db.isOpen()) {
                ContentValues registro= new ContentValues();
                registro.put(c_trama_fecha, frame.getDateTime());
                registro.put(c_trama_altitud, frame.getAltitude());
                registro.put(c_trama_velocidad, frame.getSpeed());
                registro.put(c_trama_codigo, frame.getEvent());
                registro.put(c_trama_tipoMovil, frame.getFrameType());
                registro.put(c_trama_imei, frame.getImei());
                registro.put(c_trama_enviada, frame.getSent());
                registro.put(c_trama_longitud, frame.getLongitude());
                registro.put(c_trama_latitud, frame.getLatitude());
                registro.put(c_trama_grabacion, frame.getRecordDate());

                // insert reports a failure by returning -1 rather than throwing, which is why the
                // result is checked here.
                Long resultado = db.insert("trama", null, registro);
                if (resultado != -1) {
                    res = true;
                }
                else
                    Log.d(logTag,"Trama.guardaTrama 1 resultado error = " + resultado);
                db.close();

            } else {
                Log.d(logTag, "Trama.guardaTrama 1 Error = Database closed");
            }
        }
        return res;
    }


    /**
     * Renames a saved route and replaces its description, leaving its date and linked frames
     * untouched. Returns true only when a rutaMaster row with this id was changed.
     */
    public Boolean updateRoute( String routeName, String routeDescription, int route_id){
        Log.d(logTag, "ConsultasBase.guardaRecorrido() ");
        Boolean res =false;
        db = openDatabase();

        if(db == null) {
            Log.d(logTag, "ConsultasBase.guardaRecorrido database null");
        } else {
            ContentValues valores = new ContentValues();
            valores.put(c_rutaMaster_nombre, routeName);
            valores.put(c_rutaMaster_descripcion, routeDescription);

            if(db.isOpen()) {
                int result = db.update("rutaMaster", valores, "_id='" + route_id + "'", null);
                if (result > 0) {
                    res = true;
                }
                db.close();
            }
            else{
                Log.d(logTag, "ConsultasBase.marcaTramaUsada database closed");
            }
        }
        return res;
    }

    /**
     * The first argument is stored as the route name and the second as its description. The steps
     * run in order: the master row supplies the id the links need, the links are written, and only
     * then are the frames flagged as used. Each step opens its own connection, so the steps do not
     * share a transaction. If the links or the flags fail, the rows already written remain and the
     * result is false.
     */
    public Boolean saveRoute( String description, String panelDescription, ArrayList<GpsFrame> routeFrames){
        Log.d(logTag, "ConsultasBase.guardaRecorrido ");
        Boolean res = false;
        int routeId = saveRouteMaster(description, panelDescription);
        if(routeId != -1){
            res = saveRouteDetails(routeId, routeFrames);
            if(res)
                res = markAllFramesUsed(routeFrames);
        }
        return res;
    }

    /**
     * The old contacts are deleted first, then the new list is saved; an empty table (the first
     * sync) has nothing to delete and is filled all the same.
     */
    public Boolean updateContacts( ArrayList<ContactInfo> contactList){
        Log.d(logTag, "ConsultasBase.actualizaContactos ");
        Boolean result= true;
        // deleteContacts returns false on an empty table, and its result is not used; saveContacts
        // alone decides the return value.
        deleteContacts();
        return saveContacts(contactList);
    }

    /**
     * Returns the frames whose fechahora falls on the same calendar day as the newest fechahora in
     * trama, in _id order. The day comes from the data. If the last frame was stored three days
     * ago, that day's frames are returned rather than none. An empty table, a failed open or a
     * closed database all give an empty list.
     */
    public ArrayList<GpsFrame> getTodayRoute() {
        Log.d(logTag, "getRecorridoDia() ");
        ArrayList<GpsFrame> frames = new ArrayList<GpsFrame>();
        db = openDatabase();
        if (db != null) {
            if (db.isOpen()) {
                // date() drops the time part, so fechahora must be in a form that SQLite's date
                // functions can parse.
                Cursor c = db.rawQuery("SELECT * FROM trama where date(fechahora) = date((select  max(fechahora) from trama )) ORDER BY _id ", null);
                String log = "SELECT * FROM trama where date(fechahora) = date((select  max(fechahora) from trama )) ORDER BY _id ";
                Log.d(logTag,log);
                String fechaDia="";
                if (c.getCount() < 1) {
                    c.close();
                    db.close();
                }
                else{
                    Log.d(logTag, "Registros encontrados : " + c.getCount()  );
                    if (c.moveToFirst()) {
                        fechaDia = c.getString(c.getColumnIndex(c_trama_fecha)).substring(0,10);
                        Log.d(logTag, "Fecha del dia para el recorrido diario : " + fechaDia  );
                        do {
                            frames.add(readFrame(c));
                        } while (c.moveToNext());
                    }
                    c.close();
                    db.close();
                }
            } else {
                Log.d(logTag, "ConsultasBase.getRecorridoDia, Base datos cerrada");
            }
        }
        return frames;
    }

    /**
     * Returns the trama rows linked to this route through rutaDetalle. The query has no ORDER BY,
     * so the row order is whatever SQLite produces. Frames deleted from trama after the route was
     * saved simply do not appear.
     */
    public ArrayList<GpsFrame> getSavedRoute(int route_id) {
        Log.d(logTag, "ConsultasBase.getRecorridoGuardado ");
        ArrayList<GpsFrame> frames = new ArrayList<GpsFrame>();
        db = openDatabase();
        if (db != null) {
            if (db.isOpen()) {
                String sql = "Select * from trama where _id in (select idTrama from rutaDetalle where idRutaMaster = "+route_id+")";
                Cursor c = db.rawQuery(sql, null);
                Log.d(logTag,sql);

                if (c.getCount() < 1) {
                    c.close();
                    db.close();
                }
                else{

                    if (c.moveToFirst()) {

                        do {
                            frames.add(readFrame(c));

                        } while (c.moveToNext());
                    }
                    c.close();
                    db.close();
                }
            } else {
                Log.d(logTag, "ConsultasBase.getRecorridoGuardado, Base datos cerrada");
            }
        }
        return frames;
    }

    /**
     * Lists frames that were already sent (enviada = 1), are not part of a saved route (usada = 0)
     * and are older than the newest fechahora minus the given number of days. days is a number
     * written as text. For "7" the bound value is "-7 day", so if the newest frame is stamped at
     * noon, only frames before noon seven days earlier qualify.
     */
    public ArrayList<GpsFrame> getOldFrames( String days) {
        Log.d(logTag, "getTramasAntiguas()");
        ArrayList<GpsFrame> frames = new ArrayList<GpsFrame>();
        db = openDatabase();
        if (db != null) {
            if (db.isOpen()) {
                // el desplazamiento en dias se pasa como parametro enlazado
                String sql = "SELECT * FROM trama  WHERE " + c_trama_enviada + " = 1  AND " + c_trama_esRecorrido + " = 0  AND datetime(" + c_trama_fecha + ") < datetime((select  max(fechahora) from trama ), ?)  order by _id ";
                Cursor c = db.rawQuery(sql, new String[]{"-" + days + " day"});
                Log.d(logTag, sql);

                if (c.getCount() < 1) {
                    c.close();
                    db.close();
                }
                else{
                    if (c.moveToFirst()) {
                        String fechaDia = c.getString(c.getColumnIndex(c_trama_fecha)).substring(0,10);
                        Log.d(logTag, "Fecha del dia para borrar tramas : " + fechaDia  );
                        do {
                            frames.add(readFrame(c));

                        } while (c.moveToNext());
                    }
                    c.close();
                    db.close();
                }

            }
        }
        return frames;
    }

    /**
     * Both bounds are exclusive, so a frame stamped exactly at fechaInicio or at fechaFin is left
     * out. The stored fechahora text is compared with the output of datetime(), which has the form
     * YYYY-MM-DD HH:MM:SS, so the ordering only holds when fechahora uses that same form.
     */
    public ArrayList<GpsFrame> getFilteredRoute(String fechaInicio , String fechaFin) {
        Log.d(logTag, "ConsultasBase.getRecorridoFiltro");
        ArrayList<GpsFrame> frames = new ArrayList<GpsFrame>();
        db = openDatabase();
        if (db != null) {
            if (db.isOpen()) {
                // las fechas se pasan como parametros enlazados
                String sql = "select * from trama " +
                        "where fechahora > datetime(? ) " +
                        "  and fechahora < datetime(? )  order by _id";
                // String.valueOf turns a null argument into the text "null", which datetime()
                // cannot parse, so no rows match.
                Cursor c = db.rawQuery(sql, new String[]{String.valueOf(fechaInicio), String.valueOf(fechaFin)});
                Log.d(logTag,sql);

                if (c.getCount() < 1) {
                    c.close();
                    db.close();
                }
                else{

                    if (c.moveToFirst()) {
                        String fechaDia = c.getString(c.getColumnIndex(c_trama_fecha)).substring(0,10);
                        Log.d(logTag, "Fecha del dia para el recorrido : " + fechaDia  );

                        do {
                            frames.add(readFrame(c));

                        } while (c.moveToNext());
                    }
                    c.close();
                    db.close();
                }
            } else {
                Log.d(logTag, "ConsultasBase.getRecorridoFiltro, Base datos cerrada");
            }
        }
        return frames;
    }

    /**
     * Removes the master row, then its links, then clears usada on the frames left without a
     * route. Each step runs only if the one before returned true. For example, a route with no
     * links is deleted from rutaMaster, but unmarkRouteFrames is not called and the result is
     * false. The frame rows themselves stay in trama.
     */
    public Boolean deleteRoute(int route_id){
        Log.d(logTag, "ConsultaBase.borraRecorrido");
        Boolean result= false;
        Boolean res = deleteRouteMaster(route_id);
        if(res){
            res=deleteRouteDetails(route_id);
            if(res){
                res = unmarkRouteFrames();
            }
        }
        return res;
    }

    /**
     * Returns false when the database is null or closed, or when an insert fails. An empty list
     * returns true.
     */
    public Boolean saveContacts(ArrayList<ContactInfo> contactsList){
        Log.d(logTag, "ConsultasBase.guardaContactos ");
        Boolean result= false;
        db = openDatabase();

        if(db == null) {
            Log.d(logTag, "ConsultasBase.guardaContactos  - Error database null");
            result = false;

        } else {
            if (db.isOpen()) {
                result = true;
                // Each contact is inserted on its own; a failed insert sets the result to false,
                // but the remaining contacts are still tried.
                for (int i = 0; i < contactsList.size(); i++) {
                    ContentValues datos = new ContentValues();

                    // These column names are literals that match the posContactos names
                    // readContact reads.
                    datos.put("imei", contactsList.get(i).imei);
                    datos.put("nombre", contactsList.get(i).contactName);
                    datos.put("descripcion", contactsList.get(i).description);
                    datos.put("latitud", contactsList.get(i).getLatitude());
                    datos.put("longitud", contactsList.get(i).getLongitude());
                    datos.put("altitud", contactsList.get(i).altitude);
                    datos.put("velocidad", contactsList.get(i).speed);
                    datos.put("evento", contactsList.get(i).event);
                    datos.put("fechahora", contactsList.get(i).dateTime);
                    datos.put("fechagrab", contactsList.get(i).recordDate);

                    Long resultado = db.insert("posContactos", null, datos);
                    if (resultado == -1) {
                        result = false;
                    }
                }
                db.close();

            } else {
                Log.d(logTag, "ConsultasBase.guardaContactos  Error = Database closed");
                result = false;
            }
        }
        return result;
    }

    /**
     * Returns frames with a non-zero evento stamped within the 24 hours before the newest
     * fechahora, in _id order. This is a rolling window ending at the last frame, not the current
     * calendar day. Because the comparison is strict, a frame exactly 24 hours older than the
     * newest one is excluded.
     */
    public ArrayList<GpsFrame> getEventsToday(){
        Log.d(logTag, "getEventosDia() ");
        ArrayList<GpsFrame> frames = new ArrayList<GpsFrame>();
        db = openDatabase();
        if (db != null) {
            if (db.isOpen()) {
                Cursor c = db.rawQuery("select * from trama " +
                        "where fechahora > datetime((select  max(fechahora) from trama ), '-24 hour') "+
                        " and evento != 0 order by _id", null);
                String log = "select * from trama " +
                        "where fechahora > datetime((select  max(fechahora) from trama ), '-24 hour') "+
                        " and evento != 0 order by _id";
                Log.d(logTag,log);
                String fechaDia="";
                if (c.getCount() < 1) {
                    c.close();
                    db.close();
                }else{

                    if (c.moveToFirst()) {
                        fechaDia = c.getString(c.getColumnIndex(c_trama_fecha)).substring(0,10);
                        Log.d(logTag, "Fecha del dia para los eventos : " + fechaDia  );
                        do {
                            frames.add(readFrame(c));

                        } while (c.moveToNext());
                    }
                    c.close();
                    db.close();
                }
            } else {
                Log.d(logTag, "Trama.getEventosDia, Base datos cerrada");
            }
        }
        return frames;
    }

    /**
     * Returns the name of the rutaMaster row with this id. It returns an empty string when no such
     * row exists or the database is unavailable.
     */
    public String getSavedRouteName(int route_id){
        Log.d(logTag, "ConsultasBase.getNombreRecorridoGuardado ");
        String nombre="";
        db = openDatabase();
        if (db != null) {
            if (db.isOpen()) {
                String sql = "Select * from rutaMaster where _id = '"+route_id+"' ";
                Cursor c = db.rawQuery(sql, null);
                Log.d(logTag,sql);

                if (c.getCount() < 1) {
                    c.close();
                    db.close();
                }
                else{
                    if (c.moveToFirst()) {
                        nombre=c.getString(c.getColumnIndex(c_rutaMaster_nombre));
                    }
                    c.close();
                    db.close();
                }
            } else {
                Log.d(logTag, "ConsultasBase.getRecorridoGuardado, Base datos cerrada");
            }
        }
        return nombre;
    }

    /**
     * Returns frames stamped within the hour before the newest fechahora, in _id order. The newest
     * frame itself falls inside the window.
     */
    public ArrayList<GpsFrame> getLastHourRoute(){
        Log.d(logTag, "ConsultasBase.getRecorridoUltimaHora");
        ArrayList<GpsFrame> frames = new ArrayList<GpsFrame>();
        db = openDatabase();
        if (db != null) {
            if (db.isOpen()) {
                Cursor c = db.rawQuery("select * from trama " +
                        "where fechahora > datetime((select  max(fechahora) from trama ), '-1 hour') order by _id", null);
                String log = "select * from trama " +
                        "where fechahora > datetime((select  max(fechahora) from trama ), '-1 hour') order by _id";
                Log.d(logTag,log);
                String fechaDia="";
                if (c.getCount() < 1) {
                    c.close();
                    db.close();
                }else{
                    if (c.moveToFirst()) {
                        fechaDia = c.getString(c.getColumnIndex(c_trama_fecha)).substring(0,10);
                        Log.d(logTag, "Fecha del dia para ultima hora : " + fechaDia  );
                        do {
                            frames.add(readFrame(c));

                        } while (c.moveToNext());
                    }
                    c.close();
                    db.close();
                }
            } else {
                Log.d(logTag, "ConsultasBase.getRecorridoUltimaHora, Base datos cerrada");
            }
        }
        return frames;
    }

    /**
     * Reads the newest row of posactual through readFrame, so that table must carry the trama
     * columns. A failed open or an empty table returns null. A database that opens but reports
     * itself closed returns the blank GpsFrame created at the start.
     */
    public GpsFrame getCurrentPosition(){
        Log.d(logTag, "ConsultasBase.getPosActual");
        GpsFrame frame = new GpsFrame();
        db = openDatabase();
        if (db == null) {
            frame = null;
        } else {
            if (db.isOpen()) {
                Cursor c = db.rawQuery("SELECT * FROM posactual ORDER BY _id DESC LIMIT 1", null);
                Log.d(logTag, "SELECT * FROM posactual ORDER BY _id DESC LIMIT 1");
                if (c.getCount() < 1) {
                    c.close();
                    db.close();
                    frame = null;
                } else {
                    if (c.moveToFirst()) {
                        // LIMIT 1 means this loop body runs at most once.
                        do {
                            frame=readFrame(c);
                        } while (c.moveToNext());
                    }
                    c.close();
                    db.close();
                }
            } else {
                Log.d(logTag, "ConsultasBase.getPosActual, Base datos cerrada");
            }
        }
        return frame;
    }

    /**
     * Performs the same lookup as getSavedRouteName but returns the description column; an empty
     * string means the route was not found or the database was unavailable.
     */
    public String getSavedRouteDescription(int route_id){

        Log.d(logTag,"ConsultasBase.getDescripcionRecorridoGuardado ");
        String descripcion = "";
        db = openDatabase();
        if(db != null){
            if(db.isOpen()){
                String sql = "Select * from rutaMaster where _id = '"+route_id+"' ";
                Cursor c= db.rawQuery(sql,null);
                Log.d(logTag,sql);

                if(c.getCount() < 1){
                    c.close();
                    db.close();
                }
                else{

                    if(c.moveToFirst()){
                        descripcion =c.getString(c.getColumnIndex(c_rutaMaster_descripcion));

                    }
                    c.close();
                    db.close();
                }
            }
            else{
                Log.d(logTag, "ConsultasBase.getRecorridoGuardado, Base datos cerrada");
            }

        }
        return descripcion;
    }

    /**
     * PLAN_LARGE keeps 60 days, PLAN_MEDIUM keeps 7 days, and any other value keeps 1 day. Frames are
     * deleted one by one, each with its own open and close. With nothing to delete, the result is
     * true.
     */
    public Boolean deleteOldFrames( int daysToDelete){

        Log.d(logTag, "borraTramasAntiguas() ");
        Boolean result= true;
        String days = "1";

        if(daysToDelete == Utils.PLAN_LARGE)
            days= "60";
        else if(daysToDelete == Utils.PLAN_MEDIUM)
            days= "7";

        // getOldFrames applies the sent and not-in-route filters, so frames that are unsent or
        // linked to a route are kept whatever their age.
        ArrayList<GpsFrame> frames  = getOldFrames(days);
        Log.d(logTag, "total tramas a borrar = " + frames.size());
        // The total is only logged and does not affect the result.
        int frameTotal = getTotalFrames();
        Log.d(logTag, "total tramas base = " + frameTotal);

        if(frames.size() > 0) {
            for (int i = 0; i < frames.size(); i++) {
                Boolean res = deleteFrame(frames.get(i).getTrackId());
                // res is computed before the &&, so every frame is still deleted after an earlier
                // failure, while the overall result turns false.
                result = result && res;
            }
        }
        return result;
    }

    /**
     * Returns every posContactos row as a ContactInfo, in the order SQLite yields them. Gives an
     * empty list when there are no rows or no database.
     */
    public ArrayList<ContactInfo> getContacts(){
        Log.d(logTag, "ConsultasBase.getPosContactos");
        ArrayList<ContactInfo> contactList = new ArrayList<ContactInfo>();
        db = openDatabase();
        if (db != null) {
            if (db.isOpen()) {
                Cursor cursor = db.rawQuery("select * from posContactos ", null);
                Log.d(logTag, "select * from posContactos ");
                if (cursor.getCount() < 1) {
                    cursor.close();
                    db.close();
                }
                else {

                    if (cursor.moveToFirst()) {
                        do {
                            contactList.add(readContact(cursor));
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                    db.close();
                }

            } else {
                Log.d(logTag, "ConsultasBase.getRecorridoFiltro, Base datos cerrada");
            }
        }
        return contactList;
    }

    /**
     * Deletes one trama row by _id and returns true only when a row was removed. A rutaDetalle
     * link to that frame is left as it is.
     */
    public Boolean deleteFrame( int frame_id){
        Log.d(logTag, "Trama.borraTrama");
        Boolean res = false;
        int resultado= -1;
        db = openDatabase();
        if(db !=null){
            if(db.isOpen()){
                resultado = db.delete("trama", "_id='"+ frame_id +"'", null);
                db.close();
            }
            if(resultado > 0){
                res= true;
            }
        }
        return res;
    }
    /**
     * Lists every rutaMaster row as a Route in _id order. Gives an empty list when there are no
     * rows or no database.
     */
    public ArrayList<Route> getRouteList(){
        Log.d(logTag, "ConsultasBase.getListaMisRecorridos");

        ArrayList<Route> recorridosLista = new ArrayList<Route>();

        db = openDatabase();

        if (db != null) {
            if (db.isOpen()) {
                Cursor c = db.rawQuery("select * from rutaMaster order by _id", null);
                Log.d(logTag, "select * from rutaMaster order by _id");
                Log.d(logTag, "Total registros = " + c.getCount());
                if (c.getCount() < 1) {
                    c.close();
                    db.close();
                }
                else{
                    if (c.moveToFirst()) {
                        do {
                            recorridosLista.add(readRoute(c));
                        } while (c.moveToNext());
                        c.close();
                    }
                    db.close();
                }

            } else {
                Log.d(logTag, "ConsultasBase.getListaMisRecorridos, Base datos cerrada");
            }
        }
        return recorridosLista;
    }
    /**
     * Sets enviada to 1 on the frame with this _id, which removes it from getUnsentFrames and
     * makes it eligible for getOldFrames. Returns false when no row matched.
     */
    public Boolean markFrameSent(int frame_id){
        Boolean res =false;
        Log.d(logTag, "Trama.marcaTramaEnviada idtrama = "+ frame_id);
        db = openDatabase();
        if(db == null){
            Log.d(logTag, "Trama.marcaTramaEnviada database null");

        } else {
            // Definimos el cambio de estado a 1
            ContentValues valores = new ContentValues();
            valores.put(c_trama_enviada, 1);
            if(db.isOpen()) {
                int result = db.update("trama", valores, "_id='" + frame_id + "'", null);
                if (result > 0) {
                    res = true;
                }
                db.close();
            }
            else{
                Log.d(logTag, "Trama.marcaTramaEnviada database closed");
            }
        }
        return res;
    }
    /**
     * Copies the last stored frame, sets its event to STATE_ROJO and its record time to now, and
     * keeps the frame's original fechahora and position. It is stored as a new row because
     * saveFrame does not write _id. The toast tells whether saveFrame stored it, and it needs a
     * thread with a Looper, as Toast requires.
     */
    public void generatePanicFrame(){
        Log.d(logTag, "Trama.generaTramaPanico");
        GpsFrame frame = getLastFrame();
        if (frame != null) {
            frame.setEvent(Utils.STATE_ROJO);
            frame.setRecordDate(Utils.currentTimestamp());
            Boolean saved = saveFrame(frame);
            Log.d(logTag, "Se genero trama panico");
            String message = context.getResources().getString(saved ? R.string.lbEventRegistredSuccefully
                    : R.string.lbErrorDataToSave);
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Follows the same copy-and-save steps as generatePanicFrame but uses STATE_FUCSIA as the
     * event. When trama is empty, nothing is stored and no toast is shown.
     */
    public void generateOnSiteFrame(){
        Log.d(logTag, "generaTramaEnSitio()");
        GpsFrame frame = getLastFrame();
        if (frame != null) {
            frame.setEvent(Utils.STATE_FUCSIA);
            frame.setRecordDate(Utils.currentTimestamp());
            Log.d(logTag, "Se genero trama en sitio");
            Boolean saved = saveFrame(frame);
            String message = context.getResources().getString(saved ? R.string.lbEventRegistredSuccefully
                    : R.string.lbErrorDataToSave);
            Toast.makeText(context, message , Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Returns the trama row with the highest _id, or null when the table is empty or the database
     * is unavailable. The highest _id is not necessarily the latest fechahora, because copies made
     * by generatePanicFrame keep an older fechahora.
     */
    public GpsFrame getLastFrame(){
        Log.d(logTag, "getUltimaTrama() ");

        GpsFrame frame = null;

        db = openDatabase();

        if(db == null){
            Log.d(logTag, " Error database null");
        } else {
            if(db.isOpen()) {
                Cursor c = db.rawQuery("SELECT * FROM trama ORDER BY _id DESC LIMIT 1", null);
                Log.d(logTag, "SELECT * FROM trama ORDER BY _id DESC LIMIT 1");

                if (c.getCount() < 1) {
                    db.close();
                    c.close();
                }
                else {
                    frame = new GpsFrame();

                    if (c.moveToFirst()) {
                        do {
                            frame = readFrame(c);
                        } while (c.moveToNext());
                    }
                    c.close();
                    db.close();
                }

            } else {
                Log.d(logTag, "Error = Database closed");
            }
        }
        return frame;
    }
    /**
     * Removes the posContactos rows and returns true only when at least one row was removed, so an
     * empty table gives false.
     */
    public Boolean deleteContacts(){
        Log.d(logTag, "ConsultaBase.borraContactos");
        Boolean result= false;
        int resultable= -1;
        db = openDatabase();
        if(db !=null){
            if(db.isOpen()){
                resultable = db.delete("posContactos", "", null);
                db.close();
            }
            if(resultable > 0){
                result= true;
            }
        }
        return result;
    }
    /**
     * Counts trama rows by opening a cursor over the whole table; 0 is also returned when the
     * database could not be opened.
     */
    public int getTotalFrames(){
        Log.d(logTag, "getTotalTramas()");
        int total = 0;
        db = openDatabase();
        if(db != null) {
            if (db.isOpen()) {
                String sql = "SELECT * FROM trama ";
                Cursor c = db.rawQuery(sql, null);
                total = c.getCount();
                c.close();
                db.close();
            }
        }
        return total;
    }
    /**
     * Returns frames with enviada = 0 in _id order; markFrameSent takes a frame out of this set.
     */
    public ArrayList<GpsFrame> getUnsentFrames(){
        Log.d(logTag, "getTramasSinEnviar()");
        ArrayList<GpsFrame> frames = new ArrayList<GpsFrame>();
        db = openDatabase();
        if(db == null){
            Log.d(logTag, "getTramasSinEnviar() database null");
        } else {
            if(db.isOpen()) {
                Cursor c = db.rawQuery("SELECT * FROM trama WHERE enviada = 0 ORDER BY _id ", null);
                Log.d(logTag, "SELECT * FROM trama WHERE enviada = 0 ORDER BY _id ");

                if (c.getCount() < 1) {
                    c.close();
                    db.close();
                }
                else{
                    if (c.moveToFirst()) {
                        do {
                            frames.add(readFrame(c));
                        } while (c.moveToNext());
                    }

                    //cerramos el cursor
                    c.close();
                    db.close();
                }

            } else {
                Log.d(logTag, "getTramasSinEnviar database closed");
            }
        }
        return frames;
    }
    /**
     * Counts saved routes the same way, with a cursor over the whole rutaMaster table; 0 also
     * covers a database that could not be opened.
     */
    public int getTotalRoutes(){
        Log.d(logTag, "getTotalRutas()");
        int total = 0;
        db = openDatabase();
        if(db != null) {
            if (db.isOpen()) {
                String sql = "SELECT * FROM rutaMaster ";
                Cursor c = db.rawQuery(sql, null);
                total = c.getCount();
                c.close();
                db.close();
            }
        }
        return total;
    }
}
