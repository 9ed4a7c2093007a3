/*
 * Shows images from a list of ImagesObject paths in a RecyclerView, loading each thumbnail with
 * Glide, and opens a dialog with a larger preview when a row is tapped. The list comes in through
 * setList and has to be set before the RecyclerView asks for the item count, since getItemCount
 * reads its size directly. getList hands back the same reference the adapter holds, so changes
 * made through it show on the next bind.
 */
package com.mimerex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.mimerex.R;
import com.mimerex.activities.BaseActivity;
import com.mimerex.objects.ImagesObject;

import java.util.ArrayList;

public class ShowImagesAdapter extends RecyclerView.Adapter<ShowImagesAdapter.ViewHolder> {

    private ArrayList<ImagesObject> imagesObjectArrayList;

    private BaseActivity activity;

    public ShowImagesAdapter(BaseActivity activity) {
        this.activity = activity;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_show_images, viewGroup, false);
        return new ViewHolder(view);
    }

    /**
     * Stores the reference without copying it or notifying the RecyclerView. A caller replacing or
     * changing the list calls a notify method itself to redraw.
     */
    public void setList(ArrayList<ImagesObject> imagesObjectArrayList) {
        this.imagesObjectArrayList = imagesObjectArrayList;
    }
    public ArrayList<ImagesObject> getList() {
        return imagesObjectArrayList;
    }


    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Glide is scoped to the activity, so the load follows that activity's lifecycle.
        Glide.with(activity).load(imagesObjectArrayList.get(position).imagePath).into(holder.imgNew);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The preview loads the same path the thumbnail was loaded from.
                imagePreview(activity, imagesObjectArrayList.get(position).imagePath);
            }
        });
    }

    @Override
    public int getItemCount() {
        return imagesObjectArrayList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView imgNew;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            imgNew = itemView.findViewById(R.id.imgNew);

        }
    }

    private void imagePreview(Context context, String imageURL) {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(context);
        // Inflated with a null parent because the builder attaches the view to the dialog.
        View layout = LayoutInflater.from(context).inflate(R.layout.image_preview, null);
        ImageView imageview = layout.findViewById(R.id.dialog_imageview);
        // The capture icon shows while the image loads, and img_not_found replaces it if the load
        // fails.
        RequestOptions myOptions = new RequestOptions()
                .placeholder(R.drawable.ic_capture_image)
                .error(R.drawable.img_not_found);
        Glide.with(context).setDefaultRequestOptions(myOptions).load(imageURL).into(imageview);
        mBuilder.setView(layout);
        mBuilder.show();
    }
}
