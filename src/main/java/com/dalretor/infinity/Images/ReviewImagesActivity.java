/*
 * Lists the stored images through three parallel lists filled by Utilities.getImageList, with an
 * ImageListAdapter built over those same list objects. Each resume clears and reloads the lists.
 * The preview and delete handlers are called from a row's child view: they find the row's position
 * through its parent chain and then look up the image name at that index. Preview hands the name
 * to ShowImageActivity as "photoName". Delete asks for confirmation, removes the image, then
 * reloads the lists and notifies the adapter.
 */
package com.dalretor.infinity.Images;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.dalretor.infinity.Helpers.Utilities;
import com.dalretor.infinity.R;

import java.util.ArrayList;

public class ReviewImagesActivity extends AppCompatActivity {

    ImageListAdapter imageListAdapter;
    ListView listView;

    /**
     * Kept in step with each other: the same index refers to the same image in all three lists,
     * and they are always cleared and refilled together.
     */
    ArrayList<String> imageNameArray = new ArrayList<>();
    ArrayList<String> imageInfoArray = new ArrayList<>();
    ArrayList<Bitmap> imagePhotosArray = new ArrayList<>();

    /**
     * Replaced with a new listener on every delete, each one holding the path of that row.
     */
    private DialogInterface.OnClickListener dialogClickListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_review_images);
        this.setTitle("Work Tasks / Review Images");

    }

    @Override
    protected void onResume() {
        super.onResume();

        // The lists are cleared first so that coming back to this screen does not add every image
        // a second time.
        imageNameArray.clear();
        imageInfoArray.clear();
        imagePhotosArray.clear();

        imageListAdapter = new ImageListAdapter(ReviewImagesActivity.this, imageNameArray, imageInfoArray, imagePhotosArray);
        listView = findViewById(R.id.ImagesListView);
        listView.setAdapter(imageListAdapter);

        // Filled after setAdapter, which works because the adapter holds these same list objects
        // and the list view reads them when it lays out its rows.
        Utilities.getImageList(imageNameArray, imageInfoArray, imagePhotosArray);

    }

    /**
     * Needs the clicked view's parent to be a ConstraintLayout row that sits directly inside the
     * ListView, or a cast fails. If the row is not found, getPositionForView returns -1 and the
     * list lookup throws.
     */
    public void previewImage(View view){
        // Find the position based on our parent

        ConstraintLayout cl = (ConstraintLayout) view.getParent();
        ListView  lv = (ListView) cl.getParent();
        int pos = lv.getPositionForView(cl);

        // Get photo name

        String photoName = imageNameArray.get(pos);

        Intent imageIntent = new Intent(ReviewImagesActivity.this, ShowImageActivity.class);
        imageIntent.putExtra("photoName", photoName);
        ReviewImagesActivity.this.startActivity(imageIntent);

    }

    /**
     * The name at the row's position is captured as a final value so the dialog listener can use
     * it after this method returns.
     */
    public void deleteImage(View view) {

        // Find the position based on our parent
        ConstraintLayout cl = (ConstraintLayout) view.getParent();
        ListView  lv = (ListView) cl.getParent();
        int pos = lv.getPositionForView(cl);

        // Get photo name and path

        final String imagePath = imageNameArray.get(pos);

        dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    // If removeImage throws, a toast reports it, but the list is reloaded either
                    // way.
                    case DialogInterface.BUTTON_POSITIVE:
                        // Delete the Image
                        try {
                            Utilities.removeImage(imagePath);
                        } catch (Exception e) {
                            Toast.makeText(getApplicationContext(), "Image could not be deleted", Toast.LENGTH_SHORT).show();
                        }
                        // Dialog clicks already arrive on the UI thread, so runOnUiThread runs
                        // this block at once.
                        ReviewImagesActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                imageNameArray.clear();
                                imageInfoArray.clear();
                                imagePhotosArray.clear();
                                // Rebuilt from storage rather than by removing one entry, so all
                                // three lists stay aligned with what is actually on disk.
                                Utilities.getImageList(imageNameArray, imageInfoArray, imagePhotosArray);
                                imageListAdapter.notifyDataSetChanged();
                            }
                        });
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        //No button clicked
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Are you sure you want to delete this image ?").setPositiveButton("Yes", dialogClickListener)
                .setNegativeButton("No", dialogClickListener);
        AlertDialog dialog = builder.create();

        // The dialog must be shown before getButton is called, because the buttons return null
        // until then.
        dialog.show();

        int greenColor = ContextCompat.getColor(ReviewImagesActivity.this, R.color.go_green);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(greenColor);
        // Makes No the focused button, so confirming deletion takes a deliberate press of Yes.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setFocusable(true);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setFocusableInTouchMode(true);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).requestFocus();



    }

}
