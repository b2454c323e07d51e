/*
 * Installs a city database from the app's assets into the databases folder, XOR-decoding it byte
 * by byte as it copies, and loads every row of one table into memory as sorted display labels plus
 * a label-to-City map. The constructor drives the whole path: CityDatabaseHelper.prepareDatabase
 * installs the file when needed, openDatabase opens it read-only, and a query over the chosen
 * table fills cityLabels, cityByLabel and sortedLabels. WidgetPrefs.fullVersion picks both the
 * file and the table, and findCity reads it again to look up a single row straight from the
 * installed file. The static instance is built when the class is initialized, so
 * MyApplication.appContext must already be set by then.
 */
package vm.worldclockanalogwidget;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.TreeSet;

public final class CityDatabase
{
    /**
     * The schema and rows come only from the copied asset, so onCreate and onUpgrade are empty and
     * a change of the version 6 passed to the superclass runs no migration.
     */
    public static final class CityDatabaseHelper extends SQLiteOpenHelper
    {
        /**
         * Static, so all helpers share one name and each new helper overwrites it; the same name
         * serves as the asset name and the file name under the databases folder.
         */
        public static String databaseFileName;
        /**
         * Set by openDatabase and null until then; close() skips it in that case.
         */
        public SQLiteDatabase db;
        public final Context context;
        public CityDatabaseHelper(Context context, String databaseName) {
            super(context, databaseName, null, 6);
            databaseFileName = databaseName;
            this.context = context;
        }
        // Copies the asset into the databases folder, decrypting it with a repeating XOR key
        public final void copyDatabaseFromAssets() throws IOException
        {
            String path;
            InputStream inStream = context.getAssets().open(databaseFileName);
            path = context.getDatabasePath(databaseFileName).getPath();
            OutputStream output = new FileOutputStream(path);
            byte[] buffer = new byte[1024];
            int length;
            byte[] dataKey = "PLACEHOLDER_DATABASE_KEY".getBytes();
            while ((length = inStream.read(buffer)) > 0)
            {
                // the key position starts over with every chunk read
                int dataIter = 0;
                for (int i = 0; i < length; i++)
                {
                    // The key byte plus 0xfc is an int, but only its low 8 bits survive the cast
                    // back to byte: a key byte of 0x10 sums to 0x10c, and the data byte is XORed
                    // with 0x0c.
                    buffer[i] = (byte) (buffer[i] ^ (dataKey[dataIter++] + 0xfc));
                    if (dataIter == dataKey.length )
                    {
                        dataIter = 0;
                    }
                }
                // Only the bytes actually read are written, so a short final chunk adds no
                // padding.
                output.write(buffer, 0, length);
            }
            output.flush();
            output.close();
            inStream.close();
        }
        // Copies the database from the assets unless the installed file has the same length
        public final void prepareDatabase() {
            InputStream source = null;
            InputStream destination = null;
            boolean result = false;
            try {
                // Two buffers of 1044480 bytes each, about 2 MB allocated per call.
                final int BUFFER_SIZE = 1044480;
                final byte[] buffer0 = new byte[BUFFER_SIZE];
                final byte[] buffer1 = new byte[BUFFER_SIZE];
                int numberOfBytesRead0 = 0;
                int numberOfBytesRead1 = 0;
                source = context.getAssets().open(databaseFileName);
                // When no installed file exists this throws FileNotFoundException, which the
                // IOException handler below catches, leaving result false so the asset is copied.
                destination = new FileInputStream(context.getDatabasePath(databaseFileName).getPath());
                // Reads both streams in step and continues only while each read returns the same
                // positive count; the bytes themselves are never compared. When both streams end
                // together, both reads return -1, the counts match and result becomes true;
                // differing counts leave it false.
                for (numberOfBytesRead0 = source.read(buffer0); numberOfBytesRead0 == (numberOfBytesRead1 = destination.read(buffer1)) && numberOfBytesRead0 > 0 && numberOfBytesRead1 > 0; numberOfBytesRead0 = source.read(buffer0));
                result = numberOfBytesRead0 == numberOfBytesRead1;
            } catch (IOException e) {
                //doesn't exist
            } catch (SQLiteException ex) {
            } finally {
                // Runs whether or not the comparison finished; the null checks cover a failure
                // before either stream was opened.
                try {
                    if (source != null) {
                        source.close();
                    }
                    if (destination != null) {
                        destination.close();
                    }
                } catch (IOException e2) {
                } catch (SQLiteException sqEx) {
                }
            }
            if (result == false) {
                // Opening through the helper creates the database file and its folder if they are
                // absent, so the FileOutputStream in copyDatabaseFromAssets has a path to write
                // to; the copy then overwrites that file.
                this.getReadableDatabase();
                try {
                    copyDatabaseFromAssets();
                } catch (IOException e) {
                    // A failed copy ends in java.lang.Error, which handlers for Exception do not
                    // catch.
                    throw new Error("Error copying database");
                }
            }
        }
        public final void openDatabase() {
            String path = context.getDatabasePath(databaseFileName).getPath();
            // Opens without localized collators and keeps the connection in db; the queries in
            // this class go through getReadableDatabase(), a second connection on the same file.
            db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.OPEN_READONLY);
        }
        @Override
        public synchronized void close() {
            if (db != null) {
                db.close();
            }
            super.close();
        }
        @TargetApi(28)
        @Override
        public final void onConfigure (SQLiteDatabase db) {
            super.onConfigure(db);
            db.disableWriteAheadLogging();
        }
        @Override
        public final void onCreate (SQLiteDatabase db) {}
        @Override
        public final void onUpgrade (SQLiteDatabase db, int oldV, int newV) {}
    }
    /**
     * Inner, non-static class, so each City belongs to a CityDatabase instance; coordinates are
     * kept as the strings the cursor returns.
     */
    public final class City {
        public String latitude;
        public String longitude;
        public String cityName;
    }
    /**
     * If two rows produce the same label, the later row's City replaces the earlier one.
     */
    public HashMap cityByLabel = new HashMap();
    /**
     * Keeps labels in String natural order and drops duplicates; sortedLabels copies it in that
     * order.
     */
    public TreeSet cityLabels = new TreeSet();
    public String[] sortedLabels;
    /**
     * Built during class initialization, so the first use of CityDatabase copies and reads the
     * database.
     */
    public static CityDatabase instance = new CityDatabase();
    public CityDatabase() {
        String name = "mycitydata";
        if (WidgetPrefs.fullVersion == false) {
            name = "mycitydata_light";
        }
        name += ".db";
        final CityDatabaseHelper helper = new CityDatabaseHelper(MyApplication.appContext, name);
        // Must run before openDatabase so the installed file exists.
        helper.prepareDatabase();
        try {
            helper.openDatabase();
        } catch (SQLException sqle) {
            throw sqle;
        }
        String tableName = "opencities200000";
        if (WidgetPrefs.fullVersion == false) {
            tableName = "opencities1100000";
        }
        Cursor cursor = helper.getReadableDatabase().rawQuery("SELECT * FROM " + tableName, null);
        // A row is read before isLast is tested, so at least one row is assumed; on an empty table
        // moveToFirst returns false and the first getString throws.
        cursor.moveToFirst();
        while(true) {
            // Example: ASCIIName Austin, Country United States, Admin1Code TX and Timezone
            // America/Chicago give "Austin, United States(TX) (America/Chicago)"; other countries
            // leave out the code.
            String label = cursor.getString(cursor.getColumnIndex("ASCIIName")) + ", " + cursor.getString(cursor.getColumnIndex("Country")) ;
            if (cursor.getString(cursor.getColumnIndex("Country")).equals("United States")) {
                label += "(" + cursor.getString(cursor.getColumnIndex("Admin1Code")) + ")";
            }
            label += " (" + cursor.getString(cursor.getColumnIndex("Timezone")) + ")";
            cityLabels.add(label);

            City city = new City();
            // cityName takes the Name column while the label uses ASCIIName, so the two can
            // differ.
            city.cityName = cursor.getString(cursor.getColumnIndex("Name"));
            cursor.getString(cursor.getColumnIndex("ASCIIName"));
            city.latitude = cursor.getString(cursor.getColumnIndex("Latitude"));
            city.longitude = cursor.getString(cursor.getColumnIndex("Longitude"));
            cursor.getString(cursor.getColumnIndex("Country"));
            cursor.getString(cursor.getColumnIndex("Admin1Code"));
            cursor.getString(cursor.getColumnIndex("Timezone"));
            cursor.getString(cursor.getColumnIndex("Population"));

            cityByLabel.put(label, city);
            if (cursor.isLast()) {
                break;
            }
            cursor.moveToNext();
        }

        sortedLabels = (String[]) cityLabels.toArray(new String[cityLabels.size()]);
        cursor.close();
        // Closing the helper releases both the openDatabase connection and the one opened by
        // getReadableDatabase.
        helper.close();
    }
    /**
     * Matches Name and Timezone exactly and bypasses the in-memory maps; with zero or several
     * matches it returns the given name with "0.0" for both coordinates.
     */
    public final City findCity(String name, String zoneName) {
        String tableName = "opencities200000";
        if (WidgetPrefs.fullVersion == false) {
            tableName = "opencities1100000";
        }
        // Does not call prepareDatabase, so it depends on the constructor having installed the
        // file; constructing this helper also resets the shared databaseFileName.
        final CityDatabaseHelper helper = new CityDatabaseHelper(MyApplication.appContext, !WidgetPrefs.fullVersion? "mycitydata_light.db" : "mycitydata.db" );
        try {
            helper.openDatabase();
        } catch (SQLException sqle) {
            throw sqle;
        }
        // Name and zone are bound arguments; only the table name is concatenated, and it is one of
        // the two constants above.
        Cursor cursor = helper.getReadableDatabase().rawQuery("SELECT * FROM " + tableName + " WHERE Name = ? AND Timezone = ?", new String[] { name, zoneName, });
        cursor.moveToFirst();
        City city = new City();
        // Two rows sharing Name and Timezone fail the count test and take the fallback branch.
        if ((cursor.getCount() == 1) && (cursor.isLast())) {
            city.cityName = cursor.getString(cursor.getColumnIndex("Name"));
            cursor.getString(cursor.getColumnIndex("ASCIIName"));
            city.latitude = cursor.getString(cursor.getColumnIndex("Latitude"));
            city.longitude = cursor.getString(cursor.getColumnIndex("Longitude"));
            cursor.getString(cursor.getColumnIndex("Country"));
            cursor.getString(cursor.getColumnIndex("Admin1Code"));
            cursor.getString(cursor.getColumnIndex("Timezone"));
            cursor.getString(cursor.getColumnIndex("Population"));
        } else {
            city.cityName = name;
            city.latitude = "0.0";
            city.longitude = "0.0";
        }
        cursor.close();
        helper.close();
        return city;
    }
    /**
     * true rebuilds everything, rereading WidgetPrefs.fullVersion and the whole table; false
     * returns the existing object.
     */
    public static CityDatabase getInstance(boolean reCreate) {
        if (reCreate) {
            instance = new CityDatabase();
        }
        return instance;
    }
}
