/*
 * Feeds a list view from three parallel lists that share one index per row. The name list goes to
 * the superclass, so it sets the row count, while each row shows the info text and bitmap at the
 * same position. The lists are held by reference, so callers fill them and then notify the
 * adapter. The info and photo lists must be at least as long as the name list.
 */
package com.dalretor.infinity.Images;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalretor.infinity.R;

import java.util.ArrayList;

public class ImageListAdapter extends ArrayAdapter {

    private final Activity context;
    private final ArrayList<String> imageNameArray;
    private final ArrayList<String> imageInfoArray;
    private final ArrayList<Bitmap> imagePhotoArray;


    public ImageListAdapter(Activity context, ArrayList<String> imageNameArray, ArrayList<String> imageInfoArray, ArrayList<Bitmap> imagePhotoArray) {
        super(context, R.layout.image_row, imageNameArray);

        this.context = context;
        this.imageNameArray = imageNameArray;
        this.imageInfoArray = imageInfoArray;
        this.imagePhotoArray = imagePhotoArray;
    }

    /**
     * Ignores the recycled view and inflates a fresh image_row on every call, with no root, then
     * fills its text and image from the given position.
     */
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();
        View rowView = inflater.inflate(R.layout.image_row, null, true);

        ImageView imageView = rowView.findViewById(R.id.ivPhoto);



        TextView txtTitle = rowView.findViewById(R.id.tvName);


        txtTitle.setText(imageInfoArray.get(position));

        imageView.setImageBitmap(imagePhotoArray.get(position));

        return rowView;
    };
}
