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
 * Adapter for lists of areas or items, showing each name with its completion image. The row's
 * button calls its activity's taskInspect, which reads the name from the row's second child.
 */
public class ItemListAdapter extends ArrayAdapter {

    private final Activity context;
    private final ArrayList<String> itemNameArray;
    private final ArrayList<Integer> itemCompleteArray;

    public ItemListAdapter(Activity context, ArrayList<String> names, ArrayList<Integer> images) {
        super(context, R.layout.one_button_row, names);

        this.context = context;
        this.itemNameArray = names;
        this.itemCompleteArray = images;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();
        View rowView = inflater.inflate(R.layout.one_button_row, null, true);

        TextView tvTitle = rowView.findViewById(R.id.tvName);
        ImageView imageView = rowView.findViewById(R.id.ivComplete);

        tvTitle.setText(itemNameArray.get(position));
        // Each entry is a drawable resource ID, not a flag.
        imageView.setImageResource(itemCompleteArray.get(position));

        return rowView;
    }
}
