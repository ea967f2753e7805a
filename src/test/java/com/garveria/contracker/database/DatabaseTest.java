package com.garveria.contracker.database;

import android.app.Application;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;

import com.garveria.contracker.ContrackerApp;
import com.garveria.contracker.database.asset.AssetFileReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static com.garveria.contracker.TestSupport.rows;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    /** A version-1 table with startTime/endTime is rebuilt under start_time/end_time keeping every row and _id. */
    @Test
    public void version1TableIsRebuiltKeepingRows() {
        assertEquals("3,1000,2000,1,a;7,3000,4000,2,null;", openVersion1("startTime INTEGER, endTime INTEGER"));
    }

    /** Upgrade: a version-1 table without the camelCase columns is left as it is. */
    @Test
    public void version1TableWithNewColumnsIsKept() {
        assertEquals("3,1000,2000,1,a;7,3000,4000,2,null;", openVersion1("start_time INTEGER, end_time INTEGER"));
    }

    /**
     * Upgrade: every sql/upgrade-N.sql with old < N <= new runs, in name order (AssetLister), so 10
     * runs before 2; a statement may span lines and end a line with a -- comment.
     */
    @Test
    public void upgradeRunsFilesInRangeInNameOrder() throws IOException {
        final File apk = File.createTempFile("sql", ".apk");
        apk.deleteOnExit();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(apk))) {
            for (String n : new String[]{"2", "11", "1", "10"}) {
                out.putNextEntry(new ZipEntry("assets/sql/upgrade-" + n + ".sql"));
                out.write(("INSERT INTO log -- file " + n + "\nVALUES ('" + n + "');").getBytes());
            }
        }
        final AssetManager assets = ReflectionHelpers.callConstructor(AssetManager.class);
        ReflectionHelpers.callInstanceMethod(assets, "addAssetPath", ClassParameter.from(String.class, apk.getPath()));
        final ContrackerApp app = ContrackerApp.getInstance();
        final SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE log (n TEXT)");
        ReflectionHelpers.setStaticField(ContrackerApp.class, "instance", new ContrackerApp() {
            @Override
            public AssetManager getAssets() {
                return assets;
            }
        });
        try {
            new DatabaseHelper(app).onUpgrade(db, 1, 10);
        } finally {
            ReflectionHelpers.setStaticField(ContrackerApp.class, "instance", app);
        }
        assertEquals("10;2;", rows(db.rawQuery("SELECT n FROM log ORDER BY rowid", null)));
        db.close();
    }

    /** AssetFileReader: comment blocks and lines and blank lines are dropped; lines are trimmed. */
    @Test
    public void readerDropsCommentsAndBlankLines() throws IOException {
        assertEquals(Arrays.asList("INSERT INTO a VALUES (1)", "INSERT INTO a VALUES (2)"), read(
                "/* multi\nDROP TABLE a;\n*/\n  INSERT INTO a VALUES (1);  \n-- DROP TABLE a;\n\n"
                        + "{ block\nDROP TABLE a;\n}\n{ one }\n/* one */\nINSERT INTO a VALUES (2);\n"));
    }

    /** AssetFileReader: a semicolon inside quotes, also after a doubled quote, does not split. */
    @Test
    public void readerKeepsQuotedSemicolons() throws IOException {
        assertEquals(Arrays.asList("INSERT INTO a VALUES ('x;y')", "INSERT INTO a VALUES ('it''s;')"),
                read("INSERT INTO a VALUES ('x;y');INSERT INTO a VALUES ('it''s;');"));
    }

    /** AssetFileReader: empty statements are skipped and a last statement without semicolon is kept. */
    @Test
    public void readerKeepsTrailingStatement() throws IOException {
        assertEquals(Arrays.asList("DROP TABLE a", "DROP TABLE b"), read("DROP TABLE a;;\n DROP TABLE b"));
    }

    private static List<String> read(String sql) throws IOException {
        return AssetFileReader.readStream(new ByteArrayInputStream(sql.getBytes()));
    }

    /**
     * Writes a version-1 Contracker.db with the given time columns and two rows, then opens it as
     * the app's start does. DatabaseHelper keeps its helper and database in statics: they are
     * closed and cleared so that init opens the file at this test's path, and stay usable after.
     */
    private static String openVersion1(String timeColumns) {
        DatabaseHelper.getBriteDatabase().close();
        for (String field : new String[]{"instance", "database", "briteDatabase"}) {
            ReflectionHelpers.setStaticField(DatabaseHelper.class, field, null);
        }
        final Application app = RuntimeEnvironment.getApplication();
        app.deleteDatabase("Contracker.db");
        final SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("Contracker.db"), null);
        db.execSQL("CREATE TABLE Contractions (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + timeColumns
                + ", intensity INTEGER, notes TEXT)");
        db.execSQL("INSERT INTO Contractions VALUES (3, 1000, 2000, 1, 'a'), (7, 3000, 4000, 2, NULL)");
        db.setVersion(1);
        db.close();

        DatabaseHelper.init(app);
        return rows(DatabaseHelper.getBriteDatabase().query(
                "SELECT _id, start_time, end_time, intensity, notes FROM Contractions ORDER BY _id"));
    }
}
