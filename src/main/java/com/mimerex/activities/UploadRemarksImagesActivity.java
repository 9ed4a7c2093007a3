/*
 * Only the list the inherited screen works on changes here; everything else comes from
 * UploadEngineerImagesActivity.
 */
package com.mimerex.activities;

import com.mimerex.objects.ImagesObject;

import java.util.ArrayList;

/**
 * UploadEngineerImagesActivity for the remark photos in SubmitReportActivity.remarksImageList.
 */
public class UploadRemarksImagesActivity extends UploadEngineerImagesActivity {

    @Override
    protected ArrayList<ImagesObject> imageList() {
        // Returns the shared static list itself, so any changes made on this screen are seen by
        // SubmitReportActivity.
        return SubmitReportActivity.remarksImageList;
    }
}
