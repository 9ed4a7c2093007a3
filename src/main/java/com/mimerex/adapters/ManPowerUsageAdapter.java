/*
 * Lists manpower usage entries being prepared, each row showing a labelled name, remark, and
 * normal and overtime hours, with edit and delete controls. Delete edits the constructor's list in
 * place, which is shared with the caller. Edit forwards the position and the entry's Id to the
 * OnCategoryListener and changes nothing here.
 */
package com.mimerex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mimerex.R;
import com.mimerex.interfaces.OnCategoryListener;
import com.mimerex.objects.ManpowerUsage;

import java.util.ArrayList;

public class ManPowerUsageAdapter extends RecyclerView.Adapter<ManPowerUsageAdapter.MyViewHolder> {


    Context context;
    private OnCategoryListener onCategoryListener;
    ArrayList<ManpowerUsage> manpowerUsageList;
    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView name, post,normalHr,otHr;
        ImageView imgRemoveItem,imgEditItem;
        RelativeLayout lytEdit,lytDelete;
        public MyViewHolder(View view){
            super(view);
            name=view.findViewById(R.id.name);
            post=view.findViewById(R.id.post);
            normalHr=view.findViewById(R.id.normalHr);
            otHr=view.findViewById(R.id.otHr);
            imgRemoveItem=view.findViewById(R.id.imgRemoveItem);
            imgEditItem=view.findViewById(R.id.imgEditItem);
            lytEdit=view.findViewById(R.id.lytEdit);
            lytDelete=view.findViewById(R.id.lytDelete);

        }
    }

    public ManPowerUsageAdapter(Context context, ArrayList<ManpowerUsage> manpowerUsageList,OnCategoryListener onCategoryListener){
        this.context=context;
        this.onCategoryListener=onCategoryListener;
        this.manpowerUsageList=manpowerUsageList;

    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.manpowerusage_row, parent, false);

        return new MyViewHolder(itemView);

    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

        holder.name.setText("Name: "+manpowerUsageList.get(position).name);
        // The post field is what appears under the Remark label.
        holder.post.setText("Remark: "+ manpowerUsageList.get(position).post);
        // toString requires non-null normalHr and otHr on every entry.
        holder.normalHr.setText("Normal Hours: "+manpowerUsageList.get(position).normalHr.toString());
        holder.otHr.setText("OT Hours: "+manpowerUsageList.get(position).otHr.toString());


        holder.lytDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list shrinks before notifyItemRemoved, so the item count already matches.
                // notifyItemRangeChanged then rebinds the rows after it so their listeners pick up
                // their new positions: deleting index 0 of three shifts the other two to 0 and 1.
                manpowerUsageList.remove(position);
                notifyItemRemoved(position);
                notifyItemRangeChanged(position,manpowerUsageList.size());
                // Emptying the list shows a short toast; the RecyclerView itself simply shows no
                // rows.
                if (manpowerUsageList.isEmpty()){
                    Toast.makeText(context,"No record found",Toast.LENGTH_SHORT).show();
                }
            }
        });

        holder.lytEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Id is converted with String.valueOf to fit the listener's String argument.
                onCategoryListener.onButtonClicked(position, String.valueOf(manpowerUsageList.get(position).Id));
            }
        });
    }

    @Override
    public int getItemCount() {
        return manpowerUsageList.size();
    }
}
