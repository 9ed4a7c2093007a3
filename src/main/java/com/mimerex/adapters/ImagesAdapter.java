/*
 * Displays image slots where each slot either shows a picked image with a remove control or shows
 * an add control. Both taps go to an OnAddButtonCliked listener together with the full list and
 * the slot's path. The adapter never changes the list itself, and getItemCount reads it, so
 * setList must run before layout.
 */
package com.mimerex.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.mimerex.R;
import com.mimerex.activities.BaseActivity;
import com.mimerex.interfaces.OnAddButtonCliked;
import com.mimerex.objects.ImagesObject;

import java.util.ArrayList;

public class ImagesAdapter extends RecyclerView.Adapter<ImagesAdapter.ViewHolder> {


    private BaseActivity activity;
    private ArrayList<ImagesObject> imagesObjectArrayList;
    private OnAddButtonCliked onAddButtonCliked;


    public ImagesAdapter(BaseActivity activity, OnAddButtonCliked onAddButtonCliked) {
        this.activity = activity;
        this.onAddButtonCliked = onAddButtonCliked;

    }

    /**
     * Stores the list without notifying the RecyclerView, so the caller must trigger a refresh
     * after replacing it.
     */
    public void setList(ArrayList<ImagesObject> imagesObjectArrayList) {
        this.imagesObjectArrayList = imagesObjectArrayList;
    }

    public ArrayList<ImagesObject> getList() {
        return imagesObjectArrayList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_images, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder viewHolder, final int position) {

        // Both branches load imagePath the same way; isImage only decides which control is
        // visible, so an add slot still shows whatever its path points to.
        if (imagesObjectArrayList.get(position).isImage) {
            Glide.with(activity).load(imagesObjectArrayList.get(position).imagePath).into(viewHolder.imgNew);
            viewHolder.txtAddImage.setVisibility(View.GONE);
            viewHolder.imgRemove.setVisibility(View.VISIBLE);
        } else {
            Glide.with(activity).load(imagesObjectArrayList.get(position).imagePath).into(viewHolder.imgNew);
            viewHolder.txtAddImage.setVisibility(View.VISIBLE);
            viewHolder.imgRemove.setVisibility(View.GONE);
        }

        viewHolder.txtAddImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For an add tap the third argument is false, unlike the remove tap below; the
                // last argument is false in both.
                onAddButtonCliked.onButtonClicked(position, imagesObjectArrayList, false, imagesObjectArrayList.get(position).imagePath, false);
            }
        });


        viewHolder.imgRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A remove tap passes true as the third argument, along with the whole list and
                // this slot's index and path.
                onAddButtonCliked.onButtonClicked(position, imagesObjectArrayList, true, imagesObjectArrayList.get(position).imagePath, false);
            }
        });


    }


    @Override
    public int getItemCount() {
        return imagesObjectArrayList.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView imgRemove;
        ImageView imgNew;
        TextView txtAddImage;


        public ViewHolder(View itemView) {
            super(itemView);


            imgRemove = itemView.findViewById(R.id.imgRemove);
            imgNew = itemView.findViewById(R.id.imgNew);
            txtAddImage = itemView.findViewById(R.id.txtAddImage);


        }
    }
}
