/*
 * Edits a report's shared image list: it shows the list in a two-column grid, adds photos from the
 * camera or the gallery, and removes photos after a confirmation dialog. Each picked image is
 * given a timestamped PNG path under a DCIM subfolder and sent to UCrop, which writes the cropped
 * result to that path. When the crop result arrives, the stored path becomes a new list entry
 * placed before the trailing add-button entry. The fields uri and finalPath carry state from the
 * launch of a pick to its later result, and imageList() chooses which static list is edited, so
 * subclasses can reuse the whole flow.
 */
package com.mimerex.activities;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mimerex.R;
import com.mimerex.adapters.ImagesAdapter;
import com.mimerex.interfaces.OnAddButtonCliked;
import com.mimerex.objects.ImagesObject;
import com.yalantis.ucrop.UCrop;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;

public class UploadEngineerImagesActivity extends BaseActivity {

    // Top Layout
    private ImageView imgBack;
    private Button btnUploadImage;
    private RecyclerView rvImages;
    private ImagesAdapter imagesAdapter;
    private ImagesObject imagesObject;

    // Camera
    private String strImage = "";
    /**
     * Path of the file the pending crop writes to. It is set in each pick branch of
     * onActivityResult before UCrop starts, and read in the crop branch when the result returns,
     * so it always reflects the most recent pick.
     */
    private String finalPath = "";
    private File outputFile;
    /**
     * These request codes let onActivityResult tell the camera, gallery and API 30+ camera results
     * apart. The crop result comes back under UCrop.REQUEST_CROP.
     */
    private final int CAMERA_ACTION_PICK_REQUEST_CODE = 2534;
    private final int GALLERY_ACTION_PICK_REQUEST_CODE = 2410;
    private final int CAMERA_ACTION_PICK_REQUEST_CODE_R = 8888;
    /**
     * Content URI the pre-API-30 camera writes the full photo to. openCamera sets it, and the
     * camera branch reads it later as the crop source.
     */
    private Uri uri;

    // Alert Dialog
    private ProgressDialog pDialog;
    private static final int PERMISSION_REQUEST_CODE = 200;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_images);
        getIDs();

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Seeds an empty list with a single non-image entry. This entry acts as the add-button
        // item and stays last, and the crop branch depends on that when it inserts new images.
        if (imageList().size() <= 0) {
            imagesObject = new ImagesObject();
            imagesObject.imagePath = "";
            imagesObject.isImage = false;
            imageList().add(imagesObject);
        }

        if (!checkPermission()) {
            requestPermission();
        }
        // Removal requests go to the confirm dialog. A non-removal click opens the picker only
        // when as_isAddButton is false, and a true value does nothing here.
        imagesAdapter = new ImagesAdapter(this, new OnAddButtonCliked() {
            @Override
            public void onButtonClicked(int ai_int_position, ArrayList<ImagesObject> as_listOfImages, boolean b_isRemove, String as_value,
                                        boolean as_isAddButton) {
                if (b_isRemove) {
                    showRemoveDialog(ai_int_position, as_listOfImages);
                }else{
                    if (!as_isAddButton) {
                        // The size count includes the trailing add-button entry. With 8 images
                        // plus the entry, size is 9 and a 9th image may be picked. With 9 images,
                        // size is 10 and the toast shows instead, so at most 9 real images are
                        // kept.
                        if(as_listOfImages.size() > 9){
                            Toast.makeText(UploadEngineerImagesActivity.this, "You cannot upload more than 9 images.", Toast.LENGTH_SHORT).show();
                        }else {
                            chooseProfilePicture();
                        }
                    }
                }
            }
        });
        imagesAdapter.setList(imageList());
        rvImages.setAdapter(imagesAdapter);

        // The upload button only closes the screen. Picked images stay in
        // imageList() for SubmitReportActivity to use.
        btnUploadImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void chooseProfilePicture() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View layout = getLayoutInflater().inflate(R.layout.alert_dialog_profile_picture, null);
        builder.setCancelable(true);
        builder.setView(layout);

        LinearLayout linearLayoutDialogCamera = layout.findViewById(R.id.imageViewADPPCamera);
        LinearLayout linearLayoutDialogGallery = layout.findViewById(R.id.imageViewADPPGallery);

        final AlertDialog alertDialogProfilePicture = builder.create();
        alertDialogProfilePicture.show();

        linearLayoutDialogCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On API 30 and above the camera is launched without EXTRA_OUTPUT and returns only
                // a thumbnail bitmap. Older versions write the full photo to a FileProvider URI.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    openCameraForAndroidEleven();
                } else {
                    openCamera();
                }
                alertDialogProfilePicture.dismiss();
            }
        });

        linearLayoutDialogGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                takePictureFromGallery();
                alertDialogProfilePicture.dismiss();
            }
        });
    }

    private void takePictureFromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, GALLERY_ACTION_PICK_REQUEST_CODE);
    }

    private void takePictureFromCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(intent, 2);
        }
    }


    private void showRemoveDialog(final int ai_position, final ArrayList<ImagesObject> imagesObjectArrayList) {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setMessage("Are you sure you want delete this image?");
        builder1.setCancelable(false);

        builder1.setPositiveButton(
                "Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // Removes the element found at the clicked position, then rebinds the
                        // adapter so the grid redraws from the edited list.
                        imagesObjectArrayList.remove(imagesObjectArrayList.get(ai_position));
                        imagesAdapter.setList(imagesObjectArrayList);
                        rvImages.setAdapter(imagesAdapter);
                    }
                });

        builder1.setNegativeButton(
                "No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert11 = builder1.create();
        alert11.show();
    }


    private void showProgressDialog() {
        pDialog = new ProgressDialog(this);
        pDialog.setTitle("Please wait");
        pDialog.setMessage("Loading ...");
        pDialog.setCancelable(false);
        pDialog.show();
    }

    /**
     * Requires showProgressDialog to have run first, because pDialog stays null until then.
     */
    private void hideProgressDialog() {
        pDialog.dismiss();
    }

    private void requestPermission() {
        ActivityCompat.requestPermissions(this, new String[]{WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE, ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION}, PERMISSION_REQUEST_CODE);

    }

    /**
     * Returns true only when all four permissions (storage write, storage read, fine location and
     * coarse location) are granted. A single missing one makes onCreate request all four again.
     */
    public boolean checkPermission() {

        int result = ContextCompat.checkSelfPermission(getApplicationContext(), WRITE_EXTERNAL_STORAGE);
        int result1 = ContextCompat.checkSelfPermission(getApplicationContext(), READ_EXTERNAL_STORAGE);
        int result2 = ContextCompat.checkSelfPermission(getApplicationContext(), ACCESS_FINE_LOCATION);
        int result3 = ContextCompat.checkSelfPermission(getApplicationContext(), ACCESS_COARSE_LOCATION);

        return result == PackageManager.PERMISSION_GRANTED && result1 == PackageManager.PERMISSION_GRANTED && result2 == PackageManager.PERMISSION_GRANTED && result3== PackageManager.PERMISSION_GRANTED;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,@androidx.annotation.NonNull String[] permissions,
                                           @androidx.annotation.NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // Only grantResults[0] is checked, which is WRITE_EXTERNAL_STORAGE given the array
                // order in requestPermission. The outcome is only logged and blocks nothing.
                boolean storageAccepted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;

                if (storageAccepted) {
                    Log.e("value", "Permission Granted, Now you can use local drive .");
                } else {
                    Log.e("value", "Permission Denied, You cannot use local drive .");
                }
                break;
        }
    }

    private void getIDs() {
        imgBack = findViewById(R.id.imgBack);
        btnUploadImage = findViewById(R.id.btnUploadImage);

        rvImages = findViewById(R.id.rvImages);
        // Lays the images out in two columns. Fixed size is off because inserts and removals
        // change the item count.
        rvImages.setLayoutManager(new GridLayoutManager(this, 2));
        rvImages.setHasFixedSize(false);
    }


    private void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        final File captureFile;
        captureFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), ".jpg");
        // The authority string must match a FileProvider declared in the app manifest, or
        // getUriForFile throws IllegalArgumentException.
        uri = FileProvider.getUriForFile(UploadEngineerImagesActivity.this, "com.mimerex.provider", captureFile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

        startActivityForResult(intent, CAMERA_ACTION_PICK_REQUEST_CODE);
    }

    private void openCameraForAndroidEleven() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(intent, CAMERA_ACTION_PICK_REQUEST_CODE_R);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The camera has already written the photo to uri. This branch only picks a destination
        // such as IMAGE_123456.png under the DCIM subfolder and crops from uri into it.
        if (requestCode == CAMERA_ACTION_PICK_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                try {
                    Calendar calendar = Calendar.getInstance();
                    String dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + File.separator + "CMS Productivity";
                    System.out.println("path " + dir);
                    File newDir = new File(dir);
                    try {
                        // mkdirs returns false without throwing when the folder already exists, so
                        // repeated picks reuse the same folder.
                        newDir.mkdirs();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    outputFile = new File(dir, "IMAGE_" + calendar.getTimeInMillis() + ".png");
                    finalPath = outputFile.toString();
                    System.out.println("finalPath" + finalPath);
                    strImage = outputFile.getName();
                    openCropActivity(uri, Uri.fromFile(outputFile));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } else if (requestCode == CAMERA_ACTION_PICK_REQUEST_CODE_R) {
            if (resultCode == RESULT_OK) {
                data.getData();
                try {
                    Calendar calendar = Calendar.getInstance();
                    String dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + File.separator + "CMS Productivity";
                    System.out.println("path " + dir);
                    File newDir = new File(dir);
                    try {
                        newDir.mkdirs();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Without EXTRA_OUTPUT the camera puts a small Bitmap in the "data" extra. It
                    // is encoded as PNG, where the quality argument of 0 is ignored because PNG is
                    // lossless, and then written to the timestamped file.
                    Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                    System.out.println("resp : " + strImage);
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.PNG, 0, bytes);

                    byte[] byteArray = bytes.toByteArray();
                    outputFile = new File(dir, "IMAGE_" + calendar.getTimeInMillis() + ".png");
                    System.out.println("outputFile" + outputFile);
                    FileOutputStream outputStream = new FileOutputStream(outputFile);
                    outputStream.write(byteArray);
                    outputStream.flush();
                    outputStream.close();
                    finalPath = outputFile.toString();
                    System.out.println("finalPath =>" + finalPath);
                    strImage = outputFile.getName();
                    // Source and destination are the same file, so UCrop overwrites the saved
                    // thumbnail with its cropped version.
                    openCropActivity(Uri.fromFile(outputFile), Uri.fromFile(outputFile));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } else if (requestCode == GALLERY_ACTION_PICK_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                // The gallery returns a content URI for the chosen image. UCrop reads from that
                // URI and writes the crop to the new PNG path, and the original image is left
                // unchanged.
                Uri uriImage = data.getData();
                try {
                    Calendar calendar = Calendar.getInstance();
                    String dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + File.separator + "CMS Productivity";
                    System.out.println("path " + dir);
                    File newDir = new File(dir);
                    try {
                        newDir.mkdirs();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    outputFile = new File(dir, "IMAGE_" + calendar.getTimeInMillis() + ".png");
                    finalPath = outputFile.toString();
                    strImage = outputFile.getName();
                    openCropActivity(uriImage, Uri.fromFile(outputFile));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == UCrop.REQUEST_CROP) {
            // A new entry is built from finalPath, not from the crop output URI. This works
            // because UCrop was given Uri.fromFile of that same path as its destination.
            if (resultCode == RESULT_OK) {
                imagesObject = new ImagesObject();
                UCrop.getOutput(data);
                imagesObject.imagePath = finalPath;
                imagesObject.isImage = true;

                // Insert the new image before the last entry so the add-button item stays at the end
                ImagesObject lastImagesObject = imageList().get(imageList().size() - 1);
                // Trace with [add]: the saved last item is add, the insert at index 0 gives [new,
                // add], and the set writes add back to index 1. With [a, add] the insert at index
                // 1 gives [a, new, add]. The set therefore rewrites the element already there.
                imageList().add(imageList().size() - 1, imagesObject);
                imageList().set(imageList().size() - 1, lastImagesObject);
                imagesAdapter.setList(imageList());
                rvImages.setAdapter(imagesAdapter);
            }
        }
    }

    /**
     * The SubmitReportActivity list this screen edits. UploadAreaImagesActivity and
     * UploadRemarksImagesActivity override it with their own list.
     */
    protected ArrayList<ImagesObject> imageList() {
        // The list is a static field of SubmitReportActivity, so edits made here outlive this
        // activity and are read there after finish().
        return SubmitReportActivity.engineerImageList;
    }

    private void openCropActivity(Uri sourceUri, Uri destinationUri) {
        // Equal ratio values fix the crop frame to a square. The start call delivers the result to
        // onActivityResult under UCrop.REQUEST_CROP.
        UCrop.of(sourceUri, destinationUri)
                .withAspectRatio(5, 5)
                .start(UploadEngineerImagesActivity.this);
    }
}
