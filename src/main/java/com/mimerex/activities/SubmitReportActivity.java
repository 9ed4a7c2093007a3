/*
 * Collects a daily work report and either uploads it or stores it locally for later. The form
 * options (work flags, engineers, sub-activities) come from a GET response parsed with Gson into
 * SubmitReportParser. That response is cached as a raw JSON string in the local database, and when
 * the device is offline the first cached entry is parsed instead. Manpower, equipment and the
 * three photo lists are public static lists filled by other screens, and onResume reads them back
 * into the count badges. Submitting runs isValidate, then confirmDialog if any comment field is
 * empty, then either SubmitReportAsync (addJsonData plus a multipart OkHttp upload) or
 * saveOfflineReport, which stores the same JSON with the image paths joined into strings.
 */
package com.mimerex.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.mimerex.R;
import com.mimerex.adapters.WorkFlagAdapter;
import com.mimerex.objects.EngineerList;
import com.mimerex.objects.EquipmentUsage;
import com.mimerex.objects.FormListObject;
import com.mimerex.objects.ImagesObject;
import com.mimerex.objects.ManpowerUsage;
import com.mimerex.objects.ReportInfoClass;
import com.mimerex.objects.SubActivityList;
import com.mimerex.objects.SubmitDataObject;
import com.mimerex.parsers.AddReportParser;
import com.mimerex.parsers.SubmitReportParser;
import com.mimerex.utils.CommonMethod;
import com.mimerex.utils.Constants;
import com.google.gson.Gson;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The chosen ids live in fields that start at sentinel values: workFlagID -1 and engineerID -111
 * mean nothing has been chosen, and isValidate refuses to submit while either is still in place.
 */
public class SubmitReportActivity extends BaseActivity {

    private TextView currDate, selectActivity;

    private Spinner flagSpinner;

    Button btnSubmit;
    ImageView imgPickDate;

    /**
     * Handed to WorkFlagAdapter together with the flag names that setOnlineAllData builds from the
     * server's WorkFlag list, so the two are paired by position.
     */
    private Integer[] flagsImage = {R.drawable.flag_red, R.drawable.flag_amber, R.drawable.flag_green};

    ArrayList<String> flags;
    /**
     * Engineers from the parsed form data, kept so that a name picked in spEngineer can be mapped
     * back to its Id.
     */
    ArrayList<EngineerList> eggineerList;
    /**
     * Display names built in the same order as eggineerList; they back the AutoCompleteTextView
     * adapter.
     */
    ArrayList<String> eggiName;
    /**
     * Passed as the "equimentList" extra to EquipmentUsageActivity, and created again as an empty
     * list each time the form data is parsed.
     */
    ArrayList<String> equimentName;
    ArrayList<String> employeeName;
    ArrayList<String> subActivityName;
    ArrayList<SubActivityList> subActivityList;

    private AutoCompleteTextView spEngineer;

    private LinearLayout lytDatePicker;

    private RelativeLayout rlManpowerUsage, rlEquipmentUsage, rlActivity;

    private CheckBox chkEqpAvailable;

    private ReportInfoClass reportData;


    private TextView txtCountArea, txtCountEngineer;
    private TextView txtCountRemark;

    /**
     * Being public and static, this list can be reached from other classes without an instance.
     * getIds replaces it with an empty list on every creation, setData appends a report's rows to
     * it when editing, and onResume shows its size.
     */
    public static ArrayList<ManpowerUsage> manpowerUsages;

    public static ArrayList<EquipmentUsage> equipmentUsages;

    /**
     * addReport and saveOfflineReport both skip the last entry of each image list, and onResume
     * shows size minus one, so a list holding a single entry counts as having no photos.
     */
    public static ArrayList<ImagesObject> engineerImageList;
    public static ArrayList<ImagesObject> areaImageList;
    public static ArrayList<ImagesObject> remarksImageList;


    private TextView imgCountManpower;
    private TextView imgCountEquipment;
    private TextView imgCount;


    /**
     * Assigned by getImageFile to the path of the temp file it creates.
     */
    String currentPhotoPath = "";
    private DatePickerDialog datePickerDialog;

    private String todayDate;
    /**
     * Captured once when the screen is built and turned into startTime without zero padding, so
     * 9:05:07 becomes "9:5:7".
     */
    private int hr, min, sec;
    /**
     * Recomputed on every addJsonData call, so the finish time is the moment the JSON is built,
     * not when the screen closes.
     */
    private int finishHr, finishMin, finishSec;

    private String startTime = "";
    private String finishTime = "";

    ImageView imgEnginnerPhoto;
    ImageView imgAreaPhoto;
    ImageView imgRemarkPhoto;

    ImageView imgBack;

    EditText edtQualityEx;
    EditText edtEngineerComment;
    EditText edtAreaOfConcern;
    EditText edtRemarks;

    private String token;
    /**
     * Base address read from preferences; Constants.SubmitReport is appended to it for the form
     * fetch and Constants.AddReportV2 for the upload.
     */
    private String ProductivityURL;
    /**
     * Written by addReport on the worker thread and read in onPostExecute. It stays null when no
     * call has produced a body yet.
     */
    private String uploadResponse;

    int userId;
    private String projectID;

    private int workFlagID = -1;
    private int engineerID = -111;
    /**
     * An empty string means attributes were chosen rather than a sub-activity; onActivityResult
     * sets "Atr" or "Act" mode based on this value.
     */
    private String subActivityId;
    private EditText edtUnit;

    private ProgressDialog pd;

    /**
     * Attribute ids returned by SelectActivity. They are sent back out as the "AttributeList"
     * extra so the picker can show the current choice, and addJsonData sends them as the
     * AttributeList array.
     */
    private ArrayList<Integer> SelectedActivityList;

    /**
     * Parsed form data. The flag spinner listener indexes its WorkFlag list by spinner position,
     * so it must be set before any selection happens.
     */
    SubmitReportParser submitReportParser;

    /**
     * Cached forms from the local database. Only the entry at index 0 is ever parsed when offline.
     */
    private List<FormListObject> formListObjectList;

    private TextView txtInternetStatus;
    private RelativeLayout rlOnlineStatusBg;
    /** The connectivity check of the current resume; cancelled when the screen pauses. */
    private Timer timer;

    /**
     * Gson result of the upload response, checked for StatusCode 200 in onPostExecute.
     */
    private AddReportParser addReportParser;
    private FormListObject cart;
    private RecyclerView rvActivities;

    /**
     * Set in onActivityResult from cameraCallFrom: 1 selects the engineer photo, 2 the remark
     * photo and 3 the area photo.
     */
    private String eggiPhoto = "";
    private String areaPhoto = "";
    private String remarkphoto = "";
    private String strImage;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // getIds has to run before anything else here: it binds the views and creates pd, and both
        // the listeners below and CheckDataIsExistOrNot depend on them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submit_report);

        // The request is asynchronous, so onCreate goes on without waiting.
        // onRequestPermissionsResult only logs the outcome.
        if (!checkPermission()) {
            requestPermission();
        }


        getIds();

        // The "isFromDeatails" extra switches the screen into edit mode. In that mode reportData
        // pre-fills the form in setData and supplies the sub-activity id in the rlActivity click.
        if (getIntent().getBooleanExtra("isFromDeatails", false)) {
            reportData = (ReportInfoClass) getIntent().getSerializableExtra("ReportsData");

        }

        rlManpowerUsage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Started without expecting a result. The manpower count is refreshed in onResume
                // when this screen comes back to the front.
                startActivity(new Intent(SubmitReportActivity.this, ManpowerUsageActivity.class));

            }
        });

        rlEquipmentUsage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(SubmitReportActivity.this, EquipmentUsageActivity.class);
                intent.putExtra("equimentList", equimentName);
                startActivity(intent);

            }
        });


        // load form data from the server or the local database
        CheckDataIsExistOrNot();

    }

    /**
     * When online, both branches call getData, so the cache count only changes what gets logged.
     * When offline, the first cached form is parsed and shown, and a missing cache only changes
     * the status label.
     */
    private void CheckDataIsExistOrNot() {
        if (CommonMethod.isOnline(SubmitReportActivity.this)) {
            // fetch data from api
            try {
                dbManager.open();
                formListObjectList = dbManager.getAllForms();
                dbManager.close();
                if (formListObjectList.size() > 0) {
                    System.out.println(" online => Data exist");
                    getData();
                } else {
                    System.out.println(" online => Data first time added");
                    getData();
                }
            } catch (Exception e) {
                Toast.makeText(this, "Unable to get forms list", Toast.LENGTH_SHORT).show();
                Toast.makeText(this, "Error :" + e, Toast.LENGTH_SHORT).show();
            }
        } else {
            // fetch data from local
            try {
                dbManager.open();
                formListObjectList = dbManager.getAllForms();
                dbManager.close();
                if (formListObjectList.size() > 0) {
                    System.out.println(" offline => Data exist");
                    System.out.println("formListObjectList:" + formListObjectList.size());

                    System.out.println("formListObjectList:" + formListObjectList.get(0).jsonString);

                    // setOnlineAllData appends to these lists, so they are created here first to
                    // avoid duplicate or leftover names.
                    flags = new ArrayList<>();
                    eggiName = new ArrayList<>();
                    equimentName = new ArrayList<>();
                    employeeName = new ArrayList<>();
                    subActivityName = new ArrayList<>();

                    Gson gson = new Gson();
                    // The cached jsonString is the raw response body that getData stored with
                    // insertForm, so the same parser class reads it back.
                    submitReportParser = gson.fromJson(formListObjectList.get(0).jsonString, SubmitReportParser.class);
                    // 200 is the only status that fills the form. Any other code shows the
                    // server's Message instead.
                    if (submitReportParser.StatusCode == 200) {
                        setOnlineAllData();
                    } else {
                        pd.dismiss();
                        Toast.makeText(this, submitReportParser.Message, Toast.LENGTH_LONG).show();
                    }
                } else {
                    // With no cache and no connection, only this label changes; the spinners stay
                    // empty and isValidate will block submission.
                    txtInternetStatus.setText("No data Available");
                    System.out.println(" offline => Data  not exist");
                }

            } catch (Exception e) {
                System.out.println("Exception :" + e);
                Toast.makeText(this, "Unable to get forms list", Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Binds the views, resets the shared static lists, reads the session values, records the start
     * time and the default date, wires every click listener and creates the progress dialog.
     */
    private void getIds() {

        txtCountRemark = findViewById(R.id.txtCountRemark);
        chkEqpAvailable = findViewById(R.id.chkEqpAvailable);

        txtCountArea = findViewById(R.id.txtCountArea);
        txtCountEngineer = findViewById(R.id.txtCountEngineer);
        lytDatePicker = findViewById(R.id.lytDatePicker);

        rlManpowerUsage = findViewById(R.id.rlManpowerUsage);
        rlEquipmentUsage = findViewById(R.id.rlEquipmentUsage);
        rlActivity = findViewById(R.id.rlActivity);

        spEngineer = findViewById(R.id.spEngineer);
        flagSpinner = findViewById(R.id.flagSpinner);
        imgCountEquipment = findViewById(R.id.imgCountEquipment);
        imgCountManpower = findViewById(R.id.imgCountManpower);


        imgCount = findViewById(R.id.imgCount);

        currDate = findViewById(R.id.currDate);
        selectActivity = findViewById(R.id.selectActivity);


        imgEnginnerPhoto = findViewById(R.id.imgEnginnerPhoto);
        imgRemarkPhoto = findViewById(R.id.imgRemarkPhoto);
        imgAreaPhoto = findViewById(R.id.imgAreaPhoto);

        btnSubmit = findViewById(R.id.btnSubmit);

        edtQualityEx = findViewById(R.id.edtQualityEx);

        edtEngineerComment = findViewById(R.id.edtEngineerComment);
        edtAreaOfConcern = findViewById(R.id.edtAreaOfConcern);
        edtRemarks = findViewById(R.id.edtRemarks);

        imgPickDate = findViewById(R.id.imgPickDate);
        edtUnit = findViewById(R.id.edtUnit);

        txtInternetStatus = findViewById(R.id.txtInternetStatus);
        rlOnlineStatusBg = findViewById(R.id.rlOnlineStatusBg);

        // Fresh image lists on each creation, so photos gathered for a previous report do not
        // carry over to this one.
        engineerImageList = new ArrayList<>();
        areaImageList = new ArrayList<>();
        remarksImageList = new ArrayList<>();

        imgBack = findViewById(R.id.imgBack);

        // The manpower and equipment lists are also reset here, and their count badges start at 0.
        manpowerUsages = new ArrayList<>();
        imgCountManpower.setText("" + manpowerUsages.size());

        equipmentUsages = new ArrayList<>();
        imgCountEquipment.setText("" + equipmentUsages.size());


        // read session values from preferences
        prefManager.connectDB();
        // Both the form fetch and the upload send this token in a "token" header.
        token = prefManager.getString("Token");

        userId = prefManager.getInt("UserId");
        projectID = prefManager.getString("ProjectId");
        ProductivityURL = prefManager.getString("ProductivityURL");

        SupervisorID = prefManager.getInt("SupervisorID");

        prefManager.closeDB();

        System.out.println("userId : " + userId);

        // The start time records when the form was opened, not when it is submitted.
        final Calendar instance = Calendar.getInstance();
        hr = instance.get(Calendar.HOUR_OF_DAY);
        min = instance.get(Calendar.MINUTE);
        sec = instance.get(Calendar.SECOND);

        startTime = hr + ":" + min + ":" + sec;
        System.out.println("start_time : " + startTime);

        SelectedActivityList = new ArrayList<Integer>();
        SelectedActivityListString = new ArrayList<String>();
        ArrayListMainActivity = new ArrayList<String>();


        // The default DataDate is zero padded as yyyy-MM-dd. A date chosen in the picker later
        // replaces it with unpadded fields.
        SimpleDateFormat simpleTodayDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Date date = new Date();
        todayDate = simpleTodayDateFormat.format(date);
        System.out.println("TodayDate :" + todayDate);

        System.out.println("TodayDate :" + todayDate);


        // Display-only label in day-shortMonth-year form. The value sent to the server is
        // todayDate.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
        String finaldate = simpleDateFormat.format(date);
        currDate.setText(finaldate);


        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        lytDatePicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker always opens on today, not on the date chosen last time.
                final Calendar c = Calendar.getInstance();
                int mYear = c.get(Calendar.YEAR);
                int mMonth = c.get(Calendar.MONTH);
                int mDay = c.get(Calendar.DAY_OF_MONTH);

                datePickerDialog = new DatePickerDialog(SubmitReportActivity.this,
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {

                                // DatePicker months are zero-based, so one is added before
                                // building the strings.
                                monthOfYear = monthOfYear + 1;
                                String date = dayOfMonth + "-" + monthOfYear + "-" + year;
                                System.out.println("selected Date :" + date);
                                // Unpadded, so day 5 of month 3 becomes year-3-5. It is updated
                                // before the display parse, so a parse failure still changes
                                // DataDate but leaves the label as it was.
                                todayDate = year + "-" + (monthOfYear) + "-" + dayOfMonth;

                                Date mDate;
                                try {
                                    // The string is rebuilt and reformatted only for display.
                                    // Numeric parsing accepts single-digit day and month values.
                                    mDate = new SimpleDateFormat("dd-MM-yyyy").parse(date);
                                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MMM-yyyy");
                                    date = simpleDateFormat.format(mDate);
                                    currDate.setText(date);
                                    System.out.println("finalDate :" + date);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        }, mYear, mMonth, mDay);
                // Limiting the picker to today rules out future report dates.
                datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
                datePickerDialog.show();
            }
        });


        rlActivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current selection is passed along so SelectActivity can restore it. The
                // result comes back to onActivityResult under request code 2000.
                Intent intent = new Intent(SubmitReportActivity.this, SelectActivity.class);
                if (getIntent().getBooleanExtra("isFromDeatails", false)) {
                    intent.putExtra("SubActivityID", reportData.SubActivityId);
                    intent.putExtra("isFromSubmit", true);
                }
                intent.putExtra("SubActivityID", subActivityId);
                intent.putExtra("AttributeList", SelectedActivityList);
                intent.putExtra("ArrayListString", SelectedActivityListString);
                intent.putExtra("ArrayListMainActivity", ArrayListMainActivity);

                startActivityForResult(intent, 2000);
            }
        });

        //for equipment
        chkEqpAvailable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unchecking only hides the row. equipmentUsages keeps its entries, and
                // addJsonData sends them whatever the box says.
                if (isChecked) {
                    rlEquipmentUsage.setVisibility(View.VISIBLE);
                } else {
                    rlEquipmentUsage.setVisibility(View.GONE);
                }
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Order of submission: validation first, then a confirmation if any free-text
                // field is empty, and only after that the online or offline path.
                if (isValidate()) {

                    // confirmDialog makes the same online or offline choice itself once the user
                    // confirms.
                    if (edtEngineerComment.getText().toString().equals("") || edtAreaOfConcern.getText().toString().equals("") || edtRemarks.getText().toString().equals("")) {
                        confirmDialog();
                    } else if (CommonMethod.isOnline(SubmitReportActivity.this)) {
                        System.out.println("submitClick");
                        new SubmitReportAsync().execute();
                    } else {
                        saveOfflineReport();
                    }
                }
            }
        });

        // The photo icon and the count text open the same upload screen; onResume shows exactly
        // one of the two for each photo group.
        imgEnginnerPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SubmitReportActivity.this, UploadEngineerImagesActivity.class);
                startActivity(intent);
            }
        });

        imgRemarkPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SubmitReportActivity.this, UploadRemarksImagesActivity.class);
                startActivity(intent);
            }
        });

        imgAreaPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SubmitReportActivity.this, UploadAreaImagesActivity.class);
                startActivity(intent);
            }
        });

        txtCountEngineer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SubmitReportActivity.this, UploadEngineerImagesActivity.class);
                startActivity(intent);
            }
        });

        txtCountRemark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SubmitReportActivity.this, UploadRemarksImagesActivity.class);
                startActivity(intent);
            }
        });

        txtCountArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SubmitReportActivity.this, UploadAreaImagesActivity.class);
                startActivity(intent);
            }
        });

        // Created here because CheckDataIsExistOrNot, getData and SubmitReportAsync all show or
        // dismiss it. Setting it non-cancelable keeps the user from dismissing it while a request
        // is running.
        pd = new ProgressDialog(SubmitReportActivity.this);
        pd.setTitle("Please wait");
        pd.setMessage("Loading ...");
        pd.setCancelable(false);

        flagSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // The position indexes WorkFlag directly, which only works because
                // setOnlineAllData builds the flag names in that list's order. Spinner also
                // reports its initial selection once the adapter is set, so workFlagID gets the
                // first flag's Id as soon as the data loads.
                workFlagID = submitReportParser.Data.WorkFlag.get(position).Id;
                System.out.println("workFlagID: " + workFlagID);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        spEngineer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Engineers are matched by name, and with duplicate names the first match wins.
                // Typing a name without picking it from the dropdown never reaches this listener,
                // so engineerID keeps its previous value.
                String name = (String) parent.getItemAtPosition(position);

                int pos = -1;
                for (int i = 0; i < eggineerList.size(); i++) {
                    if (eggineerList.get(i).Name.equals(name)) {
                        pos = i;
                        break;
                    }
                }
                System.out.println("Position " + pos);

                if (!eggineerList.contains(name)) {
                    engineerID = eggineerList.get(pos).Id;
                }

                System.out.println("engineerID: " + engineerID);

            }
        });

    }

    /**
     * Stores the report in the local submit table instead of uploading it. Each image list is
     * joined with the separator "newPath" after its last entry is dropped: entries a, b, c give
     * "anewPathbnewPath".
     */
    private void saveOfflineReport() {
        String eggimages = "";
        String remarkimage = "";
        String areaimage = "";

        System.out.println("engineerImageList: " + engineerImageList.size());
        System.out.println("areaImageList: " + areaImageList.size());
        System.out.println("remarksImageList: " + remarksImageList.size());

        if (engineerImageList.size() > 1) {
            for (int i = 0; i < engineerImageList.size() - 1; i++) {
                eggimages = eggimages + engineerImageList.get(i).imagePath + "newPath";
            }
        }

        if (areaImageList.size() > 1) {
            for (int i = 0; i < areaImageList.size() - 1; i++) {
                areaimage = areaimage + areaImageList.get(i).imagePath + "newPath";
            }
        }

        System.out.println("remarksImageList1: " + remarksImageList.size());

        if (remarksImageList.size() > 1) {
            for (int i = 0; i < remarksImageList.size() - 1; i++) {
                remarkimage = remarkimage + remarksImageList.get(i).imagePath + "newPath";
                System.out.println("remarksImageList1: " + remarksImageList.get(i).imagePath);
                System.out.println("remarksImageList1: " + remarkimage);
            }
        }

        System.out.println("eggimages :" + eggimages);
        System.out.println("areaimage :" + areaimage);
        System.out.println("remarkimage :" + remarkimage);

        SubmitDataObject obj = new SubmitDataObject();

        // The save time uses getDateTime's dd/MM/yyyy HH:mm:ss format, which is separate from the
        // report's DataDate.
        obj.setDate(getDateTime());
        // Calling addJsonData here also fixes finishTime to the moment of the offline save.
        obj.setJsonString(addJsonData());
        obj.setEggiImages(eggimages);
        obj.setAreaImages(areaimage);
        obj.setRemarkImages(remarkimage);

        dbManager.open();
        dbManager.insertSubmitData(obj);
        System.out.println("getAllSubmitData" + dbManager.getAllSubmitData().size());
        dbManager.close();
        // Finishing after starting the dashboard removes this form from the back stack, so
        // pressing back does not return to a report that has already been saved.
        startActivity(new Intent(SubmitReportActivity.this, DashboardActivity.class));
        finish();
        Toast.makeText(this, "Offline data saved", Toast.LENGTH_SHORT).show();
        System.out.println("Offline=> Data submit");
    }

    /**
     * Builds the report JSON from the fields and the shared lists, and sets finishTime as a side
     * effect. addReport calls it twice, so the logged copy and the sent copy can differ in their
     * finish seconds.
     */
    private String addJsonData() {

        final Calendar instance = Calendar.getInstance();
        finishHr = instance.get(Calendar.HOUR_OF_DAY);
        finishMin = instance.get(Calendar.MINUTE);
        finishSec = instance.get(Calendar.SECOND);

        finishTime = finishHr + ":" + finishMin + ":" + finishSec;

        System.out.println("finish_time: " + finishTime);

        JSONObject jsonObject = new JSONObject();

        JSONArray jsonArray = new JSONArray();
        try {
            // The try wraps the whole loop, so a JSONException drops the remaining manpower rows,
            // but the rest of the object is still built.
            for (int i = 0; i < manpowerUsages.size(); i++) {
                JSONObject object = new JSONObject();
                object.put("ManpowerEmpId", manpowerUsages.get(i).Id);
                // Hours are turned into text and parsed as floats, so a value such as 8 is sent as
                // 8.0.
                object.put("ManpowerNormalHrs", Float.parseFloat(manpowerUsages.get(i).normalHr.toString()));
                object.put("ManpowerOTHrs", Float.parseFloat(manpowerUsages.get(i).otHr.toString()));
                object.put("ManpwerUsageRemark", manpowerUsages.get(i).post);
                jsonArray.put(object);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONArray jsonArray1 = new JSONArray();
        try {
            for (int i = 0; i < equipmentUsages.size(); i++) {
                JSONObject object = new JSONObject();
                object.put("FleetId", equipmentUsages.get(i).equi_id);
                object.put("FleetName", equipmentUsages.get(i).equipment);
                object.put("EquipmentUsageNormalHrs", Float.parseFloat(equipmentUsages.get(i).equip_normal.toString()));
                object.put("EquipmentUsageOTHrs", Float.parseFloat(equipmentUsages.get(i).equip_ot.toString()));
                object.put("EquipmentUsageRemark", equipmentUsages.get(i).equip_remark);
                jsonArray1.put(object);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The activity id array is built first and only attached inside the type branches below.
        try {
            JSONArray jsonActivityList = new JSONArray();
            for (int i = 0; i < SelectedActivityList.size(); i++)
                jsonActivityList.put(SelectedActivityList.get(i));

            jsonObject.put("ManPowerUsage", jsonArray);
            jsonObject.put("EquipUsage", jsonArray1);
            jsonObject.put("QtyUnit", edtUnit.getText().toString());
            jsonObject.put("DataDate", todayDate);
            jsonObject.put("StartTime", startTime);
            jsonObject.put("FinishTime", finishTime);
            jsonObject.put("CreatedBy", userId);
            jsonObject.put("ProjectId", projectID);
            jsonObject.put("WorkFalgId", workFlagID);
            jsonObject.put("EnggID", engineerID);
            jsonObject.put("SupervisorID", SupervisorID);
            jsonObject.put("EnggComment", edtEngineerComment.getText().toString());
            jsonObject.put("AreaOfConcern", edtAreaOfConcern.getText().toString());
            jsonObject.put("DailyRemark", edtRemarks.getText().toString());

            // Type, QtyExpected, SubActivityID and AttributeList are added only when type is "Act"
            // or "Atr". type starts as "Act", and onActivityResult can switch it.
            if (type.equals("Act")) {
                // The quantity is sent as an integer parsed from the text field.
                jsonObject.put("QtyExpected", Integer.parseInt(edtQualityEx.getText().toString()));
                jsonObject.put("SubActivityID", subActivityId);
                jsonObject.put("Type", "Act");
                jsonObject.put("AttributeList", jsonActivityList);
            } else if (type.equals("Atr")) {
                jsonObject.put("QtyExpected", Integer.parseInt(edtQualityEx.getText().toString()));
                // Attribute mode sends the string "0" as SubActivityID, while sub-activity mode
                // sends the chosen id.
                jsonObject.put("SubActivityID", "0");
                jsonObject.put("Type", "Atr");
                jsonObject.put("AttributeList", jsonActivityList);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    /**
     * Checks run in a fixed order, and the first failure shows its toast and returns false. The
     * engineer id check comes after the equipment check when the box is ticked and after the
     * manpower check otherwise.
     */
    private boolean isValidate() {

        if (workFlagID == -1) {
            Toast.makeText(SubmitReportActivity.this, "Please select work flag.", Toast.LENGTH_SHORT).show();
            return false;
        } else if (spEngineer.getText().toString().trim().isEmpty() || spEngineer.getText().toString().trim().equalsIgnoreCase("")) {
            Toast.makeText(SubmitReportActivity.this, "Enter engineer name", Toast.LENGTH_SHORT).show();
            return false;
        } else if (selectActivity.getText().toString().trim().isEmpty() || selectActivity.getText().toString().trim().equalsIgnoreCase("Select Activity")) {
            Toast.makeText(SubmitReportActivity.this, "Select Activity", Toast.LENGTH_SHORT).show();
            return false;
        } else if (selectActivity.getText().toString().trim().isEmpty() || selectActivity.getText().toString().trim().equalsIgnoreCase("")) {
            Toast.makeText(SubmitReportActivity.this, "Select Activity", Toast.LENGTH_SHORT).show();
            return false;
        } else if (edtQualityEx.getText().toString().trim().isEmpty() || edtQualityEx.getText().toString().trim().equalsIgnoreCase("")) {
            Toast.makeText(SubmitReportActivity.this, "Enter Quantity", Toast.LENGTH_SHORT).show();
            return false;
        } else if (edtUnit.getText().toString().equals("")) {
            Toast.makeText(SubmitReportActivity.this, "Please enter unit.", Toast.LENGTH_SHORT).show();
            return false;
        } else if (manpowerUsages.size() == 0) {
            Toast.makeText(SubmitReportActivity.this, "Add Manpower", Toast.LENGTH_SHORT).show();
            return false;
        } else if (chkEqpAvailable.isChecked()) {

            if (equipmentUsages.size() == 0) {
                Toast.makeText(SubmitReportActivity.this, "Add Equipment", Toast.LENGTH_SHORT).show();
                return false;
            } else if (engineerID == -111) {
                Toast.makeText(SubmitReportActivity.this, "Enter valid engineer name", Toast.LENGTH_SHORT).show();
                return false;
            } else {
                return true;
            }

        } else if (engineerID == -111) {
            Toast.makeText(SubmitReportActivity.this, "Enter valid engineer name", Toast.LENGTH_SHORT).show();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Zero-padded, unlike startTime: 9:05:07 is formatted as "09:05:07" after the date.
     */
    public String getDateTime() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault());
        Date date = new Date();
        return dateFormat.format(date);
    }

    /**
     * Fetches the form options with the user id as a query parameter and the token header, showing
     * pd until a response or error arrives. On status 200 with an empty cache, the response is
     * only stored; the form lists are filled only when a later response finds the cache non-empty,
     * and in that case the cached copy is left as it was.
     */
    private void getData() {
        pd.show();

        // With userId 42 the address ends in "?id=42" after the base URL and the SubmitReport
        // path.
        final String url = ProductivityURL + Constants.SubmitReport + "?id=" + userId;
        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("Response", response);
                        // An empty body is handled as a fetch failure rather than passed to Gson.
                        if (!response.equalsIgnoreCase("")) {
                            pd.dismiss();
                            flags = new ArrayList<>();
                            eggiName = new ArrayList<>();
                            equimentName = new ArrayList<>();
                            employeeName = new ArrayList<>();
                            subActivityName = new ArrayList<>();

                            Gson gson = new Gson();
                            submitReportParser = gson.fromJson(response, SubmitReportParser.class);
                            if (submitReportParser.StatusCode == 200) {
                                dbManager.open();
                                formListObjectList = dbManager.getAllForms();
                                dbManager.close();
                                if (formListObjectList.size() > 0) {
                                    setOnlineAllData();
                                } else {
                                    dbManager.open();
                                    // The raw response is stored along with getDateTime, so an
                                    // offline start can parse it again in CheckDataIsExistOrNot.
                                    dbManager.insertForm(getDateTime(), response);
                                    dbManager.close();
                                    System.out.println("Online data Updated to SQLite");
                                    System.out.println("date :" + getDateTime() + "submitReportParser" + response);
                                }
                            } else {
                                pd.dismiss();
                                Toast.makeText(SubmitReportActivity.this, submitReportParser.Message, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            pd.dismiss();
                            Toast.makeText(SubmitReportActivity.this, "Error in fetching details.", Toast.LENGTH_LONG).show();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Log.d("adb", error.toString());
                pd.dismiss();
                // The error text is shown as is and the dialog is closed, so the form stays empty
                // until the next fetch.
                Toast.makeText(SubmitReportActivity.this, "" + error.toString(), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override

            public Map<String, String> getHeaders() throws AuthFailureError {
                // The only header sent is the session token.
                Map<String, String> authorization = new HashMap<>();
                authorization.put("token", token);
                return authorization;
            }
        };

        RequestQueue requestQueue = newRequestQueue();
        requestQueue.add(stringRequest);
    }

    /**
     * Fills the flag spinner and the engineer dropdown from submitReportParser by appending to
     * lists the caller has just created. The names keep the parser's order, so positions map back
     * to ids. In edit mode it ends with setData, which needs flags to be filled first.
     */
    private void setOnlineAllData() {
        for (int i = 0; i < submitReportParser.Data.WorkFlag.size(); i++) {
            flags.add(submitReportParser.Data.WorkFlag.get(i).Name);
        }

        WorkFlagAdapter workFlagAdapter = new WorkFlagAdapter(SubmitReportActivity.this, flags, flagsImage);
        flagSpinner.setAdapter(workFlagAdapter);


        for (int i = 0; i < submitReportParser.Data.EngineerList.size(); i++) {
            eggiName.add(submitReportParser.Data.EngineerList.get(i).Name);
        }
        // Keeping the parser's own list lets the engineer click listener map a position in
        // eggiName to an Id.
        eggineerList = submitReportParser.Data.EngineerList;

        ArrayAdapter engineerAdapter = new ArrayAdapter(SubmitReportActivity.this, R.layout.support_simple_spinner_dropdown_item, eggiName);
        spEngineer.setAdapter(engineerAdapter);

        subActivityList = submitReportParser.Data.SubActivityLst;


        if (getIntent().getBooleanExtra("isFromDeatails", false)) {
            setData();
        }
    }

    /**
     * Copies a saved report into the form and the id fields, then appends its manpower and
     * equipment rows to the shared lists and updates the badges.
     */
    private void setData() {
        spEngineer.setText(reportData.Engg);
        edtEngineerComment.setText(reportData.EnggComment);
        edtAreaOfConcern.setText(reportData.AreaOfConcern);
        edtRemarks.setText(reportData.Remark);

        // The ids are copied directly, so validation can pass before the user changes any choice.
        workFlagID = reportData.WorkFlagId;
        engineerID = reportData.EnggId;
        subActivityId = reportData.SubActivityId;

        System.out.println("WorkFlagId" + workFlagID);
        System.out.println("engineerID" + engineerID);
        System.out.println("subActivityId" + subActivityId);

        // The loop does not break, so if several flags share the report's name, the last one is
        // selected. That selection goes through the spinner listener, which sets workFlagID from
        // the parsed list.
        for (int i = 0; i < flags.size(); i++) {
            if (flags.get(i).equals(reportData.workFlag)) {
                flagSpinner.setSelection(i);
            }
        }

        for (int i = 0; i < reportData.ManPOwerUse.size(); i++) {
            int id = reportData.ManPOwerUse.get(i).EmpAutoID;
            String name = reportData.ManPOwerUse.get(i).EmpName;
            String remark = reportData.ManPOwerUse.get(i).Remark;
            float normalhr = reportData.ManPOwerUse.get(i).NormalHrs;
            float othr = reportData.ManPOwerUse.get(i).OTHrs;
            manpowerUsages.add(new ManpowerUsage(id, name, remark, normalhr, othr));
        }


        imgCountManpower.setText("" + manpowerUsages.size());


        for (int i = 0; i < reportData.EquipmentUse.size(); i++) {
            int id = reportData.EquipmentUse.get(i).EquipAutoID;
            String equipmentName = reportData.EquipmentUse.get(i).Equipment;
            String remark = reportData.EquipmentUse.get(i).EquipRemark;
            float normal = reportData.EquipmentUse.get(i).EquipNormalHrs;
            float ot = reportData.EquipmentUse.get(i).EquipOTHrs;

            equipmentUsages.add(new EquipmentUsage(id, equipmentName, remark, normal, ot));
        }
        imgCountEquipment.setText("" + equipmentUsages.size());
        // Ticking the box runs its listener, which shows the equipment row whenever the report has
        // equipment.
        chkEqpAvailable.setChecked(!equipmentUsages.isEmpty());
    }

    /**
     * Builds the same missing-field message as confirmDialog but shows it in a standard
     * AlertDialog. Its Confirm button then takes the online or offline path.
     */
    private void ShowAlert() {


        String message = "";

        // All three empty is tested first, then the pairs, then single fields, so the most
        // complete description wins. With the comment and remarks empty but the area filled, the
        // message names Engineer Comment and Remark.
        if (edtEngineerComment.getText().toString().equals("") && edtAreaOfConcern.getText().toString().equals("") && edtRemarks.getText().toString().equals("")) {
            message = "You have not entered Engineer Comment, Area of Concern & Remarks.";
        } else if (edtEngineerComment.getText().toString().equals("") && edtAreaOfConcern.getText().toString().equals("")) {
            message = "You have not entered Engineer Comment & Area of Concern.";
        } else if (edtEngineerComment.getText().toString().equals("") && edtRemarks.getText().toString().equals("")) {
            message = "You have not entered Engineer Comment & Remark.";
        } else if (edtAreaOfConcern.getText().toString().equals("") && edtRemarks.getText().toString().equals("")) {
            message = "You have not entered Area of Concern & Remark.";
        } else if (edtEngineerComment.getText().toString().equals("")) {
            message = "You have not entered Engineer Comment.";
        } else if (edtAreaOfConcern.getText().toString().equals("")) {
            message = "You have not entered Area of Concern.";
        } else if (edtRemarks.getText().toString().equals("")) {
            message = "You have not entered Remark.";
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(SubmitReportActivity.this);
        builder.setTitle("Confirm");
        builder.setMessage(message);
        builder.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                if (CommonMethod.isOnline(SubmitReportActivity.this)) {
                    new SubmitReportAsync().execute();
                } else {
                    saveOfflineReport();
                }


            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Shows the missing-field warning in the layout_confirm view. Save closes the dialog and then
     * uploads or saves offline, and Cancel only closes it.
     */
    private void confirmDialog() {
        String message = "";

        if (edtEngineerComment.getText().toString().equals("") && edtAreaOfConcern.getText().toString().equals("") && edtRemarks.getText().toString().equals("")) {
            message = "You have not entered Engineer Comment, Area of Concern & Remarks.";
        } else if (edtEngineerComment.getText().toString().equals("") && edtAreaOfConcern.getText().toString().equals("")) {
            message = "You have not entered Engineer Comment & Area of Concern.";
        } else if (edtEngineerComment.getText().toString().equals("") && edtRemarks.getText().toString().equals("")) {
            message = "You have not entered Engineer Comment & Remark.";
        } else if (edtAreaOfConcern.getText().toString().equals("") && edtRemarks.getText().toString().equals("")) {
            message = "You have not entered Area of Concern & Remark.";
        } else if (edtEngineerComment.getText().toString().equals("")) {
            message = "You have not entered Engineer Comment.";
        } else if (edtAreaOfConcern.getText().toString().equals("")) {
            message = "You have not entered Area of Concern.";
        } else if (edtRemarks.getText().toString().equals("")) {
            message = "You have not entered Remark.";
        }



        AlertDialog.Builder builder = new AlertDialog.Builder(SubmitReportActivity.this);
        View view = getLayoutInflater().inflate(R.layout.layout_confirm, null);
        builder.setView(view);
        final AlertDialog dialog = builder.create();


        TextView txtTitle = view.findViewById(R.id.txtTitle);

        final TextView txtMessage = view.findViewById(R.id.txtMessage);
        Button btnSave = view.findViewById(R.id.txtSave);
        TextView btnCancel = view.findViewById(R.id.txtCancel);

        txtMessage.setText(message);
        txtTitle.setText("Confirm");

        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                //canceled

                dialog.dismiss();
            }
        });
        dialog.show();
        // Attaching the listener after show() still works, because clicks are delivered later on
        // the same UI thread.
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Connectivity is checked again when the user confirms, not reused from the moment
                // Submit was tapped.
                if (CommonMethod.isOnline(SubmitReportActivity.this)) {
                    new SubmitReportAsync().execute();
                } else {
                    saveOfflineReport();
                }
            }
        });


    }

    @Override
    protected void onResume() {

        // Runs after creation and whenever the screen returns from the usage or upload screens.
        // Those screens may have changed the shared lists, so the badges are refreshed here.
        super.onResume();
        dbManager.open();
        // Held in a local variable so the timer's inner classes can capture it.
        int dataExist = dbManager.getAllForms().size();
        dbManager.close();


        // The Timer task runs on its own thread, so every view change is posted back with
        // runOnUiThread. It checks connectivity at once and then every 3000 ms. dataExist is the
        // count read at this resume, so the offline label does not follow later inserts. Each
        // resume starts a new Timer, and onPause cancels it.
        runOnUiThread(new Runnable() {
            public void run() {

                timer = new Timer();
                TimerTask timerTask = new TimerTask() {
                    @Override
                    public void run() {

                        if (CommonMethod.isOnline(SubmitReportActivity.this)) {


                            runOnUiThread(new Runnable() {
                                public void run() {
                                    txtInternetStatus.setText("Online");
                                    rlOnlineStatusBg.setBackgroundColor(ContextCompat.getColor(SubmitReportActivity.this, R.color.green));
                                    rlOnlineStatusBg.setVisibility(View.VISIBLE);
                                }
                            });


                        } else {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    if (dataExist > 0) {
                                        txtInternetStatus.setText("Offline");
                                    } else {
                                        txtInternetStatus.setText("No data Available");
                                    }
                                    rlOnlineStatusBg.setBackgroundColor(ContextCompat.getColor(SubmitReportActivity.this, R.color.red));
                                    rlOnlineStatusBg.setVisibility(View.VISIBLE);
                                }
                            });

                        }


                    }
                };

                timer.schedule(timerTask, 0, 3000);

            }

        });

        // A fetch happens here only while the cache is empty. When a cached form exists, nothing
        // is requested from this point.
        if (dataExist < 1) {
            if (CommonMethod.isOnline(this)) {
                getData();
            } else {
                Toast.makeText(this, "No internet connection", Toast.LENGTH_SHORT).show();
            }
        }


        imgCountManpower.setText("" + manpowerUsages.size());
        imgCountEquipment.setText("" + equipmentUsages.size());


        // Badge numbers leave out the last entry: four entries show 3. With one or no entries, the
        // camera icon is shown instead of the count.
        if (engineerImageList.size() > 1) {
            txtCountEngineer.setVisibility(View.VISIBLE);
            imgEnginnerPhoto.setVisibility(View.GONE);
            int size = engineerImageList.size() - 1;
            txtCountEngineer.setText("" + size);
        } else {
            txtCountEngineer.setVisibility(View.GONE);
            imgEnginnerPhoto.setVisibility(View.VISIBLE);
        }

        if (areaImageList.size() > 1) {
            txtCountArea.setVisibility(View.VISIBLE);
            imgAreaPhoto.setVisibility(View.GONE);
            int size = areaImageList.size() - 1;
            txtCountArea.setText("" + size);
        } else {
            txtCountArea.setVisibility(View.GONE);
            imgAreaPhoto.setVisibility(View.VISIBLE);
        }

        if (remarksImageList.size() > 1) {
            txtCountRemark.setVisibility(View.VISIBLE);
            imgRemarkPhoto.setVisibility(View.GONE);
            int size = remarksImageList.size() - 1;
            txtCountRemark.setText("" + size);
        } else {
            txtCountRemark.setVisibility(View.GONE);
            imgRemarkPhoto.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // A cancelled Timer cannot be scheduled again, which is why onResume creates a new one
        // each time.
        timer.cancel();
    }

    /**
     * Content Uri of the camera output file, later used as the crop source in onActivityResult.
     */
    private Uri uri;
    /**
     * Request code that identifies the camera result in onActivityResult.
     */
    private final int CAMERA_ACTION_PICK_REQUEST_CODE = 2534;
    private final int ENGINEER_IMAGE_CODE = 111;
    private final int REMARK_IMAGE_CODE = 123;
    private final int AREA_IMAGE_CODE = 124;

    /**
     * Asks the camera app to write to a fixed file in external storage root through a FileProvider
     * Uri. getUriForFile needs the "com.mimerex.provider" authority and a path configured for that
     * provider, or it throws IllegalArgumentException.
     */
    private void openCamera() {

        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        uri = FileProvider.getUriForFile(
                SubmitReportActivity.this,
                "com.mimerex.provider",
                new File(Environment.getExternalStorageDirectory(), ".jpg"));
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(cameraIntent, CAMERA_ACTION_PICK_REQUEST_CODE);
    }

    private File outputFile;

    private File getImageFile() {

        // The millisecond prefix keeps names apart, and createTempFile adds its own random part
        // before the ".jpg" suffix.
        String imageFileName = "JPEG_" + System.currentTimeMillis() + "_";
        File storageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM), "Camera");

        File imageFile = null;
        try {
            imageFile = File.createTempFile(imageFileName, ".jpg", storageDir);
        } catch (IOException e) {
            e.printStackTrace();
        }

        currentPhotoPath = imageFile.getPath();

        return imageFile;
    }

    private String finalPath;
    private int cameraCallFrom;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // After a capture, builds a PNG path under DCIM in a "CMS Productivity" folder, stores it
        // in the photo field chosen by cameraCallFrom, and starts the crop from the camera file
        // into that path.
        if (requestCode == CAMERA_ACTION_PICK_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                try {

                    Calendar calendar = Calendar.getInstance();
                    String path = Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_DCIM).toString() + File.separator + "CMS Productivity";

                    System.out.println("path " + path);
                    try {
                        // mkdirs returns false rather than throwing when the folder already
                        // exists, so a second capture goes on normally.
                        new File(path).mkdirs();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    outputFile = new File(path, "IMAGE_" + calendar.getTimeInMillis() + ".png");
                    finalPath = outputFile + "";

                    if (cameraCallFrom == 1) {
                        eggiPhoto = finalPath;
                    }
                    if (cameraCallFrom == 3) {
                        areaPhoto = finalPath;
                    }
                    if (cameraCallFrom == 2) {
                        remarkphoto = finalPath;
                    }

                    strImage = outputFile.getName();

                    openCropActivity(uri, Uri.fromFile(outputFile));


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == UCrop.REQUEST_CROP && resultCode == RESULT_OK) {
            Uri imageUri = UCrop.getOutput(data);
            showImage(imageUri);
        } else if (requestCode == 2000 && resultCode == RESULT_OK) {
            subActivityId = data.getStringExtra("subActivityID");
            SelectedActivityList = data.getIntegerArrayListExtra("ArrayList");
            SelectedActivityListString = data.getStringArrayListExtra("ArrayListString");
            ArrayListMainActivity = data.getStringArrayListExtra("ArrayListMainActivity");
            edtUnit.setText(data.getStringExtra("Unit"));
            // A unit supplied by the picker locks the field. An empty unit leaves it editable so
            // the user can type one.
            if (data.getStringExtra("Unit").equals("")) {
                edtUnit.setEnabled(true);
            } else {
                edtUnit.setEnabled(false);
            }
            if (subActivityId.equalsIgnoreCase("") && SelectedActivityList.size() != 0) {
                if (SelectedActivityListString.size() > 0) {
                    String attributes = "";
                    // Each line pairs a main activity with its attribute: main A, B and attributes
                    // x, y give "A - x" and "B - y" on two lines. ArrayListMainActivity must be at
                    // least as long as SelectedActivityListString.
                    for (int i = 0; i < (SelectedActivityListString.size()); i++) {
                        if (i == SelectedActivityListString.size()-1) {
                            attributes += ArrayListMainActivity.get(i) + " - " + SelectedActivityListString.get(i);
                        } else {
                            attributes += ArrayListMainActivity.get(i) + " - " + SelectedActivityListString.get(i) + "\n";
                        }
                    }
                    selectActivity.setText(attributes);
                } else {
                    selectActivity.setText("Select Activity");
                }
                // The count is written but kept hidden in every branch.
                imgCount.setText("" + SelectedActivityList.size());
                imgCount.setVisibility(View.GONE);
                type = "Atr";
            } else if (!subActivityId.equalsIgnoreCase("")) {
                selectActivity.setText("SubActivity Selected:" + "\n" + data.getStringExtra("subActivityName"));
                imgCount.setVisibility(View.GONE);
                type = "Act";
            } else {
                selectActivity.setText("Select Activity");
                imgCount.setVisibility(View.GONE);
            }
        }


    }

    /**
     * UCrop crops to a square, since 5:5 is a 1:1 ratio, writes to destinationUri and returns
     * under UCrop.REQUEST_CROP.
     */
    private void openCropActivity(Uri sourceUri, Uri destinationUri) {
        UCrop.of(sourceUri, destinationUri)
                .withAspectRatio(5, 5)
                .start(SubmitReportActivity.this);

    }

    /**
     * Reads the cropped file back through its file path and decodes it at full size before showing
     * it.
     */
    private void showImage(Uri imageUri) {
        File f = new File(FileUtils.getPath(this, imageUri));

        FileInputStream streamIn = null;
        try {
            streamIn = new FileInputStream(f);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        Bitmap bitmap = BitmapFactory.decodeStream(streamIn);
        try {
            if (streamIn != null) streamIn.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (cameraCallFrom == 1) {
            imgEnginnerPhoto.setImageBitmap(bitmap);
        }
        if (cameraCallFrom == 3) {
            imgAreaPhoto.setImageBitmap(bitmap);
        }
        if (cameraCallFrom == 2) {
            imgRemarkPhoto.setImageBitmap(bitmap);
        }
    }

    /**
     * Asks for camera, coarse location and both storage permissions with request code 200 in a
     * single dialog.
     */
    private void requestPermission() {
        ActivityCompat.requestPermissions(SubmitReportActivity.this, new String[]{Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
    }

    private static final int PERMISSION_REQUEST_CODE = 200;

    /**
     * True only when all four permissions are granted, so if any one is missing, all four are
     * asked for again.
     */
    public boolean checkPermission() {

        int result = ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.CAMERA);
        int result1 = ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.ACCESS_COARSE_LOCATION);
        int result2 = ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int result3 = ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.READ_EXTERNAL_STORAGE);
        return result == PackageManager.PERMISSION_GRANTED && result3 == PackageManager.PERMISSION_GRANTED && result1 == PackageManager.PERMISSION_GRANTED && result2 == PackageManager.PERMISSION_GRANTED;

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.e("value", "Code: " + requestCode);
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // Only the first result is checked, and it belongs to CAMERA, the first permission
                // requested. Nothing other than the log depends on the outcome.
                boolean cameraAccepted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (cameraAccepted)
                    Log.e("value", "Permission Granted, Location ON .");
                else
                    Log.e("value", "Permission Denied, You cannot use location .");
                break;
        }
    }

    /**
     * Runs addReport off the UI thread, because OkHttp's execute blocks and Android does not allow
     * network calls on the main thread. On status 200 it sets RESULT_OK and finishes, so a caller
     * that started this screen for a result sees the success. A null response only closes the
     * dialog.
     */
    private class SubmitReportAsync extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {
            // The return value is unused; the response travels through the uploadResponse field
            // instead.
            addReport();
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd.show();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            pd.dismiss();
            System.out.println("response:" + uploadResponse);
            if (uploadResponse != null) {
                Gson gson = new Gson();
                addReportParser = gson.fromJson(uploadResponse, AddReportParser.class);
                if (addReportParser != null) {
                    if (addReportParser.StatusCode == 200) {
                        Toast.makeText(SubmitReportActivity.this, "Report Submitted Successfully.", Toast.LENGTH_SHORT).show();
                        Intent returnIntent = new Intent();
                        setResult(RESULT_OK, returnIntent);
                        finish();
                    } else {
                        Toast.makeText(SubmitReportActivity.this, addReportParser.Message, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Posts a multipart form with a "jsonData" part followed by one file part per image, skipping
     * the last entry of each list. The image part names are enggCommentImg, remarkImge and
     * concernAreaImg. The call is synchronous and must run off the UI thread.
     */
    private String addReport() {
        OkHttpClient client = new OkHttpClient().newBuilder()
                .build();

        Log.d("data:", addJsonData());

        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // This second addJsonData call builds the JSON that is actually sent, with finishTime read
        // again.
        builder.addFormDataPart("jsonData", addJsonData());

        if (engineerImageList.size() > 1) {
            for (int i = 0; i < engineerImageList.size() - 1; i++) {
                File file = new File(engineerImageList.get(i).imagePath);
                // Files are sent as application/octet-stream and are read only when the body is
                // written during execute.
                builder.addFormDataPart("enggCommentImg", file.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), file));
            }
        }


        if (remarksImageList.size() > 1) {
            for (int i = 0; i < remarksImageList.size() - 1; i++) {
                File file = new File(remarksImageList.get(i).imagePath);
                builder.addFormDataPart("remarkImge", file.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), file));
            }
        }

        if (areaImageList.size() > 1) {
            for (int i = 0; i < areaImageList.size() - 1; i++) {
                File file = new File(areaImageList.get(i).imagePath);
                builder.addFormDataPart("concernAreaImg", file.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), file));
            }
        }

        RequestBody body = builder.build();
        Request request = new Request.Builder()
                .url(ProductivityURL + Constants.AddReportV2)
                .method("POST", body)
                .addHeader("token", token)
                .build();


        try {
            // string() reads the whole body even for an error status, so onPostExecute sees the
            // server's Message.
            uploadResponse = client.newCall(request).execute().body().string();
        } catch (IOException e) {
            e.printStackTrace();
            // runs on a background thread, so the toast is posted to the UI thread
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(SubmitReportActivity.this, "Error :" + e, Toast.LENGTH_SHORT).show();
                }
            });
        }
        return uploadResponse;
    }

    /**
     * Read from preferences in getIds and sent as SupervisorID in the report JSON.
     */
    private int SupervisorID;

    /**
     * Attribute labels paired by index with ArrayListMainActivity when onActivityResult builds the
     * selection label.
     */
    private ArrayList<String> SelectedActivityListString;

    private ArrayList<String> ArrayListMainActivity;

    /**
     * Selects which fields addJsonData adds. Only "Act" and "Atr" add the quantity and activity
     * fields.
     */
    private String type = "Act";

    private ArrayList<Integer> activityListArray = null;

    private int SUBMIT_REQUEST_CODE = 100;

}
