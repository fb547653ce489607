/*
 * Verification variant of the item screen. It reuses the rating layout with two choices tagged as
 * rating IDs 8 and 9 and hides the other three buttons. Choosing 9 reveals a warning text.
 * onCreate restores a saved condition and comment. saveData stores the rating unconditionally for
 * 8, but for 9 only when a comment and at least one pending image exist; it runs on back press, on
 * save and before the camera. onResume keeps imageCount current for that check.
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

public class VerifyItemActivity extends AppCompatActivity {

    /**
     * Holds this instance so it can be handed to Utilities.takeAPicture.
     */
    private VerifyItemActivity activity;

    private String taskID, store, storeNumber, area, item;
    private Integer areaID, itemID;
    private Integer currentRating, imageCount;
    private TextView tvStore, tvArea, tvItem, tvImagesFound, tvWarn;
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
        tvWarn = findViewById(R.id.tvWarning);

        saveButton = findViewById(R.id.btnSave);

        RadioButton rb = findViewById(R.id.rbOne);
        rb.setText(DBUtilities.getNameByID(8, "ratings"));
        // The tags hold the ratings IDs that the listener copies into currentRating and saveData
        // compares against.
        rb.setTag(8);

        rb = findViewById(R.id.rbTwo);
        rb.setText(DBUtilities.getNameByID(9, "ratings"));
        rb.setTag(9);

        rb = findViewById(R.id.rbThree);
        rb.setVisibility(View.GONE);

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

        // Registered before restoring, so setChecked in the restore switch also sets currentRating
        // and shows or hides the warning.
        ratingsGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                                                    @Override
                                                    public void onCheckedChanged(RadioGroup radioGroup, int i) {
                                                        View rb = ratingsGroup.findViewById(i);
                                                        currentRating = (Integer) rb.getTag();

                                                        // The warning is visible only while rating 9 is
                                                        // selected; switching back to 8 hides it again.
                                                        if (currentRating == 9) {
                                                            tvWarn.setVisibility(View.VISIBLE);
                                                        } else {
                                                            tvWarn.setVisibility(View.GONE);
                                                        }
                                                        saveButton.setClickable(true);
                                                    }
                                                }
        );

        CurrentValues currentValues = new CurrentValues();
        DBUtilities.getItemValues(this.taskID, this.areaID, this.itemID, currentValues);

        if (currentValues.condition > 0) {
            // Maps 8 to the first child and 9 to the second. Any other positive condition checks
            // nothing but leaves save clickable, and saveData then writes nothing.
            switch (currentValues.condition) {
                case 8:
                    rb = (RadioButton) ratingsGroup.getChildAt(0);
                    rb.setChecked(true);
                    break;
                case 9:
                    rb = (RadioButton) ratingsGroup.getChildAt(1);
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

        // imageCount is refreshed here after each return, including from the camera. saveData uses
        // it to decide whether a rating of 9 may be stored.
        imageCount = Utilities.getImageCount(this.taskID, this.storeNumber, this.areaID, this.itemID);
        tvImagesFound.setText(String.format("Images to Upload : %d", imageCount));
    }

    public void takePicture(View view) {

        // Saves before the camera only when a rating is set. For rating 9, this save is skipped
        // until a comment and an image exist.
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
        // The up arrow finishes without calling saveData.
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
        // Rating 8 is always stored with the trimmed comment. Rating 9 needs a non-empty trimmed
        // comment and imageCount above 0: with comment "cracked" and 0 images nothing is written,
        // and once onResume reports 1 image the same input is saved.
        if (currentRating == 8) {
            DBUtilities.saveRating(this.taskID, this.areaID, this.itemID, this.currentRating, etComment.getText().toString().trim());
        } else if (currentRating == 9 && etComment.getText().toString().trim().length() > 0 && imageCount > 0) {
            DBUtilities.saveRating(this.taskID, this.areaID, this.itemID, this.currentRating, etComment.getText().toString().trim());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only delegates to the superclass; camera results are picked up through onResume instead.
        super.onActivityResult(requestCode, resultCode, data);
    }

}
