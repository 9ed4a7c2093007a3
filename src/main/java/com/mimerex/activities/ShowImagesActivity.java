/*
 * Reads a title and a serialized image list from the launching intent and binds them to a
 * ShowImagesAdapter laid out as a grid.
 */
package com.mimerex.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mimerex.R;
import com.mimerex.adapters.ShowImagesAdapter;
import com.mimerex.objects.ImagesObject;

import java.util.ArrayList;

/**
 * Shows one image group of a report in a three-column grid, titled by the "activityName" extra.
 * The images come in the "imageObject" extra; tapping one opens the adapter's preview.
 */
public class ShowImagesActivity extends BaseActivity {
    private ImageView imgBack;
    private TextView txtTitle;
    private RecyclerView rvImages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_images);
        getIds();
    }

    @SuppressWarnings("unchecked")
    private void getIds() {
        imgBack = findViewById(R.id.imgBack);
        txtTitle = findViewById(R.id.txtTitle);
        rvImages = findViewById(R.id.rvImages);

        txtTitle.setText(getIntent().getStringExtra("activityName"));
        // The cast is unchecked. The extra is null when the caller did not set it, and the next
        // line swaps that null for an empty list.
        ArrayList<ImagesObject> images = (ArrayList<ImagesObject>) getIntent().getSerializableExtra("imageObject");
        ShowImagesAdapter showImagesAdapter = new ShowImagesAdapter(this);
        showImagesAdapter.setList(images != null ? images : new ArrayList<ImagesObject>());
        // Three columns, so 7 images fill rows of 3, 3 and 1.
        rvImages.setLayoutManager(new GridLayoutManager(this, 3));
        rvImages.setAdapter(showImagesAdapter);

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
