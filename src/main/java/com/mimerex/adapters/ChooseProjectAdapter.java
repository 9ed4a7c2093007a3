/*
 * Lists the user's projects by title and, on a tap, reports the row position and the project's
 * value to an OnCategoryListener; the adapter keeps no selection state of its own.
 */
package com.mimerex.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mimerex.R;
import com.mimerex.activities.BaseActivity;
import com.mimerex.interfaces.OnCategoryListener;
import com.mimerex.objects.UserProjects;

import java.util.ArrayList;

public class ChooseProjectAdapter extends RecyclerView.Adapter<ChooseProjectAdapter.ViewHolder> {


    private BaseActivity activity;
    private ArrayList<UserProjects> projectsArrayList;
    private OnCategoryListener onCategoryListener;
    private int width, height;


    public ChooseProjectAdapter(BaseActivity activity, ArrayList<UserProjects> projectsArrayList, OnCategoryListener onCategoryListener) {
        this.activity = activity;
        this.projectsArrayList = projectsArrayList;
        this.onCategoryListener = onCategoryListener;


    }


    /**
     * Returns the same list the adapter renders, not a copy, so edits through it need a notify
     * call to appear.
     */
    public ArrayList<UserProjects> getList() {
        return projectsArrayList;
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_project, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder viewHolder, final int position) {

        // Appending an empty string turns a null title into the text "null" instead of passing
        // null to setText.
        viewHolder.txtProject.setText(projectsArrayList.get(position).title + "");

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is the one captured at bind time, and the value sent is the
                // project's value field, not its title.
                onCategoryListener.onButtonClicked(position, projectsArrayList.get(position).value);
            }
        });

    }


    @Override
    public int getItemCount() {
        // A null list is treated as empty, giving zero rows rather than a crash.
        return projectsArrayList == null ? 0 : projectsArrayList.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {


        TextView txtProject;

        public ViewHolder(View itemView) {
            super(itemView);




            txtProject = itemView.findViewById(R.id.txtProject);


        }
    }
}
