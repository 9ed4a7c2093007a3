/*
 * Lets the user register a piece of equipment with a server. It reads the server base URL and
 * token from stored preferences, fetches equipment types and companies to fill two spinners, then
 * posts the entered details. Both requests go through Volley with the token sent as a header, and
 * Gson turns their JSON replies into parser objects. The list from the first request is kept in
 * eqipListParser, and the spinner listeners read IDs from it by position, so it must be loaded
 * before a selection can be mapped. After a successful post the activity returns RESULT_OK to its
 * caller and closes.
 */
package com.mimerex.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.mimerex.R;
import com.mimerex.parsers.AddEquipmentParser;
import com.mimerex.parsers.EquipmentListParser;
import com.mimerex.utils.CommonMethod;
import com.mimerex.utils.Constants;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AddEquipmentActivity extends BaseActivity {
    private EditText edtequiCompany, edtEqipDetails, edtEqipMake, edtEqipModelYear;
    private Spinner CompanyNameSpinner, EquipTypeSpinner;
    /**
     * Display names for the two spinners, built in the same order as the parsed lists so that a
     * spinner position is also an index into those lists.
     */
    ArrayList<String> equipType, companyName;
    private Button btnSubmit;
    private ProgressDialog pd;
    private String ProductivityURL, Token;
    private EquipmentListParser eqipListParser;
    /**
     * -111 marks that no entry has been picked yet, and isValidate refuses to submit while either
     * ID still holds it.
     */
    private int CompanyId = -111, EquipTypeID = -111;
    private ImageView imgBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_equipment);
        getIds();
    }

    /**
     * Besides binding views, this loads the URL and token, starts the spinner fetch and wires
     * every listener, so it must run once after setContentView.
     */
    private void getIds() {
        edtequiCompany = findViewById(R.id.edtequiCompany);
        edtEqipDetails = findViewById(R.id.edtEqipDetails);
        edtEqipMake = findViewById(R.id.edtEqipMake);
        edtEqipModelYear = findViewById(R.id.edtEqipModelYear);
        EquipTypeSpinner = findViewById(R.id.EquipTypeSpinner);
        CompanyNameSpinner = findViewById(R.id.CompanyNameSpinner);
        btnSubmit = findViewById(R.id.btnSubmit);
        imgBack = findViewById(R.id.imgBack);
        pd = new ProgressDialog(this);
        pd.setTitle("Please Wait");
        pd.setMessage("Loading...");
        pd.setCancelable(false);
        // The preference store is opened only for these two reads and closed straight after, so
        // URL and token are read once per activity creation.
        prefManager.connectDB();
        ProductivityURL = prefManager.getString("ProductivityURL");
        Token = prefManager.getString("Token");
        prefManager.closeDB();

        // When offline nothing is fetched, so the spinners stay empty, both IDs keep -111 and
        // validation blocks every submit.
        if (CommonMethod.isOnline(this)){
            setSpinnerData();
        } else {
            Toast.makeText(AddEquipmentActivity.this, "No internet connection", Toast.LENGTH_SHORT).show();
        }

        EquipTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The position maps straight into equipmenttype because equipType was filled in
                // the same order; picking the third entry reads equipmenttype.get(2).
                EquipTypeID = eqipListParser.Data.equipmenttype.get(i).EquipTypeID;
                System.out.println("EquipTypeID: " + EquipTypeID);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        CompanyNameSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Same positional mapping as the type spinner, here into the Company list that
                // filled companyName.
                CompanyId = eqipListParser.Data.Company.get(i).CompID;
                System.out.println("CompanyId: " + CompanyId);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Field checks run before the connectivity check, so an offline user still sees
                // validation messages first.
                if (isValidate()){
                    if (CommonMethod.isOnline(AddEquipmentActivity.this)){
                        AddEquipmentDetails();
                    } else {
                        Toast.makeText(AddEquipmentActivity.this, "No internet connection", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Posts the form to the add-equipment endpoint and, on a JSON StatusCode of 200, clears the
     * inputs and ends the activity with RESULT_OK.
     */
    private void AddEquipmentDetails() {
        pd.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ProductivityURL + Constants.AddEquipmenttypes, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("asd", response);
                pd.dismiss();
                // An empty body is reported as a fetch error instead of being handed to Gson.
                if (!response.equalsIgnoreCase("")) {
                    Gson gson = new Gson();
                    AddEquipmentParser addEquipParser = gson.fromJson(response, AddEquipmentParser.class);
                    // This is the StatusCode field inside the JSON body, not the HTTP status;
                    // HTTP-level failures reach the error listener instead.
                    if (addEquipParser.StatusCode == 200) {
                        edtEqipDetails.setText("");
                        edtEqipMake.setText("");
                        edtEqipModelYear.setText("");
                        edtequiCompany.setText("");
                        Toast.makeText(AddEquipmentActivity.this, "Equipment details add successfully...", Toast.LENGTH_SHORT).show();
                        // The returned intent carries no extras, so the caller receives only the
                        // result code.
                        Intent returnIntent = new Intent();
                        AddEquipmentActivity.this.setResult(Activity.RESULT_OK, returnIntent);
                        finish();
                    } else {
                        Toast.makeText(AddEquipmentActivity.this, addEquipParser.Message, Toast.LENGTH_LONG).show();
                        pd.dismiss();
                    }
                } else {
                    Toast.makeText(AddEquipmentActivity.this, "Error in fetching details.", Toast.LENGTH_LONG).show();
                    pd.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("asd", error.toString());
                // Concatenating with "" turns a null error message into the text "null" rather
                // than passing null to the toast.
                Toast.makeText(AddEquipmentActivity.this, "" + error.getMessage(), Toast.LENGTH_SHORT).show();
                pd.dismiss();
            }
        })
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("token", Token);
                return params;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("EquipCompID", edtequiCompany.getText().toString());
                params.put("EquipDetails", edtEqipDetails.getText().toString());
                params.put("EquipTypeID", String.valueOf(EquipTypeID));
                params.put("CompID", String.valueOf(CompanyId));
                params.put("EquipModelYear", edtEqipModelYear.getText().toString());
                params.put("EquipMake", edtEqipMake.getText().toString());
                return params;
            }
        };

        RequestQueue queue = newRequestQueue();
        queue.add(stringRequest);
    }

    /**
     * Checks run top to bottom and stop at the first failure, so the user sees one message at a
     * time; trimming makes whitespace-only input count as empty.
     */
    private boolean isValidate() {
        if (edtequiCompany.getText().toString().trim().isEmpty() || edtequiCompany.getText().toString().trim().equalsIgnoreCase("")){
            Toast.makeText(AddEquipmentActivity.this, "Enter equipment company code", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (edtEqipDetails.getText().toString().trim().isEmpty() || edtEqipDetails.getText().toString().trim().equalsIgnoreCase("Select Activity")){
            Toast.makeText(AddEquipmentActivity.this, "Enter equipment details", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (edtEqipMake.getText().toString().trim().isEmpty() || edtEqipMake.getText().toString().trim().equalsIgnoreCase("")){
            Toast.makeText(AddEquipmentActivity.this, "Enter equipment make", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (edtEqipModelYear.getText().toString().trim().isEmpty() || edtEqipModelYear.getText().toString().trim().equalsIgnoreCase("")){
            Toast.makeText(AddEquipmentActivity.this, "Enter equipment model year", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (EquipTypeID == -111){
            Toast.makeText(AddEquipmentActivity.this, "Select equipment type", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (CompanyId == -111){
            Toast.makeText(AddEquipmentActivity.this, "Select company name", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Loads equipment types and companies in one GET and binds each name list to its spinner
     * through a simple dropdown adapter.
     */
    private void setSpinnerData() {
        pd.show();
        StringRequest stringRequest = new StringRequest(Request.Method.GET, ProductivityURL + Constants.Equipmenttypes, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("asd", response);
                pd.dismiss();
                if (!response.equalsIgnoreCase("")) {
                    // Fresh lists per response keep a repeated load from appending duplicates to
                    // earlier entries.
                    equipType = new ArrayList<>();
                    companyName = new ArrayList<>();
                    Gson gson = new Gson();
                    // The parsed result replaces eqipListParser, and the spinner listeners index
                    // into this object from then on.
                    eqipListParser = gson.fromJson(response, EquipmentListParser.class);
                    if (eqipListParser.StatusCode == 200) {
                        // Every type name is added in the order the server sends it, which keeps
                        // spinner positions aligned with equipmenttype.
                        for (int i = 0; i < eqipListParser.Data.equipmenttype.size(); i++) {
                            equipType.add(eqipListParser.Data.equipmenttype.get(i).EquipmentType);
                        }

                        ArrayAdapter<String> equipTypeAdapter = new ArrayAdapter<>(AddEquipmentActivity.this, R.layout.support_simple_spinner_dropdown_item, equipType);
                        EquipTypeSpinner.setAdapter(equipTypeAdapter);

                        // The company names are collected the same way, in server order, so
                        // CompanyNameSpinner positions line up with Company.
                        for (int i = 0; i < eqipListParser.Data.Company.size(); i++) {
                            companyName.add(eqipListParser.Data.Company.get(i).CompanyName);
                        }

                        ArrayAdapter<String> companyAdapter = new ArrayAdapter<>(AddEquipmentActivity.this, R.layout.support_simple_spinner_dropdown_item, companyName);
                        CompanyNameSpinner.setAdapter(companyAdapter);

                    } else {
                        // A non-200 StatusCode shows the server's Message and leaves the spinners
                        // without adapters.
                        Toast.makeText(AddEquipmentActivity.this, eqipListParser.Message, Toast.LENGTH_LONG).show();
                        pd.dismiss();
                    }
                } else {
                    Toast.makeText(AddEquipmentActivity.this, "Error in fetching details.", Toast.LENGTH_LONG).show();
                    pd.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("asd", error.toString());
                Toast.makeText(AddEquipmentActivity.this, "" + error.getMessage(), Toast.LENGTH_SHORT).show();
                pd.dismiss();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("token", Token);
                return params;
            }
        };

        // The request runs asynchronously, and the progress dialog shown at the start is dismissed
        // in whichever listener Volley calls.
        RequestQueue queue = newRequestQueue();
        queue.add(stringRequest);
    }
}
