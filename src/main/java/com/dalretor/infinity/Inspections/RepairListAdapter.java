/*
 * Builds list rows from two parallel lists: item names and image resource IDs. getView indexes
 * both by the same position, so the lists must be the same length.
 */
package com.dalretor.infinity.Inspections;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalretor.infinity.R;

import java.util.ArrayList;

/**
 * Adapter for the list of repair items, showing each name with its
 * completion image.
 */
public class RepairListAdapter extends ArrayAdapter {

    private final Activity context;
    private final ArrayList<String> repairsNameArray;
    private final ArrayList<Integer> repairsCompleteArray;

    public RepairListAdapter(Activity context, ArrayList<String> names, ArrayList<Integer> images) {
        super(context, R.layout.worktasklistview_row, names);

        this.context = context;
        this.repairsNameArray = names;
        this.repairsCompleteArray = images;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();

        // A fresh row is inflated on every call, with the passed-in view not reused. This row
        // layout differs from the one given to the superclass constructor.
        View rowView = inflater.inflate(R.layout.two_button_row_repair, null, true);

        TextView tvTitle = rowView.findViewById(R.id.tvNameR);
        ImageView imageView = rowView.findViewById(R.id.ivCompleteR);

        tvTitle.setText(repairsNameArray.get(position));
        // Entries of the second list are drawable resource IDs, passed straight to
        // setImageResource.
        imageView.setImageResource(repairsCompleteArray.get(position));




        return rowView;
    }
}
