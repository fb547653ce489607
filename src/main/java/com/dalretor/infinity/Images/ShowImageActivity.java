/*
 * Shows a single image. It reads the "photoName" extra that ReviewImagesActivity puts in the
 * intent, loads the bitmap through Utilities.getImageBitmap and sets it on ivImage. If the extra
 * is missing, getStringExtra returns null and that null is passed along unchanged.
 */
package com.dalretor.infinity.Images;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.dalretor.infinity.Helpers.Utilities;
import com.dalretor.infinity.R;

public class ShowImageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_show_image);

        ImageView ivImage = findViewById(R.id.ivImage);

        this.setTitle("Image Preview");

        Intent intent = getIntent();
        String photoName = intent.getStringExtra("photoName");

        Bitmap image = Utilities.getImageBitmap(photoName);
        ivImage.setImageBitmap(image);
    }
}
