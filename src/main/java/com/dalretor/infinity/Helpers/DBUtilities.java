/*
 * Static helpers that read and write the app's SQLite tables through the shared
 * MainActivity.dbHelper: work tasks downloaded as JSON, per-item inspection ratings, per-task
 * inspection notes and sanitizer forms. The list getters clear the parallel lists the caller
 * passes in and then fill them. Each row is paired with a checkbox drawable that shows completion,
 * counted from the inspections table. The writers replace a task's rows by deleting and then
 * inserting, and some also recompute worktasks.completed, which the completed-work getters later
 * use to choose tasks to export. Most methods catch and discard database errors, so callers get
 * empty or default values instead of exceptions.
 */
package com.dalretor.infinity.Helpers;

import android.content.ContentValues;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.dalretor.infinity.Inspections.CurrentValues;
import com.dalretor.infinity.Inspections.InspectionNotesActivity;
import com.dalretor.infinity.MainActivity;
import com.dalretor.infinity.Maintenance.SanitizerActivity;
import com.dalretor.infinity.Models.InspectionList;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state of its own; each method fetches the database from MainActivity.dbHelper on every
 * call, so that helper must exist before any of these run.
 */
public class DBUtilities {
    /**
     * Fills four parallel lists with one entry per worktasks row owned by the logged-in user, so
     * index i in each list describes the same task. storeNumber must parse as an integer. A value
     * of 0 or less lists every store, and a positive value narrows the list to that store. A
     * non-numeric storeNumber throws inside the try, and the exception is swallowed, leaving all
     * four lists empty.
     */
    public static void getWorkTaskList(ArrayList<String> _id, ArrayList<String> taskList, ArrayList<String> details, ArrayList<Integer> completed, String storeNumber) {
        Cursor c = null;
        String owner = MainActivity._username;
        _id.clear();
        taskList.clear();
        details.clear();
        completed.clear();
        try {
            SQLiteDatabase db = MainActivity.dbHelper.getReadableDatabase();
            int sNumber = Integer.parseInt(storeNumber);
            // The order by rebuilds duedate from fixed character positions 7 to 10, then 1 to 2,
            // then 4 to 5. A due date laid out as month, day and year with one-character
            // separators therefore sorts chronologically as a year, month, day string rather than
            // by its raw text.
            c = db.rawQuery("SELECT taskid, worktype, storenumber, storename, address, phone, duedate, completed " +
                    " from worktasks where owner = ? " +
                            ((sNumber > 0)? " and storenumber = '" + sNumber + "' " : "") +
                            " order by (substr(duedate, 7, 4)||substr(duedate, 1,2)||substr(duedate, 4,2)) ",
                    new String[] {owner}
            );
            if (c.moveToFirst()) {
                do {
                    _id.add(c.getString(0));
                    taskList.add(c.getString(1));
                    // Store number and name, address, phone and due date are joined into one
                    // multi-line display string per task.
                    details.add("Store : " + c.getString(2) + " " + c.getString(3) + "\n" + c.getString(4) + "\n" + c.getString(5) + "\nDue : " + c.getString(6));
                    // Only a completed value of exactly 0 shows the empty box; any other value,
                    // not just 1, shows the checked one.
                    if (c.getInt(7) == 0) {
                        completed.add(android.R.drawable.checkbox_off_background);
                    } else {
                        completed.add(android.R.drawable.checkbox_on_background);
                    }

                } while (c.moveToNext());

            }
            c.close();
        } catch (Exception e) {
        } finally {
            // This close also covers the path where an exception skipped the close inside the try.
            if (c != null)
                c.close();
        }
    }
    /**
     * Lists areas with _id below 7 and judges each against the toinspect table. As a side effect,
     * it marks the work task complete when every listed area is complete and a notes row exists
     * for the task. The completed list receives checkbox drawable ids, not booleans.
     */
    public static void getAreaList(ArrayList<String> data, ArrayList<Integer> completed, String taskId) {
        String SQL = "SELECT name, _id from areas where _id < 7 order by _id";
        Cursor c = null;
        data.clear();
        completed.clear();
        int count = 0;
        try {
            SQLiteDatabase db = MainActivity.dbHelper.getReadableDatabase();
            c = db.rawQuery(SQL, null);
            if (c.moveToFirst()) {
                do {
                    data.add(c.getString(0));
                    if (isAreaComplete(taskId, c.getInt(1), "toinspect")) {
                        completed.add(android.R.drawable.checkbox_on_background);
                        // count tracks checked areas so the task-level decision below needs no
                        // second query.
                        ++ count;
                    } else {
                        completed.add(android.R.drawable.checkbox_off_background);
                    }
                } while (c.moveToNext());
            }
            c.close();
        } catch (Exception e) {
        } finally {
            if (c != null)
                c.close();
        }
        // Every area is complete only when count equals the number of drawables added; for
        // example, 6 areas with 6 checked boxes pass, and 6 with 5 do not. If the query returned
        // no rows, both are 0 and completion rests on hasOptionalNote alone. This path only ever
        // sets the flag to 1 and never resets it.
        if (count == completed.size() && hasOptionalNote(taskId)) {
            updateWorkTaskCompleted(taskId, 1);
        }
    }
    /**
     * Same pattern as getAreaList, but for areas with _id 3 to 5, judged against torepair. It
     * never touches the work task flag.
     */
    public static void getRepairsList(ArrayList<String> data, ArrayList<Integer> completed, String taskId) {
        String SQL = "SELECT name, _id from areas where _id > 2 and _id < 6 order by _id ";
        Cursor c = null;
        data.clear();
        completed.clear();
        try {
            SQLiteDatabase db = MainActivity.dbHelper.getReadableDatabase();
            c = db.rawQuery(SQL, null);
            if (c.moveToFirst()) {
                do {
                    data.add(c.getString(0));
                    if (isAreaComplete(taskId, c.getInt(1), "torepair")) {
                        completed.add(android.R.drawable.checkbox_on_background);
                    } else {
                        completed.add(android.R.drawable.checkbox_off_background);
                    }
                } while (c.moveToNext());
            }
            c.close();
        } catch (Exception e) {
        } finally {
            if (c != null)
                c.close();
        }
    }
    /**
     * Same pattern for areas with _id above 6, judged against toverify. In isAreaComplete, that
     * name falls to the branch that counts items 500 and up.
     */
    public static void getVerifyList(ArrayList<String> data, ArrayList<Integer> completed, String taskId) {
        String SQL = "SELECT name, _id from areas where _id > 6 order by _id ";
        Cursor c = null;
        data.clear();
        completed.clear();
        try {
            SQLiteDatabase db = MainActivity.dbHelper.getReadableDatabase();
            c = db.rawQuery(SQL, null);
            if (c.moveToFirst()) {
                do {
                    data.add(c.getString(0));
                    if (isAreaComplete(taskId, c.getInt(1), "toverify")) {
                        completed.add(android.R.drawable.checkbox_on_background);
                    } else {
                        completed.add(android.R.drawable.checkbox_off_background);
                    }
                } while (c.moveToNext());
            }
            c.close();
        } catch (Exception e) {
        } finally {
            if (c != null)
                c.close();
        }
    }

    /**
     * Lists the names of the items that itemTable assigns to the area, joined with items to get
     * names, sorted by name. Each item is checked when the task has any inspections row for it.
     * There is no try here, so a database error or an unknown table name reaches the caller, and
     * the cursor is not closed in that case.
     */
    public static void getItemList(ArrayList<String> data, ArrayList<Integer> completed, String taskId, Integer area, String itemTable) {
        Cursor c = null;
        data.clear();
        completed.clear();
        SQLiteDatabase db = MainActivity.dbHelper.getReadableDatabase();
        // itemTable must name a table with area and item columns, such as toinspect or torepair;
        // area is written into the SQL text with %d.
        c = db.rawQuery(String.format("SELECT I.name, T.item from " + itemTable + " T inner join items I on I._id = T.item where T.area = %d order by I.name ", area), null);
        if (c.moveToFirst()) {
            do {
                data.add(c.getString(0));
                // Completion here means a row exists for task, area and item, whatever its rating.
                if (isItemComplete(taskId, c.getInt(1), area)) {
                    completed.add(android.R.drawable.checkbox_on_background);
                } else {
                    completed.add(android.R.drawable.checkbox_off_background);
                }
            } while (c.moveToNext());
        }
        c.close();
    }

    /**
     * Returns the item ids that tableToInspect lists for the area, in query order. On an error it
     * returns whatever was read before it, possibly an empty list.
     */
    private static List<Integer> getItemsToInspect(Integer area, String tableToInspect) {
        List<Integer> data = new ArrayList<Integer>();
        Cursor c = null;
        try {
            SQLiteDatabase db = MainActivity.dbHelper.getReadableDatabase();
            c = db.rawQuery("select item from " + tableToInspect + " where area = " + area, null);
            if (c.moveToFirst()) {
                do {
                    data.add(c.getInt(0));
                } while (c.moveToNext());
            }
            c.close();
        } catch (Exception e) {
        } finally {
            if (c != null)
                c.close();
        }
        return data;
    }

    /**
     * insert or ignore skips the row instead of failing when it would break a constraint of the
     * user table, so repeating a username raises no error. Other SQL errors are swallowed.
     */
    public static void addUser(String username) {
        try {
            SQLiteDatabase db = MainActivity.dbHelper.getWritableDatabase();
            SQLiteStatement stmt = db.compileStatement("insert or ignore into user (username) values (?)");
            stmt.bindString(1, username);
            stmt.execute();
        } catch (SQLException e) {
        }
    }

    /**
     * Parses a JSON array of task objects, inserts one worktasks row per element, then deletes
     * inspections and notes whose task id no longer appears in worktasks. Every listed key must be
     * present. getString throws JSONException on a missing key, which ends the loop at that
     * element and skips the orphan cleanup, while rows already inserted stay.
     */
    public static void addWorkTasks(String json) {
        try {
            SQLiteDatabase db = MainActivity.dbHelper.getWritableDatabase();
            JSONArray tasks = new JSONArray(json);
            int index = 0;
            while (index < tasks.length()) {
                JSONObject task = tasks.getJSONObject(index);
                String taskId = task.getString("TaskID");
                String worktype = task.getString("WorkType");
                ContentValues cv = new ContentValues();
                // completed is computed before the insert from inspection or sanitizer rows
                // already stored locally under the same task id, so earlier local work is
                // reflected in the fresh row.
                cv.put("completed", isWorkTaskComplete(taskId, worktype));
                cv.put("taskid", taskId);
                cv.put("storenumber", task.getString("StoreNumber"));
                cv.put("storename", task.getString("StoreName"));
                cv.put("address", task.getString("Address"));
                cv.put("phone", task.getString("Phone"));
                cv.put("duedate", task.getString("DueDate"));
                cv.put("owner", task.getString("Owner"));
                cv.put("worktype", task.getString("WorkType"));
                cv.put("description", task.getString("Description"));
                // insert returns -1 instead of throwing when the row breaks a constraint; the
                // result is not checked, so such an element is skipped silently.
                db.insert("worktasks", null, cv);
                index++;
            }
            // Runs only after every insert, so inspections whose task id is back in the new list
            // are kept. If worktasks had been emptied beforehand, running this first would delete
            // the local work of every task being downloaded again.
            removeOrphanedInspections();
        } catch (JSONException e) {
        }
    }

    /**
     * Marks a whole area as not applicable. It clears the task's rows in the area for one item
     * range, then writes one inspections row per item that tableToInspect lists, each with rating
     * 5, empty texts and the current time. For example, 4 listed items produce exactly 4 rows,
     * whatever ratings existed before.
     */
    public static void setNotApplicable(String taskId, Integer area, String tableToInspect) {
        try {
            SQLiteDatabase db = MainActivity.dbHelper.getWritableDatabase();
            // Same timestamp layout as the completed column written by saveRating and saveNotes.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String date = sdf.format(new Date());
            // The item list is read before the delete, so the inserts recreate rows for exactly
            // the items the table assigns to this area.
            List<Integer> itemList = getItemsToInspect(area, tableToInspect);
            SQLiteStatement stmt;
            // Only the name toinspect selects items below 300; any other name clears the 300 to
            // 499 range.
            if (tableToInspect.equals("toinspect")) {
                stmt = db.compileStatement("DELETE FROM inspections where taskid = ? and area = ? and item < 300");
            } else {
                stmt = db.compileStatement("DELETE FROM inspections where taskid = ? and area = ? and (item >= 300 and item < 500)");
            }
            stmt.bindString(1, taskId);
            stmt.bindLong(2, area);
            stmt.execute();
            for (Integer item : itemList) {
                ContentValues cv = new ContentValues();
                cv.put("taskid", taskId);
                cv.put("area", area);
                cv.put("item", item);
                cv.put("rating", 5);
                cv.put("comment", "");
                cv.put("internalnotes", "");
                cv.put("completed", date);
                db.insert("inspections", null, cv);
            }
        } catch (SQLException e) {
        }
    }

    /**
     * Sets the flag on every worktasks row with this task id. An unknown id changes nothing, and
     * SQL errors are swallowed.
     */
    private static void updateWorkTaskCompleted(String taskId, int value) {
        try {
            SQLiteDatabase db = MainActivity.dbHelper.getWritableDatabase();
            SQLiteStatement sqLiteStatement = db.compileStatement("update worktasks set completed = ? where taskid = ? ");
            sqLiteStatement.bindLong(1, value);
            sqLiteStatement.bindString(2, taskId);
            sqLiteStatement.execute();
        } catch (SQLException e) {
        }
    }

    /**
     * Replaces the single inspections row for task, area and item inside a transaction.
     * setTransactionSuccessful is reached only after the insert, so a failure between the delete
     * and the insert rolls both back. Boxed Integer arguments are unboxed for bindLong, and
     * bindString rejects null. A null argument therefore throws inside the inner try, the
     * transaction rolls back, and the outer catch swallows the exception.
     */
    public static void saveRating(String taskId, Integer area, Integer item, Integer rating, String comment, String internalNotes, Integer chksum) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String date = sdf.format(new Date());
        try {
            SQLiteDatabase db = MainActivity.dbHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                SQLiteStatement stmt = db.compileStatement("delete from inspections where taskid = ? and area = ? and item = ? ");
                stmt.bindString(1, taskId);
                stmt.bindLong(2, area);
                stmt.bindLong(3, item);
                // Deleting first keeps at most one row per task, area and item, so isItemComplete
                // and getItemValues see a single current rating.
                stmt.executeUpdateDelete();

                stmt = db.compileStatement("insert into inspections (rating, comment, internalnotes, taskid, area, item, completed, chksum) values(?,?,?,?,?,?,?,?)");
                stmt.bindLong(1, rating);
                stmt.bindString(2, comment);
                stmt.bindString(3, internalNotes);
                stmt.bindString(4, taskId);
                stmt.bindLong(5, area);
                stmt.bindLong(6, item);
                stmt.bindString(7, date);
                stmt.bindLong(8, chksum);
                stmt.executeInsert();

                db.setTransactionSuccessful();
            } catch (SQLException ex) {
            } finally {
                db.endTransaction();
            }
        } catch (Exception ex) {
        }
    }
    /**
     * Same replacement as the seven-argument overload, but internal notes are stored as empty text
     * and chksum as the literal 0.
     */
    public static void saveRating(String taskId, Integer area, Integer item, Integer rating, String comment) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String date = sdf.format(new Date());
        try {
            SQLiteDatabase db = MainActivity.dbHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                SQLiteStatement stmt = db.compileStatement("delete from inspections where taskid = ? and area = ? and item = ? ");
                stmt.bindString(1, taskId);
                stmt.bindLong(2, area);
                stmt.bindLong(3, item);
                stmt.executeUpdateDelete();

                stmt = db.compileStatement("insert into inspections (rating, comment, internalnotes, taskid, area, item, completed, chksum) values(?,?,?,?,?,?,?,0)");
                stmt.bindLong(1, rating);
                stmt.bindString(2, comment);
                stmt.bindString(3, "");
                stmt.bindString(4, taskId);
                stmt.bindLong(5, area);
                stmt.bindLong(6, item);
                stmt.bindString(7, date);
                stmt.executeInsert();

                db.setTransactionSuccessful();
            } catch (SQLException ex) {
            } finally {
                db.endTransaction();
            }
        } catch (Exception ex) {
        }
    }
    /**
     * Keeps one inspectionnotes row per task by deleting before inserting within one transaction;
     * hasOptionalNote and getCompletedInspections rely on that single row. A null notes string
     * makes bindString throw, which rolls the delete back and is swallowed.
     */
    public static void saveNotes(String taskId, InspectionNotesActivity.CurrentValues c) {
        try {
            SQLiteDatabase db = MainActivity.dbHelper.getWritableDatabase();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String date = sdf.format(new Date());
            db.beginTransaction();
            try {
                SQLiteStatement stmt = db.compileStatement("delete from inspectionnotes where taskid = ?");
                stmt.bindString(1, taskId);
                stmt.executeUpdateDelete();

                stmt = db.compileStatement("insert into inspectionnotes (taskid, optionalnotes, internalnotes, approvalnotes, hours, minutes, materialsinternal, labourinternal, materialsapproval, labourapproval, completed) values(?,?,?,?,?,?,?,?,?,?,?)");
                stmt.bindString(1, taskId);
                stmt.bindString(2, c.optionalNotes);
                stmt.bindString(3, c.internalNotes);
                stmt.bindString(4, c.approvalNotes);
                stmt.bindLong(5, c.hours);
                stmt.bindLong(6, c.minutes);
                stmt.bindDouble(7, c.materialsInternal);
                stmt.bindDouble(8, c.labourInternal);
                stmt.bindDouble(9, c.materialApproval);
                stmt.bindDouble(10, c.labourApproval);
                // completed holds the save time and is copied into every notes pseudo item when
                // completed inspections are gathered.
                stmt.bindString(11, date);
                stmt.executeInsert();
                db.setTransactionSuccessful();
            } catch (SQLException ex) {
            } finally {
                db.endTransaction();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Returns true only when the task has exactly one inspectionnotes row, whatever text
     * optionalnotes holds. No row, more than one row, or an error that leaves count at 0 all give
     * false.
     */
    public static boolean hasOptionalNote(String taskId) {
        long count = 0;
        try {
            SQLiteDatabase db = MainActivity.dbHelper.getReadableDatabase();
            SQLiteStatement stmt = db.compileStatement("SELECT COUNT(*) FROM inspectionnotes WHERE taskid = ? ");
            stmt.bindString(1, taskId);
            count = stmt.simpleQueryForLong();
        } catch (SQLException e) {
        }
        return count == 1;
    }

    /**
     * Returns 1 or 0 for the worktasks.completed column. Work types starting with "G" count as
     * complete when the task's inspection rows below 300 equal the number of rows in toinspect.
     * Work types starting with "San" use the sanitizer text fields. Every other type returns 0.
     */
    private static int isWorkTaskComplete(String taskId, String workType) {
        long itemsNeeded;
        long itemsDone;
        int count = 0;
        boolean response = false;
        SQLiteDatabase db = null;
        try {
            db = MainActivity.dbHelper.getReadableDatabase();
            if (workType.startsWith("G")) {
                // toinspect is counted across all areas, with no area filter, so the task needs as
                // many inspection rows in total as toinspect has rows.
                itemsNeeded = db.compileStatement("select count(*) from toinspect").simpleQueryForLong();
                SQLiteStatement stmt = db.compileStatement("select count(*) from inspections where taskid = ? and item < 300");
                stmt.bindString(1, taskId);
                itemsDone = stmt.simpleQueryForLong();
                // Only the task's inspection rows, below 300, are compared with the toinspect
                // count; repair and verification rows do not count. For example, 40 toinspect
                // rows against 40 inspection rows gives 1.
                if (itemsDone == itemsNeeded) {
                    count = 1;
                    response = true;
                }
            }
            // The two prefix checks are independent; a type matching neither leaves response
            // false.
            if (workType.startsWith("San")) {
                Cursor c = null;
                try {
                    c = db.rawQuery("select workdescription, partsinventory, notes " +
                                    " from sanitizer where taskid = ?",
                            new String[] {taskId});
                    if (c.moveToFirst()) {
                        do {
                            // Trimmed lengths are summed over all sanitizer rows of the task. For
                            // example, a blank description, parts of "  ab " and empty notes sum
                            // to 2. A null column throws, the catch below swallows it, and
                            // whatever was summed before that is kept.
                            count += c.getString(0).trim().length();
                            count += c.getString(1).trim().length();
                            count += c.getString(2).trim().length();
                        } while (c.moveToNext());
                    }
                    c.close();
                } catch (Exception e) {
                } finally {
                    if (c != null)
                        c.close();
                }
                // A sanitizer task counts as done once any of its text fields has content
                response = count >= 1;
            }
        } catch (SQLException e) {
        }
        return (response ? 1 : 0);
    }

    /**
     * Compares how many items tableOfItems assigns to the area with how many inspections rows the
     * task has in the matching item range for that area. An area with no listed items and no rows
     * counts as complete, because 0 equals 0. tableOfItems goes into the SQL text, so it must be
     * an existing table with an area column.
     */
    private static boolean isAreaComplete(String taskId, int area, String tableOfItems) {
        boolean response = false;
        Long itemsNeeded;
        Long itemsDone;
        try {
            SQLiteDatabase db = MainActivity.dbHelper.getReadableDatabase();
            SQLiteStatement stmt = db.compileStatement("select count(*) from " + tableOfItems + " where area = ?");
            stmt.bindLong(1, area);
            itemsNeeded = stmt.simpleQueryForLong();

            // Item ranges: inspections below 300, repairs 300 to 499, verifications 500 and up
            switch (tableOfItems) {
                case "toinspect":
                    stmt = db.compileStatement("select count(*) from inspections where taskid = ? and area = ? and item < 300");
                    break;
                case "torepair":
                    stmt = db.compileStatement("select count(*) from inspections where taskid = ? and area = ? and (item >= 300 and item < 500)");
                    break;
                default:
                    stmt = db.compileStatement("select count(*) from inspections where taskid = ? and area = ? and item >= 500");
                    break;
            }

            stmt.bindString(1, taskId);
            stmt.bindLong(2, area);
            itemsDone = stmt.simpleQueryForLong();
            // equals compares the boxed values; == on two Long objects compares references and can
            // fail for equal counts outside the small cached range.
            if (itemsNeeded.equals(itemsDone))
                response = true;
        } catch (SQLException e) {
        }
        return response;
    }

    private static boolean isItemComplete(String taskId, int item, Integer area) {
        boolean response = false;
        long count = 0;

        try {
            SQLiteDatabase db = MainActivity.dbHelper.getReadableDatabase();
            SQLiteStatement stmt = db.compileStatement("select count(*) from inspections where taskid = ? and area = ? and item = ?");
            stmt.bindString(1, taskId);
            stmt.bindLong(2, area);
            stmt.bindLong(3, item);
            count = stmt.simpleQueryForLong();
            // Counts above 1 also give true, so duplicate rows do not change the result.
            if (count > 0)
                response = true;
        } catch (SQLException e) {
        }
        return response;
    }

    /**
     * Counts only the owner's tasks whose flag is exactly 1; other non-zero values are left out,
     * unlike the checkbox in getWorkTaskList.
     */
    public static long getCompletedWorkTaskCount(String owner) {
        long count = 0;
        try {
            SQLiteDatabase db = MainActivity.dbHelper.getReadableDatabase();
            SQLiteStatement stmt = db.compileStatement("SELECT COUNT(*) FROM worktasks WHERE owner = ? AND completed = 1");
            stmt.bindString(1, owner);
            count = stmt.simpleQueryForLong();
        } catch (SQLException e) {
        }
        return count;
    }

    /**
     * Counts every worktasks row for the owner, whatever its completed value; returns 0 on an SQL
     * error.
     */
    public static long getWorkTaskCount(String owner) {
        long count = 0;
        try {
            SQLiteDatabase db = MainActivity.dbHelper.getReadableDatabase();
            SQLiteStatement stmt = db.compileStatement("SELECT COUNT(*) FROM worktasks WHERE owner = ?");
            stmt.bindString(1, owner);
            count = stmt.simpleQueryForLong();
        } catch (SQLException e) {
        }
        return count;
    }

    /**
     * Deletes only worktasks rows. The owner's inspections and notes stay until
     * removeOrphanedInspections runs at the end of the next addWorkTasks.
     */
    public static void cleanUpWorkTasks(String owner) {
        try {
            SQLiteDatabase db = MainActivity.dbHelper.getWritableDatabase();
            SQLiteStatement stmt = db.compileStatement("delete from worktasks where owner = ?");
            stmt.bindString(1, owner);
            stmt.execute();
        } catch (SQLException e) {
        }
    }

    /**
     * The two deletes sit in separate try blocks, so a failure on inspections does not stop the
     * notes cleanup. A task id counts as orphaned only when no worktasks row of any owner has it.
     * By SQL NOT IN rules, a NULL taskid in worktasks makes the subquery match nothing, so nothing
     * is deleted.
     */
    private static void removeOrphanedInspections() {
        try {
            SQLiteDatabase db = MainActivity.dbHelper.getWritableDatabase();
            try {
                SQLiteStatement stmt = db.compileStatement("delete from inspections where taskid not in (select taskid from worktasks)");
                stmt.execute();
            } catch (SQLException ex) {
            }
            try {
                SQLiteStatement stmt = db.compileStatement("delete from inspectionnotes where taskid not in (select taskid from worktasks)");
                stmt.execute();
            } catch (SQLException ex) {
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Removes only the worktasks row; its inspections and notes become orphans that
     * removeOrphanedInspections deletes later. String.valueOf returns a non-null String unchanged
     * and turns null into the text "null".
     */
    public static void removeWorkTask(String taskId) {
        try {
            SQLiteDatabase db = MainActivity.dbHelper.getWritableDatabase();
            SQLiteStatement stmt = db.compileStatement("delete from worktasks where taskid = ? ");
            stmt.bindString(1, String.valueOf(taskId));
            stmt.execute();
        } catch (SQLException e) {
        }
    }

    /**
     * simpleQueryForLong reads the first matching _id. When no row matches, it throws
     * SQLiteDoneException, a subclass of SQLException, so the method returns 0. table goes into
     * the SQL text and must have name, area and _id columns.
     */
    public static long getIDByName(String name, String table, Integer area) {
        long ID = 0;
        try {
            SQLiteDatabase db = MainActivity.dbHelper.getReadableDatabase();
            SQLiteStatement stmt = db.compileStatement("SELECT _id FROM " + table + " WHERE name = ? and area = ?");
            stmt.bindString(1, name);
            stmt.bindLong(2, area);
            ID = stmt.simpleQueryForLong();
        } catch (SQLException e) {
        }
        return ID;
    }

    /**
     * Same lookup without the area filter; with duplicate names the first row SQLite returns wins,
     * and no match gives 0.
     */
    public static long getIDByName(String name, String table) {
        long ID = 0;
        try {
            SQLiteDatabase db = MainActivity.dbHelper.getReadableDatabase();
            SQLiteStatement stmt = db.compileStatement("SELECT _id FROM " + table + " WHERE name = ? ");
            stmt.bindString(1, name);
            ID = stmt.simpleQueryForLong();
        } catch (SQLException e) {
        }
        return ID;
    }

    /**
     * Builds the text "number : name" in SQL. An unknown task ends in the caught exception and
     * returns the empty string. A NULL column makes the whole concatenation NULL.
     */
    public static String getStoreNameAndNumber(String task) {
        String name = "";
        try {
            SQLiteDatabase db = MainActivity.dbHelper.getReadableDatabase();
            SQLiteStatement stmt = db.compileStatement("SELECT storenumber || ' : ' || storename FROM worktasks WHERE taskid = ?");
            stmt.bindString(1, task);
            name = stmt.simpleQueryForString();
        } catch (SQLException e) {
        }
        return name;
    }

    /**
     * ID 0 returns the fixed label Notes without querying the table; any other ID with no matching
     * row returns the empty string.
     */
    public static String getNameByID(int ID, String table) {
        String name = "";
        if (ID == 0) {
            name = "Notes";
        } else {
            try {
                SQLiteDatabase db = MainActivity.dbHelper.getReadableDatabase();
                SQLiteStatement stmt = db.compileStatement("SELECT name FROM " + table + " WHERE _id = ? ");
                stmt.bindLong(1, ID);
                name = stmt.simpleQueryForString();
            } catch (SQLException e) {
            }
        }
        return name;
    }

    /**
     * Copies the stored rating into values.condition, along with both texts and chksum. If no row
     * exists, values keep what they already held, so the caller's defaults survive. With several
     * rows, the last one read wins.
     */
    public static void getItemValues(String taskId, Integer area, Integer item, CurrentValues values) {
        Cursor c = null;
        try {
            SQLiteDatabase db = MainActivity.dbHelper.getReadableDatabase();
            c = db.rawQuery(String.format("select rating, comment, internalnotes, chksum from inspections where taskid = ? and area = %d and item = %d", area, item), new String[] {taskId});
            if (c.moveToFirst()) {
                do {
                    values.condition = c.getInt(0);
                    values.comment = c.getString(1);
                    values.internalNotes = c.getString(2);
                    values.chksum = c.getInt(3);
                } while (c.moveToNext());
            }
            c.close();
        } catch (Exception e) {
        } finally {
            if (c != null)
                c.close();
        }
    }
    /**
     * Same copy pattern for the task's notes row. Without a row, values stay untouched, and hours
     * and minutes are read as integers while the four amounts are read as doubles.
     */
    public static void getNotesValues(String taskId, InspectionNotesActivity.CurrentValues values) {
        Cursor c = null;
        try {
            SQLiteDatabase db = MainActivity.dbHelper.getReadableDatabase();
            c = db.rawQuery("select optionalnotes, internalnotes, approvalnotes, hours, minutes, materialsinternal, labourinternal, materialsapproval, labourapproval " +
                    " from inspectionnotes where taskid = ? ", new String[] {taskId});
            if (c.moveToFirst()) {
                do {
                    values.optionalNotes = c.getString(0);
                    values.internalNotes = c.getString(1);
                    values.approvalNotes = c.getString(2);
                    values.hours = c.getInt(3);
                    values.minutes = c.getInt(4);
                    values.materialsInternal = c.getDouble(5);
                    values.labourInternal = c.getDouble(6);
                    values.materialApproval = c.getDouble(7);
                    values.labourApproval = c.getDouble(8);

                } while (c.moveToNext());
            }
            c.close();
        } catch (Exception e) {
        } finally {
            if (c != null)
                c.close();
        }
    }

    /**
     * Builds one InspectionList for each completed task of the owner with work type 'GRMP -
     * Rotation'. Each list combines four pseudo items made from the notes row with one item per
     * inspections row. Tasks without a notes row send only their inspection items.
     */
    public static void getCompletedInspections(List<InspectionList> list, String owner) {
        List<String> taskList = new ArrayList<>();
        Cursor c = null;
        try {
            SQLiteDatabase db = MainActivity.dbHelper.getReadableDatabase();

            c = db.rawQuery("SELECT taskid FROM worktasks WHERE owner = ? AND worktype = 'GRMP - Rotation' AND completed = 1", new String[] {owner});
            if (c.moveToFirst()) {
                do {
                    taskList.add(c.getString(0).trim());
                } while (c.moveToNext());
            }
            c.close();

            // The per-task loop reuses c for two cursors, closing each before the next query so
            // only one is open at a time.
            if (taskList.size() > 0) {

                for (String taskId : taskList) {
                    InspectionList wt = new InspectionList();
                    String optionalNotes, internalNotes, approvalNotes, hours, minutes, materialsInternal, labourInternal, materialsApproval, labourApproval, completed;
                    InspectionList.InspectionItems item;
                    c = db.rawQuery("SELECT optionalnotes, internalnotes, approvalnotes, hours, minutes, materialsinternal, labourinternal, materialsapproval, labourapproval, completed " +
                            " FROM inspectionnotes WHERE taskid = ? ", new String[] {taskId});
                    if (c.moveToFirst()) {
                        do {
                            // Colons become spaces because pseudo items pack several fields into
                            // one colon-separated Comment, and a stray colon would shift the
                            // fields.
                            optionalNotes = c.getString(0).replace(":", " ");
                            internalNotes = c.getString(1).replace(":", " ");
                            approvalNotes = c.getString(2).replace(":", " ");
                            hours = String.valueOf(c.getInt(3));
                            minutes = String.valueOf(c.getInt(4));
                            materialsInternal = String.valueOf(c.getDouble(5));
                            labourInternal = String.valueOf(c.getDouble(6));
                            materialsApproval = String.valueOf(c.getDouble(7));
                            labourApproval = String.valueOf(c.getDouble(8));
                            completed = c.getString(9);

                        } while (c.moveToNext());
                        // The notes are sent as pseudo items 0 to 3 of area 0
                        item = new InspectionList.InspectionItems();
                        item.TaskID = taskId;
                        item.Area = "0";
                        item.Item = "0";
                        item.Rating = "0";
                        item.Comment = optionalNotes;
                        item.Completed = completed;
                        wt.addItem(item);
                        item = new InspectionList.InspectionItems();
                        item.TaskID = taskId;
                        item.Area = "0";
                        item.Item = "1";
                        item.Rating = "0";
                        // Item 1 packs hours and minutes with a fixed third field; for example, 2
                        // hours and 30 minutes gives "2:30:0.00".
                        item.Comment = String.format("%s:%s:%s", hours, minutes, "0.00");
                        item.Completed = completed;
                        wt.addItem(item);

                        item = new InspectionList.InspectionItems();
                        item.TaskID = taskId;
                        item.Area = "0";
                        item.Item = "2";
                        item.Rating = "0";
                        // Item 2 packs the internal notes, materials and labour; for example,
                        // "Leak fixed", 12.5 and 40.0 gives "Leak fixed:12.5:40.0".
                        item.Comment = String.format("%s:%s:%s", internalNotes, materialsInternal, labourInternal);
                        item.Completed = completed;
                        wt.addItem(item);
                        item = new InspectionList.InspectionItems();
                        item.TaskID = taskId;
                        item.Area = "0";
                        item.Item = "3";
                        item.Rating = "0";
                        item.Comment = String.format("%s:%s:%s", approvalNotes, materialsApproval, labourApproval);
                        item.Completed = completed;
                        wt.addItem(item);

                    }
                    c.close();
                    // Real inspection rows also carry InternalNotes and CheckSum, which the pseudo
                    // items leave unset.
                    c = db.rawQuery("SELECT area, item, rating, comment, internalnotes, completed, chksum FROM inspections where taskid = ? ", new String[] {taskId});
                    if (c.moveToFirst()) {
                        do {
                            item = new InspectionList.InspectionItems();
                            item.TaskID = taskId;
                            item.Area = String.valueOf(c.getInt(0));
                            item.Item = String.valueOf(c.getInt(1));
                            item.Rating = String.valueOf(c.getInt(2));
                            item.Comment = c.getString(3);
                            item.InternalNotes = c.getString(4);
                            item.Completed = c.getString(5);
                            item.CheckSum = String.valueOf(c.getInt(6));
                            wt.addItem(item);
                        } while (c.moveToNext());
                    }
                    c.close();

                    // The list is added only after all of the task's items are attached. An
                    // exception during a later task stops the loop, and tasks added before it are
                    // kept.
                    list.add(wt);
                }
            }
        } catch (Exception e) {
        } finally {
            if (c != null)
                c.close();
        }
    }

    /**
     * Copies the task's sanitizer row into values. truckCharge and rate stay as strings, while the
     * four cost fields are doubles. With no row, values keep their prior contents.
     */
    public static void getSanitizerValues(String taskId, SanitizerActivity.CurrentValues values) {
        Cursor c = null;
        try {
            SQLiteDatabase db = MainActivity.dbHelper.getReadableDatabase();
            c = db.rawQuery("select workdescription, partsinventory, notes, cause, hours, minutes, " +
                            " truckcharge, rate, materialcost, parkingcost, tolls, total, signedoffby, completeddate " +
                            " from sanitizer where taskid = ? ",
                    new String[] {taskId});
            if (c.moveToFirst()) {
                do {
                    values.workDescription = c.getString(0);
                    values.partsInventory = c.getString(1);
                    values.notes = c.getString(2);
                    values.nCause = c.getInt(3);
                    values.hours = c.getInt(4);
                    values.minutes = c.getInt(5);
                    values.truckCharge = c.getString(6);
                    values.rate = c.getString(7);
                    values.materialCost = c.getDouble(8);
                    values.parkingCost = c.getDouble(9);
                    values.tolls = c.getDouble(10);
                    values.total = c.getDouble(11);
                    values.signedOffBy = c.getString(12);
                    values.completedDate = c.getString(13);
                } while (c.moveToNext());
            }
            c.close();
        } catch (Exception e) {
        } finally {
            if (c != null)
                c.close();
        }
    }

    /**
     * Replaces the task's sanitizer row in a transaction, then sets the work task flag using the
     * rule isWorkTaskComplete applies at download time: 1 when any of the three texts is non-blank
     * after trimming, otherwise 0. The flag update runs before endTransaction, so it executes
     * while the transaction is still open.
     */
    public static void saveSanitizer(SanitizerActivity.CurrentValues values) {
        try {
            SQLiteDatabase db = MainActivity.dbHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                SQLiteStatement stmt = db.compileStatement("delete from sanitizer where taskid = ? ");
                stmt.bindString(1, values.taskID);
                stmt.executeUpdateDelete();
                stmt = db.compileStatement("insert into sanitizer (taskid, workdescription,partsinventory,notes,cause,hours,minutes,truckcharge,rate, " +
                        "materialcost,parkingcost,tolls,total,signedoffby,completeddate) " +
                        " values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
                stmt.bindString(1, values.taskID);
                // Texts are stored trimmed, so a later download sums the same lengths this method
                // tests below.
                stmt.bindString(2, values.workDescription.trim());
                stmt.bindString(3, values.partsInventory.trim());
                stmt.bindString(4, values.notes.trim());
                stmt.bindLong(5, values.nCause);
                stmt.bindLong(6, values.hours);
                stmt.bindLong(7, values.minutes);
                stmt.bindString(8, values.truckCharge);
                stmt.bindString(9, values.rate);
                stmt.bindDouble(10, values.materialCost);
                stmt.bindDouble(11, values.parkingCost);
                stmt.bindDouble(12, values.tolls);
                stmt.bindDouble(13, values.total);
                stmt.bindString(14, values.signedOffBy.trim());
                stmt.bindString(15, values.completedDate);
                stmt.executeInsert();

                db.setTransactionSuccessful();
                // A task whose three texts are all blank is reset to 0, so clearing a form takes
                // it back out of getCompletedSanitizers.
                if (values.workDescription.trim().length() > 0 ||
                        values.partsInventory.trim().length() > 0 ||
                        values.notes.trim().length() > 0) {
                    updateWorkTaskCompleted(values.taskID, 1);
                } else {
                    updateWorkTaskCompleted(values.taskID, 0);
                }
            } catch (SQLException ex) {
            } finally {
                db.endTransaction();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Collects the ids of completed tasks with work type 'Sanitizer' for the owner, then loads
     * each task's sanitizer row into a new CurrentValues. The select runs inside a transaction
     * that is never marked successful, so endTransaction ends it without committing, which leaves
     * a plain read unchanged.
     */
    public static void getCompletedSanitizers(List<SanitizerActivity.CurrentValues> list, String owner) {
        List<String> taskList = new ArrayList<>();
        Cursor c = null;
        try {
            SQLiteDatabase db = MainActivity.dbHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                c = db.rawQuery("SELECT taskid FROM worktasks WHERE owner = ? AND worktype = 'Sanitizer' AND completed = 1", new String[] {owner});
                if (c.moveToFirst()) {
                    do {
                        taskList.add(c.getString(0).trim());
                    } while (c.moveToNext());
                }
                c.close();
            } catch (SQLException ex) {
            } finally {
                db.endTransaction();
                if (c != null)
                    c.close();
            }
        } catch (Exception e) {
        }

        if (taskList.size() > 0) {

            for (String taskId : taskList) {
                SanitizerActivity.CurrentValues values = new SanitizerActivity.CurrentValues();
                getSanitizerValues(taskId, values);
                // taskID is set after loading because getSanitizerValues does not read the taskid
                // column.
                values.taskID = taskId;
                list.add(values);
            }
        }
    }

    /**
     * Passes its arguments straight to readAndExecuteSQLScripts; db is the caller's open database.
     */
    public static void runScripts(SQLiteDatabase db, AssetManager assetManager, String scriptName) {
        readAndExecuteSQLScripts(db, assetManager, scriptName);
    }

    /**
     * Opens the named asset and runs it statement by statement on db. A missing asset or read
     * error stops at that point, and statements already executed stay applied. SQL errors from
     * execSQL are not caught here and reach the caller.
     */
    public static void readAndExecuteSQLScripts(SQLiteDatabase db, AssetManager assetManager, String scriptName) {
        BufferedReader reader = null;
        try {
            InputStream in = assetManager.open(scriptName);
            reader = new BufferedReader(new InputStreamReader(in));
            execSQLScript(db, reader);
        } catch (IOException e) {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e1) {
                }
            }
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
    }

    // Runs each statement of the script once its terminating ';' line has been read
    private static void execSQLScript(SQLiteDatabase db, BufferedReader reader) throws IOException {
        String line;
        StringBuilder statement = new StringBuilder();

        while ((line = reader.readLine()) != null) {
            statement.append(line).append("\n");
            // A statement ends only at a line whose last character is ';'. A semicolon followed by
            // trailing spaces or a comment keeps adding lines to the same statement, and any text
            // after the last such line is never run. For example, "CREATE TABLE a (", "x INT",
            // ");" is sent as one three-line statement.
            if (line.endsWith(";")) {
                db.execSQL(statement.toString());
                statement = new StringBuilder();
            }
        }

    }

    /**
     * Sets the flag to 1 only when the task's inspections rows across all item ranges equal the
     * total row count of toInspect, toRepair and toVerify; otherwise it resets the flag to 0. For
     * example, 40 + 6 + 3 requires 49 rows, and 48 rows gives 0.
     */
    public static void checkCompletedWorkTask(String taskId) {
        long itemsRequired = 0;
        // Starting at -1 while itemsRequired starts at 0 means a failed first query can never look
        // like a match, so the flag is reset to 0.
        long itemsInspected = -1;
        try {
            SQLiteDatabase db = MainActivity.dbHelper.getReadableDatabase();
            SQLiteStatement stmt = db.compileStatement("SELECT count(*) FROM inspections WHERE taskid = ? ");
            stmt.bindString(1, taskId);
            itemsInspected = stmt.simpleQueryForLong();

            long itemsToInspect, itemsToRepair = 0, itemsToVerify = 0;
            // SQLite table names are case-insensitive, so toInspect is the same table as the
            // toinspect used elsewhere.
            stmt = db.compileStatement("SELECT count(*) FROM toInspect");
            itemsToInspect =  stmt.simpleQueryForLong();
            // A missing toRepair or toVerify table is tolerated. A failure on toRepair skips the
            // toVerify count as well, and counts not read stay 0, so the required total then
            // covers fewer tables.
            try {
                stmt = db.compileStatement("SELECT count(*) FROM toRepair");
                itemsToRepair =  stmt.simpleQueryForLong();

                stmt = db.compileStatement("SELECT count(*) FROM toVerify");
                itemsToVerify =  stmt.simpleQueryForLong();
            } catch (SQLException ey) {
            }
            itemsRequired = itemsToInspect + itemsToRepair + itemsToVerify;
        } catch (SQLException e) {
        }
        if (itemsInspected == itemsRequired) {
            updateWorkTaskCompleted(taskId, 1);
        } else {
            updateWorkTaskCompleted(taskId, 0);
        }
    }
}
