/*
 * Renders submitted reports as dashboard cards showing date, time, executed quantity, a coloured
 * flag and an activity summary, and opens ReportDetailsActivity for the tapped report. The list
 * arrives through setList after construction; onBindViewHolder and getItemCount both read it, so
 * setList must run before the RecyclerView lays out. The chosen report reaches
 * ReportDetailsActivity through a static field on that class rather than an Intent extra.
 */
package com.mimerex.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.mimerex.R;
import com.mimerex.activities.ReportDetailsActivity;
import com.mimerex.objects.ReportList;

import java.util.ArrayList;

public class DashBoardAdapter extends RecyclerView.Adapter<DashBoardAdapter.MyViewHolder> {

    ArrayList<ReportList> reportsList;
    Context context;

    public DashBoardAdapter(Context context){
        this.context=context;

    }

    /**
     * Replaces the whole list and rebinds every card.
     */
    public void setList(ArrayList<ReportList> reportsList){
        this.reportsList=reportsList;
        notifyDataSetChanged();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView repo_date,repo_time,txtQtyExecuted,txtActivity;
        LinearLayout linearLayout;
        CardView cartItmClick;
        ImageView imgFlag;

        public MyViewHolder(View view) {
            super(view);
            repo_date=view.findViewById(R.id.repo_date);
            repo_time=view.findViewById(R.id.repo_time);
            linearLayout=view.findViewById(R.id.linearLayout);
            cartItmClick=view.findViewById(R.id.cartItmClick);
            txtQtyExecuted=view.findViewById(R.id.txtQtyExecuted);
            txtActivity=view.findViewById(R.id.txtActivity);
            imgFlag=view.findViewById(R.id.imgFlag);

        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.dashboard_row, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        holder.repo_date.setText(reportsList.get(position).DateString);
        holder.repo_time.setText(reportsList.get(position).TimeString);
        // Quantity and unit are joined with a space, so 12.5 and m3 give "Qty: 12.5 m3".
        holder.txtQtyExecuted.setText("Qty: "+reportsList.get(position).QtyExecuted+" "+reportsList.get(position).QtyUnit);


        // An empty time string is shown as NA, overriding the value set just above.
        if (reportsList.get(position).TimeString.equalsIgnoreCase("")){
            holder.repo_time.setText("NA");
        }

        // Flag colour uses an exact, case-sensitive match: "Green" and "Amber" get their own icons
        // and every other name, including lower-case variants, falls through to red. The same
        // drawable serves as placeholder and error image, so the icon looks the same while loading
        // or if loading fails.
        if(reportsList.get(position).WorkFlagName.equals("Green")){
            Glide.with(context).load(R.drawable.green)
                    .error(R.drawable.green)
                    .placeholder(R.drawable.green)
                    .into(holder.imgFlag);

        } else {
            if(reportsList.get(position).WorkFlagName.equals("Amber")){
                Glide.with(context).load(R.drawable.amber)
                        .error(R.drawable.amber)
                        .placeholder(R.drawable.amber)
                        .into(holder.imgFlag);

            }else {
                Glide.with(context).load(R.drawable.red)
                        .error(R.drawable.red)
                        .placeholder(R.drawable.red)
                        .into(holder.imgFlag);

            }
        }

        // When SubActivityId is the string "0", the summary is built from the attribute list;
        // otherwise the SubActivity value is shown.
        if (reportsList.get(position).SubActivityId.equals("0")){
            String strAttributeList = "";
            // Each attribute adds "Parent-Name ,": for Soil/Clay and Soil/Rock the loop builds
            // "Soil-Clay ,Soil-Rock ,", which the regex below trims to "Soil-Clay ,Soil-Rock "
            // with the space kept. An empty attribute list yields an empty summary.
            for (int i  = 0 ; i < reportsList.get(position).AttributeList.size();i++){
                strAttributeList = strAttributeList+reportsList.get(position).AttributeList.get(i).Parent+"-"+reportsList.get(position).AttributeList.get(i).Name+" ,";
            }
            // drop the trailing comma
            String finalString = strAttributeList.replaceAll(",$", "");
            holder.txtActivity.setText(finalString);
        }else{
            holder.txtActivity.setText(""+reportsList.get(position).SubActivity);
        }

        holder.cartItmClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The report id is stored in the static field before the activity starts. NEW_TASK
                // lets startActivity work when context is not an Activity.
                ReportDetailsActivity.reportID=reportsList.get(position).ReportId;
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setClass(context, ReportDetailsActivity.class);
                context. startActivity(intent);

            }
        });
    }

    @Override
    public int getItemCount() {
        return reportsList.size();
    }
}
