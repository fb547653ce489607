/*
 * Screen for rating one inspection item. It reads the task, store, area and item from the
 * launching intent, labels the radio buttons from the ratings table, and restores any saved
 * rating, checkboxes, comment and internal note via DBUtilities.getItemValues. The radio group
 * listener tracks the chosen rating and enables saving. saveData writes everything back with
 * DBUtilities.saveRating on back press, on save, and before the camera opens; onResume refreshes
 * the count of images waiting for upload.
 */
package com.dalretor.infinity.Inspections;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dalretor.infinity.Helpers.DBUtilities;
import com.dalretor.infinity.Helpers.Utilities;
import com.dalretor.infinity.R;

public class RateItemActivity extends AppCompatActivity {

    private String taskID, store, storeNumber, area, item;
    /**
     * checkSum packs the three checkboxes into one number: BD adds 1, SI adds 3 and PI adds 5.
     * Each of the seven non-empty combinations gets a distinct sum (1, 3, 4, 5, 6, 8, 9), which
     * onCreate decodes.
     */
    private Integer areaID, itemID, checkSum;
    private Integer currentRating, imageCount;
    private TextView tvStore, tvArea, tvItem, tvImagesFound, tvCBX;
    private EditText etComment, etInternalNotes;
    private RadioGroup ratingsGroup;
    private Button saveButton;
    private CheckBox cbxBD, cbxSI, cbxPI;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rate_item);

        Intent intent = getIntent();
        this.taskID = intent.getStringExtra("TaskID");
        this.store = intent.getStringExtra("Store");

        this.area = intent.getStringExtra("AreaName");
        this.item = intent.getStringExtra("ItemName");

        this.areaID = intent.getIntExtra("AreaID", 0);
        this.itemID = intent.getIntExtra("ItemID", 0);

        // The store extra is taken as number, colon, name. The trimmed text before the first colon
        // becomes the store number used for image lookup and capture; for example, "12 : North"
        // gives "12".
        String temp[] = store.split(":");
        this.storeNumber = temp[0].trim();

        setTitle(String.format("Inspect : %s", this.taskID));

        tvStore = findViewById(R.id.tvStore);
        tvArea = findViewById(R.id.tvArea);
        tvItem = findViewById(R.id.tvItem);
        tvCBX = findViewById(R.id.tvCBXS);
        tvCBX.setVisibility(View.VISIBLE);
        cbxBD = findViewById(R.id.cbxBD);
        cbxSI = findViewById(R.id.cbxSI);
        cbxPI = findViewById(R.id.cbxPI);
        cbxBD.setVisibility(View.VISIBLE);
        cbxSI.setVisibility(View.VISIBLE);
        cbxPI.setVisibility(View.VISIBLE);

        saveButton = findViewById(R.id.btnSave);

        // Labels come from the ratings table for IDs 1 to 5. Buttons two and four are hidden with
        // GONE, which keeps them as children of the group, so the position arithmetic in the
        // listener still lines up with these IDs.
        RadioButton rb = findViewById(R.id.rbOne);
        rb.setText(DBUtilities.getNameByID(1, "ratings"));

        rb = findViewById(R.id.rbTwo);
        rb.setText(DBUtilities.getNameByID(2, "ratings"));
        rb.setVisibility(View.GONE);

        rb = findViewById(R.id.rbThree);
        rb.setText(DBUtilities.getNameByID(3, "ratings"));

        rb = findViewById(R.id.rbFour);
        rb.setText(DBUtilities.getNameByID(4, "ratings"));
        rb.setVisibility(View.GONE);

        rb = findViewById(R.id.rbFive);
        rb.setText(DBUtilities.getNameByID(5, "ratings"));

        etComment = findViewById(R.id.etComment);
        etInternalNotes = findViewById(R.id.etInternalNote);

        tvImagesFound = findViewById(R.id.tvImagesFound);
        ratingsGroup = findViewById(R.id.rgCause);

        tvStore.setText(this.store);
        tvArea.setText(this.area);
        tvItem.setText(this.item);

        saveButton.setClickable(false);

        imageCount = 0;
        currentRating = 0;
        checkSum = 0;

        // The listener is registered before the saved values are restored. Calling setChecked in
        // the restore step therefore also fires it and sets currentRating, so a restored rating is
        // saved again on leaving.
        ratingsGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                                                    @Override
                                                    public void onCheckedChanged(RadioGroup radioGroup, int i) {
                                                        View rb = ratingsGroup.findViewById(i);
                                                        int idx = ratingsGroup.indexOfChild(rb);

                                                        // The rating is the checked child's position plus
                                                        // one, assuming the children run rbOne to rbFive in
                                                        // order. Checking rbThree, at position 2, gives
                                                        // rating 3.
                                                        currentRating = idx + 1;

                                                        saveButton.setClickable(true);
                                                    }
                                                }
        );

        CurrentValues currentValues = new CurrentValues();
        DBUtilities.getItemValues(this.taskID, this.areaID, this.itemID, currentValues);

        if (currentValues.condition > 0) {
            // This reverses the listener's mapping: a stored condition of 5 checks the child at
            // position 4.
            RadioButton rbx = (RadioButton)ratingsGroup.getChildAt(currentValues.condition - 1);
            rbx.setChecked(true);
            saveButton.setClickable(true);
        }else {
            saveButton.setClickable(false);
        }

        // Decodes the sum written by saveData. For example, 6 can only be 1 + 5, so BD and PI are
        // checked. Zero or any unlisted value leaves all three boxes unchecked.
        switch (currentValues.chksum) {
            case 1:
                cbxBD.setChecked(true);
                break;
            case 3:
                cbxSI.setChecked(true);
                break;
            case 4:
                cbxBD.setChecked(true);
                cbxSI.setChecked(true);
                break;
            case 5:
                cbxPI.setChecked(true);
                break;
            case 6:
                cbxBD.setChecked(true);
                cbxPI.setChecked(true);
                break;
            case 8:
                cbxSI.setChecked(true);
                cbxPI.setChecked(true);
                break;
            case 9:
                cbxBD.setChecked(true);
                cbxSI.setChecked(true);
                cbxPI.setChecked(true);
                break;
        }

        etComment.setText(currentValues.comment);
        etInternalNotes.setText(currentValues.internalNotes);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, including after the camera, so the count includes
        // pictures just taken.
        imageCount = Utilities.getImageCount(this.taskID, this.storeNumber, this.areaID, this.itemID);
        tvImagesFound.setText(String.format("Images to Upload : %d", imageCount));
    }

    public void takePicture(View view) {
        // Current input is saved before the camera starts, but only once a rating is chosen.
        if (currentRating > 0) {
            saveData();
        }

        Utilities.takeAPicture(taskID, storeNumber, areaID, itemID, this);
    }

    public void saveAndReturn(View view) {
        saveData();
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow only finishes; unlike the back key, it does not call saveData.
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
        // Reset first so that repeated saves recompute the sum instead of adding to the last one.
        checkSum = 0;

        // Nothing is written while no rating is chosen, so checkboxes and texts entered without a
        // rating are dropped on leaving.
        if (currentRating > 0) {
            if (cbxBD.isChecked()) {
                checkSum += 1;
            }

            if (cbxSI.isChecked()) {
                checkSum += 3;
            }

            if (cbxPI.isChecked()) {
                checkSum += 5;
            }

            DBUtilities.saveRating(this.taskID, this.areaID, this.itemID, currentRating, etComment.getText().toString().trim(), etInternalNotes.getText().toString().trim(), checkSum);
        }
    }
}
