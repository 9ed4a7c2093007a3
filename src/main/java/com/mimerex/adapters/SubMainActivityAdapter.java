/*
 * Lists sub main activities that have String ids, for single selection with live text search, and
 * reports row taps to an OnCategoryListener. Like its int-id counterpart, it filters the caller's
 * list in place from a snapshot taken at construction. Selection state is the id string and
 * selectedPosition, shared by binding, the checkbox listener and publishResults. A press on the
 * checkbox only changes the selection. Only a tap on the row body reaches the listener.
 */
package com.mimerex.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mimerex.R;
import com.mimerex.activities.BaseActivity;
import com.mimerex.interfaces.OnCategoryListener;
import com.mimerex.objects.SubMainActivityObject;

import java.util.ArrayList;
import java.util.List;

public class SubMainActivityAdapter extends RecyclerView.Adapter<SubMainActivityAdapter.ViewHolder> implements Filterable {

    /**
     * The caller's list, shared by reference. Each filter pass replaces its contents.
     */
    private ArrayList<SubMainActivityObject> subActivityList;
    /**
     * A copy taken at construction, used as the source for every search.
     */
    private ArrayList<SubMainActivityObject> searchListFull;
    private OnCategoryListener onCategoryListener;

    private BaseActivity activity;

    private int selectedPosition = -1;
    /**
     * Used only in the print during binding.
     */
    private String subActivityId;
    List<String> keyList;
    /**
     * The string "-1" means no selection. equals compares exact text, so "12" does not match "
     * 12".
     */
    private String id = "-1";

    public SubMainActivityAdapter(BaseActivity activity, ArrayList<SubMainActivityObject> subActivityList,
                                  List<String> keyList, String subActivityId, OnCategoryListener onCategoryListener) {
        this.activity = activity;
        this.subActivityList = subActivityList;
        this.searchListFull = new ArrayList<>(subActivityList);
        this.onCategoryListener = onCategoryListener;
        this.subActivityId = subActivityId;
        this.keyList = keyList;
    }

    public ArrayList<SubMainActivityObject> getList() {
        return subActivityList;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    /**
     * Only records the id. Rows show the change when next bound. A null here would make the equals
     * calls during binding throw.
     */
    public void setSelectedItem(String id) {
        this.id = id;
    }



    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_sub_activities, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Printed to standard output on every bind.
        System.out.println("SubActivityID :" + subActivityId);
        holder.txtActivity.setText("" + subActivityList.get(position).SubActivityName);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reports the position and the SubActivityID as a string. The selection is left as
                // it is.
                onCategoryListener.onButtonClicked(position, String.valueOf(subActivityList.get(position).SubActivityID));
            }
        });

        // Binding brings selectedPosition up to date: when the row whose SubActivityID equals id
        // is bound at position 4, selectedPosition becomes 4.
        if (id.equals(subActivityList.get(position).SubActivityID)) {
            selectedPosition = position;
            holder.chkActivity.setChecked(true);
        } else {
            holder.chkActivity.setChecked(false);
        }
        holder.chkActivity.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // isPressed is true only for a user press, so checkbox changes made by setChecked
                // during binding are ignored.
                if (compoundButton.isPressed()) {
                    // Pressing the checked row clears the selection. Pressing another row only
                    // sets id, and the rebind below sets selectedPosition when that row binds
                    // again.
                    if (id.equals(subActivityList.get(position).SubActivityID)) {
                        selectedPosition = -1;
                        id = "-1";
                    } else {
                        id = subActivityList.get(position).SubActivityID;
                    }
                    // A full rebind so the previously checked row shows unchecked. No listener is
                    // called for a checkbox press.
                    notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return subActivityList.size();
    }

    @Override
    public Filter getFilter() {
        return exampleFilter;
    }

    /**
     * performFiltering runs on a worker thread and publishResults on the main thread, as the
     * Filter class arranges.
     */
    private Filter exampleFilter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            List<SubMainActivityObject> filteredList = new ArrayList<>();

            // A null or empty query restores the full snapshot.
            if (constraint == null || constraint.length() == 0) {
                filteredList.addAll(searchListFull);
            } else {
                // Case-insensitive substring match on the trimmed query, e.g. "  steel" becomes
                // "steel" and matches "Steel Fixing".
                String filterPattern = constraint.toString().toLowerCase().trim();

                for (SubMainActivityObject item : searchListFull) {
                    if (item.SubActivityName.toLowerCase().contains(filterPattern)) {
                        filteredList.add(item);
                    }
                }
            }
            FilterResults results = new FilterResults();
            results.values = filteredList;
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Replaces the contents of the caller's list in place. searchListFull stays unchanged
            // for later queries. The selection follows its id, and is -1 when the search hides it.
            subActivityList.clear();
            subActivityList.addAll((List) results.values);
            selectedPosition = -1;
            for (int i = 0; i < subActivityList.size(); i++) {
                // The loop does not stop early, so with duplicate ids the last matching index is
                // kept.
                if (id.equals(subActivityList.get(i).SubActivityID)) selectedPosition = i;
            }
            notifyDataSetChanged();
        }
    };

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView txtActivity;
        CheckBox chkActivity;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            txtActivity = itemView.findViewById(R.id.txtActivity);
            // Looked up once per holder and reused on every bind.
            chkActivity = itemView.findViewById(R.id.chkActivity);

        }
    }
}
