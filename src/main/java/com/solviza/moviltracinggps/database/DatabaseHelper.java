package com.solviza.moviltracinggps.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The schema comes from a prebuilt asset copied into place by createIfMissing, which is why
 * onCreate and onUpgrade are empty.
 */
public class DatabaseHelper extends SQLiteOpenHelper  {
    //Ruta donde se almacena la base de datos en Android
    public static String databasePath = "/data/data/com.solviza.moviltracinggps/databases/";
    
	//Nombre de la base de datos
	public static String databaseName = "moviltracinggps";
	public static String databaseAssetName = "moviltracinggps.db";
	
	//versión de la base de datos
	public static int databaseVersion = 1;
	
	//contexto de la aplicación
	private final Context context;
	
    //Objeto de la base de datos
    public SQLiteDatabase database;

    /**
     * fullPath is built once, at construction, from the static fields; changing them later does
     * not affect it.
     */
    String fullPath = databasePath + databaseName;
    
	public DatabaseHelper(Context context, String dbName, CursorFactory factory,
			int dbVersion) {
		super(context, dbName, factory, dbVersion);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {		
	}	
	
    /**
     * Verifica si existe la base de datos
     * @return
     */
    private boolean checkDatabase() {
        SQLiteDatabase checkDB = null;
        boolean result = false;

        try {
            // A read-only open serves as the existence test; any SQLiteException means the
            // database file is treated as missing.
            checkDB = SQLiteDatabase.openDatabase(fullPath, null,SQLiteDatabase.OPEN_READONLY);

        } catch (SQLiteException e) {
            Log.d("moviltracinggps", "checkDataBase SQLiteException");
        }
        if (checkDB != null) {
            checkDB.close();
            result = true;

        }
        return result; // se encontro la bd
     }


    /**
     * Copia la base de datos de la carpeta asset en la recien creada
     * base de datos en al parte operativa
     * @throws IOException
     */
    private void copyDatabase() throws IOException {

        //Ruta de la base recien creada vacia
        String outFileName = databasePath+databaseName;

        //Abrir la base de datos vacia como salida
        OutputStream myOutput = new FileOutputStream(outFileName);

        //Transferimos los bytes de entrada a la base de datos de salida
        byte[] buffer = new byte[1024];

        //Abrimos la base de datos (Asset)
        InputStream myInput = context.getAssets().open("moviltracinggps.db");

        int length;
        // The asset is copied in 1 KB chunks until read returns -1 at end of stream.
        while ((length = myInput.read(buffer)) > 0) {
            myOutput.write(buffer, 0, length);
        }

        //Cerramos los streams
        myInput.close();
        myOutput.flush();
        myOutput.close();
    }

    /**
     * Verifica si la base de datos existe si no,
     * crea una base de datos vacia y se sobreescribe con
     * los datos de la base de datos existente en asset/database
     */
    public void createIfMissing(){
        // Each repository call builds its own helper, so one class-wide lock lets a single caller
        // check and copy at a time; no other thread opens the empty file before the copy ends.
        synchronized (DatabaseHelper.class) {
        if (!checkDatabase()){
            // getReadableDatabase runs first so the databases directory exists before the copy
            // writes to fullPath.
            this.getReadableDatabase();
            try
            {
                copyDatabase();
            }catch (IOException e){
                // IOException is rethrown as an Error, which handlers that catch only Exception
                // will not catch.
                throw new Error("Error copiando trama database");
            }
        }
        }
    }

    /**
     * Abre la base de datos en modo lectura/escritura
     * @return
     */
    public SQLiteDatabase openDatabase() {
        // The database is opened directly at fullPath, not through the helper, and kept in
        // database so close() can release it.
        database = SQLiteDatabase.openDatabase(fullPath, null, SQLiteDatabase.OPEN_READWRITE);
        return database;
    }

    /**
     * Cierra la base de datos
     */
    @Override
    public synchronized void close() {



        // The directly opened database is closed before the helper's own close.
        if(database != null)
            database.close();

        super.close();
    }


}
