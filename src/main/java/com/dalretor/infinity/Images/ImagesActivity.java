/*
 * Shows two buttons whose labels and enabled state follow the number of images that
 * Utilities.getImageCount finds in MainActivity._photoDirectory. The count is refreshed on every
 * resume and again after an upload. Review opens ReviewImagesActivity. Upload shows a dialog that
 * cannot be cancelled, runs Utilities.uploadImages on a background thread, and then, on the UI
 * thread, shows the uploaded count, recounts the images and closes the dialog.
 */
package com.dalretor.infinity.Images;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.dalretor.infinity.Helpers.Utilities;
import com.dalretor.infinity.MainActivity;
import com.dalretor.infinity.R;

public class ImagesActivity extends AppCompatActivity {

    /**
     * Assigned in onCreate, which runs before onResume, so they are set by the time setButtons
     * uses them.
     */
    Button btnReview, btnUpload;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_images);
        this.setTitle("Work Tasks / Images");

        btnReview = findViewById(R.id.btnReviewImages);
        btnUpload = findViewById(R.id.btnuploadImages);

    }

    @Override
    protected void onResume() {
        super.onResume();

        setButtons();
    }

    /**
     * With a count of 0 both buttons read "... 0 Image(s)", are disabled and turn red; with a
     * count of 3 they are enabled and black.
     */
    private void setButtons(){

        int imageCount = Utilities.getImageCount(MainActivity._photoDirectory);

        btnReview.setText(String.format("Review %d Image(s)", imageCount));
        btnUpload.setText(String.format("Upload %d Image(s)", imageCount));

        btnReview.setEnabled(imageCount > 0);
        btnUpload.setEnabled(imageCount > 0);

        if(btnReview.isEnabled()){
            btnReview.setTextColor(Color.BLACK);
        }
        else
        {
            btnReview.setTextColor(Color.RED);
        }
        if(btnUpload.isEnabled()){
            btnUpload.setTextColor(Color.BLACK);
        }
        else
        {
            btnUpload.setTextColor(Color.RED);
        }
    }

    public void reviewImages(View view){

        // Fire Intent to review images

        Intent createIntent = new Intent(ImagesActivity.this, ReviewImagesActivity.class);
        ImagesActivity.this.startActivity(createIntent);

    }


    public void uploadImages(View view){

        // Dialog shown while the images upload
        AlertDialog.Builder builder = new AlertDialog.Builder(ImagesActivity.this);
        // Without setCancelable(false) the user could close the dialog while the thread is still
        // running; here only the completion runnable dismisses it.
        builder.setCancelable(false);
        builder.setView(R.layout.layout_upload_images);

        final AlertDialog uploadDialog = builder.create();

        Thread thread = new Thread(new Runnable(){
            public void run(){
                final int uploaded = Utilities.uploadImages();

                // The toast, the button updates and the dismiss must run on the UI thread, not on
                // the upload thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), String.format("%d Image(s) uploaded",uploaded), Toast.LENGTH_SHORT).show();
                        setButtons();
                        uploadDialog.dismiss();
                    }
                });
            }
        });

        // Display the upload dialog

        uploadDialog.show();
        // The dialog is shown before the thread starts, so the upload cannot finish and call
        // dismiss before the dialog is visible.
        thread.start();

    }

}
