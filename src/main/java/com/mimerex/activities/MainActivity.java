/*
 * Uses stored flags to decide which step to show, and stores each step's result for later ones.
 * verifyCompany saves the company settings, including the ProductivityURL that login builds its
 * URL from, so login only works after a successful verification. login saves the token, the user
 * and company IDs and the current project that other screens read, such as AddManpowerActivity.
 * Both responses are parsed with Gson inside a try, so an unreadable body ends in an error toast
 * rather than a crash.
 */
package com.mimerex.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.mimerex.R;
import com.mimerex.objects.CompanyClass;
import com.mimerex.objects.Employee;
import com.mimerex.parsers.CompanyParser;
import com.mimerex.parsers.LoginDetailsParser;
import com.mimerex.utils.CommonMethod;
import com.mimerex.utils.Constants;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

/**
 * Launcher. A logged-in user goes straight to the dashboard. Otherwise the company code is
 * verified first (skipped once isCompanyVerified is stored), then the user logs in against the
 * company's ProductivityURL. Both steps live in one layout and are switched by visibility.
 */
public class MainActivity extends BaseActivity {
    private LinearLayout llCompany, llLogin;
    private EditText edtCompanyCode, edtUserName, edtPassword;
    private TextView txtCompanyName;
    private Button btnVerify, btnLogin;
    private ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flags are read before setContentView, so a logged-in user never inflates this
        // layout.
        prefManager.connectDB();
        boolean isLogin = prefManager.getBoolean("isLogin");
        boolean isCompanyVerified = prefManager.getBoolean("isCompanyVerified");
        prefManager.closeDB();
        if (isLogin) {
            openDashboard();
            // openDashboard finishes this activity, and returning here skips getIds on a screen
            // that has no layout.
            return;
        }
        setContentView(R.layout.activity_main);
        getIds();
        // When the company is not verified, the layout's initial visibility stays, which is the
        // company step.
        if (isCompanyVerified) {
            showLogin();
        }
    }

    private void getIds() {
        llCompany = findViewById(R.id.llCompany);
        llLogin = findViewById(R.id.llLogin);
        edtCompanyCode = findViewById(R.id.edtCompanyCode);
        edtUserName = findViewById(R.id.edtUserName);
        edtPassword = findViewById(R.id.edtPassword);
        txtCompanyName = findViewById(R.id.txtCompanyName);
        btnVerify = findViewById(R.id.btnVerify);
        btnLogin = findViewById(R.id.btnLogin);
        pd = new ProgressDialog(this);
        pd.setTitle("Please wait");
        pd.setMessage("Loading ...");
        pd.setCancelable(false);

        btnVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = edtCompanyCode.getText().toString().trim();
                if (code.isEmpty()) {
                    Toast.makeText(MainActivity.this, "Please enter company code", Toast.LENGTH_SHORT).show();
                } else if (!CommonMethod.isOnline(MainActivity.this)) {
                    Toast.makeText(MainActivity.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                } else {
                    verifyCompany(code);
                }
            }
        });

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String userName = edtUserName.getText().toString().trim();
                // The password is not trimmed, so spaces are sent exactly as typed.
                String password = edtPassword.getText().toString();
                if (userName.isEmpty()) {
                    Toast.makeText(MainActivity.this, "Please enter user name", Toast.LENGTH_SHORT).show();
                } else if (password.isEmpty()) {
                    Toast.makeText(MainActivity.this, "Please enter password", Toast.LENGTH_SHORT).show();
                } else if (!CommonMethod.isOnline(MainActivity.this)) {
                    Toast.makeText(MainActivity.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                } else {
                    login(userName, password);
                }
            }
        });
    }

    private void showLogin() {
        prefManager.connectDB();
        txtCompanyName.setText(prefManager.getString("CompanyName"));
        prefManager.closeDB();
        llCompany.setVisibility(View.GONE);
        llLogin.setVisibility(View.VISIBLE);
    }

    private void openDashboard() {
        startActivity(new Intent(MainActivity.this, DashboardActivity.class));
        // finish removes the launcher from the back stack, so pressing back on the dashboard does
        // not return here.
        finish();
    }

    /**
     * GET VerifyCompany?CUID=code on the company-verification server. On StatusCode 200 the
     * company settings are stored and the login step is shown.
     */
    private void verifyCompany(String code) {
        pd.show();
        // Uri.encode escapes the code, so characters such as a space or & cannot break the query
        // string. This request sends no token header.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, Constants.BaseURL
                + Constants.VerifyCompany + "?CUID=" + Uri.encode(code), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("asd", response);
                pd.dismiss();
                CompanyParser companyParser = null;
                try {
                    // Gson returns null for an empty body and throws on malformed JSON. Both cases
                    // leave companyParser null and show the error toast.
                    companyParser = new Gson().fromJson(response, CompanyParser.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (companyParser == null) {
                    Toast.makeText(MainActivity.this, "Error in fetching details.", Toast.LENGTH_LONG).show();
                } else if (companyParser.StatusCode == 200 && companyParser.Data != null) {
                    CompanyClass company = companyParser.Data;
                    prefManager.connectDB();
                    prefManager.setString("CUID", company.CUID);
                    prefManager.setString("CompanyName", company.CompanyName);
                    prefManager.setString("URL", company.URL);
                    prefManager.setString("CompanyLogoPath", company.CompanyLogoPath);
                    prefManager.setString("ProductivityURL", company.ProductivityURL);
                    prefManager.setInt("CompanyId", company.CompanyID);
                    prefManager.setBoolean("IsHrsRestrictionAllow", company.IsHrsRestrictionAllow);
                    // Stored together with the company settings, so the next launch skips straight
                    // to the login step.
                    prefManager.setBoolean("isCompanyVerified", true);
                    prefManager.closeDB();
                    showLogin();
                } else {
                    Toast.makeText(MainActivity.this, companyParser.Message, Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("asd", error.toString());
                pd.dismiss();
                Toast.makeText(MainActivity.this, "Error :" + error, Toast.LENGTH_SHORT).show();
            }
        });
        newRequestQueue().add(stringRequest);
    }

    /**
     * POSTs UserName and Password as form fields to ProductivityURL + Login. On StatusCode 200 the
     * session and the first project are stored and the dashboard opens.
     */
    private void login(final String userName, final String password) {
        prefManager.connectDB();
        // Saved by verifyCompany. The login request goes to the company's own server, not to
        // BaseURL.
        String ProductivityURL = prefManager.getString("ProductivityURL");
        prefManager.closeDB();
        pd.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ProductivityURL
                + Constants.Login, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("asd", response);
                pd.dismiss();
                LoginDetailsParser loginParser = null;
                try {
                    loginParser = new Gson().fromJson(response, LoginDetailsParser.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (loginParser == null) {
                    Toast.makeText(MainActivity.this, "Error in fetching details.", Toast.LENGTH_LONG).show();
                } else if (loginParser.StatusCode == 200 && loginParser.Data != null) {
                    Employee employee = loginParser.Data;
                    // This guards both a null list and an empty list before get(0) is called.
                    boolean hasProject = employee.UserProjects != null && !employee.UserProjects.isEmpty();
                    prefManager.connectDB();
                    prefManager.setString("Token", loginParser.Token);
                    prefManager.setInt("UserId", employee.UserId);
                    prefManager.setInt("CompanyId", employee.CompanyId);
                    prefManager.setInt("SupervisorID", employee.EmpAutoId);
                    prefManager.setString("EmpName", employee.EmpName);
                    // The first project becomes the current one. With no projects, ProjectId and
                    // ProjectName are stored as empty strings.
                    prefManager.setString("ProjectId", hasProject ? employee.UserProjects.get(0).value : "");
                    prefManager.setString("ProjectName", hasProject ? employee.UserProjects.get(0).title : "");
                    // Once set, onCreate goes straight to the dashboard on the next launch.
                    prefManager.setBoolean("isLogin", true);
                    prefManager.closeDB();
                    openDashboard();
                } else {
                    Toast.makeText(MainActivity.this, loginParser.Message, Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("asd", error.toString());
                pd.dismiss();
                Toast.makeText(MainActivity.this, "Error :" + error, Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Sent as form fields. This request carries no token header, because the token
                // only arrives in its response.
                Map<String, String> params = new HashMap<>();
                params.put("UserName", userName);
                params.put("Password", password);
                return params;
            }
        };
        newRequestQueue().add(stringRequest);
    }
}
