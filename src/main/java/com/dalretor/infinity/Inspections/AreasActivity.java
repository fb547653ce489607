/*
 * Shows one task's work in three lists: areas to inspect, areas to repair, and the verification
 * area. Each list has a name list and a tick list that DBUtilities fills and an adapter reads by
 * position. The task ID and store text arrive as intent extras and are passed on, together with an
 * area ID found by name in the areas table, to whichever items activity a tap opens. The lists are
 * refilled on every resume, and a repair area can be marked not applicable from here.
 */
package com.dalretor.infinity.Inspections;

import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalretor.infinity.Helpers.DBUtilities;
import com.dalretor.infinity.R;

import java.util.ArrayList;

/**
 * Lists a task's inspection, repair and verification areas, each with its tick, and opens the items
 * of the one tapped.
 */
public class AreasActivity extends AppCompatActivity {

    /**
     * Both come from the "TaskID" and "Store" extras; the store text is only shown and forwarded.
     */
    private String taskID, store;
    private TextView tvStore;
    ListView lvAreas, lvRepairs, lvVerify;
    /**
     * Each name list and its tick list must keep the same length and order, because the adapters
     * read both by the same position; the adapters hold these exact instances, so the fields are
     * filled in place and never reassigned.
     */
    ArrayList<String> areaNameArray = new ArrayList<>();
    ArrayList<Integer> areaCompleteArray = new ArrayList<>();
    ArrayList<String> repairNameArray = new ArrayList<>();
    ArrayList<Integer> repairCompleteArray = new ArrayList<>();
    ArrayList<String> verifyNameArray = new ArrayList<>();
    ArrayList<Integer> verifyCompleteArray = new ArrayList<>();
    ItemListAdapter areaListAdapter, verifyListAdapter;
    RepairListAdapter repairListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_areas);

        Intent intent = getIntent();
        this.taskID = intent.getStringExtra("TaskID");
        this.store = intent.getStringExtra("Store");

        setTitle(String.format("Inspect : %s", this.taskID));

        tvStore = findViewById(R.id.tvStore);
        tvStore.setText(this.store);

        // The adapters are built once over the field lists; showAreas changes the lists' contents
        // and then notifies, so no adapter is rebuilt.
        areaListAdapter = new ItemListAdapter(this, areaNameArray, areaCompleteArray);
        lvAreas = findViewById(R.id.lvAreas);
        lvAreas.setAdapter(areaListAdapter);

        repairListAdapter = new RepairListAdapter(this, repairNameArray, repairCompleteArray);
        lvRepairs = findViewById(R.id.lvRepairs);
        lvRepairs.setAdapter(repairListAdapter);

        verifyListAdapter = new ItemListAdapter(this, verifyNameArray, verifyCompleteArray);
        lvVerify = findViewById(R.id.lvVerify);
        lvVerify.setAdapter(verifyListAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshed on every resume so the ticks follow the items done meanwhile.
        showAreas();
    }

    /**
     * All three lists are filled before any adapter is notified.
     */
    private void showAreas() {
        DBUtilities.getAreaList(areaNameArray, areaCompleteArray, this.taskID);
        DBUtilities.getRepairsList(repairNameArray, repairCompleteArray, this.taskID);
        DBUtilities.getVerifyList(verifyNameArray, verifyCompleteArray, this.taskID);
        areaListAdapter.notifyDataSetChanged();
        repairListAdapter.notifyDataSetChanged();
        verifyListAdapter.notifyDataSetChanged();
    }

    /**
     * Opens the tapped inspection or verification area; the row's list tells which.
     */
    public void taskInspect(View view) {
        // The row layout is relied on: the tapped view sits in a ConstraintLayout whose second
        // child is the name TextView. A row whose list is lvVerify opens verification; any other
        // list, i.e. the areas list, opens inspection.
        ConstraintLayout cl = (ConstraintLayout) view.getParent();
        TextView tv = (TextView) cl.getChildAt(1);

        if (cl.getParent() == lvVerify) {
            openArea(VerifyItemsActivity.class, (String) tv.getText());
        } else {
            openArea(InspectItemsActivity.class, (String) tv.getText());
        }
    }

    public void repairInspect(View view) {
        openArea(RepairItemsActivity.class, repairName(view));
    }

    /**
     * Rates every repair item of the area not applicable, then refreshes the ticks.
     */
    public void repairNotApplicable(View view) {
        // An area name missing from the areas table looks up as 0, as DBUtilitiesTest shows for
        // "Attic", so the rating would be stored under area 0.
        DBUtilities.setNotApplicable(this.taskID, (int) DBUtilities.getIDByName(repairName(view), "areas"), "torepair");
        showAreas();
    }

    /**
     * Unlike taskInspect, this finds the name by its view ID tvNameR rather than by child
     * position.
     */
    private String repairName(View view) {
        TextView tv = ((View) view.getParent()).findViewById(R.id.tvNameR);
        return (String) tv.getText();
    }

    private void openArea(Class<?> activityClass, String name) {
        Intent intent = new Intent(this, activityClass);

        intent.putExtra("TaskID", this.taskID);
        intent.putExtra("Store", this.store);

        // Put as an int because InspectItemsActivity reads it with getIntExtra, which would fall
        // back to 0 for an extra of another type.
        intent.putExtra("AreaID", (int) DBUtilities.getIDByName(name, "areas"));
        intent.putExtra("AreaName", name);

        startActivity(intent);
    }
}
