/*
 * Shows the signed-in user's name and current project, and lets the user switch project from a
 * list fetched from the server. On creation, getIds binds the views and reads the name, project
 * name, user id, token and base URL from prefManager. It then wires the click listeners and calls
 * getData when the device is online. getData fills projectList, which chooseProject shows in a
 * dialog; picking an entry writes its id and title back to prefManager and updates the label.
 * projectList is set only after a non-empty response arrives, so chooseProject relies on getData
 * having completed first.
 */
package com.mimerex.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.mimerex.R;
import com.mimerex.adapters.ChooseProjectAdapter;
import com.mimerex.interfaces.OnCategoryListener;
import com.mimerex.objects.UserProjects;
import com.mimerex.parsers.LoginDetailsParser;
import com.mimerex.parsers.ReportListParser;
import com.mimerex.utils.CommonMethod;
import com.mimerex.utils.Constants;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ProfileActivity extends BaseActivity {

    ImageView imgBack;
    /**
     * Filled by getData from the response's Data entries and read by chooseProject. It is replaced
     * by a new list on every non-empty response.
     */
    ArrayList<UserProjects> projectList;
    ReportListParser reportListParser;
    EditText edtFullName;
    private LoginDetailsParser loginDetailsParser;
    private ProgressDialog progressDoalog;
    LinearLayout selectProject;
    private TextView txtProjectName;
    private Button btnNext;
    /**
     * UserId, Token and ProductivityURL are read once from prefManager in getIds. getData uses
     * them to build the request URL and its token header.
     */
    private int UserId;
    private String ProductivityURL,Token;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profileinfo);
        // getIds must run before the back listener is attached, because it is what assigns
        // imgBack.
        getIds();
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void getIds() {
        imgBack = findViewById(R.id.imgBack);
        edtFullName = findViewById(R.id.edtFullName);
        txtProjectName = findViewById(R.id.txtProjectName);
        selectProject = findViewById(R.id.selectProject);
        btnNext = findViewById(R.id.btnNext);

        progressDoalog = new ProgressDialog(this);
        progressDoalog.setMessage("loading....");
        progressDoalog.setTitle("Please Wait");
        progressDoalog.setCanceledOnTouchOutside(false);

        // These reads sit between connectDB and closeDB. prefManager is opened and closed around
        // each group of accesses, as in chooseProject.
        prefManager.connectDB();
        edtFullName.setText(prefManager.getString("EmpName"));
        txtProjectName.setText(prefManager.getString("ProjectName"));
        UserId = prefManager.getInt("UserId");
        Token = prefManager.getString("Token");
        ProductivityURL = prefManager.getString("ProductivityURL");
        prefManager.closeDB();

        selectProject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseProject();
            }
        });

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Without a connection no request is made and projectList stays unset, so the toast is the
        // only feedback.
        if (CommonMethod.isOnline(ProfileActivity.this))
            getData();
        else
            Toast.makeText(ProfileActivity.this, "No internet connection", Toast.LENGTH_SHORT).show();

    }

    private void chooseProject() {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(ProfileActivity.this);
        final View mView = getLayoutInflater().inflate(R.layout.layout_project, null);
        mBuilder.setView(mView);
        final AlertDialog dialog = mBuilder.create();

        RecyclerView rvProject = mView.findViewById(R.id.rvProject);
        rvProject.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rvProject.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        rvProject.setHasFixedSize(true);

        // The adapter receives the same projectList reference, so the position it reports indexes
        // that list directly. The value it reports is what gets stored as ProjectId.
        ChooseProjectAdapter chooseProjectAdapter = new ChooseProjectAdapter(this, projectList, new OnCategoryListener() {
            @Override
            public void onButtonClicked(int position, String value) {
                String previousName = txtProjectName.getText().toString();
                // The position indexes projectList, the same list that was passed to the
                // adapter.
                txtProjectName.setText(projectList.get(position).title);
                prefManager.connectDB();
                prefManager.setString("ProjectId","");
                prefManager.setString("ProjectName","");
                prefManager.setString("ProjectId", value);
                prefManager.setString("ProjectName", projectList.get(position).title);
                prefManager.closeDB();
                // The comparison ignores case, so switching from "Alpha" to "alpha" stores the new
                // title but shows no toast.
                if (!previousName.equalsIgnoreCase(projectList.get(position).title))
                    Toast.makeText(ProfileActivity.this, "Project Changed", Toast.LENGTH_SHORT).show();

                dialog.dismiss();
            }
        });

        rvProject.setAdapter(chooseProjectAdapter);
        dialog.show();
    }

    public void getData() {
        progressDoalog.show();

        // The URL is the stored base, a slash, Constants.ReportList and the user id as a query
        // parameter; for UserId 42 it ends in "?userId=42". The body is expected to be JSON
        // matching ReportListParser.
        StringRequest sr = new StringRequest(Request.Method.GET, ProductivityURL + "/" + Constants.ReportList + "?userId=" + UserId, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("asd", response);
                progressDoalog.dismiss();
                // An empty body skips parsing and shows a generic error. Otherwise Gson maps the
                // body, and only StatusCode 200 fills projectList, while any other code shows the
                // server's Message.
                if (!response.equalsIgnoreCase("")) {
                    // The new list is created before the status check, so a reply other than 200
                    // leaves projectList empty rather than holding the earlier entries.
                    projectList = new ArrayList<>();
                    Gson gson = new Gson();
                    reportListParser = gson.fromJson(response, ReportListParser.class);
                    if (reportListParser.StatusCode == 200) {
                        for (int i = 0; i <reportListParser.Data.size() ; i++) {
                            projectList.add(new UserProjects(reportListParser.Data.get(i).title,reportListParser.Data.get(i).value));
                            Log.d("aaa",reportListParser.Data.get(i).title+"/"+reportListParser.Data.get(i).value);
                        }
                    } else {
                        Toast.makeText(ProfileActivity.this, reportListParser.Message, Toast.LENGTH_LONG).show();
                        progressDoalog.dismiss();
                    }
                } else {
                    Toast.makeText(ProfileActivity.this, "Error in fetching details.", Toast.LENGTH_LONG).show();
                    progressDoalog.dismiss();
                }
                progressDoalog.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or HTTP error only logs and dismisses the dialog, so projectList keeps
                // whatever value it had before.
                Log.d("asd", error.toString());
                progressDoalog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // No form parameters are added, because the user id already travels in the URL.
                Map<String, String> params = new HashMap<String, String>();
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Each request carries the stored token under the header name "token".
                Map<String, String> headers = new HashMap<>();
                headers.put("token", Token);
                return headers;
            }
        };
        RequestQueue rQueue = newRequestQueue();
        rQueue.add(sr);
    }
}
