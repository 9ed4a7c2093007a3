/*
 * Shows manpower usage records in a RecyclerView, one manpower_reportlist_row per record. The
 * caller's list is held by reference, so getItemCount and each bind read whatever it holds at that
 * moment. onCreateViewHolder inflates a row, the holder looks up its five text views once, and
 * onBindViewHolder fills them from the record at the given index.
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
import com.mimerex.objects.ManPOwerUseClass;

import java.util.ArrayList;

public class ManpowerReportListAdapter extends RecyclerView.Adapter<ManpowerReportListAdapter.MyViewHolder> {
	/**
	 * Shared with the caller rather than copied. A change to it shows only after the RecyclerView
	 * is notified and rebinds.
	 */
	ArrayList<ManPOwerUseClass> manpowerusagelist;
	Context context;
	public ManpowerReportListAdapter(Context context,ArrayList<ManPOwerUseClass> manpowerusagelist){
		this.context = context;
		this.manpowerusagelist = manpowerusagelist;

	}
	@NonNull
	@Override
	public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

		View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.manpower_reportlist_row, viewGroup, false);
		return new MyViewHolder(view);
	}

	@Override
	public void onBindViewHolder(@NonNull MyViewHolder holder, int i) {
		holder.name.setText(manpowerusagelist.get(i).EmpName);
		holder.post.setText(manpowerusagelist.get(i).Remark);
		// Concatenating with an empty string turns the hour value into text, so setText gets a
		// CharSequence whatever the field's type.
		holder.normalHr.setText(""+manpowerusagelist.get(i).NormalHrs);
		holder.otHr.setText(""+manpowerusagelist.get(i).OTHrs);
		// The ID gets a fixed label, e.g. an EmpAutoID of 42 shows as "ID : 42".
		holder.employeeID.setText("ID : "+manpowerusagelist.get(i).EmpAutoID);
	}

	@Override
	public int getItemCount() {
		return manpowerusagelist.size();
	}

	public class MyViewHolder extends RecyclerView.ViewHolder {
		TextView name, post, normalHr, otHr, employeeID;
		public MyViewHolder(@NonNull View itemView) {
			super(itemView);
			name = itemView.findViewById(R.id.name);
			post = itemView.findViewById(R.id.post);
			normalHr = itemView.findViewById(R.id.normalHr);
			otHr = itemView.findViewById(R.id.otHr);
			employeeID = itemView.findViewById(R.id.employeeID);
		}
	}
}
