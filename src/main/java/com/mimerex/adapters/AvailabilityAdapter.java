/*
 * Shows one row per activity group, labelled with the group's text, and appends a sub-activity
 * name from setSubActivityList when it matches one of the group's items. Tapping a row hands its
 * position, id and item list to the OnSelectActivityListener, which decides what happens next.
 * GetSelectedPositions reads a selection index from each SubActivityAdapter in arraSubAdapter and
 * maps it back to the item ids of the group at the same index, so the two lists must line up by
 * index.
 */
package com.mimerex.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mimerex.R;
import com.mimerex.activities.BaseActivity;
import com.mimerex.interfaces.OnSelectActivityListener;
import com.mimerex.objects.ActivityListClass;

import java.util.ArrayList;

public class AvailabilityAdapter extends RecyclerView.Adapter<AvailabilityAdapter.ViewHolder> {


    private BaseActivity activity;
    private ArrayList<ActivityListClass> subActivityList;
    private OnSelectActivityListener onSelectActivityListener;
    public ArrayList<Integer> arrSelected;
    public ArrayList<SubActivityAdapter> arraSubAdapter;

    public ArrayList<Integer> attributeList;
    private int width, height;
    /**
     * Sub-activity names used only to add a suffix to row labels; starts empty, so
     * onBindViewHolder shows plain group text until setSubActivityList runs.
     */
    private ArrayList<String> activityList;

    public AvailabilityAdapter(BaseActivity activity, ArrayList<ActivityListClass> subActivityList, ArrayList<Integer> attributeList, OnSelectActivityListener onSelectActivityListener) {
        this.activity = activity;
        this.subActivityList = subActivityList;
        this.onSelectActivityListener = onSelectActivityListener;
        this.attributeList = attributeList;
        arrSelected = new ArrayList<>();
        arraSubAdapter = new ArrayList<>();
        activityList = new ArrayList<>();
    }

    public ArrayList<ActivityListClass> getList() {
        return subActivityList;
    }

    public void setSubActivityList(ArrayList<String> activityList) {
        this.activityList = activityList;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_activities, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder viewHolder, final int position) {
        // The label is reset first on every bind, so a recycled row never keeps a suffix from
        // another group. Matching then tries each name against each item of this group, and the
        // last name in activityList order that matches wins: for group "Digging" with items Manual
        // and Machine and names [Machine, Manual], j=0 gives "Digging - Machine" and j=1
        // overwrites it with "Digging - Manual".
        viewHolder.txtActivity.setText(subActivityList.get(position).text + "");
        if (activityList.size() > 0) {
            for (int j = 0; j < activityList.size(); j++) {
                for (int i = 0; i < subActivityList.get(position).items.size(); i++) {
                    if (activityList.get(j).equals(subActivityList.get(position).items.get(i).text)) {
                        viewHolder.txtActivity.setText(subActivityList.get(position).text + " - " + activityList.get(j));
                    }
                }
            }
        }
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSelectActivityListener.onButtonClicked(position, subActivityList.get(position).id, subActivityList.get(position).items);
            }
        });
    }

    public ArrayList<Integer> GetSelectedPositions() {
        // Rebuilt from scratch on each call. Entry i of arraSubAdapter is paired with group i of
        // subActivityList; -1 means nothing is chosen in that group and is skipped, otherwise the
        // chosen item's id, not its position, is collected.
        arrSelected = new ArrayList<>();
        for (int i = 0; i < arraSubAdapter.size(); i++) {
            System.out.println("selected Pos" + arraSubAdapter.get(i).getSelectedPosition());
            if (arraSubAdapter.get(i).getSelectedPosition() != -1)
                arrSelected.add(subActivityList.get(i).items.get(arraSubAdapter.get(i).getSelectedPosition()).id);
        }

        return arrSelected;
    }


    @Override
    public int getItemCount() {
        return subActivityList.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView txtActivity;
        RecyclerView rvSubActivity;

        public ViewHolder(View itemView) {
            super(itemView);

            txtActivity = itemView.findViewById(R.id.txtActivity);
            rvSubActivity = itemView.findViewById(R.id.rvSubActivity);
            rvSubActivity.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
            rvSubActivity.addItemDecoration(new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL));
            rvSubActivity.setHasFixedSize(true);



        }
    }
}
