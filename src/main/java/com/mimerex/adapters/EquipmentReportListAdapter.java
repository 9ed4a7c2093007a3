/*
 * Displays a read-only list of equipment usage records, one row each with equipment name, normal
 * and overtime hours, remark and usage id; the rows have no click handling.
 */
package com.mimerex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mimerex.R;
import com.mimerex.objects.EquipmentUseClass;

import java.util.ArrayList;

public class EquipmentReportListAdapter extends RecyclerView.Adapter<EquipmentReportListAdapter.MyViewHolder> {



    Context context;
    ArrayList<EquipmentUseClass> equipmentUselist;
    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView equipment,equip_normal,equip_ot,eqip_post,equipID;
        public MyViewHolder(View view){
            super(view);
            equipment=view.findViewById(R.id.equipment);
            equip_normal=view.findViewById(R.id.equip_normal);
            equip_ot=view.findViewById(R.id.equip_ot);
            eqip_post=view.findViewById(R.id.post);
            equipID=view.findViewById(R.id.equipID);

        }
    }

    /**
     * The list is kept by reference and there is no setter, so after later changes the caller must
     * notify this adapter.
     */
    public EquipmentReportListAdapter(Context context, ArrayList<EquipmentUseClass> equipmentUselist){
        this.context=context;
        this.equipmentUselist=equipmentUselist;

    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.equpiment_reportlist_row, parent, false);

        return new MyViewHolder(itemView);

    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

        holder.equipment.setText(equipmentUselist.get(position).Equipment);
        // Concatenating with an empty string turns a numeric hours value into text, since
        // TextView.setText(int) would treat an int as a string resource id.
        holder.equip_normal.setText("" + equipmentUselist.get(position).EquipNormalHrs);
        holder.equip_ot.setText(""+equipmentUselist.get(position).EquipOTHrs);
        holder.eqip_post.setText(equipmentUselist.get(position).EquipRemark);
        // Shown with a prefix, so usage id 42 appears as "ID : 42".
        holder.equipID.setText("ID : "+equipmentUselist.get(position).EQUsageId);

    }

    @Override
    public int getItemCount() {
        return equipmentUselist.size();
    }
}
