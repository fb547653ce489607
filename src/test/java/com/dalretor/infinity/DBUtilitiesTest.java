/*
 * Robolectric tests that start the app through TestSupport, set the current user, and drive
 * DBUtilities directly. Results are checked through DBUtilities' own getters or through raw counts
 * on the seeded tables. The seed check pins the item ranges that the other tests rely on:
 * inspection items below 300 in areas 1 to 6, repair items 300 to 499 in areas 3 to 5, and
 * verification items from 500 in area 7.
 */
package com.dalretor.infinity;

import android.database.sqlite.SQLiteDatabase;

import com.dalretor.infinity.Helpers.DBUtilities;
import com.dalretor.infinity.Inspections.CurrentValues;
import com.dalretor.infinity.Inspections.InspectionNotesActivity;
import com.dalretor.infinity.Maintenance.SanitizerActivity;
import com.dalretor.infinity.Models.InspectionList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** DBUtilities' calls on the seeded database, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class DBUtilitiesTest {

    /**
     * Shared by the list calls within a test; assertions after a later call expect only that
     * call's results, so each call has to replace what the lists held.
     */
    private final ArrayList<String> ids = new ArrayList<>();
    private final ArrayList<String> names = new ArrayList<>();
    private final ArrayList<String> details = new ArrayList<>();
    private final ArrayList<Integer> ticks = new ArrayList<>();

    @Before
    public void setUp() {
        TestSupport.startApp();
        // The owner whose tasks getWorkTaskCount and getCompletedWorkTaskCount count in these
        // tests.
        MainActivity._username = "jsmith";
    }

    /**
     * Wraps one task from MainActivityTest.task in a JSON array and swaps in the work type; for
     * "GRMP - Rotation" the replace changes nothing.
     */
    private static void addTask(String taskId, String workType, String storeNumber, String dueDate) {
        DBUtilities.addWorkTasks("[" + MainActivityTest.task(taskId, storeNumber, dueDate).replace("GRMP - Rotation", workType) + "]");
    }

    /**
     * The SQL must return exactly one numeric cell, which simpleQueryForLong reads.
     */
    private static long count(String sql) {
        return MainActivity.dbHelper.getReadableDatabase().compileStatement(sql).simpleQueryForLong();
    }

    /**
     * Rates every inspection area, 1 to 6, not applicable, so each toinspect item of the task gets
     * a row.
     */
    private static void completeInspections(String taskId) {
        for (int area = 1; area < 7; area++) {
            DBUtilities.setNotApplicable(taskId, area, "toinspect");
        }
    }

    @Test
    public void seedDataKeepsEachKindOfItemInItsRangeAndAreas() {
        assertEquals(7, count("select count(*) from areas"));
        // No inspection item reaches 300 or lies outside areas 1 to 6.
        assertEquals(0, count("select count(*) from toinspect where item >= 300 or area not between 1 and 6"));
        assertEquals(6, count("select count(distinct area) from toinspect"));
        assertEquals(0, count("select count(*) from torepair where item not between 300 and 499 or area not between 3 and 5"));
        assertEquals(3, count("select count(distinct area) from torepair"));
        assertEquals(0, count("select count(*) from toverify where item < 500 or area <> 7"));
        // The three per-kind tables together hold as many rows as the items table.
        assertEquals(count("select count(*) from items"), count("select (select count(*) from toinspect) + (select count(*) from torepair) + (select count(*) from toverify)"));
        // Item names are unique within an area, which getIDByName(name, "items", area) needs.
        assertEquals(0, count("select count(*) from (select name, area from items group by name, area having count(*) > 1)"));
        assertEquals(9, count("select count(*) from ratings where _id between 1 and 9"));
    }

    @Test
    public void usersAndTasks() {
        DBUtilities.addUser("jsmith");
        DBUtilities.addUser("jsmith");
        // Adding the same user twice leaves one row.
        assertEquals(1, count("select count(*) from user"));

        addTask("T1", "GRMP - Rotation", "123", "12/21/2026");
        addTask("T2", "GRMP - Rotation", "456", "12/18/2026");
        addTask("T3", "GRMP - Rotation", "123", "01/02/2027");
        // Turns the object into an array by replacing its braces and gives it another owner, so it
        // must not count toward the test user's three tasks.
        DBUtilities.addWorkTasks(MainActivityTest.task("T9", "123", "12/01/2026").replace("jsmith", "other").replace("{", "[{").replace("}", "}]"));
        assertEquals(3, DBUtilities.getWorkTaskCount("jsmith"));
        assertEquals(0, DBUtilities.getCompletedWorkTaskCount("jsmith"));
        assertEquals("456 : Main Street", DBUtilities.getStoreNameAndNumber("T2"));
        // An unknown task gives an empty string rather than null.
        assertEquals("", DBUtilities.getStoreNameAndNumber("T404"));

        // Sorted by due date across the year's end; "0" lists every store, a number one store.
        DBUtilities.getWorkTaskList(ids, names, details, ticks, "0");
        // Ordered by date: 12/18/2026, then 12/21/2026, then 01/02/2027, although "01/02/2027"
        // would come first as plain text.
        assertEquals(Arrays.asList("T2", "T1", "T3"), ids);
        assertEquals("Store : 456 Main Street\n12 Main Street\n555-0101\nDue : 12/18/2026", details.get(0));
        DBUtilities.getWorkTaskList(ids, names, details, ticks, "123");
        assertEquals(Arrays.asList("T1", "T3"), ids);
        DBUtilities.getWorkTaskList(ids, names, details, ticks, "none");
        // A store with no tasks gives empty lists, so the earlier results must have been cleared.
        assertTrue(ids.isEmpty());

        DBUtilities.removeWorkTask("T1");
        assertEquals(2, DBUtilities.getWorkTaskCount("jsmith"));
        DBUtilities.cleanUpWorkTasks("jsmith");
        assertEquals(0, DBUtilities.getWorkTaskCount("jsmith"));
        // Cleanup removes only the named owner's tasks.
        assertEquals(1, DBUtilities.getWorkTaskCount("other"));
    }

    @Test
    public void areaListMarksTheTaskCompleteOnlyWithEveryAreaDoneAndOneNotesRow() {
        addTask("T1", "GRMP - Rotation", "0123", "12/21/2026");
        DBUtilities.getAreaList(names, ticks, "T1");
        // Only the six inspection areas are listed; the notes area 0 and verification area 7 are
        // not.
        assertEquals(Arrays.asList("Exterior", "Front of House", "Backline", "Restrooms", "Back of House", "Basement"), names);

        completeInspections("T1");
        DBUtilities.getAreaList(names, ticks, "T1");
        assertFalse(ticks.contains(android.R.drawable.checkbox_off_background));
        // Every area is done, but without a notes row the task still doesn't count as completed.
        assertEquals("without notes", 0, DBUtilities.getCompletedWorkTaskCount("jsmith"));

        DBUtilities.saveNotes("T1", new InspectionNotesActivity.CurrentValues());
        DBUtilities.saveRating("T1", 1, 1, 1, "");
        DBUtilities.getAreaList(names, ticks, "T1");
        // The count is read after getAreaList runs again, which the test relies on to record the
        // completion.
        assertEquals(1, DBUtilities.getCompletedWorkTaskCount("jsmith"));
    }

    @Test
    public void checkCompletedWorkTaskNeedsEveryInspectionRepairAndVerification() {
        addTask("T1", "GRMP - Rotation", "0123", "12/21/2026");
        completeInspections("T1");
        DBUtilities.checkCompletedWorkTask("T1");
        assertEquals(0, DBUtilities.getCompletedWorkTaskCount("jsmith"));

        // Areas 3 to 5 hold the repair items and items 501 to 503 the verification items;
        // completion needs every one of them rated.
        for (int area = 3; area < 6; area++) {
            DBUtilities.setNotApplicable("T1", area, "torepair");
        }
        for (int item = 501; item < 504; item++) {
            DBUtilities.saveRating("T1", 7, item, 8, "");
        }
        DBUtilities.checkCompletedWorkTask("T1");
        assertEquals(1, DBUtilities.getCompletedWorkTaskCount("jsmith"));

        // Deleting one verification row makes the next check count the task as not completed
        // again.
        MainActivity.dbHelper.getWritableDatabase().delete("inspections", "item = ?", new String[] {"501"});
        DBUtilities.checkCompletedWorkTask("T1");
        assertEquals(0, DBUtilities.getCompletedWorkTaskCount("jsmith"));
    }

    @Test
    public void downloadedTaskIsCompleteFromItsStoredResultsByWorkType() {
        // Results are stored before the tasks exist, so each task's tick must come from these rows
        // when it is downloaded.
        completeInspections("G1");
        // G1's repairs and verifications are rated too: their rows don't count against toinspect.
        DBUtilities.setNotApplicable("G1", 3, "torepair");
        DBUtilities.saveRating("G1", 7, 501, 8, "");
        completeInspections("X1");
        SanitizerActivity.CurrentValues sanitizer = new SanitizerActivity.CurrentValues();
        sanitizer.taskID = "S1";
        sanitizer.notes = " cleaned ";
        DBUtilities.saveSanitizer(sanitizer);

        addTask("G1", "GRMP - Rotation", "0123", "12/21/2026");
        addTask("G2", "GRMP - Rotation", "0123", "12/21/2026");
        addTask("S1", "Sanitizer", "0123", "12/21/2026");
        addTask("X1", "Other", "0123", "12/21/2026");

        DBUtilities.getWorkTaskList(ids, names, details, ticks, "0");
        assertEquals(Arrays.asList("G1", "G2", "S1", "X1"), ids);
        // G1 is ticked from its inspections, G2 has no results, S1 is ticked from its saved
        // sanitizer, and X1, of another work type, stays unticked although its inspections are
        // done.
        assertEquals(Arrays.asList(android.R.drawable.checkbox_on_background, android.R.drawable.checkbox_off_background,
                android.R.drawable.checkbox_on_background, android.R.drawable.checkbox_off_background), ticks);
    }

    @Test
    public void notApplicableReplacesOnlyItsOwnRangeOfTheArea() {
        DBUtilities.saveRating("T1", 3, 21, 3, "Worn");
        DBUtilities.saveRating("T1", 3, 301, 6, "Fixed");

        DBUtilities.setNotApplicable("T1", 3, "toinspect");
        // Area 3 has three inspection items; all are rated 5 afterwards, including item 21, whose
        // earlier rating of 3 is replaced.
        assertEquals(3, count("select count(*) from inspections where taskid = 'T1' and area = 3 and item < 300 and rating = 5"));
        // The repair rating is untouched by the inspection call.
        assertEquals(1, count("select count(*) from inspections where item = 301 and rating = 6"));

        DBUtilities.setNotApplicable("T1", 3, "torepair");
        // Area 3's two repair items are both rated 5, while its three inspection rows stay.
        assertEquals(2, count("select count(*) from inspections where area = 3 and item >= 300 and rating = 5"));
        assertEquals(3, count("select count(*) from inspections where area = 3 and item < 300"));
    }

    @Test
    public void notesAreSavedOncePerTaskAndReadBack() {
        assertFalse(DBUtilities.hasOptionalNote("T1"));
        InspectionNotesActivity.CurrentValues notes = new InspectionNotesActivity.CurrentValues();
        notes.optionalNotes = "Front door sticks";
        notes.hours = 2;
        notes.labourApproval = 80.5;
        DBUtilities.saveNotes("T1", notes);
        // Saving twice must still leave one notes row per task.
        DBUtilities.saveNotes("T1", notes);
        assertTrue(DBUtilities.hasOptionalNote("T1"));

        InspectionNotesActivity.CurrentValues read = new InspectionNotesActivity.CurrentValues();
        DBUtilities.getNotesValues("T1", read);
        assertEquals("Front door sticks", read.optionalNotes);
        assertEquals(2, read.hours);
        assertEquals(80.5, read.labourApproval, 0);
    }

    @Test
    public void sanitizerIsSavedReadBackAndSetsTheTasksFlag() {
        addTask("S1", "Sanitizer", "0123", "12/21/2026");
        SanitizerActivity.CurrentValues values = new SanitizerActivity.CurrentValues();
        values.taskID = "S1";
        values.workDescription = " Cleaned ";
        values.hours = 3;
        values.total = 120.25;
        DBUtilities.saveSanitizer(values);
        // Saving a sanitizer report sets the task's completed flag.
        assertEquals(1, DBUtilities.getCompletedWorkTaskCount("jsmith"));

        ArrayList<SanitizerActivity.CurrentValues> completed = new ArrayList<>();
        DBUtilities.getCompletedSanitizers(completed, "jsmith");
        assertEquals(1, completed.size());
        assertEquals("S1", completed.get(0).taskID);
        // The description comes back trimmed.
        assertEquals("Cleaned", completed.get(0).workDescription);
        assertEquals(3, completed.get(0).hours);
        assertEquals(120.25, completed.get(0).total, 0);

        values.workDescription = "  ";
        DBUtilities.saveSanitizer(values);
        // Saving again with a blank description and every other text field empty clears the flag.
        assertEquals(0, DBUtilities.getCompletedWorkTaskCount("jsmith"));
    }

    @Test
    public void completedInspectionsListNotesAsAreaZeroThenTheRatings() {
        completeInspections("T1");
        InspectionNotesActivity.CurrentValues notes = new InspectionNotesActivity.CurrentValues();
        notes.optionalNotes = "a:b";
        notes.internalNotes = "inside";
        notes.hours = 1;
        notes.minutes = 30;
        notes.materialsInternal = 12.5;
        DBUtilities.saveNotes("T1", notes);
        // The task is added after its results, as a download would add it.
        addTask("T1", "GRMP - Rotation", "0123", "12/21/2026");

        ArrayList<InspectionList> list = new ArrayList<>();
        DBUtilities.getCompletedInspections(list, "jsmith");
        assertEquals(1, list.size());
        InspectionList.InspectionItems first = list.get(0).items.get(0);
        assertEquals("0", first.Area);
        // The optional note is the first notes entry, under area "0"; its colon comes back as a
        // space, since the later entries join their values with colons.
        assertEquals("a b", first.Comment);
        // The second notes entry joins the hours, the minutes and a value written with two
        // decimals.
        assertEquals("1:30:0.00", list.get(0).items.get(1).Comment);
        assertEquals("inside:12.5:0.0", list.get(0).items.get(2).Comment);
        assertEquals("3", list.get(0).items.get(3).Item);
        // Four notes entries come before one entry per inspection row.
        assertEquals(4 + count("select count(*) from toinspect"), list.get(0).items.size());
        // The first rating row carries the 5 that completeInspections stored.
        assertEquals("5", list.get(0).items.get(4).Rating);
    }

    @Test
    public void lookUpsByNameAndId() {
        assertEquals(22, DBUtilities.getIDByName("Grill", "items", 3));
        // Item lookup is scoped to its area: "Grill" is item 22 in area 3, and the same name in
        // area 4 gives 0.
        assertEquals(0, DBUtilities.getIDByName("Grill", "items", 4));
        assertEquals(3, DBUtilities.getIDByName("Backline", "areas"));
        assertEquals(0, DBUtilities.getIDByName("Attic", "areas"));
        // Area 0 is named "Notes".
        assertEquals("Notes", DBUtilities.getNameByID(0, "areas"));
        assertEquals("Open Spaces", DBUtilities.getNameByID(7, "areas"));

        // The seven-argument saveRating also stores the internal notes and the checksum, and
        // getItemValues reads both back.
        DBUtilities.saveRating("T1", 3, 22, 3, "Worn", "Order part", 4);
        CurrentValues values = new CurrentValues();
        DBUtilities.getItemValues("T1", 3, 22, values);
        assertEquals(3, values.condition);
        assertEquals("Order part", values.internalNotes);
        assertEquals(4, values.chksum);
    }
}
