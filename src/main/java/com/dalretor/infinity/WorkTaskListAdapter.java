/*
 * Builds one row per work task from three parallel lists held by reference, so the caller changes
 * those lists in place and then calls notifyDataSetChanged. The row count comes from the workTypes
 * list handed to the superclass.
 */
package com.dalretor.infinity;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Adapter for the list of work tasks, showing each work type with its details and completion
 * image.
 */
public class WorkTaskListAdapter extends ArrayAdapter {

    private final Activity context;
    private final ArrayList<String> workTypeArray;
    private final ArrayList<String> detailsArray;
    private final ArrayList<Integer> completeArray;

    /**
     * The three lists must have equal length, because getView reads details and images at the
     * position that workTypes defines.
     */
    public WorkTaskListAdapter(Activity context, ArrayList<String> workTypes, ArrayList<String> details, ArrayList<Integer> images) {
        super(context, R.layout.worktasklistview_row, workTypes);

        this.context = context;
        this.workTypeArray = workTypes;
        this.detailsArray = details;
        this.completeArray = images;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();
        // A new row is inflated on every call and the recycled view is ignored, so a long list
        // inflates once per row shown.
        View rowView = inflater.inflate(R.layout.worktasklistview_row, null, true);

        TextView tvWorkType = rowView.findViewById(R.id.tvWorkType);
        TextView tvDetails = rowView.findViewById(R.id.tvDetails);
        ImageView imageView = rowView.findViewById(R.id.ivComplete);

        tvWorkType.setText(workTypeArray.get(position));
        tvDetails.setText(detailsArray.get(position));
        // Each entry is a drawable resource ID, not a flag.
        imageView.setImageResource(completeArray.get(position));

        return rowView;
    }
}
