package com.garveria.contracker.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.squareup.sqlbrite.BriteDatabase;
import com.squareup.sqlbrite.SqlBrite;
import com.garveria.contracker.ContrackerApp;
import com.garveria.contracker.database.asset.AssetFileReader;
import com.garveria.contracker.database.asset.AssetLister;

import java.io.IOException;

import rx.schedulers.Schedulers;

/**
 * The DatabaseHelper creates the Contractions table and upgrades the
 * Contracker.db file on new versions.
 *
 * Upgrade files (upgrade-N.sql) are read from the assets/sql folder in
 * lexicographic order; every file whose version N lies above the old and
 * not above the new database version is executed.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Singleton instance of the database helper.
     */
    private static DatabaseHelper instance = null;
    
    /**
     * Opened by init, and reopened there if it was closed.
     */
    private static SQLiteDatabase database = null;
    
    private static SqlBrite sqlBrite = null;
    
    private static BriteDatabase briteDatabase = null;

    /**
     * Created once on first use, under the class lock.
     */
    public static synchronized SqlBrite getSqlBrite() {

        if (sqlBrite == null) {
            sqlBrite = SqlBrite.create(new NullLogListener());
        }

        return sqlBrite;
        
    }

    /**
     * Wraps the helper instance, so init must have run first or null is passed.
     */
    public static synchronized BriteDatabase getBriteDatabase() {

        if (briteDatabase == null) {
            briteDatabase = getSqlBrite().wrapDatabaseHelper(instance, Schedulers.io());
            briteDatabase.setLoggingEnabled(true);
        }

        return briteDatabase;

    }

    /**
     * Initializes the database helper and opens a writable database if none is open.
     * @param context Any context, used to initialize the database. Acceptable
     * values include the application context, activity context or a service
     * context.
     */
    public static void init(Context context) {
        if (instance == null) {
            instance = new DatabaseHelper(context.getApplicationContext());
        }
        
        // Reopens when the database is absent or closed; getWritableDatabase runs onCreate or
        // onUpgrade as needed.
        if (database == null || (database != null && !database.isOpen())) {
            database = instance.getWritableDatabase();
        }
    }

	public DatabaseHelper(Context context) {
		// Raising this version triggers onUpgrade and runs the matching upgrade-N.sql files.
		super(context, "Contracker.db", null, 2);
	}

    
    @Override
    public void onCreate(SQLiteDatabase db) {
        // This schema must match the table rebuilt in onUpgrade for version 1 to 2.
        db.beginTransaction();
        try {
        	db.execSQL("CREATE TABLE Contractions (\n    _id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,\n    start_time INTEGER,\n    end_time INTEGER,\n    intensity INTEGER,\n    notes TEXT\n)");
            
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Default implementation for upgrading the database.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        Log.d("Contracker", "upgrade from " + oldVersion + " to " + newVersion);

        db.beginTransaction();
        try {
        	// Only an exact 1 to 2 step checks for the camelCase columns; the table is rebuilt
        	// only if startTime is found.
        	if (oldVersion == 1 && newVersion == 2) {
        		//check whether the table still has the old column names
        		Cursor cursor = db.rawQuery("PRAGMA table_info(Contractions)", null);
        		int nameCol = cursor.getColumnIndex("name");
        		boolean tableExists = false;

        		while(cursor.moveToNext()) {
        			String name = cursor.getString(nameCol);
        			if (name.equalsIgnoreCase("startTime")) {
        				tableExists = true;
        				break;
        			}
        		}
        		cursor.close();

        		if (tableExists) {
        			// Rename, recreate, copy and drop all run inside the outer transaction,
        			// keeping every row and its _id under the new column names.
        			db.execSQL("ALTER TABLE Contractions RENAME TO Contractions_tmp;");
        			db.execSQL("CREATE TABLE Contractions (\n    _id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,\n    start_time INTEGER,\n    end_time INTEGER,\n    intensity INTEGER,\n    notes TEXT\n)");
        			db.execSQL("INSERT INTO Contractions(_id, start_time, end_time, intensity, notes) " +
        					"SELECT _id, startTime, endTime, intensity, notes FROM Contractions_tmp;");
        			db.execSQL("DROP TABLE Contractions_tmp;");
        		}
            }
        	
            // Files are sorted by name, not by number, so upgrade-10.sql comes before
            // upgrade-2.sql.
            String[] files = AssetLister.listAssets("sql", ContrackerApp.getInstance().getAssets());
            for(String file : files) {
                if (file.startsWith("upgrade-")) {
                    int len = file.length();
                    // we add the length of the prefix and subtract the length of the suffix
                    String versionString = file.substring("upgrade-".length(), len - ".sql".length());
                    // A name not of the form upgrade-<digits>.sql throws NumberFormatException,
                    // which ends the transaction without success.
                    int version = Integer.parseInt(versionString);
                    // Runs every file in (oldVersion, newVersion]; from 1 to 2 that is
                    // upgrade-2.sql only.
                    if (version > oldVersion && version <= newVersion) {
                        executeSqlFile(file, db);
                    }
                }
            }
            db.setTransactionSuccessful();
        } catch (IOException ex) {
            // Unchecked, so opening the database fails; setTransactionSuccessful was skipped, so
            // the upgrade rolls back.
            throw new RuntimeException("Database upgrade failed", ex);
        } finally {
            db.endTransaction();
        }
    }
    
    /**
     * NOTE: This method uses a fairly naive algorithm to parse through the SQL file. Do
     * not expect it to be able to process SQL that has definitions spanning multiple lines, make sure
     * that statements within a file end with a ";" or you will get unpredictable results.
     * @param file The name of the file to process. File should be in the assets/sql folder
     * @param db The database object the SQL should be executed on
     * @throws java.io.IOException If there is an issue e.g. asset not found, or if
     * the asset cannot be read for any reason.
     */
    protected void executeSqlFile(String file, SQLiteDatabase db) throws IOException {
        // Statements run in file order inside the caller's transaction.
        for(String statement : AssetFileReader.readAsset("sql/" + file, ContrackerApp.getInstance().getAssets()))
            db.execSQL(statement);
    }

}
