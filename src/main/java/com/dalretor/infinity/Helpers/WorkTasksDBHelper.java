/*
 * Defines the app's SQLite database as a single file at a fixed path on external storage. On first
 * creation it builds every table and index, then seeds the areas table with fixed ids and runs
 * three asset SQL scripts through DBUtilities, passing MainActivity.am. Because the version is
 * fixed at 1 and both upgrade and downgrade are empty, edits to these schema strings do not change
 * a database file that already exists. Each writable open also turns on foreign-key enforcement
 * for that connection.
 */
package com.dalretor.infinity.Helpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import com.dalretor.infinity.MainActivity;

import java.io.File;

public class WorkTasksDBHelper extends SQLiteOpenHelper {
    /**
     * SQLiteOpenHelper compares this with the version stored in the file; raising it would only
     * call the empty onUpgrade and record the new number, leaving the tables as they are.
     */
    private static final int DATABASE_VERSION = 1;
    /**
     * The UNIQUE on taskid makes a second task with the same id fail to insert. Here completed is
     * an INTEGER column, while the inspection tables store completed as TEXT.
     */
    private static final String SQL_CREATE_WORKTASKS = "CREATE TABLE worktasks ( _id INTEGER PRIMARY KEY AUTOINCREMENT," +
                                                       " taskid TEXT UNIQUE," +
                                                       " owner TEXT," +
                                                       " worktype TEXT," +
                                                       " description TEXT," +
                                                       " storenumber TEXT," +
                                                       " storename TEXT," +
                                                       " address TEXT," +
                                                       " phone TEXT," +
                                                       " duedate TEXT," +
                                                       " completed INTEGER )";
    /**
     * Built in onCreate only after the worktasks table exists, because the index refers to it.
     */
    private static final String SQL_CREATE_WORKTASKS_TASKID_INDEX = "CREATE UNIQUE INDEX idx_worktasks_taskid ON worktasks(taskid)";

    /**
     * Plain INTEGER PRIMARY KEY with no AUTOINCREMENT, so insertTableData can set the ids itself;
     * the UNIQUE name means the same area cannot be seeded twice.
     */
    private static final String SQL_CREATE_AREAS = "CREATE TABLE areas ( _id INTEGER PRIMARY KEY," +
                                                   " name TEXT UNIQUE )";
    private static final String SQL_CREATE_ITEMS = "CREATE TABLE items ( _id INTEGER PRIMARY KEY," +
                                                   " name TEXT," +
                                                   " area INTEGER " +
                                                   " )";
    private static final String SQL_CREATE_RATINGS = "CREATE TABLE ratings ( _id INTEGER PRIMARY KEY," +
                                                     " name TEXT )";

    /**
     * toinspect, torepair and toverify share the same shape: an autoincrement id plus an area and
     * an item number.
     */
    private static final String SQL_CREATE_TOINSPECT = "CREATE TABLE toinspect ( _id INTEGER  PRIMARY KEY AUTOINCREMENT," +
                                                       " area INTEGER," +
                                                       " item INTEGER )";

    private static final String SQL_CREATE_TOREPAIR = "CREATE TABLE torepair ( _id INTEGER  PRIMARY KEY AUTOINCREMENT," +
                                                      " area INTEGER," +
                                                      " item INTEGER )";

    private static final String SQL_CREATE_TOVERIFY = "CREATE TABLE toverify ( _id INTEGER  PRIMARY KEY AUTOINCREMENT," +
                                                      " area INTEGER," +
                                                      " item INTEGER )";

    /**
     * The taskid here is not unique and only gets a plain index, so one task can have many
     * inspection rows.
     */
    private static final String SQL_CREATE_INSPECTIONS = "CREATE TABLE inspections ( _id INTEGER PRIMARY KEY AUTOINCREMENT," +
                                                         " taskid TEXT," +
                                                         " area INTEGER," +
                                                         " item INTEGER," +
                                                         " rating INTEGER," +
                                                         " chksum INTEGER," +
                                                         " comment TEXT," +
                                                         " internalnotes TEXT," +
                                                         " completed TEXT )";

    /**
     * The table is named user, not users; the UNIQUE username keeps each name to one row.
     */
    private static final String SQL_CREATE_USERS = "CREATE TABLE user ( _id INTEGER PRIMARY KEY AUTOINCREMENT," +
                                                   " username TEXT UNIQUE)";

    private static final String SQL_CREATE_INSPECTIONS_TASKID_INDEX = "CREATE INDEX idx_inspections_taskid ON inspections(taskid)";

    /**
     * Unlike sanitizer, inspectionnotes has no index or uniqueness on taskid, so several notes
     * rows per task can exist. Time is split into whole hours and minutes, and the cost fields are
     * REAL.
     */
    private static final String SQL_CREATE_INSPECTIONOTES = "CREATE TABLE inspectionnotes ( _id INTEGER PRIMARY KEY AUTOINCREMENT," +
                                                             " taskid TEXT," +
                                                             " optionalnotes TEXT," +
                                                             " internalnotes TEXT," +
                                                             " approvalnotes TEXT," +
                                                             " hours INTEGER," +
                                                             " minutes INTEGER," +
                                                             " materialsinternal REAL," +
                                                             " labourinternal REAL," +
                                                             " materialsapproval REAL," +
                                                             " labourapproval REAL," +
                                                             " completed TEXT " +
                                                             " )";

    /**
     * truckcharge and rate are stored as TEXT, while materialcost, parkingcost, tolls and total
     * are REAL.
     */
    private static final String SQL_CREATE_SANITIZER = "CREATE TABLE sanitizer ( _id INTEGER PRIMARY KEY AUTOINCREMENT," +
                                                       " taskid TEXT," +
                                                       " workdescription TEXT," +
                                                       " partsinventory TEXT," +
                                                       " notes TEXT," +
                                                       " cause INTEGER," +
                                                       " hours INTEGER," +
                                                       " minutes INTEGER," +
                                                       " truckcharge TEXT," +
                                                       " rate TEXT," +
                                                       " materialcost REAL," +
                                                       " parkingcost REAL," +
                                                       " tolls REAL," +
                                                       " total REAL," +
                                                       " signedoffby TEXT," +
                                                       " completeddate TEXT " +
                                                       " )";

    /**
     * Because this index is unique, each taskid can have at most one sanitizer row; a second
     * insert for the same task fails.
     */
    private static final String SQL_CREATE_SANITIZER_TASKID_INDEX = "CREATE UNIQUE INDEX idx_sanitizer_taskid ON sanitizer(taskid)";

    /**
     * These statics are resolved once, when the class loads, from the external storage root.
     */
    private static final File rootDirectory = Environment.getExternalStorageDirectory();
    private static final File applicationDirectory = new File(rootDirectory + "/IGCWorkTasks");
    private static final File sqlDirectory = new File(applicationDirectory + "/SQLite");
    /**
     * An absolute path makes SQLiteOpenHelper open this file rather than one in the app's private
     * database folder, e.g. <external root>/IGCWorkTasks/SQLite/WorkTasksV40.db.
     */
    private static final String DATABASE_NAME = sqlDirectory.getAbsolutePath() + File.separator + "WorkTasksV40.db";


    /**
     * The null factory selects the default cursors; nothing is opened until a readable or writable
     * database is first requested.
     */
    public WorkTasksDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * SQLiteOpenHelper calls this only when the file has no schema yet, and runs it inside a
     * transaction, so a failing statement or script undoes the whole setup. The tables come first,
     * the indexes after them and the seed data last, because each step needs the one before it.
     */
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_USERS);
        db.execSQL(SQL_CREATE_WORKTASKS);
        db.execSQL(SQL_CREATE_AREAS);
        db.execSQL(SQL_CREATE_ITEMS);
        db.execSQL(SQL_CREATE_RATINGS);
        db.execSQL(SQL_CREATE_TOINSPECT);
        db.execSQL(SQL_CREATE_TOREPAIR);
        db.execSQL(SQL_CREATE_TOVERIFY);
        db.execSQL(SQL_CREATE_INSPECTIONS);
        db.execSQL(SQL_CREATE_INSPECTIONOTES);
        db.execSQL(SQL_CREATE_SANITIZER);
        db.execSQL(SQL_CREATE_WORKTASKS_TASKID_INDEX);
        db.execSQL(SQL_CREATE_INSPECTIONS_TASKID_INDEX);
        db.execSQL(SQL_CREATE_SANITIZER_TASKID_INDEX);

        insertTableData(db);
    }

    /**
     * Seeds the lookup data on first creation. Areas get ids by array position, e.g. Exterior is 1
     * and Open Spaces is 7; the scripts are then run against the same database.
     */
    private void insertTableData(SQLiteDatabase db) {

        // Areas to add
        String areas[] = new String[]{
            "Exterior",
            "Front of House",
            "Backline",
            "Restrooms",
            "Back of House",
            "Basement",
            "Open Spaces"
        };

        // Populate the areas table with the areas
        Integer idx = 1;

        for (String area : areas) {
            ContentValues values = new ContentValues();
            values.put("name", area);
            // Setting _id explicitly gives each area a fixed id taken from its position instead of
            // one picked by SQLite.
            values.put("_id", idx);
            // insert returns -1 on a constraint failure instead of throwing, and the loop carries
            // on either way.
            db.insert("areas", null, values);
            idx++;
        }

        // Run the scripts to populate items & conditions tables

        DBUtilities.runScripts(db, MainActivity.am, "addItems.sql");
        // The scripts run in this fixed order after the areas rows exist, all inside the same
        // onCreate transaction.
        DBUtilities.runScripts(db, MainActivity.am, "toReview.sql");
        DBUtilities.runScripts(db, MainActivity.am, "conditions.sql");

    }

    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        if (!db.isReadOnly()) {
            // Enable foreign key constraints
            db.execSQL("PRAGMA foreign_keys=ON;");
        }
    }

    /**
     * Left empty, so a version increase keeps the existing tables and data exactly as they were.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Overriding with an empty body stops the default behaviour, which throws when the file's
     * stored version is higher than DATABASE_VERSION.
     */
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
