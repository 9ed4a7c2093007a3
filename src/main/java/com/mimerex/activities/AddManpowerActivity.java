/*
 * Wires a form to two requests against the company's productivity server, with the activity's
 * fields as the state they share. getIds reads the server URL, token, user and project once, loads
 * the choice lists only when the device is online, and attaches the listeners. The spinner
 * listeners turn positions into DesigID and CompID, isValidate checks those and the name, and
 * addManpowerDetails then reads the same fields when building its body. Each request runs on its
 * own queue from BaseActivity.newRequestQueue and holds the shared progress dialog until its
 * response or error arrives.
 */
package com.mimerex.activities;

import android.app.Activity;
import android.app.ProgressDialog;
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
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.mimerex.R;
import com.mimerex.objects.ManpowerCompanyList;
import com.mimerex.objects.ManpowerDesignationLiast;
import com.mimerex.parsers.AddEquipmentParser;
import com.mimerex.parsers.ManpowerDetailsParser;
import com.mimerex.utils.CommonMethod;
import com.mimerex.utils.Constants;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Screen for adding one employee: loads designations and companies into two spinners, then posts
 * the name with the chosen IDs, the user and the current project, with the stored token.
 */
public class AddManpowerActivity extends BaseActivity {
    private EditText edtEmpName;
    private Spinner spnDesignation, spnCompany;
    private Button btnSubmit;
    private ImageView imgBack;
    private ProgressDialog pd;
    /**
     * Read once in getIds. Every request URL starts with ProductivityURL, and each request sends
     * Token in its header.
     */
    private String ProductivityURL, Token, ProjectId;
    private int UserId;
    /**
     * Empty until setSpinnerData succeeds. The listeners index into these lists, so their order
     * must match the adapter entries that follow the placeholder.
     */
    private ArrayList<ManpowerDesignationLiast> designations = new ArrayList<>();
    private ArrayList<ManpowerCompanyList> companies = new ArrayList<>();
    /**
     * -111 means nothing chosen: each spinner starts with a "Select ..." item at position 0, so
     * position i maps to index i - 1 of its list.
     */
    private int DesigID = -111, CompID = -111;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before getIds, because BaseActivity.onCreate creates the prefManager that
        // getIds reads.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_manpower);
        getIds();
    }

    private void getIds() {
        edtEmpName = findViewById(R.id.edtEmpName);
        spnDesignation = findViewById(R.id.spnDesignation);
        spnCompany = findViewById(R.id.spnCompany);
        btnSubmit = findViewById(R.id.btnSubmit);
        imgBack = findViewById(R.id.imgBack);
        pd = new ProgressDialog(this);
        pd.setTitle("Please Wait");
        pd.setMessage("Loading...");
        pd.setCancelable(false);
        // connectDB and closeDB bracket the four reads, as they do around every prefManager access
        // in these screens.
        prefManager.connectDB();
        ProductivityURL = prefManager.getString("ProductivityURL");
        Token = prefManager.getString("Token");
        UserId = prefManager.getInt("UserId");
        ProjectId = prefManager.getString("ProjectId");
        prefManager.closeDB();

        // When offline at start, the spinners never get adapters, so DesigID and CompID stay -111
        // and submit cannot pass validation until the screen is opened again.
        if (CommonMethod.isOnline(this)) {
            setSpinnerData();
        } else {
            Toast.makeText(AddManpowerActivity.this, "No internet connection", Toast.LENGTH_SHORT).show();
        }

        spnDesignation.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Example: position 0 gives -111, and position 2 gives
                // designations.get(1).DesigID. Setting an adapter selects position 0, which resets
                // this to -111.
                DesigID = i == 0 ? -111 : designations.get(i - 1).DesigID;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        spnCompany.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Same mapping as for designations: position 3 reads companies.get(2).CompID.
                CompID = i == 0 ? -111 : companies.get(i - 1).CompID;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation runs before the connectivity check, so the offline toast only appears
                // for a complete form.
                if (isValidate()) {
                    if (CommonMethod.isOnline(AddManpowerActivity.this)) {
                        addManpowerDetails();
                    } else {
                        Toast.makeText(AddManpowerActivity.this, "No internet connection", Toast.LENGTH_SHORT).show();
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
     * Stops at the first failing check and shows one toast for it. The name is trimmed, so a name
     * of only spaces counts as empty.
     */
    private boolean isValidate() {
        if (edtEmpName.getText().toString().trim().isEmpty()) {
            Toast.makeText(AddManpowerActivity.this, "Please enter employee name", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (DesigID == -111) {
            Toast.makeText(AddManpowerActivity.this, "Please select designation", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (CompID == -111) {
            Toast.makeText(AddManpowerActivity.this, "Please select company", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Fetches designations and companies in one GET and fills both spinners from it.
     */
    private void setSpinnerData() {
        pd.show();
        StringRequest stringRequest = new StringRequest(Request.Method.GET, ProductivityURL + Constants.ManpowerDesignations, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("asd", response);
                // Dismissed before parsing, so the dialog closes on every outcome of the response.
                pd.dismiss();
                if (!response.equalsIgnoreCase("")) {
                    ManpowerDetailsParser manpowerParser = new Gson().fromJson(response, ManpowerDetailsParser.class);
                    // Needs both StatusCode 200 and a non-null Data. Otherwise the server's
                    // Message is shown and the spinners keep whatever they held before.
                    if (manpowerParser.StatusCode == 200 && manpowerParser.Data != null) {
                        ArrayList<String> designationNames = new ArrayList<>();
                        designationNames.add("Select designation");
                        // A null list becomes empty, so the spinner shows only the placeholder and
                        // the i - 1 mapping still holds.
                        designations = manpowerParser.Data.designation != null ? manpowerParser.Data.designation : new ArrayList<ManpowerDesignationLiast>();
                        for (ManpowerDesignationLiast designation : designations) {
                            designationNames.add(designation.Designation);
                        }
                        spnDesignation.setAdapter(new ArrayAdapter<>(AddManpowerActivity.this, android.R.layout.simple_spinner_dropdown_item, designationNames));

                        ArrayList<String> companyNames = new ArrayList<>();
                        companyNames.add("Select company");
                        companies = manpowerParser.Data.Company != null ? manpowerParser.Data.Company : new ArrayList<ManpowerCompanyList>();
                        for (ManpowerCompanyList company : companies) {
                            companyNames.add(company.CompanyName);
                        }
                        spnCompany.setAdapter(new ArrayAdapter<>(AddManpowerActivity.this, android.R.layout.simple_spinner_dropdown_item, companyNames));
                    } else {
                        Toast.makeText(AddManpowerActivity.this, manpowerParser.Message, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(AddManpowerActivity.this, "Error in fetching details.", Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("asd", error.toString());
                // Prefixing "" turns a null error message into the text "null" instead of passing
                // null to the toast.
                Toast.makeText(AddManpowerActivity.this, "" + error.getMessage(), Toast.LENGTH_SHORT).show();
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
        newRequestQueue().add(stringRequest);
    }

    /**
     * Posts the form as URL-encoded fields with the token header. On StatusCode 200 the caller
     * gets RESULT_OK and reloads its employees.
     */
    private void addManpowerDetails() {
        pd.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ProductivityURL + Constants.AddManpower, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("asd", response);
                pd.dismiss();
                if (!response.equalsIgnoreCase("")) {
                    AddEquipmentParser addManpowerParser = new Gson().fromJson(response, AddEquipmentParser.class);
                    // The server message is shown whatever the status. Only 200 closes the screen;
                    // any other code leaves the form open to correct.
                    Toast.makeText(AddManpowerActivity.this, addManpowerParser.Message, Toast.LENGTH_LONG).show();
                    if (addManpowerParser.StatusCode == 200) {
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                } else {
                    Toast.makeText(AddManpowerActivity.this, "Error in fetching details.", Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("asd", error.toString());
                Toast.makeText(AddManpowerActivity.this, "" + error.getMessage(), Toast.LENGTH_SHORT).show();
                pd.dismiss();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("token", Token);
                return params;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // Sends the same trimmed name that isValidate checked, and IDs that validation has
                // confirmed are not -111.
                params.put("EmpName", edtEmpName.getText().toString().trim());
                params.put("DesigID", String.valueOf(DesigID));
                params.put("CompID", String.valueOf(CompID));
                params.put("UserId", String.valueOf(UserId));
                // This is the project stored at login, which is an empty string when the user had
                // no projects.
                params.put("ProjectId", ProjectId);
                return params;
            }
        };
        newRequestQueue().add(stringRequest);
    }
}
