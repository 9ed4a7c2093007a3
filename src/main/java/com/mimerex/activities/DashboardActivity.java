/*
 * Runs the main dashboard screen: it loads the saved session (token, user id, project, server base
 * URL) from prefManager, asks the server for summary counts and a report list for a chosen period,
 * and shows them in text views and a RecyclerView. It also fills the local database with form and
 * activity definitions through a chain of Volley requests: submit-report data, then Atr
 * activities, then Act activities. Reports saved offline are sent one record at a time by
 * SyncReportAsync as OkHttp multipart posts. Every prefManager and dbManager use here is wrapped
 * in its own connect or open and its own close. getIds must run first, because it sets
 * ProductivityURL and the dialogs that every request uses.
 */
package com.mimerex.activities;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.mimerex.R;
import com.mimerex.adapters.ChooseProjectAdapter;
import com.mimerex.adapters.DashBoardAdapter;
import com.mimerex.interfaces.OnCategoryListener;
import com.mimerex.objects.ActivityCodeListObject;
import com.mimerex.objects.ActivityListObject;
import com.mimerex.objects.FormListObject;
import com.mimerex.objects.ReportList;
import com.mimerex.objects.SubmitDataObject;
import com.mimerex.objects.UserProjects;
import com.mimerex.parsers.ActivityParser;
import com.mimerex.parsers.AddReportParser;
import com.mimerex.parsers.LoginDetailsParser;
import com.mimerex.parsers.ReportListParser;
import com.mimerex.parsers.SubActivityParser;
import com.mimerex.parsers.SubmitReportParser;
import com.mimerex.utils.CommonMethod;
import com.mimerex.utils.Constants;
import com.google.gson.Gson;

import java.io.File;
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

/**
 * Implements CustomPopup.ExampleDialogListener so that the popup can hand a chosen date range back
 * through applyTexts.
 */
public class DashboardActivity extends BaseActivity implements CustomPopup.ExampleDialogListener {
    private RecyclerView.LayoutManager mLayoutManager;
    private RecyclerView recyclerView;

    private Button btnSubmitReport;
    /**
     * ProductivityURL is the server base read in getIds, and every request URL starts with it.
     * Token is read once in onCreate and used by the Volley headers and the upload. getData reads
     * its own copy from preferences on each call.
     */
    private String Token, ProductivityURL, filterType, logourl;
    private DatePickerDialog datePickerDialog;
    private LoginDetailsParser loginDetailsParser;
    private ReportListParser reportListParser;
    private TextView txtAvgSales, txtRegularCustomer, txtOther, txtDate, edtFullName, txtnodata,
            txtdisplayType, txtdashboard, txtInternetStatus, txtOfflineRecordCount, txtTotalQuantity;
    private ImageView imgCompany, img_logout;
    /**
     * Set by the custom-range pickers as year-month-day with no zero padding, so month 3 and day 5
     * end in "-3-5". An empty string means nothing has been picked yet, which the Save button
     * checks. The values stay in the fields from one opening of the dialog to the next.
     */
    private String fromDate = "", toDate = "";
    private LinearLayout profileInfo;
    private RelativeLayout rlOnlineStatusBg;
    /**
     * pd is shown and dismissed by getReports and getDataPD by getData. myProgressDialog spans the
     * form and activity chain, and progressDialog shows upload progress during a sync.
     */
    private ProgressDialog pd, pd1, pd2, pd3, getDataPD;
    /**
     * Ties the SubmitReportActivity launch to its result in onActivityResult.
     */
    private int SUBMIT_REQUEST_CODE = 100;
    private int UserId;
    AlertDialog.Builder builder;
    private ProgressDialog myProgressDialog;
    private String uploadResponse;
    /**
     * Offline records read on each sync tap. SyncReportAsync reads this list's size to compute its
     * percentage and to spot the last record, so it has to stay the list the running tasks were
     * made from.
     */
    private List<SubmitDataObject> submitDataObject;
    private int row_Id;
    /**
     * Rebuilt at the start of every addReport call from that record's path strings, which are
     * joined by "newPath".
     */
    public ArrayList<String> engineerImageList, areaImageList, remarksImageList;
    private AddReportParser addReportParser;
    private ProgressDialog progressDialog;
    private CardView cardSync;
    /** The connectivity check of the current resume; cancelled when the screen pauses. */
    private Timer timer;
    /**
     * Not reassigned in this class, so the Atr check in getATRActivityList passes for every
     * non-empty answer.
     */
    private String type = "Atr";
    private String prodId = "";
    /**
     * todaysDate, firstDayOfweek and yesterdayAsString are yyyy-MM-dd strings computed once in
     * onCreate. The period menu sends them as the Yesterday date and as the Monday|today range for
     * This week.
     */
    private String todaysDate;
    private String firstDayOfweek, yesterdayAsString;
    List<ReportList> reportLists;
    private static final int PERMISSION_REQUEST_CODE = 200;
    private Date FromDate, Todate;
    /**
     * Filled by getReports with one UserProjects per returned entry, in server order. The project
     * chooser reads it by position.
     */
    private ArrayList<UserProjects> projectList;
    /**
     * Last percentage given to progressDialog, from 0 to 100.
     */
    private int progress = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        // getIds has to come first: it finds the views, builds pd, getDataPD, myProgressDialog and
        // the adapter, and reads ProductivityURL, all of which the requests below use.
        getIds();
        // Asks for both storage permissions when either one is missing. The answer is only logged
        // in onRequestPermissionsResult, so the screen goes on either way.
        if (!checkPermission()) {
            requestPermission();
        }
        // A horizontal bar with a max of 100, which matches the percentage SyncReportAsync
        // computes. It is not cancelable, so it stays up until the task for the last record
        // dismisses it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMax(100);
        progressDialog.setMessage("\nLoading...");
        progressDialog.setTitle("Synchronise Data");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(false);
        // Session values stored earlier. Token and UserId feed the headers and query strings of
        // the requests, and prodId feeds the activity-list requests.
        prefManager.connectDB();
        txtdashboard.setText("" + prefManager.getString("ProjectName"));
        prodId = prefManager.getString("ProjectId");
        Token = prefManager.getString("Token");
        UserId = prefManager.getInt("UserId");
        prefManager.closeDB();
        Date date = Calendar.getInstance().getTime();
        System.out.println("Current time => " + date);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        todaysDate = dateFormat.format(date);
        System.out.println("todays_date: " + todaysDate);
        // getCurrentWeek resets the calendar it is given to the current time, so the fresh
        // instance passed here only serves as scratch space.
        firstDayOfweek = getCurrentWeek(Calendar.getInstance());
        Calendar c = Calendar.getInstance();
        // Subtracting one day rolls the month and year back as needed, so on the first day of a
        // month this gives the last day of the month before.
        c.add(Calendar.DAY_OF_MONTH, -1);
        SimpleDateFormat yesterdayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        yesterdayAsString = yesterdayFormat.format(c.getTime());
        System.out.println("yesterday: " + yesterdayAsString);
        // getReports fills projectList for the project chooser. When starting offline, the
        // list stays null until a later getReports succeeds.
        if (CommonMethod.isOnline(this)) {
            getReports();
        }
        // The forms are cached as one stored server response. The server copy is fetched only when
        // that cache is empty, and getSubmitReportData(false) then goes on to fill the activity
        // tables too.
        dbManager.open();
        final List<FormListObject> formDetail = dbManager.getAllForms();
        dbManager.close();
        System.out.println("SIZE :" + formDetail.size());
        if (formDetail.size() > 0) {
            System.out.println("SIZE exist:" + formDetail.size());

        } else {
            if (CommonMethod.isOnline(this)) {
                getSubmitReportData(false);
                System.out.println("SIZE  FirstTime:" + formDetail.size());
            }

        }
        if (CommonMethod.isOnline(this)) {
            // Offline, no dashboard request is made, and the counts and list keep their layout
            // values until a later getData succeeds.
            getData("today");
        }
// For Add Submit Report
        btnSubmitReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DashboardActivity.this,
                        SubmitReportActivity.class);
                // Marks the launch as a new report rather than one opened from details. The result
                // comes back to onActivityResult under SUBMIT_REQUEST_CODE.
                intent.putExtra("isFromDeatails", false);
                startActivityForResult(intent, SUBMIT_REQUEST_CODE);
            }
        });
        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        recyclerView.setHasFixedSize(true);
        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(this);
        // Replaces the layout manager set in getIds with an equivalent vertical
        // LinearLayoutManager, which is kept in mLayoutManager.
        recyclerView.setLayoutManager(mLayoutManager);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from SubmitReportActivity reruns the form-cache check and
        // reloads today's dashboard. Any other result code changes nothing here.
        if (requestCode == SUBMIT_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                System.out.println("Success result");
                dbManager.open();
                final List<FormListObject> formDetail = dbManager.getAllForms();
                dbManager.close();
                System.out.println("SIZE :" + formDetail.size());
                if (formDetail.size() > 0) {
                    System.out.println("SIZE exist:" + formDetail.size());
                } else {
                    if (CommonMethod.isOnline(this)) {
                        getSubmitReportData(false);
                        System.out.println("SIZE  FirstTime:" + formDetail.size());
                    }
                }
                if (CommonMethod.isOnline(this)) {
                    getData("today");
                }
            }
        }
    }

    /**
     * Created once in getIds and reused. Each successful getData gives it the new report list and
     * attaches it to the RecyclerView again.
     */
    private DashBoardAdapter dashBoardAdapter;

    /**
     * Lets the user pick a project from projectList and stores its id and title in
     * preferences.
     */
    private void changeProject() {
        AlertDialog.Builder builder = new AlertDialog.Builder(DashboardActivity.this);
        View views = getLayoutInflater().inflate(R.layout.layout_project, null);
        builder.setView(views);
        final AlertDialog dialog = builder.create();
        RecyclerView rv = views.findViewById(R.id.rvProject);
        rv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rv.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        rv.setHasFixedSize(true);
        ChooseProjectAdapter chooseProjectAdapter = new ChooseProjectAdapter(
                DashboardActivity.this,
                projectList,
                new OnCategoryListener() {
                    @Override
                    public void onButtonClicked(int pos, String proId) {
                        // The choice is written to preferences so that onCreate and onResume read
                        // it back. prodId is also updated right away, because it is the project id
                        // the Atr and Act activity requests send.
                        prefManager.connectDB();
                        prefManager.setString("ProjectId", "");
                        prefManager.setString("ProjectName", "");
                        prefManager.setString("ProjectId", proId);
                        prefManager.setString("ProjectName", projectList.get(pos).title);
                        prefManager.closeDB();
                        prodId = proId;
                        // The toast appears only when the picked title differs from the one on
                        // screen, ignoring case. Picking the current project again closes the
                        // dialog silently.
                        if (!txtdashboard.getText().toString().equalsIgnoreCase(projectList.get(pos).title)) {
                            Toast.makeText(DashboardActivity.this, "Project Changed", Toast.LENGTH_SHORT).show();
                        }
                        txtdashboard.setText(projectList.get(pos).title);

                        dialog.dismiss();
                    }
                }
        );
        rv.setAdapter(chooseProjectAdapter);

        dialog.show();
    }

    /**
     * Takes a View so it can serve as a click handler, and only forwards to the no-argument
     * changeProject.
     */
    public void changeProject(View view) {
        System.out.println("projectChange");
        changeProject();
    }

    /**
     * Loads the user's projects into projectList for the project chooser. This path puts a
     * "/" before Constants.ReportList.
     */
    public void getReports() {
        // pd stays up until the answer or the error arrives. Each result path dismisses it.
        pd.show();
        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.GET, ProductivityURL
                + "/" + Constants.ReportList + "?userId=" + UserId, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("asd", response);
                pd.dismiss();
                // An empty body counts as a failure. projectList has already been reset only
                // when the body is not empty.
                if (!response.equalsIgnoreCase("")) {
                    projectList = new ArrayList<>();
                    Gson gson = new Gson();
                    reportListParser = gson.fromJson(response, ReportListParser.class);
                    // Only a StatusCode of 200 fills the list. Each Data entry becomes a
                    // UserProjects built from its title and value. Any other status leaves
                    // projectList as an empty new list and shows the server's Message.
                    if (reportListParser.StatusCode == 200) {
                        for (int i = 0; i < reportListParser.Data.size(); i++) {
                            projectList.add(new UserProjects(reportListParser.Data.get(i).title,reportListParser.Data.get(i).value));
                            Log.d("aaa",reportListParser.Data.get(i).title + "/"  + reportListParser.Data.get(i).value);
                        }
                    } else {
                        Toast.makeText(DashboardActivity.this, reportListParser.Message, Toast.LENGTH_LONG).show();
                        pd.dismiss();
                    }
                } else {
                    Toast.makeText(DashboardActivity.this, "Error in fetching details.", Toast.LENGTH_LONG).show();
                    pd.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("asd", error.toString());
                Toast.makeText(DashboardActivity.this, "Error :" + error, Toast.LENGTH_SHORT).show();
                pd.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The session token goes in a "token" header, as it does in every request in this
                // class.
                Map<String, String> headers = new HashMap<>();
                headers.put("token", Token);
                return headers;
            }
        };
        newRequestQueue().add(stringRequest);
    }

    /**
     * Returns the Monday of the current week as yyyy-MM-dd, treating Sunday as the last day of the
     * week. The calendar's own time is always replaced by the current time first, so the
     * argument's value does not matter.
     */
    public static String getCurrentWeek(Calendar calendar) {
        Date monday;
        Date sunday;
        calendar.setTime(new Date());
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        // Example: on a Wednesday DAY_OF_WEEK is 4, so the calendar moves 2 - 4 = -2 days to
        // Monday. On a Sunday it is 1, so the special case moves 6 days back to the Monday before
        // rather than 1 day forward.
        calendar.add(Calendar.DAY_OF_YEAR, dayOfWeek == Calendar.SUNDAY ? -6 : 2 - dayOfWeek);
        monday = calendar.getTime();
        calendar.add(Calendar.DAY_OF_YEAR, 6);
        sunday = calendar.getTime();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String monday_date = dateFormat.format(monday);
        String sunday_date = dateFormat.format(sunday);
        System.out.println("monday: " + monday_date);
        return monday_date;
    }

    /**
     * Custom range dialog. Two pickers fill fromDate and toDate. Save sends them to getData as
     * "from|to" only when both are set and the device is online. Otherwise it shows a toast and
     * leaves the dialog open.
     */
    private void showDateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(DashboardActivity.this);
        View views = getLayoutInflater().inflate(R.layout.layout_dialog, null);
        builder.setView(views);
        final AlertDialog dialog = builder.create();
        Button txtSave = views.findViewById(R.id.txtSave);
        TextView txtCancel = views.findViewById(R.id.txtCancel);
        final TextView etFromDate = views.findViewById(R.id.etFromDate);
        final TextView etToDate = views.findViewById(R.id.etToDate);
        etFromDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Calendar c = Calendar.getInstance();
                int mYear = c.get(Calendar.YEAR); // current year
                int mMonth = c.get(Calendar.MONTH); // current month
                int mDay = c.get(Calendar.DAY_OF_MONTH); // current day

                // date picker dialog
                datePickerDialog = new DatePickerDialog(DashboardActivity.this,
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                // monthOfYear is zero-based in DatePickerDialog, hence the +1. The
                                // stored value is year first for the request, while the text shown
                                // in the dialog is day first.
                                fromDate = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                                etFromDate.setText(dayOfMonth + "-" + (monthOfYear + 1) + "-" + year);

                            }
                        }, mYear, mMonth, mDay);
                // Caps the picker at the current time, so dates after today can't be chosen.
                datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
                datePickerDialog.show();

            }
        });
        etToDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Calendar c = Calendar.getInstance();
                int mYear = c.get(Calendar.YEAR); // current year
                int mMonth = c.get(Calendar.MONTH); // current month
                int mDay = c.get(Calendar.DAY_OF_MONTH); // current day

                // date picker dialog
                datePickerDialog = new DatePickerDialog(DashboardActivity.this,
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                toDate = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                                etToDate.setText(dayOfMonth + "-" + (monthOfYear + 1) + "-" + year);

                            }
                        }, mYear, mMonth, mDay);
                datePickerDialog.show();
                // The to picker gets the same cap, set here after show().
                datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
            }
        });

        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        txtSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Because fromDate and toDate live in fields, dates picked in an earlier opening
                // still pass these checks in a new dialog.
                if (fromDate.equals("")) {
                    Toast.makeText(DashboardActivity.this, "Please select from date.", Toast.LENGTH_SHORT).show();
                } else if (toDate.equals("")) {
                    Toast.makeText(DashboardActivity.this, "Please select to date.", Toast.LENGTH_SHORT).show();
                } else {
                    if (CommonMethod.isOnline(DashboardActivity.this)) {
                        getData(fromDate + "|" + toDate);
                        dialog.dismiss();
                    } else {
                        Toast.makeText(DashboardActivity.this, "No internet connection.", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        dialog.show();
    }

    /**
     * Looks up every view, builds the loading dialogs and the adapter, wires the click handlers,
     * and reads the logo path and ProductivityURL from preferences. onCreate calls it before it
     * sends any request.
     */
    private void getIds() {
        btnSubmitReport = findViewById(R.id.btnSubmitReport);
        recyclerView = findViewById(R.id.myrecy);
        recyclerView.setLayoutManager(new LinearLayoutManager(DashboardActivity.this));
        txtAvgSales = findViewById(R.id.txtAvgSales);
        txtRegularCustomer = findViewById(R.id.txtRegularCustomer);
        txtOther = findViewById(R.id.txtOther);
        txtDate = findViewById(R.id.txtDate);
        edtFullName = findViewById(R.id.edtFullName);
        imgCompany = findViewById(R.id.imgCompany);
        txtnodata = findViewById(R.id.Nodata);
        txtdisplayType = findViewById(R.id.txtdisplayType);
        txtdashboard = findViewById(R.id.txtdashboard);


        img_logout = findViewById(R.id.img_logout);
        profileInfo = findViewById(R.id.profileInfo);
        txtInternetStatus = findViewById(R.id.txtInternetStatus);
        rlOnlineStatusBg = findViewById(R.id.rlOnlineStatusBg);
        txtOfflineRecordCount = findViewById(R.id.txtOfflineRecordCount);
        txtTotalQuantity = findViewById(R.id.txtTotalQuantity);
        cardSync = findViewById(R.id.cardSync);
        builder = new AlertDialog.Builder(DashboardActivity.this);

        pd = new ProgressDialog(DashboardActivity.this);
        pd.setTitle("Loading ...");
        pd.setMessage("Please Wait");
        pd.setCancelable(false);
        getDataPD = new ProgressDialog(DashboardActivity.this);
        getDataPD.setMessage("Loading ..");
        getDataPD.setTitle("Please Wait");
        getDataPD.setCancelable(false);
        getDataPD = new ProgressDialog(DashboardActivity.this);
        getDataPD.setMessage("Loading ..");
        getDataPD.setTitle("Please Wait");
        getDataPD.setCancelable(false);

        myProgressDialog = new ProgressDialog(DashboardActivity.this);
        myProgressDialog.setMessage("Loading ..");
        myProgressDialog.setTitle("Please Wait");
        myProgressDialog.setCancelable(false);
        dashBoardAdapter = new DashBoardAdapter(DashboardActivity.this);
        profileInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DashboardActivity.this, ProfileActivity.class);
                startActivity(intent);
            }
        });

        txtdisplayType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupMenu popup = new PopupMenu(DashboardActivity.this, txtdisplayType);
                //inflating menu from xml resource
                popup.getMenuInflater().inflate(R.menu.popupmenu, popup.getMenu());
                //registering popup with OnMenuItemClickListener
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Items are matched by their title text, ignoring case. Today, Last Week
                        // and Last Month send keywords. Yesterday sends a single yyyy-MM-dd date,
                        // and This week sends the Monday|today range. Custom only opens the range
                        // dialog.
                        if (item.toString().equalsIgnoreCase("Today")) {

                            getData("today");
                        } else if (item.toString().equalsIgnoreCase("Yesterday")) {
                            getData(yesterdayAsString);
                        } else if (item.toString().equalsIgnoreCase("This week")) {
                            getData(firstDayOfweek + "|" + todaysDate);
                        } else if (item.toString().equalsIgnoreCase("Last Week")) {
                            getData("lastweek");
                        } else if (item.toString().equalsIgnoreCase("Last Month")) {
                            getData("lastmonth");
                        } else if (item.toString().equalsIgnoreCase("Custom")) {
                            showDateDialog();
                        }
                        // The label changes for every item, Custom included, as soon as it is
                        // picked, before any data has arrived or a custom range has been saved.
                        txtdisplayType.setText("" + item);
                        return true;
                    }
                });
                popup.show();
            }
        });

        img_logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logoutDialog();
            }
        });

        // Formatted as dd-MMM-yyyy in the device locale, so the month abbreviation follows the
        // language setting.
        txtDate.setText(new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault()).format(new Date()));
        prefManager.connectDB();
        logourl = prefManager.getString("CompanyLogoPath");
        ProductivityURL = prefManager.getString("ProductivityURL");
        prefManager.closeDB();
        // The stored logo path is appended to Constants.ImageURL. Glide loads the image
        // asynchronously into imgCompany.
        Glide.with(DashboardActivity.this).load(Constants.ImageURL + logourl).into(imgCompany);

        cardSync.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Sync works only online. It refreshes the cached forms first: with a cached copy,
                // getSubmitReportData(true) deletes and reinserts it. Then it uploads each offline
                // record through its own SyncReportAsync and reloads today's dashboard.
                if (CommonMethod.isOnline(DashboardActivity.this)) {
                    dbManager.open();
                    submitDataObject = dbManager.getAllSubmitData();
                    List<FormListObject> formDetail = dbManager.getAllForms();
                    dbManager.close();
                    if (formDetail.size() > 0) {
                        getSubmitReportData(true);
                    } else {
                        getSubmitReportData(false);
                    }
                    if (submitDataObject.size() > 0) {
                        // The click handler is already on the UI thread, so this runs at once and
                        // shows the bar only if it is not already up.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!progressDialog.isShowing())
                                    progressDialog.show();
                            }
                        });
                        // AsyncTask.execute runs tasks one after another on a single background
                        // thread by default. Records therefore upload in list order, and each
                        // task's pos is the index of its record.
                        for (int i = 0; i < submitDataObject.size(); i++) {
                            new SyncReportAsync(submitDataObject.get(i), i).execute();
                        }
                    }
                    // This request goes out right away, so it may come back before the uploads
                    // end. After the last upload, that task calls getData("today") again.
                    getData("today");
                } else {
                    Toast.makeText(DashboardActivity.this,
                            "No internet connection", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    /**
     * Uploads one offline record synchronously and returns the response body, or null when the
     * call throws IOException. It blocks on the network, so it has to run off the main thread, as
     * SyncReportAsync's doInBackground does. The record's stored JSON goes in a "jsonData" part
     * and each image file in a part of its own.
     */
    private String addReport(SubmitDataObject sDataObj) {
        OkHttpClient client = new OkHttpClient().newBuilder()
                .build();
        engineerImageList = new ArrayList<>();
        areaImageList = new ArrayList<>();
        remarksImageList = new ArrayList<>();
        row_Id = sDataObj.getRow_id();
        String strinifyJson = sDataObj.getJsonString();
        System.out.println("JsonData :" + strinifyJson);
        if (sDataObj.getEggiImages() != null && !sDataObj.getEggiImages().equals("")) {
            // Paths are stored joined by the literal "newPath", so "a.jpgnewPathb.jpg" splits into
            // two entries. String.split drops trailing empty pieces, so "a.jpgnewPath" gives just
            // one. A null or empty string adds nothing.
            String engineerImagePaths[] = sDataObj.getEggiImages().split("newPath");
            System.out.println(engineerImagePaths.length);
            for (int i = 0; i < engineerImagePaths.length; i++) {
                System.out.println("Imges" + engineerImagePaths[i]);
                System.out.println("remarksImageList syc: " + engineerImagePaths[i]);
                engineerImageList.add(engineerImagePaths[i]);
            }
        }
        if (sDataObj.getAreaImages() != null && !sDataObj.getAreaImages().equals("")) {
            // The concern-area paths use the same "newPath" joining and the same empty and null
            // handling.
            String areaImagePaths[] = sDataObj.getAreaImages().split("newPath");
            System.out.println(areaImagePaths.length);
            for (int i = 0; i < areaImagePaths.length; i++) {
                System.out.println("Imges" + areaImagePaths[i]);
                areaImageList.add(areaImagePaths[i]);
            }
        }
        if (sDataObj.getRemarkImages() != null && !sDataObj.getRemarkImages().equals("")) {
            // The remark paths are split the same way, and go into remarksImageList.
            String remarkImagePaths[] = sDataObj.getRemarkImages().split("newPath");
            System.out.println("remarksImageList syc: " + areaImageList.size());
            System.out.println(remarkImagePaths.length);
            for (int i = 0; i < remarkImagePaths.length; i++) {
                System.out.println("Imges" + remarkImagePaths[i]);
                System.out.println("remarksImageList syc: " + remarkImagePaths[i]);
                remarksImageList.add(remarkImagePaths[i]);
            }
            System.out.println("remarksImageList syc: " + areaImageList.size());
        }

        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);
        // The JSON part always comes first and is sent even when the record has no images.
        multipartBuilder.addFormDataPart("jsonData", strinifyJson);
        System.out.println("SIZE :" + engineerImageList.size());
        System.out.println("SIZE :" + areaImageList.size());
        System.out.println("SIZE :" + remarksImageList.size());
        if (engineerImageList.size() > 0) {
            for (int i = 0; i < engineerImageList.size(); i++) {
                File file = new File(engineerImageList.get(i));
                // Every engineer image goes under the same field name, "enggCommentImg", so that
                // field repeats once per file. The part's file name is the last segment of the
                // path. The file is read only while the request is written, so a path whose file
                // is gone makes execute throw and the method returns null.
                multipartBuilder.addFormDataPart("enggCommentImg", file.getName(),
                        RequestBody.create(MediaType.parse("application/octet-stream"), file));
            }
        }
        if (remarksImageList.size() > 0) {
            for (int i = 0; i < remarksImageList.size(); i++) {
                File file = new File(remarksImageList.get(i));
                System.out.println("remarksImageList syc file: " + remarksImageList.get(i));
                // Remark images follow under "remarkImge", and concern-area images come last under
                // "concernAreaImg". The parts are thus in the order JSON, engineer, remark, area.
                multipartBuilder.addFormDataPart("remarkImge", file.getName(),
                        RequestBody.create(MediaType.parse("application/octet-stream"), file));
            }
        }
        if (areaImageList.size() > 0) {
            for (int i = 0; i < areaImageList.size(); i++) {
                File file = new File(areaImageList.get(i));
                multipartBuilder.addFormDataPart("concernAreaImg", file.getName(),
                        RequestBody.create(MediaType.parse("application/octet-stream"), file));
            }
        }
        RequestBody requestBody = multipartBuilder.build();
        // ProductivityURL and Constants.AddReportV2 are joined directly with no separator. The
        // request is a POST with the session token in a "token" header.
        Request request = new Request.Builder()
                .url(ProductivityURL + Constants.AddReportV2)
                .method("POST", requestBody)
                .addHeader("token", Token)
                .build();
        // Reset for this record, so that on IOException the method returns null rather than an
        // earlier record's answer.
        uploadResponse = null;
        try {
            // execute blocks this thread until the response arrives. An answer with an error
            // status still has a body and is returned, so the caller decides by the StatusCode it
            // parses.
            okhttp3.Response response = client.newCall(request).execute();
            uploadResponse = response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
            System.out.println("Exception :"+e);
        }
        return uploadResponse;
    }

    /**
     * Asks for confirmation, then clears the stored session, company and project values, opens
     * MainActivity and finishes this screen. The cached forms and the offline records in dbManager
     * are left as they are.
     */
    private void logoutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(DashboardActivity.this);
        View views = getLayoutInflater().inflate(R.layout.layout_logout, null);
        builder.setView(views);
        final AlertDialog dialog = builder.create();
        TextView title = views.findViewById(R.id.txtTitle);
        Button txtSave = views.findViewById(R.id.txtSave);
        TextView txtCancel = views.findViewById(R.id.txtCancel);
        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
        txtSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                prefManager.connectDB();
                // Every key that onCreate, getIds and getData read is reset here, so the next
                // screens see no session.
                prefManager.setBoolean("isCompanyVerified", false);
                prefManager.setString("CUID", "");
                prefManager.setString("CompanyName", "");
                prefManager.setString("URL", "");
                prefManager.setString("CompanyLogoPath", "");
                prefManager.setString("ProductivityURL", "");
                prefManager.setBoolean("isLogin", false);
                prefManager.setString("Token", "");
                prefManager.setInt("UserId", 0);
                prefManager.setInt("CompanyId", 0);
                prefManager.setInt("SupervisorID", 0);
                prefManager.setString("EmpName", "");
                prefManager.setString("ProjectName", "");
                prefManager.setString("ProjectId", "");
                prefManager.closeDB();
                Intent intent = new Intent(getApplicationContext(),
                        MainActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Confirms leaving the app. finishAffinity finishes this activity and the ones below it in the
     * same task.
     */
    private void exitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(DashboardActivity.this);
        View views = getLayoutInflater().inflate(R.layout.layout_exit, null);
        builder.setView(views);
        final AlertDialog dialog = builder.create();
        TextView title = views.findViewById(R.id.txtTitle);
        TextView txtMessage = views.findViewById(R.id.txtMessage);
        Button txtSave = views.findViewById(R.id.txtSave);
        TextView txtCancel = views.findViewById(R.id.txtCancel);
        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        txtSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishAffinity();
            }
        });
        dialog.show();
    }

    /**
     * Shows the CustomPopup date dialog, which answers through applyTexts.
     */
    public void openDialog() {
        CustomPopup exampleDialog = new CustomPopup();
        exampleDialog.show(getSupportFragmentManager(), "example dialog");
    }

    @Override
    public void applyTexts(String fromDate, String toDate) {
        // Sends the popup's range in the same from|to form that the custom range dialog uses.
        getData(fromDate + "|" + toDate);
    }


    /**
     * Loads the dashboard numbers and report list for one period and fills the views. datetype
     * goes into the type query parameter as it is: "today", "lastweek", "lastmonth", a single
     * date, or "from|to". Token and UserId are read again from preferences on every call, so the
     * latest saved session is used even though the fields were set in onCreate.
     */
    public void getData(String datetype) {
        prefManager.connectDB();
        final String Token = prefManager.getString("Token");
        int UserId = prefManager.getInt("UserId");
        prefManager.closeDB();
        System.out.println(ProductivityURL + Constants.Dashboard + "?id=" + UserId + "&type=" + datetype);
        getDataPD.show();
        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.GET, ProductivityURL
                + Constants.Dashboard + "?id=" + UserId + "&type=" + datetype, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("respo", response);
                getDataPD.dismiss();
                // An empty body shows a toast. A body that fails to parse, or lacks the nested
                // Data or Dashboard objects, is caught below, and the views keep what they showed
                // before.
                if (!response.equalsIgnoreCase("")) {
                    try {
                        Gson gson = new Gson();
                        loginDetailsParser = gson.fromJson(response, LoginDetailsParser.class);
                        if (loginDetailsParser.StatusCode == 200) {
                            txtAvgSales.setText("" + loginDetailsParser.Data.Dashboard.Equipment);
                            txtRegularCustomer.setText("" + loginDetailsParser.Data.Dashboard.Manpower);
                            txtOther.setText("" + loginDetailsParser.Data.Dashboard.TotalReports);
                            edtFullName.setText("" + loginDetailsParser.Data.EmpName);
                            float totalQuantity = loginDetailsParser.Data.Dashboard.TotalQuantity;
                            System.out.println("totalQty:" + totalQuantity);
                            // Whole numbers lose their decimal part. 12.0 minus (int) 12.0 leaves
                            // 0, so "12" is shown, while 12.5 leaves 0.5 and "12.5" is shown.
                            if (totalQuantity - (int) totalQuantity != 0) {
                                txtTotalQuantity.setText("" + totalQuantity);
                            } else {
                                txtTotalQuantity.setText("" + (int) totalQuantity);
                            }

                            // An empty report list hides the RecyclerView and shows "No Record". A
                            // non-empty one goes to the adapter, which is attached again and made
                            // visible.
                            if (loginDetailsParser.Data.ReportList.isEmpty()) {
                                txtnodata.setText("No Record");
                                recyclerView.setVisibility(View.GONE);
                                txtnodata.setVisibility(View.VISIBLE);
                            } else {
                                dashBoardAdapter.setList(loginDetailsParser.Data.ReportList);
                                recyclerView.setAdapter(dashBoardAdapter);
                                dashBoardAdapter.notifyDataSetChanged();
                                recyclerView.setVisibility(View.VISIBLE);
                                txtnodata.setVisibility(View.GONE);
                            }

                        } else {
                            Toast.makeText(DashboardActivity.this, loginDetailsParser.Message, Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        getDataPD.dismiss();
                    }
                } else {
                    Toast.makeText(DashboardActivity.this, "Error in fetching details.", Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error only closes the loading dialog and logs. No toast is shown, and
                // the views keep their earlier values.
                Log.d("asd", error.toString());
                getDataPD.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                System.out.println("token: " + Token);
                Map<String, String> headers = new HashMap<>();
                headers.put("token", Token);
                return headers;
            }
        };
        newRequestQueue().add(stringRequest);
    }

    private void requestPermission() {
        ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
    }

    /**
     * True only when both the write and the read storage permissions are granted.
     */
    public boolean checkPermission() {
        int result = ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int result1 = ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.READ_EXTERNAL_STORAGE);
        return result == PackageManager.PERMISSION_GRANTED &&
                result1 == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        Log.e("value", "Code: " + requestCode);
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // Only the first result is looked at, which is the write-storage permission. Both
                // outcomes are just logged, and nothing here stops the screen from being used.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.e("value", "Permission Granted, Location ON .");
                } else {
                    Log.e("value", "Permission Denied, You cannot use location .");
                }
                break;
        }
    }

    /**
     * Timestamp stored alongside each cached server response, formatted dd/MM/yyyy HH:mm:ss in the
     * device locale.
     */
    public String getDateTime() {
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "dd/MM/yyyy HH:mm:ss", Locale.getDefault());
        Date date = new Date();
        return dateFormat.format(date);
    }

    /**
     * Fetches the form definitions, caches the whole response body in the forms table, then chains
     * to getATRActivityList. With a cached copy present, isUpdateSubmit decides what happens: true
     * deletes the forms and both activity tables and stores this response, while false leaves the
     * cache as it is. With no cached copy, the response is stored whatever the flag.
     */
    private void getSubmitReportData(final boolean isUpdateSubmit) {
        myProgressDialog.show();
        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.GET, ProductivityURL
                + Constants.SubmitReport + "?id=" + UserId, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("Response", response);
                if (!response.equalsIgnoreCase("")) {
                    SubmitReportParser submitReportParser = new Gson().fromJson(response, SubmitReportParser.class);
                    if (submitReportParser.StatusCode == 200) {
                        dbManager.open();
                        List<FormListObject> formDetail = dbManager.getAllForms();
                        dbManager.close();
                        if (formDetail.size() > 0) {
                            // Clearing both activity tables here makes the following Atr and Act
                            // requests store fresh copies, because they insert only into empty
                            // tables.
                            if (isUpdateSubmit) {
                                dbManager.open();
                                boolean isDeleted = dbManager.deleteForms();
                                dbManager.deleteActivityCodeList();
                                dbManager.deleteActivityList();
                                System.out.println("All Data Deleted");
                                dbManager.close();
                                // The new response is inserted only when deleteForms reports
                                // success. If it returns false, no new forms copy is stored, even
                                // though the activity tables were already cleared.
                                if (isDeleted) {
                                    dbManager.open();
                                    dbManager.insertForm(getDateTime(), response);
                                    dbManager.close();
                                    System.out.println("date :" + getDateTime() + "submitReportParser" + response);
                                    System.out.println("Online data Updated to SQLite");
                                }
                            } else {
                                System.out.println("Failed : Online data Updated to SQLite");
                            }
                        } else {
                            dbManager.open();
                            dbManager.insertForm(getDateTime(), response);
                            dbManager.close();
                            System.out.println("Online data Updated to SQLite");
                            System.out.println("date :" + getDateTime() + "submitReportParser" + response);
                        }
                        // Runs whether or not a new copy was stored, so the activity tables are
                        // checked after every successful forms fetch. myProgressDialog stays up
                        // through the chain and closes in getACTActivityList or on any failure
                        // along the way.
                        getATRActivityList();


                    } else {
                        myProgressDialog.dismiss();
                        Toast.makeText(DashboardActivity.this, submitReportParser.Message, Toast.LENGTH_LONG).show();
                    }
                } else {
                    myProgressDialog.dismiss();
                    Toast.makeText(DashboardActivity.this, "Error in fetching details.", Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("adb", error.toString());
                myProgressDialog.dismiss();
                Toast.makeText(DashboardActivity.this, "" + error.toString(), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("token", Token);
                return headers;
            }
        };
        newRequestQueue().add(stringRequest);
    }

    /**
     * Second link of the chain. Fetches the Atr activity set for the current prodId and stores the
     * whole response in the activity code table, but only if that table is empty. A 200 status
     * then moves on to getACTActivityList.
     */
    private void getATRActivityList() {
        myProgressDialog.show();
        System.out.println("URL: " + ProductivityURL + Constants.GetActivityByType + "?proId=" + prodId + "&type=Atr");
        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.GET, ProductivityURL
                + Constants.GetActivityByType + "?proId=" + prodId + "&type=Atr", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("activity_response Atr: ", response);
                if (!response.equalsIgnoreCase("")) {
                    if (type.equals("Atr")) {
                        ActivityParser activityParser = new Gson().fromJson(response, ActivityParser.class);
                        if (activityParser != null) {
                            if (activityParser.StatusCode == 200) {
                                dbManager.open();
                                final List<ActivityCodeListObject> ActivityCodeModelSql = dbManager.getAllActivityCode();
                                dbManager.close();
                                // An existing copy is kept, so choosing another project does not
                                // replace the stored activity codes unless
                                // getSubmitReportData(true) has cleared the table first.
                                if (ActivityCodeModelSql.size() <= 0) {
                                    dbManager.open();
                                    dbManager.insertActivityCode(getDateTime(), response);
                                    dbManager.close();
                                    System.out.println("Insert Firsttime Activity Code List");
                                }
                                getACTActivityList();
                            } else {
                                myProgressDialog.dismiss();
                                Toast.makeText(DashboardActivity.this, activityParser.Message, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            myProgressDialog.dismiss();
                            Toast.makeText(DashboardActivity.this, "No activities available.", Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    myProgressDialog.dismiss();
                    Toast.makeText(DashboardActivity.this, "Error in fetching details.", Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("adb", error.toString());
                myProgressDialog.dismiss();
                Toast.makeText(DashboardActivity.this, "" + error.toString(), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                System.out.println("token: " + Token);
                headers.put("token", Token);
                return headers;
            }
        };
        newRequestQueue().add(stringRequest);
    }

    /**
     * Last link of the chain. Fetches the Act activity set for prodId and stores it in the
     * activity list table when that table is empty and the answer has at least one entry.
     * myProgressDialog closes as soon as any answer arrives.
     */
    private void getACTActivityList() {
        myProgressDialog.show();
        System.out.println("URL: " + ProductivityURL + Constants.GetActivityByType + "?proId=" + prodId + "&type=Act");
        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.GET, ProductivityURL
                + Constants.GetActivityByType + "?proId=" + prodId + "&type=Act", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                myProgressDialog.dismiss();
                Log.d("activity_response Act: ", response);
                if (!response.equalsIgnoreCase("")) {
                    System.out.println("act:");
                    SubActivityParser subActivityParser = new Gson().fromJson(response, SubActivityParser.class);
                    if (subActivityParser != null) {
                        if (subActivityParser.StatusCode == 200) {
                            // A 200 answer with an empty Data list is not stored, and its Message
                            // is shown instead. The table stays empty, so the next run of the
                            // chain tries again.
                            if (subActivityParser.Data.size() > 0) {
                                dbManager.open();
                                final List<ActivityListObject> ActivityListModelSql = dbManager.getAllActivityList();
                                dbManager.close();
                                if (ActivityListModelSql.size() <= 0) {
                                    dbManager.open();
                                    dbManager.insertActivityList(getDateTime(), response);
                                    dbManager.close();
                                    System.out.println("Insert Firsttime Activity List");
                                }
                            } else {
                                Toast.makeText(DashboardActivity.this, subActivityParser.Message, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(DashboardActivity.this, subActivityParser.Message, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(DashboardActivity.this, "No activities available.", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(DashboardActivity.this, "Error in fetching details.", Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("adb", error.toString());
                myProgressDialog.dismiss();
                Toast.makeText(DashboardActivity.this, "" + error.toString(), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                System.out.println("token: " + Token);
                headers.put("token", Token);
                return headers;
            }
        };
        newRequestQueue().add(stringRequest);
    }

    @Override
    public void onBackPressed() {
        // Back never closes the screen directly; it opens the exit confirmation.
        exitDialog();
    }

    @Override
    protected void onResume() {
        super.onResume();
        dbManager.open();
        // Refreshes the count of offline records waiting for sync, so records added while this
        // screen was hidden are counted.
        txtOfflineRecordCount.setText("" + dbManager.getAllSubmitData().size());
        dbManager.close();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Each resume creates a new Timer, and onPause cancels it. It checks connectivity
                // right away and then every 3000 ms (1000 * 3).
                timer = new Timer();
                TimerTask connectivityTask = new TimerTask() {
                    @Override
                    public void run() {
                        // Runs on the Timer's own background thread, so every view change is
                        // posted back to the UI thread with runOnUiThread.
                        if (CommonMethod.isOnline(DashboardActivity.this)) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    txtInternetStatus.setText("Online");
                                    rlOnlineStatusBg.setBackgroundColor(ContextCompat.getColor(DashboardActivity.this, R.color.green));
                                    rlOnlineStatusBg.setVisibility(View.VISIBLE);
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    txtInternetStatus.setText("Offline");
                                    rlOnlineStatusBg.setBackgroundColor(ContextCompat.getColor(DashboardActivity.this, R.color.red));
                                    rlOnlineStatusBg.setVisibility(View.VISIBLE);
                                }
                            });
                        }
                    }
                };
                timer.schedule(connectivityTask, 0,1000 * 3);
            }
        });
        prefManager.connectDB();
        // Picks up a project stored while this screen was paused.
        txtdashboard.setText("" + prefManager.getString("ProjectName"));
        prodId = prefManager.getString("ProjectId");
        prefManager.closeDB();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the connectivity checks while the screen is not in the foreground. A cancelled
        // Timer can't schedule again, which is why onResume builds a new one.
        timer.cancel();
    }

    /**
     * One task per offline record. The upload runs in doInBackground because addReport blocks on
     * the network. Each task reads the answer addReport returned for its own record, which the
     * next task's upload cannot overwrite.
     */
    private class SyncReportAsync extends AsyncTask<String, Void, String> {
        /**
         * pos is the record's index in submitDataObject. It drives the progress figure and marks
         * the task that runs last.
         */
        int pos;
        SubmitDataObject sDataObj;

        public SyncReportAsync(SubmitDataObject sDataObj, int pos) {
            this.pos = pos;
            this.sDataObj = sDataObj;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(final String... strings) {
            // Runs on the background thread and returns addReport's body, or null when the upload
            // threw.
            return addReport(sDataObj);
        }


        @Override
        protected void onPostExecute(String json) {
            super.onPostExecute(json);
            System.out.println("response:" + json);
            // json is null when this record's upload got no answer; the record then stays.
            if (json != null) {
                Gson gson = new Gson();
                addReportParser = gson.fromJson(json, AddReportParser.class);
                if (addReportParser != null) {
                    // A 200 status deletes the record by its row id and refreshes the offline
                    // counter. Any other status keeps the record for the next sync and shows the
                    // server's Message.
                    if (addReportParser.StatusCode == 200) {
                        dbManager.open();
                        boolean isDeleted = dbManager.deleteSubmitDataWithKey(sDataObj.getRow_id());
                        dbManager.close();
                        // If the delete finds no row, the counter is left as it was.
                        if (isDeleted) {
                            System.out.println("Delete First Record  " + sDataObj.getRow_id());
                            dbManager.open();
                            txtOfflineRecordCount.setText("" + dbManager.getAllSubmitData().size());
                            dbManager.close();
                        }
                    } else {
                        Toast.makeText(DashboardActivity.this, addReportParser.Message, Toast.LENGTH_LONG).show();
                    }
                }
            }
            // Progress counts the records sent; after the last one the dialog closes and the
            // dashboard is refreshed once.
            progress = (pos + 1) * 100 / submitDataObject.size();
            // With 3 records, pos 0, 1 and 2 give 33, 66 and 100 by integer division. pos counts
            // positions rather than successes, so failed uploads still move the bar forward.
            progressDialog.setProgress(progress);
            // pos + 1 equals the list size only for the task built for the last index, so the
            // dialog closes and the dashboard reloads once per sync.
            if (pos + 1 == submitDataObject.size()) {
                progressDialog.dismiss();
                getData("today");
            }

        }
    }
}
