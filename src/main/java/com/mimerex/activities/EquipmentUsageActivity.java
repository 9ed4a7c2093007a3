/*
 * Lets the user build a list of equipment-usage entries (equipment, remark, normal and overtime
 * hours) in the static SubmitReportActivity.equipmentUsages list. The RecyclerView adapter shows
 * that list, and tapping a row loads it back into the form for editing. The equipment catalogue
 * behind the autocomplete field comes from a GET request to the productivity service when online,
 * or from the JSON of the first stored form when offline; both paths fill equiList and the adapter
 * of EdtEqup. Choosing a suggestion or scanning a QR code carrying Base64 JSON sets equipID, which
 * btnAdd requires before it adds or saves a row. Coming back from AddEquipmentActivity reloads the
 * catalogue.
 */
package com.mimerex.activities;

import android.Manifest;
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
import com.mimerex.adapters.EquipmentUsageAdapter;
import com.mimerex.interfaces.OnCategoryListener;
import com.mimerex.objects.EquipmentList;
import com.mimerex.objects.EquipmentUsage;
import com.mimerex.objects.FormListObject;
import com.mimerex.parsers.EquipmentQrParser;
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

public class EquipmentUsageActivity extends BaseActivity {
    Button btnAdd, btnSubmit;
    ImageView imgBack, imgBarcode, imgAddEquipment;
    EditText edtRemark;
    AutoCompleteTextView EdtEqup;
    EquipmentUsageAdapter equipmentUsageAdapter;
    private TextView txtNoRcd;
    private ProgressDialog pd;
    /**
     * Display names for the autocomplete, rebuilt in the same order as equiList on each catalogue
     * load so that a chosen name can be found again in equiList.
     */
    private ArrayList<String> equiName;
    private SubmitReportParser submitReportParser;
    private String token;
    /**
     * Catalogue entries from the last successful load; stays null until a load with StatusCode 200
     * completes.
     */
    private ArrayList<EquipmentList> equiList;
    private String ProductivityURL;

    private Spinner spHours, spOTHours;
    private String[] Hours;
    private LinearLayout lytSpinner, lytEditText;
    private EditText edtNormalHours, edtOTHours;
    /**
     * Read once in onCreate; when true the hour spinners are shown and used, otherwise the
     * free-text hour fields are.
     */
    private boolean IsHrsRestrictionAllow;

    RecyclerView.LayoutManager mLayoutManager;
    private RecyclerView rvEquipment;
    /**
     * selecteditPosition is the index in the shared usage list of the row currently loaded for
     * editing; it only matters while editPostionItem is -1111.
     */
    private int id, userId, selecteditPosition;
    /**
     * equipID -111 means no equipment is chosen yet and blocks btnAdd; editPostionItem -1111 means
     * edit mode and -9999 means add mode.
     */
    private int equipID = -111, editPostionItem = -9999;
    /**
     * Request code for AddEquipmentActivity, kept apart from the scanner's
     * IntentIntegrator.REQUEST_CODE so onActivityResult can tell the two results apart.
     */
    private int ADD_EQUIPMENT = 1112;

    /**
     * Hour texts taken from whichever input is visible when btnAdd is pressed; set back to "0"
     * after each successful add or save.
     */
    private String normalHours = "0", OTHours = "0";

    private static final int PERMISSION_REQUEST_CODE=200;
    /**
     * Forms read from the local database; the offline paths only parse the jsonString of the first
     * element.
     */
    private List<FormListObject> formListObjectList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_equipment_usage);
        // getIds has to run first because it binds every view used below, reads the token and URL,
        // and starts the catalogue load.
        getIds();
        prefManager.connectDB();
        IsHrsRestrictionAllow = prefManager.getBoolean("IsHrsRestrictionAllow");
        prefManager.closeDB();
        if (IsHrsRestrictionAllow) {
            lytSpinner.setVisibility(View.VISIBLE);
            lytEditText.setVisibility(View.GONE);
        } else {
            lytSpinner.setVisibility(View.GONE);
            lytEditText.setVisibility(View.VISIBLE);
        }
        // Both spinners share this array, and the row-edit listener below matches stored hours
        // against its entries as text.
        Hours = getResources().getStringArray(R.array.Hours);//load from resource array
        ArrayAdapter<String> hoursAdapter = new ArrayAdapter<String>(this, R.layout.layout_spinner, R.id.txtActivity, Hours);
        spHours.setAdapter(hoursAdapter);
        ArrayAdapter<String> hoursOTAdapter = new ArrayAdapter<String>(this, R.layout.layout_spinner, R.id.txtActivity, Hours);
        spOTHours.setAdapter(hoursOTAdapter);

        rvEquipment.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        rvEquipment.setLayoutManager(mLayoutManager);
        // The adapter wraps the shared static list itself, so every add or set in btnAdd becomes
        // visible after notifyDataSetChanged without rebuilding the adapter.
        equipmentUsageAdapter = new EquipmentUsageAdapter(getApplicationContext(), SubmitReportActivity.equipmentUsages, new OnCategoryListener() {
            @Override
            public void onButtonClicked(int position, String caseFor) {
                // Tapping a row copies its equipment, ID and remark back into the form, so the row
                // can be saved again without choosing the equipment again.
                EdtEqup.setText(SubmitReportActivity.equipmentUsages.get(position).equipment);
                equipID = SubmitReportActivity.equipmentUsages.get(position).equi_id;
                edtRemark.setText(SubmitReportActivity.equipmentUsages.get(position).equip_remark);
                // A spinner moves only when an entry of Hours equals String.valueOf of the stored
                // value exactly; if nothing matches, that spinner keeps its current selection.
                for (int i = 0; i < Hours.length; i++) {
                    if (Hours[i].equals(String.valueOf(SubmitReportActivity.equipmentUsages.get(position).equip_normal))) {
                        spHours.setSelection(i);
                    }
                    if (Hours[i].equals(String.valueOf(SubmitReportActivity.equipmentUsages.get(position).equip_ot))) {
                        spOTHours.setSelection(i);
                    }
                }
                edtNormalHours.setText(String.valueOf(SubmitReportActivity.equipmentUsages.get(position).equip_normal));
                edtOTHours.setText(String.valueOf(SubmitReportActivity.equipmentUsages.get(position).equip_ot));
                // Switches the form into edit mode: btnAdd will now replace the row at
                // selecteditPosition instead of appending a new one.
                btnAdd.setText("Save");
                selecteditPosition = position;
                editPostionItem = -1111;
            }
        });
        rvEquipment.setAdapter(equipmentUsageAdapter);
        // An empty list shows the placeholder here; btnAdd shows the list again after its first
        // successful add.
        if (SubmitReportActivity.equipmentUsages.size() == 0) {
            txtNoRcd.setVisibility(View.VISIBLE);
            rvEquipment.setVisibility(View.GONE);
        }
    }

    /**
     * Binds the views, builds the progress dialog, reads the session values from preferences,
     * wires the click handlers and loads the equipment catalogue.
     */
    private void getIds() {
        lytSpinner = findViewById(R.id.lytSpinner);
        edtNormalHours = findViewById(R.id.edtNormalHours);
        edtOTHours = findViewById(R.id.edtOTHours);
        lytEditText = findViewById(R.id.lytEditText);
        rvEquipment = findViewById(R.id.rvEquipment);
        EdtEqup = findViewById(R.id.EdtEqup);
        spHours = findViewById(R.id.spHours);
        spOTHours = findViewById(R.id.spOTHours);
        edtRemark = findViewById(R.id.edtRemark);
        imgBack = findViewById(R.id.imgBack);
        btnAdd = findViewById(R.id.btnAdd);
        txtNoRcd = findViewById(R.id.txtNoRcd);
        btnSubmit = findViewById(R.id.btnSubmit);
        imgBarcode = findViewById(R.id.imgBarcode);
        imgAddEquipment = findViewById(R.id.imgAddEquipment);
        // The dialog cannot be cancelled, so it stays up until a response path of getData
        // dismisses it.
        pd = new ProgressDialog(this);
        pd.setTitle("Please wait");
        pd.setMessage("Loading ...");
        pd.setCancelable(false);

        prefManager.connectDB();
        // getData uses token, userId and ProductivityURL to build the request URL and its header.
        token = prefManager.getString("Token");
        userId = prefManager.getInt("UserId");
        ProductivityURL = prefManager.getString("ProductivityURL");
        prefManager.closeDB();

        // Picking a suggestion looks up the chosen text in equiList by EquipDetails; the first
        // matching entry supplies equipID, so with duplicate names the earliest entry wins.
        EdtEqup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String itemName = (String) parent.getItemAtPosition(position);
                int Index = -1;
                for (int i = 0; i < equiList.size(); i++) {
                    if (equiList.get(i).EquipDetails.equals(itemName)) {
                        Index = i;
                        break;
                    }
                }
                System.out.println("Position " + Index);
                if (!equiList.contains(itemName)) {
                    equipID = equiList.get(Index).EquipAutoID;
                }
                System.out.println("equipID: " + equipID);
            }
        });

        imgBarcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With the camera permission granted, a ZXing scan starts, accepting all barcode
                // formats and using camera 0; its result comes back in onActivityResult under
                // IntentIntegrator.REQUEST_CODE.
                if(checkPermission()){
                    IntentIntegrator integrator = new IntentIntegrator(EquipmentUsageActivity.this);
                    integrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
                    integrator.setPrompt("Scan QR");
                    integrator.setCameraId(0);
                    integrator.setBeepEnabled(true);
                    integrator.setBarcodeImageEnabled(true);
                    integrator.setOrientationLocked(false);
                    integrator.initiateScan();
                }
                else {
                    // Without the permission, only the request is made; the user has to tap the
                    // icon again once it is granted.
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


        // When online, getData runs whether or not stored forms exist; the database read here only
        // decides which log line is printed.
        if (CommonMethod.isOnline(this)) {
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
            }
        } else {
            // Offline, the first stored form's JSON is parsed as a SubmitReportParser, the same
            // shape as the server response, and fills the autocomplete when its StatusCode is 200.
            try {
                dbManager.open();
                formListObjectList = dbManager.getAllForms();
                dbManager.close();
                if (formListObjectList.size() > 0) {
                    System.out.println(" offline => Data exist");
                    System.out.println("formListObjectList:" + formListObjectList.size());
                    System.out.println("formListObjectList:" + formListObjectList.get(0).jsonString);
                    // A fresh list is created so that repeated loads do not pile up duplicate
                    // names.
                    equiName = new ArrayList<>();
                    Gson gson = new Gson();
                    submitReportParser = gson.fromJson(formListObjectList.get(0).jsonString, SubmitReportParser.class);
                    if (submitReportParser.StatusCode == 200) {
                        for (int i = 0; i < submitReportParser.Data.EquipmentList.size(); i++) {
                            equiName.add(submitReportParser.Data.EquipmentList.get(i).EquipDetails);
                        }
                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.support_simple_spinner_dropdown_item, equiName);
                        EdtEqup.setAdapter(adapter);
                        equiList = submitReportParser.Data.EquipmentList;
                    } else {
                        pd.dismiss();
                        Toast.makeText(this, submitReportParser.Message, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, "No data available", Toast.LENGTH_SHORT).show();
                    System.out.println(" offline => Data  not exist");
                }
            } catch (Exception e) {
                System.out.println("Exception :" + e);
                Toast.makeText(this, "Unable to get forms list", Toast.LENGTH_SHORT).show();
                Toast.makeText(this, "Error:" + e, Toast.LENGTH_SHORT).show();
            }
        }

        // Adding equipment works only online; a RESULT_OK return from AddEquipmentActivity
        // triggers a catalogue reload in onActivityResult.
        imgAddEquipment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommonMethod.isOnline(EquipmentUsageActivity.this)) {
                    startActivityForResult(new Intent(EquipmentUsageActivity.this, AddEquipmentActivity.class), ADD_EQUIPMENT);
                } else {
                    Toast.makeText(EquipmentUsageActivity.this, "You are offline mode so you can't added", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Submitting only closes the screen; the entries already sit in the shared static list, so
        // SubmitReportActivity sees them without receiving a result.
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Checks run in this order: equipment text not empty, normal hours not "", "0" or "0.0",
        // the 24-hour limit, an equipment ID chosen, and no duplicate ID; the first failing check
        // shows a toast and stops.
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (IsHrsRestrictionAllow) {
                    normalHours = spHours.getSelectedItem().toString();
                    OTHours = spOTHours.getSelectedItem().toString();
                } else {
                    normalHours = edtNormalHours.getText().toString();
                    OTHours = edtOTHours.getText().toString();
                }
                if (!EdtEqup.getText().toString().trim().isEmpty() && !EdtEqup.getText().toString().trim().equalsIgnoreCase("")) {
                    if (!normalHours.equals("0.0") && !normalHours.equals("") && !normalHours.equals("0")) {
                        // The sum is only checked when IsHrsRestrictionAllow is true, the mode in
                        // which the spinners are the visible input; for example, 16 normal plus 10
                        // overtime gives 26, which is over 24 and rejected.
                        float totalHrs = (Float.parseFloat(spHours.getSelectedItem().toString()) + Float.parseFloat(spOTHours.getSelectedItem().toString()));
                        if (IsHrsRestrictionAllow && totalHrs > 24) {
                            Toast.makeText(EquipmentUsageActivity.this, "Please enter correct working hours.", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Typing a name without picking a suggestion or scanning leaves equipID at
                        // -111, so free text alone is refused.
                        if (equipID == -111) {
                            Toast.makeText(EquipmentUsageActivity.this, "Enter valid equipment name", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Duplicates are found by equipment ID, not by name; in edit mode the row
                        // being edited is skipped so it may keep its own equipment.
                        for (int j = 0; j < SubmitReportActivity.equipmentUsages.size(); j++) {
                            // the entry being edited may keep its own equipment
                            if (editPostionItem == -1111 && j == selecteditPosition) {
                                continue;
                            }
                            if (SubmitReportActivity.equipmentUsages.get(j).equi_id == equipID) {
                                Toast.makeText(EquipmentUsageActivity.this, "Already Added", Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                        // An empty overtime field becomes "0" so the parse below gets a number;
                        // normal hours were already checked as non-empty.
                        if (OTHours.equals("")) {
                            OTHours = "0";
                        }
                        // Edit mode replaces the row in place and then goes back to add mode,
                        // restoring the button text.
                        if (editPostionItem == -1111) {
                            SubmitReportActivity.equipmentUsages.set(selecteditPosition, new EquipmentUsage
                                    (equipID, EdtEqup.getText().toString().trim(), edtRemark.getText().toString().trim(), Float.parseFloat(normalHours.trim()), Float.parseFloat(OTHours.trim())));
                            Toast.makeText(EquipmentUsageActivity.this, "Edit Successfully", Toast.LENGTH_SHORT).show();
                            equipmentUsageAdapter.notifyDataSetChanged();
                            editPostionItem = -9999;
                            btnAdd.setText("Add");
                        } else {
                            SubmitReportActivity.equipmentUsages.add(new EquipmentUsage
                                    (equipID, EdtEqup.getText().toString().trim(), edtRemark.getText().toString().trim(), Float.parseFloat(normalHours.trim()), Float.parseFloat(OTHours.trim())));
                            Toast.makeText(EquipmentUsageActivity.this, "Added Successfully", Toast.LENGTH_SHORT).show();
                            equipmentUsageAdapter.notifyDataSetChanged();
                        }
                        // Clearing the form and setting equipID back to -111 makes the next entry
                        // choose its equipment again; the list is shown because it now holds at
                        // least one row.
                        EdtEqup.setText("");
                        edtRemark.setText("");
                        spHours.setSelection(0);
                        spOTHours.setSelection(0);
                        edtNormalHours.setText("");
                        edtOTHours.setText("");
                        normalHours="0";
                        OTHours="0";
                        equipID = -111;
                        txtNoRcd.setVisibility(View.GONE);
                        rvEquipment.setVisibility(View.VISIBLE);
                    } else {
                        Toast.makeText(EquipmentUsageActivity.this, "Please select hours.", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(EquipmentUsageActivity.this, "Enter equipment name", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Asks for the camera only; the answer arrives in onRequestPermissionsResult with
     * PERMISSION_REQUEST_CODE.
     */
    private void requestPermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, PERMISSION_REQUEST_CODE);
    }

    /**
     * Returns true only when the camera permission is currently granted to the app.
     */
    public boolean checkPermission() {
        int result= ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // An empty grantResults array, which can come back when the request is
                // interrupted, counts as a denial.
                boolean cameraAccepted = grantResults.length > 0 && grantResults[0]== PackageManager.PERMISSION_GRANTED;
                if (cameraAccepted) {
                    Toast.makeText(getApplicationContext(), "Permission Granted", Toast.LENGTH_SHORT).show();
                }
                else {
                    Toast.makeText(getApplicationContext(), "Permission Denied", Toast.LENGTH_SHORT).show();
                    // On API 23 and above, if the camera is still denied, a dialog offers to ask
                    // again; pressing OK repeats the request, so this can repeat until the user
                    // grants or presses Cancel.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (ContextCompat.checkSelfPermission(EquipmentUsageActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            showMessageOKCancel("You need to allow access permissions", new DialogInterface.OnClickListener() {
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
        }
    }
    /**
     * Shows a two-button dialog; only OK runs the given listener, while Cancel has no listener and
     * just closes the dialog.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(EquipmentUsageActivity.this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled; a scan result is told apart from the
        // AddEquipmentActivity result by its request code.
        if (resultCode == RESULT_OK && requestCode == IntentIntegrator.REQUEST_CODE) {
            IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
            if (scanResult.getContents() == null) {
                Toast.makeText(this, "scanning canceled", Toast.LENGTH_SHORT).show();
            } else {
                System.out.println("" + scanResult.getContents());
                // Line breaks are stripped before decoding; the decoded UTF-8 text must start with
                // "{", end with "}" and contain both key names before Gson parses it.
                String barcodeStr = scanResult.getContents().replaceAll("[\n\r]", "");
                System.out.println("scanResult :" + barcodeStr);
                try {
                    byte[] decodedBytes = Base64.decode(barcodeStr, Base64.DEFAULT);
                    String text = new String(decodedBytes, "UTF-8");
                    if (text.startsWith("{") && text.endsWith("}")) {
                        if (text.contains("EquipDetails") && text.contains("EquipAutoID")) {
                            // For example, decoded text {"EquipDetails":"Crane","EquipAutoID":5}
                            // puts Crane into the field and sets equipID to 5; this path does not
                            // check the ID against equiList.
                            EquipmentQrParser equipmentQrParser = new Gson().fromJson(text, EquipmentQrParser.class);
                            EdtEqup.setText(equipmentQrParser.EquipDetails);
                            equipID = equipmentQrParser.EquipAutoID;
                            System.out.println("scanResult:" + equipmentQrParser.EquipDetails + "\t" + equipmentQrParser.EquipAutoID);
                        } else {
                            Toast.makeText(this, "Invalid QR code", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, "Invalid QR code please try again", Toast.LENGTH_SHORT).show();
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException | JsonParseException e) {
                    Toast.makeText(this, "Invalid QR code please try again", Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            // Reloads the catalogue after new equipment is added, using the same online and
            // offline paths as getIds so the new item shows up in the suggestions.
            if (resultCode == RESULT_OK && requestCode == ADD_EQUIPMENT) {
                if (CommonMethod.isOnline(EquipmentUsageActivity.this)) {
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
                            equiName = new ArrayList<>();
                            Gson gson = new Gson();
                            submitReportParser = gson.fromJson(formListObjectList.get(0).jsonString, SubmitReportParser.class);
                            if (submitReportParser.StatusCode == 200) {
                                for (int i = 0; i < submitReportParser.Data.EquipmentList.size(); i++) {
                                    equiName.add(submitReportParser.Data.EquipmentList.get(i).EquipDetails);
                                }
                                ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.support_simple_spinner_dropdown_item, equiName);
                                EdtEqup.setAdapter(adapter);
                                equiList = submitReportParser.Data.EquipmentList;
                            } else {
                                pd.dismiss();
                                Toast.makeText(this, submitReportParser.Message, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, "No data available", Toast.LENGTH_SHORT).show();
                            System.out.println(" offline => Data  not exist");
                        }
                    } catch (Exception e) {
                        System.out.println("Exception :" + e);
                        Toast.makeText(this, "Unable to get forms list", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }


    /**
     * Sends a GET to ProductivityURL + Constants.SubmitReport with the user ID as the id query
     * parameter and the token in a "token" header, then fills the autocomplete from the reply.
     */
    private void getData() {
        // The dialog shown here is dismissed in each response path and in the error listener, so
        // every result ends the blocking wait.
        pd.show();
        StringRequest stringRequest = new StringRequest(Request.Method.GET, (ProductivityURL + Constants.SubmitReport + "?id=" + userId),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("asd", response);
                        // An empty body counts as a failure; a non-empty body is parsed, and its
                        // StatusCode decides between filling the catalogue and showing the
                        // server's Message.
                        if (!response.equalsIgnoreCase("")) {
                            pd.dismiss();
                            equiName = new ArrayList<>();
                            Gson gson = new Gson();
                            submitReportParser = gson.fromJson(response, SubmitReportParser.class);
                            if (submitReportParser.StatusCode == 200) {

                                for (int i = 0; i < submitReportParser.Data.EquipmentList.size(); i++) {
                                    equiName.add(submitReportParser.Data.EquipmentList.get(i).EquipDetails);
                                }

                                ArrayAdapter<String> adapter = new ArrayAdapter<String>(EquipmentUsageActivity.this, R.layout.support_simple_spinner_dropdown_item, equiName);
                                EdtEqup.setAdapter(adapter);
                                equiList = submitReportParser.Data.EquipmentList;

                            } else {
                                pd.dismiss();
                                Toast.makeText(EquipmentUsageActivity.this, submitReportParser.Message, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            pd.dismiss();
                            Toast.makeText(EquipmentUsageActivity.this, "Error in fetching details.", Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("adb", error.toString());
                        pd.dismiss();
                        Toast.makeText(EquipmentUsageActivity.this, "" + error.toString(), Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("token", token);
                return params;
            }
        };
        // The request is queued on the queue returned by newRequestQueue(); its callbacks then
        // update the views and fields above.
        RequestQueue requestQueue = newRequestQueue();
        requestQueue.add(stringRequest);
    }
}
