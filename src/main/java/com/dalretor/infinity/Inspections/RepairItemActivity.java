/*
 * Repair variant of the item screen. It reuses the rating layout but offers three choices tagged
 * with rating IDs 6, 7 and 5, and hides the other two buttons. The listener copies the chosen
 * button's tag into currentRating. onCreate restores a saved condition by checking the matching
 * button and refills the comment. saveData stores the rating and comment through the five-argument
 * DBUtilities.saveRating on back press, on save, and before the camera; onResume refreshes the
 * pending image count.
 */
package com.dalretor.infinity.Inspections;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dalretor.infinity.Helpers.DBUtilities;
import com.dalretor.infinity.Helpers.Utilities;
import com.dalretor.infinity.R;

public class RepairItemActivity extends AppCompatActivity {

    /**
     * Holds this instance so it can be handed to Utilities.takeAPicture.
     */
    private RepairItemActivity activity;

    private String taskID, store, storeNumber, area, item;
    private Integer areaID, itemID;
    private Integer currentRating, imageCount;
    private TextView tvStore, tvArea, tvItem, tvImagesFound;
    private EditText etComment;
    private RadioGroup ratingsGroup;
    private Button saveButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rate_item);

        activity = this;

        Intent intent = getIntent();
        this.taskID = intent.getStringExtra("TaskID");
        this.store = intent.getStringExtra("Store");

        this.area = intent.getStringExtra("AreaName");
        this.item = intent.getStringExtra("ItemName");

        this.areaID = intent.getIntExtra("AreaID", 0);
        this.itemID = intent.getIntExtra("ItemID", 0);

        // The store number is the trimmed text before the first colon of the store extra; "12 :
        // North" gives "12".
        String temp[] = store.split(":");
        this.storeNumber = temp[0].trim();

        setTitle(String.format("Inspect : %s", this.taskID));

        tvStore = findViewById(R.id.tvStore);
        tvArea = findViewById(R.id.tvArea);
        tvItem = findViewById(R.id.tvItem);

        saveButton = findViewById(R.id.btnSave);

        RadioButton rb = findViewById(R.id.rbOne);
        rb.setText(DBUtilities.getNameByID(6, "ratings"));
        // The tag carries the ratings ID itself, so the on-screen order (6, 7, then 5) does not
        // have to follow the IDs.
        rb.setTag(6);

        rb = findViewById(R.id.rbTwo);
        rb.setText(DBUtilities.getNameByID(7, "ratings"));
        rb.setTag(7);

        rb = findViewById(R.id.rbThree);
        rb.setText(DBUtilities.getNameByID(5, "ratings"));
        rb.setTag(5);

        rb = findViewById(R.id.rbFour);
        rb.setVisibility(View.GONE);

        rb = findViewById(R.id.rbFive);
        rb.setVisibility(View.GONE);

        etComment = findViewById(R.id.etComment);

        tvImagesFound = findViewById(R.id.tvImagesFound);
        ratingsGroup = findViewById(R.id.rgCause);

        tvStore.setText(this.store);
        tvArea.setText(this.area);
        tvItem.setText(this.item);

        imageCount = 0;
        currentRating = 0;

        // Registered before restoring, so setChecked in the restore switch fires this listener and
        // sets currentRating from the tag.
        ratingsGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                                                    @Override
                                                    public void onCheckedChanged(RadioGroup radioGroup, int i) {
                                                        View rb = ratingsGroup.findViewById(i);
                                                        // The cast relies on every checkable button carrying
                                                        // an Integer tag; only the three tagged buttons are
                                                        // visible.
                                                        currentRating = (Integer) rb.getTag();

                                                        saveButton.setClickable(true);
                                                    }
                                                }
        );

        CurrentValues currentValues = new CurrentValues();
        DBUtilities.getItemValues(this.taskID, this.areaID, this.itemID, currentValues);

        if (currentValues.condition > 0) {
            // Maps the stored condition back to a child position. A positive condition other than
            // 6, 7 or 5 checks nothing but still makes save clickable; currentRating then stays 0,
            // so saveData writes nothing.
            switch (currentValues.condition) {
                case 6:
                    rb = (RadioButton) ratingsGroup.getChildAt(0);
                    rb.setChecked(true);
                    break;
                case 7:
                    rb = (RadioButton) ratingsGroup.getChildAt(1);
                    rb.setChecked(true);
                    break;
                case 5:
                    rb = (RadioButton) ratingsGroup.getChildAt(2);
                    rb.setChecked(true);
                    break;
            }

            saveButton.setClickable(true);
        }else {
            saveButton.setClickable(false);
        }

        etComment.setText(currentValues.comment);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Recomputed on each resume, so pictures taken through takePicture show up on return.
        imageCount = Utilities.getImageCount(this.taskID, this.storeNumber, this.areaID, this.itemID);
        tvImagesFound.setText(String.format("Images to Upload : %d", imageCount));
    }

    public void takePicture(View view) {

        // Saves the chosen rating and comment before the camera starts; without a rating nothing
        // is stored.
        if (currentRating > 0) {
            saveData();
        }

        Utilities.takeAPicture(taskID, storeNumber, areaID, itemID, activity);
    }

    public void saveAndReturn(View view) {
        saveData();
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Leaving through the up arrow does not call saveData, unlike the back key.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed(){
        saveData();
        finish();
    }

    private void saveData() {
        // This form stores only rating and comment, with no checkbox sum or internal note.
        if (currentRating > 0) {
            DBUtilities.saveRating(this.taskID, this.areaID, this.itemID, this.currentRating, etComment.getText().toString().trim());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only delegates to the superclass; camera results get no handling here.
        super.onActivityResult(requestCode, resultCode, data);
    }

}
