/*
 * Lets the user build the manpower-usage entries kept in the static list
 * SubmitReportActivity.manpowerUsages, each pairing an employee with normal hours, overtime hours
 * and a remark. When the device is online, the employees behind the name autocomplete come from a
 * GET request in getData. Offline, they come from the JSON of the first cached form in dbManager,
 * and they are reloaded the same way after AddManpowerActivity returns OK. An employee is picked
 * from the suggestions or by scanning a QR code whose Base64 payload decodes to JSON with Name and
 * Id; either route sets empID, which the Add button requires. The Add button appends a new entry,
 * or replaces a row the user tapped earlier, and then clears the form. A stored flag read at
 * start-up decides whether hours come from spinners with a 24-hour cap or from free text fields.
 */
package com.mimerex.activities;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.mimerex.R;
import com.mimerex.adapters.ManPowerUsageAdapter;
import com.mimerex.interfaces.OnCategoryListener;
import com.mimerex.objects.EmployeeList;
import com.mimerex.objects.FormListObject;
import com.mimerex.objects.ManpowerUsage;
import com.mimerex.parsers.ManpowerQrParser;
import com.mimerex.parsers.SubmitReportParser;
import com.mimerex.utils.CommonMethod;
import com.mimerex.utils.Constants;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Because the list adapter works on the shared static list, entries added or replaced here stay in
 * SubmitReportActivity.manpowerUsages after this screen finishes; nothing is returned through an
 * Intent.
 */
public class ManpowerUsageActivity extends BaseActivity {
    Button btnSubmit, btnAdd;
    ImageView imgBack, imgBarcode, imgAddManpower;
    EditText edtRemark;
    /**
     * Request code passed to requestPermissions for the camera and matched again in
     * onRequestPermissionsResult.
     */
    private static final int PERMISSION_REQUEST_CODE = 200;
    RecyclerView rvManpower;
    ManPowerUsageAdapter manPowerUsageAdapter;
    RecyclerView.LayoutManager mLayoutManager;
    private ProgressDialog pd;
    AutoCompleteTextView edtEngg;
    private int userId;
    /**
     * -111 means no employee is chosen yet; a suggestion click, a QR scan or a row tap sets it,
     * and each successful add or save puts it back to -111.
     */
    private int empID = -111;
    private String token;
    private String ProductivityURL;
    private SubmitReportParser submitReportParser;
    private ArrayList<String> empName;
    private ArrayList<EmployeeList> empList;
    private TextView txtNoRcd;
    /**
     * Mode flag: -9999 means the Add button appends, -1111 means it replaces the entry at
     * selecteditPosition; a row tap sets -1111 and a save sets it back to -9999.
     */
    private int editPostionItem = -9999;
    /**
     * Index into the shared list of the row being edited, read only while editPostionItem is
     * -1111.
     */
    private int selecteditPosition;
    private List<FormListObject> formListObjectList;
    /**
     * Request code for AddManpowerActivity; onActivityResult reloads the employee list when that
     * screen comes back with RESULT_OK.
     */
    private int ADD_MANPOWER = 123;

    private Spinner spHours, spOTHours;
    private EditText edtNormalHours, edtOTHours;
    /**
     * Choices for both hour spinners, also searched to find the spinner index that matches an
     * entry's stored hours when it is opened for editing.
     */
    private String[] Hours;
    private LinearLayout lytSpinner, lytEditText;

    /**
     * True shows the hour spinners and enforces the 24-hour total; false shows free-text hour
     * fields with no total check.
     */
    private boolean IsHrsRestrictionAllow = false;

    /**
     * Hours read from the form on each Add click, kept as text and parsed to float only when the
     * entry is built.
     */
    private String normalHours = "0";
    private String OTHours = "0";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_manpower_usage);

        // getIds must run first because it binds the views used below and starts the first
        // employee-list load, which fills empName straight away when offline.
        getIds();

        // The flag is read between connectDB and closeDB, the same bracketing getIds uses for the
        // session values.
        prefManager.connectDB();
        IsHrsRestrictionAllow = prefManager.getBoolean("IsHrsRestrictionAllow");
        prefManager.closeDB();

        // Only one of the two hour-input layouts is visible, and the Add handler reads from the
        // one that matches the same flag.
        if(IsHrsRestrictionAllow) {
            lytSpinner.setVisibility(View.VISIBLE);
            lytEditText.setVisibility(View.GONE);
        } else {
            lytSpinner.setVisibility(View.GONE);
            lytEditText.setVisibility(View.VISIBLE);
        }

        // Each spinner gets its own adapter over the same Hours array, so their selections are
        // independent.
        Hours = getResources().getStringArray(R.array.Hours);
        ArrayAdapter<String> hoursAdapter = new ArrayAdapter<>(this, R.layout.layout_spinner, R.id.txtActivity, Hours);
        spHours.setAdapter(hoursAdapter);

        ArrayAdapter<String> otHoursAdapter = new ArrayAdapter<>(this, R.layout.layout_spinner, R.id.txtActivity, Hours);
        spOTHours.setAdapter(otHoursAdapter);

        rvManpower.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(ManpowerUsageActivity.this);
        rvManpower.setLayoutManager(mLayoutManager);
        // Tapping a row's button copies that entry back into the form and switches to edit mode.
        // Add and Save change the same static list this adapter reads, and notifyDataSetChanged
        // makes the change appear.
        manPowerUsageAdapter = new ManPowerUsageAdapter(getApplicationContext(), SubmitReportActivity.manpowerUsages, new OnCategoryListener() {
            @Override
            public void onButtonClicked(int position, String action) {
                edtEngg.setText(SubmitReportActivity.manpowerUsages.get(position).name);
                edtRemark.setText(SubmitReportActivity.manpowerUsages.get(position).post);
                empID = SubmitReportActivity.manpowerUsages.get(position).Id;

                // Stored hours are matched against the Hours entries by exact text, so if no entry
                // reads the same as String.valueOf of the value, that spinner keeps its current
                // selection.
                for(int i=0; i<Hours.length; i++) {
                    if(Hours[i].equals(String.valueOf(SubmitReportActivity.manpowerUsages.get(position).normalHr))) {
                        spHours.setSelection(i);
                    }
                    if(Hours[i].equals(String.valueOf(SubmitReportActivity.manpowerUsages.get(position).otHr))) {
                        spOTHours.setSelection(i);
                    }
                }
                // Both input styles are filled so the form is correct whichever layout is visible.
                edtNormalHours.setText(String.valueOf(SubmitReportActivity.manpowerUsages.get(position).normalHr));
                edtOTHours.setText(String.valueOf(SubmitReportActivity.manpowerUsages.get(position).otHr));

                // From here the next Add click replaces the entry at position instead of appending
                // a new one.
                btnAdd.setText("Save");
                selecteditPosition = position;
                editPostionItem = -1111;
            }
        });
        rvManpower.setAdapter(manPowerUsageAdapter);

        // Offline, getIds has already filled empName from the cache; online, getData sets its own
        // adapter when the response arrives, replacing this one.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.support_simple_spinner_dropdown_item, empName);
        edtEngg.setAdapter(adapter);

    }

    /**
     * Binds the views, reads the token, user id and base URL, and wires every click listener. It
     * also runs the first employee-list load, online or from the cache, so it does more than find
     * views.
     */
    private void getIds() {
        lytSpinner = findViewById(R.id.lytSpinner);
        edtNormalHours = findViewById(R.id.edtNormalHours);
        edtOTHours = findViewById(R.id.edtOTHours);
        lytEditText = findViewById(R.id.lytEditText);

        rvManpower = findViewById(R.id.rvManpower);
        edtEngg = findViewById(R.id.edtEngg);
        spHours = findViewById(R.id.spHours);
        spOTHours = findViewById(R.id.spOTHours);
        edtRemark = findViewById(R.id.edtRemark);
        imgBack = findViewById(R.id.imgBack);
        btnAdd = findViewById(R.id.btnAdd);
        txtNoRcd = findViewById(R.id.txtNoRcd);
        btnSubmit = findViewById(R.id.btnSubmit);
        imgBarcode = findViewById(R.id.imgBarcode);
        imgAddManpower = findViewById(R.id.imgAddManpower);
        // One non-cancelable dialog is shared by getData and its callbacks; it is shown before
        // each request and dismissed on each response path.
        pd = new ProgressDialog(ManpowerUsageActivity.this);
        pd.setTitle("Please wait");
        pd.setMessage("Loading ...");
        pd.setCancelable(false);

        // Token goes into the request header, and UserId and ProductivityURL build the request URL
        // in getData.
        prefManager.connectDB();
        token = prefManager.getString("Token");
        userId = prefManager.getInt("UserId");
        ProductivityURL = prefManager.getString("ProductivityURL");
        prefManager.closeDB();

        // Maps the chosen suggestion back to an employee Id by scanning empList for the first
        // entry whose Name equals the text, so with duplicate names the first match wins.
        edtEngg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                //You now have the string that is clicked
                String name = (String) adapterView.getItemAtPosition(i);
                int Position = -1;
                for (int j = 0; j < empList.size(); j++) {
                    if (empList.get(j).Name.equals(name)) {
                        Position = j;
                        break;
                    }
                }
                System.out.println("Position " + Position);

                if (!empList.contains(name)) {
                    empID = empList.get(Position).Id;
                }
                System.out.println("empID: " + empID);
            }
        });

        // With no entries yet, the placeholder text replaces the list; the first successful add
        // reverses this.
        if (SubmitReportActivity.manpowerUsages.size() == 0){
            txtNoRcd.setVisibility(View.VISIBLE);
            rvManpower.setVisibility(View.GONE);
        }


        imgBarcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Scanning starts only if camera permission is already granted. Otherwise
                // permission is requested, and the user must tap the icon again, because the
                // permission callback never starts a scan.
                if(checkPermission()) {
                    // The scan result comes back through onActivityResult under
                    // IntentIntegrator.REQUEST_CODE.
                    IntentIntegrator scanIntegrator = new IntentIntegrator(ManpowerUsageActivity.this);
                    scanIntegrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
                    scanIntegrator.setPrompt("Scan QR");
                    scanIntegrator.setCameraId(0);
                    scanIntegrator.setBeepEnabled(true);
                    scanIntegrator.setBarcodeImageEnabled(true);
                    scanIntegrator.setOrientationLocked(false);
                    scanIntegrator.initiateScan();

                } else {
                    requestPermission();
                }
            }
        });


        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Online, the employee list is always fetched from the server; the cached form count is
        // read, but it only changes the log text.
        if (CommonMethod.isOnline(ManpowerUsageActivity.this)) {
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
                Toast.makeText(this, "Error: " + e, Toast.LENGTH_SHORT).show();

            }

        } else {
            try {
                dbManager.open();
                formListObjectList = dbManager.getAllForms();
                dbManager.close();
                // Offline, the first cached form's JSON is parsed as a SubmitReportParser. When
                // its StatusCode is 200, its EmployeeList supplies both the suggestion names and
                // the list used for the Id lookup.
                if (formListObjectList.size() > 0) {
                    System.out.println(" offline => Data exist");
                    System.out.println("formListObjectList:" + formListObjectList.size());
                    System.out.println("formListObjectList:" + formListObjectList.get(0).jsonString);
                    empName = new ArrayList<>();

                        Gson gson = new Gson();
                        submitReportParser = gson.fromJson(formListObjectList.get(0).jsonString, SubmitReportParser.class);
                        if (submitReportParser.StatusCode == 200) {
                            for (int i = 0; i < submitReportParser.Data.EmployeeList.size(); i++) {
                                empName.add(submitReportParser.Data.EmployeeList.get(i).Name);
                            }
                            empList = submitReportParser.Data.EmployeeList;
                            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.support_simple_spinner_dropdown_item, empName);
                            edtEngg.setAdapter(adapter);
                        } else {
                            pd.dismiss();
                            // A cached response with a code other than 200 shows its Message, and
                            // no suggestions are set.
                            Toast.makeText(ManpowerUsageActivity.this, submitReportParser.Message, Toast.LENGTH_LONG).show();
                        }
                } else {
                    // With no cached form, empList stays unset on this path, so no names can be
                    // suggested until a load succeeds.
                    Toast.makeText(this, "No data Available", Toast.LENGTH_SHORT).show();
                    System.out.println(" offline => Data  not exist");

                }
            } catch (Exception e) {
                System.out.println("Exception :" + e);
                Toast.makeText(this, "Unable to get forms list", Toast.LENGTH_SHORT).show();

            }

        }

        imgAddManpower.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adding a new employee goes through AddManpowerActivity only while online;
                // offline the user gets a toast instead.
                if (CommonMethod.isOnline(ManpowerUsageActivity.this)) {
                    Intent intent = new Intent(ManpowerUsageActivity.this, AddManpowerActivity.class);
                    startActivityForResult(intent, ADD_MANPOWER);
                } else {
                    Toast.makeText(ManpowerUsageActivity.this, "You are offline mode so you can't added", Toast.LENGTH_SHORT).show();
                }
            }
        });
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Submit only closes the screen, because each Add or Save has already written to
                // the shared list.
                finish();
            }
        });

        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Hours come from whichever input set is visible: the spinners when the
                // restriction flag is on, the text fields otherwise.
                if (IsHrsRestrictionAllow) {
                    normalHours = spHours.getSelectedItem().toString();
                    OTHours = spOTHours.getSelectedItem().toString();
                } else {
                    normalHours = edtNormalHours.getText().toString();
                    OTHours = edtOTHours.getText().toString();
                }

                if (!edtEngg.getText().toString().trim().isEmpty() && !edtEngg.getText().toString().trim().equalsIgnoreCase("")) {

                    // Normal hours reading 0, 0.0 or blank are rejected; overtime may be zero.
                    if (normalHours.equals("0.0") || normalHours.equals("0") || normalHours.equals("")) {
                        Toast.makeText(ManpowerUsageActivity.this, "Please select hours.", Toast.LENGTH_SHORT).show();
                        return;
                    } else {

                        // The total is always computed from the spinner selections but checked
                        // only in restriction mode; for example, selections adding to 26 are
                        // refused, while exactly 24 passes.
                        float totalhrs = Float.parseFloat(spHours.getSelectedItem().toString()) + Float.parseFloat(spOTHours.getSelectedItem().toString());

                        if (IsHrsRestrictionAllow) {
                            if(totalhrs > 24) {
                                Toast.makeText(ManpowerUsageActivity.this, "Please enter correct working hours.", Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }

                        // A name typed by hand without picking a suggestion or scanning leaves
                        // empID at -111, so the entry is refused.
                        if (empID == -111) {
                            Toast.makeText(ManpowerUsageActivity.this, "Enter valid employee name", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // An employee may appear only once in the shared list, so changing the
                        // edited row to an employee already on another row is refused.
                        for (int j = 0; j < SubmitReportActivity.manpowerUsages.size(); j++) {
                            // The entry being edited may keep its own employee
                            if (editPostionItem == -1111 && j == selecteditPosition) {
                                continue;
                            }
                            if (SubmitReportActivity.manpowerUsages.get(j).Id == empID) {
                                Toast.makeText(ManpowerUsageActivity.this, "Already Added", Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }


                        // Empty overtime becomes 0 so Float.parseFloat below receives a number.
                        if (OTHours.equals("")) {
                            OTHours = "0";
                        }

                        // Edit mode replaces the entry in place, keeping its position in the list,
                        // then switches the button back to add mode.
                        if (editPostionItem == -1111) {
                            SubmitReportActivity.manpowerUsages.set(selecteditPosition, new ManpowerUsage(empID, edtEngg.getText().toString().trim(), edtRemark.getText().toString().trim(), Float.parseFloat(normalHours.trim()), Float.parseFloat(OTHours.trim())));
                            Toast.makeText(ManpowerUsageActivity.this, "Edit Successfully", Toast.LENGTH_SHORT).show();
                            manPowerUsageAdapter.notifyDataSetChanged();
                            editPostionItem = -9999;
                            btnAdd.setText("Add");
                        } else {
                            SubmitReportActivity.manpowerUsages.add(new ManpowerUsage(empID, edtEngg.getText().toString().trim(), edtRemark.getText().toString().trim(), Float.parseFloat(normalHours.trim()), Float.parseFloat(OTHours.trim())));
                            Toast.makeText(ManpowerUsageActivity.this, "Added Successfully", Toast.LENGTH_SHORT).show();
                            manPowerUsageAdapter.notifyDataSetChanged();
                        }

                        // Clears the form and resets empID so the next entry has to choose an
                        // employee again.
                        edtEngg.setText("");
                        edtRemark.setText("");
                        spHours.setSelection(0);
                        spOTHours.setSelection(0);
                        edtNormalHours.setText("");
                        edtOTHours.setText("");
                        normalHours = "";
                        OTHours = "0";
                        empID = -111;
                        // Shows the list in case it was hidden while empty.
                        rvManpower.setVisibility(View.VISIBLE);
                        txtNoRcd.setVisibility(View.GONE);
                    }
                } else {
                    Toast.makeText(ManpowerUsageActivity.this, "Enter employee name", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

//==========================================QR cod Scanning============================================


    private void requestPermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, PERMISSION_REQUEST_CODE);
    }

    /**
     * Checked against the application context each time the barcode icon is tapped.
     */
    public boolean checkPermission() {
        return ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // An empty grantResults array, as when the request is interrupted, counts as
                // denied.
                boolean cameraAccepted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;

                if (cameraAccepted) {
                    Toast.makeText(getApplicationContext(), "Permission Granted", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), "Permission Denied", Toast.LENGTH_SHORT).show();

                    // On API 23 and above, a denial opens a dialog whose OK button asks for the
                    // permission again; Cancel just closes it.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (ContextCompat.checkSelfPermission(ManpowerUsageActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            showMessageOKCancel("You need to allow access permissions",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                requestPermission();
                                            }
                                        }
                                    });
                        }
                    }
                }
                break;
        }
    }


    /**
     * Cancel has no listener, so it only dismisses the dialog.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(ManpowerUsageActivity.this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    //On activity result
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Scanner results are handled only with RESULT_OK; an OK result with null contents is
        // reported as cancelled.
        if (resultCode == Activity.RESULT_OK && requestCode == IntentIntegrator.REQUEST_CODE) {
            IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);

            if (result.getContents() == null) {
                Toast.makeText(this, "scanning canceled", Toast.LENGTH_SHORT).show();
            } else {
                System.out.println("" + result.getContents());
                // Line breaks are removed before decoding so a Base64 payload wrapped over several
                // lines decodes as one string.
                String scanResult = result.getContents().replaceAll("[\n\r]", "");
                System.out.println("scanResult :" + scanResult);
                try {
                    byte[] data = Base64.decode(scanResult, Base64.DEFAULT);
                    String text = new String(data, "UTF-8");
                    // The decoded text must begin with { and end with }, and contain Name and Id
                    // as substrings, before Gson parses it; other text is reported as invalid.
                    if (text.startsWith("{")&&text.endsWith( "}")) {
                        if (text.contains( "Name")&&text.contains( "Id")) {
                            ManpowerQrParser manpowerQrParser = new Gson().fromJson(text, ManpowerQrParser.class);
                            edtEngg.setText(manpowerQrParser.Name);
                            // Id arrives as a string and is converted here; a non-numeric Id
                            // throws NumberFormatException, a subclass of
                            // IllegalArgumentException, which the catch below handles.
                            empID = Integer.parseInt(manpowerQrParser.Id);
                            System.out.println("scanResult:" + manpowerQrParser.Name + "\t" + manpowerQrParser.Id);
                        }else {
                            Toast.makeText(this, "Invalid QR code", Toast.LENGTH_LONG).show();
                        }
                    }
                    else {
                        Toast.makeText(this, "Invalid QR code please try again", Toast.LENGTH_SHORT).show();
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException | JsonParseException e) {
                    Toast.makeText(this, "Invalid QR code please try again", Toast.LENGTH_SHORT).show();
                }
            }
        } else if (requestCode == ADD_MANPOWER) {
            // After AddManpowerActivity succeeds, the employee list is reloaded the same way as in
            // getIds so the new person can be suggested.
            if (resultCode == Activity.RESULT_OK) {
                System.out.println("ssucess");
                if (CommonMethod.isOnline(ManpowerUsageActivity.this)) {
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
                        Toast.makeText(this, "Error: " + e, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    try {
                        dbManager.open();
                        formListObjectList = dbManager.getAllForms();
                        dbManager.close();
                        if (formListObjectList.size() > 0) {
                            System.out.println(" offline => Data exist");
                            System.out.println("formListObjectList:" + formListObjectList.size());
                            System.out.println("formListObjectList:" + formListObjectList.get(0).jsonString);
                            empName = new ArrayList<>();
                            Gson gson = new Gson();
                            submitReportParser = gson.fromJson(formListObjectList.get(0).jsonString, SubmitReportParser.class);
                            // This offline branch returns early both on success and on a code
                            // other than 200, so the No data toast below appears only when nothing
                            // is cached.
                            if (submitReportParser.StatusCode == 200) {
                                for (int i = 0; i < submitReportParser.Data.EmployeeList.size(); i++) {
                                    empName.add(submitReportParser.Data.EmployeeList.get(i).Name);
                                }
                                empList = submitReportParser.Data.EmployeeList;
                                edtEngg.setAdapter(new ArrayAdapter<>(this, R.layout.support_simple_spinner_dropdown_item, empName));
                                return;
                            }
                            pd.dismiss();
                            Toast.makeText(this, submitReportParser.Message, Toast.LENGTH_LONG).show();
                            return;
                        }
                        Toast.makeText(this, "No data Available", Toast.LENGTH_SHORT).show();
                        System.out.println(" offline => Data  not exist");
                    } catch (Exception e) {
                        System.out.println("Exception :" + e);
                        Toast.makeText(this, "Unable to get forms list", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    /**
     * Fetches the employee list for userId and, on StatusCode 200, rebuilds empName, empList and
     * the autocomplete adapter from the response.
     */
    private void  getData(){
        // The dialog is shown before the request and dismissed on each of the three outcomes: an
        // empty body, a parsed response, or a Volley error.
        pd.show();
        // The query string carries the user id, so userId 42 appends ?id=42 to ProductivityURL
        // joined with Constants.SubmitReport.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, ProductivityURL + Constants.SubmitReport + "?id=" + userId,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Volley delivers this callback on the main thread, so views and adapters
                        // can be updated directly.
                        Log.d("asd", response);
                        if (!response.equalsIgnoreCase("")) {
                            pd.dismiss();
                            empName=new ArrayList<>();
                            Gson gson=new Gson();
                            submitReportParser=gson.fromJson(response,SubmitReportParser.class);
                            // Only StatusCode 200 replaces the suggestions. Any other code shows
                            // the server's Message; empName has already been reset to an empty
                            // list, while empList and the current adapter are left as they were.
                            if (submitReportParser.StatusCode == 200) {
                                for (int i = 0; i < submitReportParser.Data.EmployeeList.size(); i++) {
                                    empName.add(submitReportParser.Data.EmployeeList.get(i).Name);
                                }
                                empList= submitReportParser.Data.EmployeeList;
                                ArrayAdapter<String> adapter = new ArrayAdapter<String>(ManpowerUsageActivity.this, R.layout.support_simple_spinner_dropdown_item, empName);
                                edtEngg.setAdapter(adapter);
                            } else {
                                pd.dismiss();
                                Toast.makeText(ManpowerUsageActivity.this, submitReportParser.Message, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            pd.dismiss();
                            Toast.makeText(ManpowerUsageActivity.this, "Error in fetching details.", Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("adb", error.toString());
                pd.dismiss();
                Toast.makeText(ManpowerUsageActivity.this, "" + error.toString(), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("token", token);
                return params;
            }

        };
        RequestQueue requestQueue = newRequestQueue();
        requestQueue.add(stringRequest);
    }
}
