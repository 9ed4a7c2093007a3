/*
 * Backs a spinner whose entries show a text label with an icon, and draws both the closed view and
 * the drop-down rows with the same custom layout. The label comes from contentArray and the icon
 * from imageArray at the same index, so the two arrays have to line up entry for entry.
 */
package com.mimerex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.mimerex.R;
import com.mimerex.activities.BaseActivity;
import com.mimerex.interfaces.OnCategoryListener;
import com.mimerex.objects.UserProjects;

import java.util.ArrayList;

public class WorkFlagAdapter extends ArrayAdapter<String> {


    private BaseActivity activity;
    private OnCategoryListener onCategoryListener;

    private ArrayList<UserProjects> projectsArrayList;

    private int w;
    private int h;
    private Context ctx;
    private Integer[] imageArray;
    private ArrayList<String> contentArray;

    public WorkFlagAdapter(Context ctx, ArrayList<String> contentArray, Integer[] imageArray) {
        // Zero is passed as both the layout and the text view id because getView and
        // getDropDownView are overridden and never call the superclass. The base class still holds
        // contentArray for getCount and getItem.
        super(ctx, 0,0, contentArray);
        this.ctx = ctx;
        this.contentArray = contentArray;
        this.imageArray = imageArray;
    }



    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        return  getCustomView(position,convertView,parent);
    }

    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        return  getCustomView(position,convertView,parent);
    }
    /**
     * Inflates a row against the parent without attaching it, then sets the label and icon for the
     * position. imageArray needs at least as many entries as contentArray, or the lookup throws
     * ArrayIndexOutOfBoundsException. With 3 labels and 2 icons it fails at position 2.
     */
    public View getCustomView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mySpinner = inflater.inflate(R.layout.spinner_layout_value, parent,false);
        TextView main_txt = mySpinner.findViewById(R.id.txtSpinner);
        main_txt.setText(contentArray.get(position));
        ImageView left_image = mySpinner.findViewById(R.id.imageSpinner);
        // Each array entry is read as a drawable resource id.
        left_image.setImageResource(imageArray[position]);
        return mySpinner;
    }
}
