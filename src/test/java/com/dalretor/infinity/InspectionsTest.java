/*
 * Robolectric tests that walk the inspection screens from task T1's areas screen: opening the
 * inspect, repair and verify item lists, rating and saving items, marking a repair area not
 * applicable, and the rules for verification. setUp loads the one task on a fresh database and
 * builds AreasActivity. Every later screen is reached through open, which taps a row button,
 * checks the class the captured intent names, and builds that activity from it. Saved results are
 * read back from the database through stored. Ticks are compared by the drawable resource each row
 * image was created from.
 */
package com.dalretor.infinity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dalretor.infinity.Helpers.DBUtilities;
import com.dalretor.infinity.Inspections.AreasActivity;
import com.dalretor.infinity.Inspections.CurrentValues;
import com.dalretor.infinity.Inspections.InspectItemsActivity;
import com.dalretor.infinity.Inspections.RateItemActivity;
import com.dalretor.infinity.Inspections.RepairItemActivity;
import com.dalretor.infinity.Inspections.RepairItemsActivity;
import com.dalretor.infinity.Inspections.VerifyItemActivity;
import com.dalretor.infinity.Inspections.VerifyItemsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A task's areas, inspecting and rating items, repairs and verifications. */
@RunWith(RobolectricTestRunner.class)
public class InspectionsTest {

    /**
     * Platform checkbox drawables. TestSupport.tick returns the resource a row image was made
     * from, so comparing with these two tells ticked from unticked.
     */
    private static final int ON = android.R.drawable.checkbox_on_background;
    private static final int OFF = android.R.drawable.checkbox_off_background;

    /**
     * Kept as a controller so tests can pause and resume it, which is how area ticks get
     * refreshed.
     */
    private ActivityController<AreasActivity> areas;

    @Before
    public void setUp() {
        // Only the side effects are needed: a fresh database and a reset user name.
        TestSupport.startApp();
        MainActivity._username = "jsmith";
        DBUtilities.addWorkTasks("[" + MainActivityTest.task("T1", "0123", "12/21/2026") + "]");
        // The store label comes from the database; the first test expects "0123 : Main Street".
        Intent intent = new Intent().putExtra("TaskID", "T1").putExtra("Store", DBUtilities.getStoreNameAndNumber("T1"));
        areas = Robolectric.buildActivity(AreasActivity.class, intent).setup();
    }

    private ListView list(Activity activity, int id) {
        return activity.findViewById(id);
    }

    /** Taps a button of a row and returns the screen it opens. */
    private static <T extends Activity> ActivityController<T> open(Activity from, ListView list, int position, int button, Class<T> expected) {
        // row scrolls the row into view and lays it out first, so the button exists to be clicked.
        TestSupport.row(list, position).findViewById(button).performClick();
        // getNextStartedActivity removes the intent it returns, so each open sees only what its
        // own click started.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Checking the target class before building makes a wrong navigation fail here, not later
        // on a missing view.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup();
    }

    private static CurrentValues stored(int area, int item) {
        // The verification test reads condition 0 from this after a refused save.
        CurrentValues values = new CurrentValues();
        DBUtilities.getItemValues("T1", area, item, values);
        return values;
    }

    @Test
    public void areasListsTheTasksInspectionRepairAndVerificationAreas() {
        AreasActivity activity = areas.get();
        assertEquals("Inspect : T1", activity.getTitle().toString());
        assertEquals("0123 : Main Street", ((TextView) activity.findViewById(R.id.tvStore)).getText().toString());
        // The seeded data gives T1 six inspection areas, three repair areas and one verification
        // area.
        assertEquals(6, list(activity, R.id.lvAreas).getCount());
        assertEquals(3, list(activity, R.id.lvRepairs).getCount());
        assertEquals(1, list(activity, R.id.lvVerify).getCount());

        VerifyItemsActivity verify = open(activity, list(activity, R.id.lvVerify), 0, R.id.btnInspect, VerifyItemsActivity.class).get();
        assertEquals("Open Spaces", verify.getIntent().getStringExtra("AreaName"));
        // The verify row passes on its area's ID and name: area 7, Open Spaces.
        assertEquals(7, verify.getIntent().getIntExtra("AreaID", 0));
        InspectItemsActivity inspect = open(activity, list(activity, R.id.lvAreas), 5, R.id.btnInspect, InspectItemsActivity.class).get();
        // Row 5, the last inspection area, opens with area ID 6.
        assertEquals(6, inspect.getIntent().getIntExtra("AreaID", 0));
        RepairItemsActivity repair = open(activity, list(activity, R.id.lvRepairs), 2, R.id.btnRepairR, RepairItemsActivity.class).get();
        assertEquals("Back of House", repair.getIntent().getStringExtra("AreaName"));
    }

    @Test
    public void ratedItemIsSavedShownAgainAndTicked() {
        // Inspection row 2, whose first item is Fryers.
        ActivityController<InspectItemsActivity> items = open(areas.get(), list(areas.get(), R.id.lvAreas), 2, R.id.btnInspect, InspectItemsActivity.class);
        ListView itemList = list(items.get(), R.id.ItemsListView);
        assertEquals("Fryers", ((TextView) TestSupport.row(itemList, 0).findViewById(R.id.tvName)).getText().toString());

        RateItemActivity rate = open(items.get(), itemList, 0, R.id.btnInspect, RateItemActivity.class).get();
        // For this item the rate screen hides the second choice.
        assertEquals(View.GONE, rate.findViewById(R.id.rbTwo).getVisibility());
        ((RadioButton) rate.findViewById(R.id.rbThree)).setChecked(true);
        ((CheckBox) rate.findViewById(R.id.cbxBD)).setChecked(true);
        ((CheckBox) rate.findViewById(R.id.cbxPI)).setChecked(true);
        ((EditText) rate.findViewById(R.id.etComment)).setText("Worn");
        ((EditText) rate.findViewById(R.id.etInternalNote)).setText("Order part");
        rate.findViewById(R.id.btnSave).performClick();
        // Saving closes the rate screen.
        assertTrue(rate.isFinishing());

        // Rebuilding from the same intent shows that every field came back from the database,
        // including the SI box that stayed unchecked.
        RateItemActivity again = Robolectric.buildActivity(RateItemActivity.class, rate.getIntent()).setup().get();
        assertTrue(((RadioButton) again.findViewById(R.id.rbThree)).isChecked());
        assertTrue(((CheckBox) again.findViewById(R.id.cbxBD)).isChecked());
        assertFalse(((CheckBox) again.findViewById(R.id.cbxSI)).isChecked());
        assertTrue(((CheckBox) again.findViewById(R.id.cbxPI)).isChecked());
        assertEquals("Worn", ((EditText) again.findViewById(R.id.etComment)).getText().toString());
        assertEquals("Order part", ((EditText) again.findViewById(R.id.etInternalNote)).getText().toString());

        // The other two items are rated and left with Back, which saves too.
        for (int position = 1; position < 3; position++) {
            // Rating rows 1 and 2 completes every item of the area, which is what turns its tick
            // on.
            RateItemActivity next = open(items.get(), itemList, position, R.id.btnInspect, RateItemActivity.class).get();
            ((RadioButton) next.findViewById(R.id.rbOne)).setChecked(true);
            next.onBackPressed();
        }
        // Resuming reloads the item list so row 0 shows its tick.
        items.pause().resume();
        assertEquals(ON, TestSupport.tick(TestSupport.row(itemList, 0), R.id.ivComplete));
        areas.pause().resume();
        assertEquals(ON, TestSupport.tick(TestSupport.row(list(areas.get(), R.id.lvAreas), 2), R.id.ivComplete));
        // Area row 0 was never rated, so its tick stays off.
        assertEquals(OFF, TestSupport.tick(TestSupport.row(list(areas.get(), R.id.lvAreas), 0), R.id.ivComplete));
    }

    @Test
    public void repairIsSavedAndARepairAreaCanBeNotApplicable() {
        ActivityController<RepairItemsActivity> items = open(areas.get(), list(areas.get(), R.id.lvRepairs), 0, R.id.btnRepairR, RepairItemsActivity.class);
        // Repair row 0, item row 1: Grill Repair.
        RepairItemActivity repair = open(items.get(), list(items.get(), R.id.ItemsListView), 1, R.id.btnInspect, RepairItemActivity.class).get();
        assertEquals("Grill Repair", repair.getIntent().getStringExtra("ItemName"));
        RadioButton notRepaired = repair.findViewById(R.id.rbTwo);
        assertEquals("Not Repaired", notRepaired.getText().toString());
        notRepaired.setChecked(true);
        repair.findViewById(R.id.btnSave).performClick();
        // Not Repaired is stored as condition 7 for area 3, item 302.
        assertEquals(7, stored(3, 302).condition);

        ListView repairs = list(areas.get(), R.id.lvRepairs);
        TestSupport.row(repairs, 1).findViewById(R.id.btnNotApplicableR).performClick();
        // Not Applicable ticks repair row 1 at once, without a resume; row 0, with one item saved,
        // stays unticked.
        assertEquals(ON, TestSupport.tick(TestSupport.row(repairs, 1), R.id.ivCompleteR));
        assertEquals(OFF, TestSupport.tick(TestSupport.row(repairs, 0), R.id.ivCompleteR));
        // The not-applicable area stores condition 5 for its item 312 of area 4.
        assertEquals(5, stored(4, 312).condition);
    }

    @Test
    public void verificationSavesEightButRefusesNineWithoutCommentAndPhoto() {
        ActivityController<VerifyItemsActivity> items = open(areas.get(), list(areas.get(), R.id.lvVerify), 0, R.id.btnInspect, VerifyItemsActivity.class);
        ListView itemList = list(items.get(), R.id.ItemsListView);

        VerifyItemActivity verify = open(items.get(), itemList, 0, R.id.btnInspect, VerifyItemActivity.class).get();
        ((RadioButton) verify.findViewById(R.id.rbOne)).setChecked(true);
        verify.findViewById(R.id.btnSave).performClick();
        // The first verification choice stores condition 8 for item 501 of area 7.
        assertEquals(8, stored(7, 501).condition);

        VerifyItemActivity failed = open(items.get(), itemList, 1, R.id.btnInspect, VerifyItemActivity.class).get();
        ((RadioButton) failed.findViewById(R.id.rbTwo)).setChecked(true);
        // The second choice shows a warning before anything is saved.
        assertEquals(View.VISIBLE, failed.findViewById(R.id.tvWarning).getVisibility());
        // The first save has neither a comment nor a photo; the second has a comment but still no
        // photo.
        failed.findViewById(R.id.btnSave).performClick();
        ((EditText) failed.findViewById(R.id.etComment)).setText("Cracked");
        failed.findViewById(R.id.btnSave).performClick();
        // Condition is still 0, so neither save was stored; ImagesTest adds a photo and gets 9.
        assertEquals(0, stored(7, 503).condition);
    }
}
