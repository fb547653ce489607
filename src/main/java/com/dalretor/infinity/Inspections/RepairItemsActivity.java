/*
 * Lists the items of one area that the "torepair" query returns and opens RepairItemActivity for
 * the tapped row. onCreate reads the task, store and area from the intent. onResume rebuilds the
 * list every time the screen returns to the front, so changes saved in the item screen are
 * reflected.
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

public class RepairItemsActivity extends AppCompatActivity {

    private String taskID, store, area;
    private Integer areaID;
    private TextView tvStore, tvArea, tvItem;
    ListView listView;
    ArrayList<String> itemNameArray = new ArrayList<>();
    ArrayList<Integer> itemCompleteArray = new ArrayList<>();
    ItemListAdapter itemListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inspect_items);

        Intent intent = getIntent();
        this.taskID = intent.getStringExtra("TaskID");
        this.store = intent.getStringExtra("Store");
        this.area = intent.getStringExtra("AreaName");
        this.areaID = intent.getIntExtra("AreaID",0);

        setTitle(String.format("Inspect : %s", this.taskID));

        tvStore = findViewById(R.id.tvStore);
        tvStore.setText(this.store);

        tvArea = findViewById(R.id.tvArea);
        tvArea.setText(this.area);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // The adapter wraps the same two lists that getItemList then fills with names and
        // completion images for this task and area, using the "torepair" filter.
        itemListAdapter = new ItemListAdapter(this, itemNameArray, itemCompleteArray);
        listView = findViewById(R.id.ItemsListView);
        listView.setAdapter(itemListAdapter);

        DBUtilities.getItemList(itemNameArray, itemCompleteArray, this.taskID, this.areaID, "torepair");
    }

    public void taskInspect(View view) {
        ConstraintLayout cl = (ConstraintLayout)view.getParent();

        // Assumes the tapped view sits in a ConstraintLayout row whose second child is the item's
        // name TextView.
        TextView tv = (TextView)cl.getChildAt(1);

        String name = (String)tv.getText();
        // The ID is looked up from the displayed name within this area, so the name has to
        // identify the item inside the area.
        Integer itemID =  (int)DBUtilities.getIDByName(name, "items", this.areaID);

        Intent intent = new Intent(this, RepairItemActivity.class);

        // The extras use the keys RepairItemActivity reads in onCreate; ItemID and AreaID are read
        // back as ints with a default of 0.
        intent.putExtra("TaskID", this.taskID);
        intent.putExtra("Store", this.store);

        intent.putExtra("AreaID", this.areaID);
        intent.putExtra("AreaName", this.area);

        intent.putExtra("ItemID", itemID);
        intent.putExtra("ItemName", name);

        startActivity(intent);
    }
}
