/*
 * Lists sub activities with int ids for single selection with live text search, and reports taps
 * to an OnSubActivityListener. Filtering works on the caller's list in place. searchListFull is a
 * copy taken at construction and is the source for every search, while subActivityList is cleared
 * and refilled by publishResults. The binding code, the checkbox listener and publishResults all
 * read and write id and selectedPosition. A caller that changes them through the setters has to
 * rebind before the checkmarks change.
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
import com.mimerex.interfaces.OnSubActivityListener;
import com.mimerex.objects.SubActivityObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Single-select list of sub activities with text search. The selection is held as an item id, with
 * -1 meaning none, so it still holds after the list is filtered. selectedPosition is worked out
 * again after each filter pass, -1 when the search hides the item, and each time the matching row
 * is bound.
 */
public class SubActivityAdapter extends RecyclerView.Adapter<SubActivityAdapter.ViewHolder> implements Filterable {

    /**
     * The caller's list, shared by reference. Each filter pass overwrites its contents.
     */
    private ArrayList<SubActivityObject> subActivityList;
    /**
     * A snapshot taken at construction. Items added to the caller's list later are not in it, so
     * the next search drops them.
     */
    private ArrayList<SubActivityObject> searchListFull;
    private OnSubActivityListener onSubActivityListener;

    private BaseActivity activity;

    private int selectedPosition = -1;
    private int w;
    private int h;
    /**
     * Compared with each row's id during binding and filtering to decide which row is checked.
     */
    private int id = -1;

    private ArrayList<Integer> arrSelected;

    public SubActivityAdapter(BaseActivity activity, ArrayList<SubActivityObject> subActivityList,
                              ArrayList<Integer> arrSelected, OnSubActivityListener onSubActivityListener) {
        this.activity = activity;
        this.subActivityList = subActivityList;
        this.searchListFull = new ArrayList<>(subActivityList);
        this.onSubActivityListener = onSubActivityListener;
        this.arrSelected = arrSelected;
    }

    public ArrayList<SubActivityObject> getList() {
        return subActivityList;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    /**
     * Only records the id. Checkmarks follow when rows are next bound, for example after
     * notifyDataSetChanged.
     */
    public void setSelectedItem(int id) {
        this.id = id;
    }
    public int getSelectedPosition() {
        return selectedPosition;
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_sub_activities, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The empty-string prefix turns the field into text even if it is not a String.
        holder.txtActivity.setText("" + subActivityList.get(position).text);

        // A tap on the row body reports the item without changing the selection. Only the checkbox
        // toggles it.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                onSubActivityListener.onButtonClicked(position, String.valueOf(subActivityList.get(position).id));
            }
        });

        // Binding also brings selectedPosition up to date: if the item with id 7 is bound at
        // position 3, selectedPosition becomes 3.
        if (id == subActivityList.get(position).id) {
            selectedPosition = position;
            holder.chkActivity.setChecked(true);
        } else {
            holder.chkActivity.setChecked(false);
        }
        holder.chkActivity.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                // setChecked during binding can fire a listener that a recycled holder still
                // carries. isPressed is true only while the user presses the box, so changes made
                // from code are ignored.
                if (compoundButton.isPressed()) {
                    // Pressing the checked row clears the selection. Pressing another row moves it
                    // there, e.g. with id 5 selected, pressing the row with id 9 sets id to 9 and
                    // selectedPosition to that row.
                    if (id == subActivityList.get(position).id) {
                        selectedPosition = -1;
                        id = -1;
                    } else {
                        id = subActivityList.get(position).id;
                        selectedPosition = position;
                    }
                    // A full rebind unchecks the row that was checked before, so only one row
                    // shows checked.
                    notifyDataSetChanged();
                    // Called after the state changes, with the item's id as a string, whether the
                    // press checked or unchecked it.
                    onSubActivityListener.onButtonClicked(position, String.valueOf(subActivityList.get(position).id));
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
     * Filter runs performFiltering on a worker thread and publishResults on the main thread. Only
     * publishResults touches the list the adapter displays.
     */
    private Filter exampleFilter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            List<SubActivityObject> filteredList = new ArrayList<>();

            // A null or empty query brings back every item from the snapshot.
            if (constraint == null || constraint.length() == 0) {
                filteredList.addAll(searchListFull);
            } else {
                // Matching is a case-insensitive substring test on the trimmed query: " Pain "
                // becomes "pain" and matches "Wall Painting".
                String filterPattern = constraint.toString().toLowerCase().trim();

                for (SubActivityObject item : searchListFull) {
                    if (item.text.toLowerCase().contains(filterPattern)) {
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
            subActivityList.clear();
            subActivityList.addAll((List) results.values);
            selectedPosition = -1;
            for (int i = 0; i < subActivityList.size(); i++) {
                // The scan does not stop at a match, so if two rows share the id the later index
                // wins.
                if (subActivityList.get(i).id == id) selectedPosition = i;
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
            // Each holder looks up its views once, and every later bind reuses them.
            chkActivity = itemView.findViewById(R.id.chkActivity);

        }
    }
}
