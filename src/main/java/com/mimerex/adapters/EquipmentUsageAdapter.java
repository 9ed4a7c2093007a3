/*
 * Shows the equipment usage entries being prepared, each row with labelled equipment, hours and
 * remark plus edit and delete controls. Delete removes the entry from the list passed to the
 * constructor, so the caller sees the removal. Edit only forwards the row position and the entry's
 * id to the OnCategoryListener.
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
import com.mimerex.objects.EquipmentUsage;

import java.util.ArrayList;

public class EquipmentUsageAdapter extends RecyclerView.Adapter<EquipmentUsageAdapter.MyViewHolder> {


    Context context;
    private OnCategoryListener onCategoryListener;
    ArrayList<EquipmentUsage> equipmentUsagesList;
    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView equipment,equip_normal,equip_ot,eqip_post;
        ImageView imgRemoveItem,imgEditItem;
        RelativeLayout lytEdit,lytDelete;
        public MyViewHolder(View view){
            super(view);
            equipment=view.findViewById(R.id.equipment);
            equip_normal=view.findViewById(R.id.equip_normal);
            equip_ot=view.findViewById(R.id.equip_ot);
            eqip_post=view.findViewById(R.id.post);
            imgRemoveItem=view.findViewById(R.id.imgRemoveItem);
            imgEditItem=view.findViewById(R.id.imgEditItem);
            lytEdit=view.findViewById(R.id.lytEdit);
            lytDelete=view.findViewById(R.id.lytDelete);

        }
    }

    public EquipmentUsageAdapter(Context context, ArrayList<EquipmentUsage> equipmentUsagesList,OnCategoryListener onCategoryListener){
        this.context=context;
        this.onCategoryListener=onCategoryListener;
        this.equipmentUsagesList=equipmentUsagesList;

    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.equipmentusage_row, parent, false);

        return new MyViewHolder(itemView);

    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

        holder.equipment.setText("Equipment: "+equipmentUsagesList.get(position).equipment);
        // toString is called on the hour values, so every entry needs non-null equip_normal and
        // equip_ot.
        holder.equip_normal.setText("Normal Hours: "+equipmentUsagesList.get(position).equip_normal.toString());
        holder.equip_ot.setText("OT Hours: "+equipmentUsagesList.get(position).equip_ot.toString());
        holder.eqip_post.setText("Remark: "+equipmentUsagesList.get(position).equip_remark);

        holder.lytDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The entry is removed first, so getItemCount already reports the smaller size
                // when notifyItemRemoved runs. The range change then rebinds rows from this
                // position onward so later clicks use their new positions: with rows A, B, C and B
                // deleted, C moves to index 1 and is rebound so its buttons act on index 1.
                equipmentUsagesList.remove(position);
                notifyItemRemoved(position);
                notifyItemRangeChanged(position,equipmentUsagesList.size());
                // After the last entry is removed, a short toast tells the user the list is empty.
                if (equipmentUsagesList.isEmpty()){
                    Toast.makeText(context,"No record found",Toast.LENGTH_SHORT).show();
                }
            }
        });

        holder.lytEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id is passed through String.valueOf to fit the listener's String parameter.
                onCategoryListener.onButtonClicked(position, String.valueOf(equipmentUsagesList.get(position).equi_id));
            }
        });

    }

    @Override
    public int getItemCount() {
        return equipmentUsagesList.size();
    }
}
