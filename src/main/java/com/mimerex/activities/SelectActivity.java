/*
 * Lets the user pick either one sub-activity under each of several activities, or a single
 * sub-activity from a flat searchable list, and returns the choice to the launching screen through
 * setResult. The tab buttons switch between the two modes by setting type to "Atr" or "Act" and
 * reloading. When online, getActivityList fetches the list with a token-headed GET and caches the
 * first good response in the local database. When offline, offlineSetData rebuilds the same screen
 * from that cache. Picks in activity mode are kept in three parallel lists (ids, sub-activity
 * names, parent activity names), which are seeded from the intent and edited through the dialog in
 * showSubActivities, and onResume runs the first load while type is still "Atr".
 */
package com.mimerex.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.mimerex.adapters.AvailabilityAdapter;
import com.mimerex.adapters.SubActivityAdapter;
import com.mimerex.adapters.SubMainActivityAdapter;
import com.mimerex.interfaces.OnCategoryListener;
import com.mimerex.interfaces.OnSelectActivityListener;
import com.mimerex.interfaces.OnSubActivityListener;
import com.mimerex.objects.ActivityCodeListObject;
import com.mimerex.objects.ActivityListObject;
import com.mimerex.objects.SubActivityList;
import com.mimerex.objects.SubActivityObject;
import com.mimerex.parsers.ActivityParser;
import com.mimerex.parsers.SubActivityParser;
import com.mimerex.utils.CommonMethod;
import com.mimerex.utils.Constants;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SelectActivity extends BaseActivity {
    private ActivityParser activityParser;
    private TextView  btnActivity, btnSubActivity;
    private ProgressDialog pd;
    private RecyclerView rvActivities,rvSubActivity;
    private AvailabilityAdapter availabilityAdapter;
    private SubMainActivityAdapter subMainActivityAdapter;
    /**
     * Server base address, session token and project id, read from preferences in getIds; the URL
     * and project id form the request in getActivityList and the token goes into its header.
     */
    private String token, ProductivityURL;
/**
 * Static and public, so it is shared by every instance of this screen; it is set only when Submit
 * returns a sub-activity, from the row picked in the flat list.
 */
public static String  subActivityID;
    /**
     * Ids of the chosen sub-activities in activity mode; index k here matches index k in
     * arrSelectedString and arrSelectedMainString, and every add or remove in this class touches
     * all three at once.
     */
    private ArrayList<Integer> arrSelected;
    /**
     * Names of the chosen sub-activities and of the activity each one belongs to, aligned by index
     * with arrSelected.
     */
    private ArrayList<String> arrSelectedString, arrSelectedMainString;
    private String subActivityId;
    public ArrayList<Integer> AttributeList;
    /**
     * Sub-activity id passed in by the caller; the flat list preselects the row with this id, and
     * saving an activity dialog clears it to an empty string.
     */
    public String SubActivityID = "";
    /**
     * Index in activityParser.Data of the activity whose dialog was last opened; Save uses it to
     * record that activity's name beside the new pick.
     */
    private int mainPosition;
    private EditText edtQualityEx;
    private LinearLayout linselectActivity,linSubSelectActivity;
    private TextView selectActivity;
    private Button btnSubmit;
   private EditText edtSearchactivity;
    private ArrayList<SubActivityList> subActivityName;
    List<String> listkey = new ArrayList<>();
    /**
     * Either "Atr" (activities with nested sub-activities) or "Act" (flat sub-activity list); it
     * picks the request parameter and the parsing branch. It starts as "Atr", so the first load
     * from onResume shows activities.
     */
    private String type = "Atr";
    private ImageView imgBack;
    private List<ActivityListObject> activityListObject;
    private List<ActivityCodeListObject> activityCodeListObject;
    private SubActivityParser subActivityParser;
    private String prodId = "";
    private RelativeLayout rlSearchbar;
    private TextView txtUnit;
    private LinearLayout lytNoData;
/**
 * Decides what Submit returns: true only when the sub-activity tab was the last one tapped, false
 * after the activity tab or when the screen opens.
 */
private boolean isSubActivityChecked=false;
    /**
     * getIds must run before anything else here, because the listeners below use the views it
     * binds, and the loads use the URL, token and project id it reads.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select);

        getIds();
        arrSelected=new ArrayList<>();
        arrSelectedString=new ArrayList<>();
        arrSelectedMainString=new ArrayList<>();

        // The intent extras replace the empty lists made just above; the code below reads all
        // three without a null check, so the launcher is expected to send every one of them.
        arrSelected = (ArrayList<Integer>) getIntent().getSerializableExtra("AttributeList");
        arrSelectedString = (ArrayList<String>) getIntent().getSerializableExtra("ArrayListString");
        arrSelectedMainString = (ArrayList<String>) getIntent().getSerializableExtra("ArrayListMainActivity");
        // May be null when the caller sends no such extra; the preselection loops call equals on
        // each item's id with this value, so null simply matches no row.
        SubActivityID = getIntent().getStringExtra("SubActivityID");
        System.out.println("SubActivityID :" + SubActivityID);

        // Filters the flat sub-activity list only once two or more characters are typed, and
        // resets it when the box is cleared. Example: after typing "ab" the list shows matches for
        // "ab"; deleting back to "a" calls no filter, so the "ab" result stays until the box is
        // empty. The null checks cover typing before an "Act" list has loaded, since the adapter
        // is only built then.
        edtSearchactivity.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().length() >= 2 && subMainActivityAdapter != null) {
                    subMainActivityAdapter.getFilter().filter(s);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().isEmpty() && subMainActivityAdapter != null) {
                    subMainActivityAdapter.getFilter().filter(s);
                }
            }
        });
        // Activity tab: hides the search bar, shows the nested list and reloads it as "Atr" from
        // the server or the cache; Submit will then return the three selection lists.
        btnActivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                type="Atr";
                rlSearchbar.setVisibility(View.GONE);

                linSubSelectActivity.setVisibility(View.GONE);
                linselectActivity.setVisibility(View.VISIBLE);



                btnActivity.setBackground(getResources().getDrawable(R.drawable.ic_back_orange));
                btnActivity.setTextColor(getResources().getColor(R.color.white));
                btnSubActivity.setBackground(getResources().getDrawable(R.drawable.ic_back_white));
                btnSubActivity.setTextColor(getResources().getColor(R.color.black));
                // type has to be set before this call, because both loaders read it to build the
                // request and choose the parsing branch.
                if (CommonMethod.isOnline(SelectActivity.this)) {
                    // get online data
                    getActivityList();
                } else {
                    // get offline data
                    offlineSetData();
                }

                isSubActivityChecked=false;

            }
        });
        // Sub-activity tab: the mirror of the activity tab, loading the flat "Act" list with the
        // search bar shown; Submit will then return one sub-activity.
        btnSubActivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                type="Act";
                rlSearchbar.setVisibility(View.VISIBLE);

                linselectActivity.setVisibility(View.GONE);
                linSubSelectActivity.setVisibility(View.VISIBLE);


                btnSubActivity.setBackground(getResources().getDrawable(R.drawable.ic_back_orange));
                btnSubActivity.setTextColor(getResources().getColor(R.color.white));
                btnActivity.setBackground(getResources().getDrawable(R.drawable.ic_back_white));
                btnActivity.setTextColor(getResources().getColor(R.color.black));
                if (CommonMethod.isOnline(SelectActivity.this)) {
                    // get online data
                    getActivityList();
                } else {
                    // get offline data
                    offlineSetData();
                }
                isSubActivityChecked=true;
            }
        });

        // Both modes finish with RESULT_OK and the same six extras, filling the ones that belong
        // to the current mode and leaving the rest empty.
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isSubActivityChecked){
                    // Until a sub-activity list has loaded there is nothing to pick.
                    int position = subMainActivityAdapter == null ? -1 : subMainActivityAdapter.getSelectedPosition();
                    if (position == -1) {
                        Toast.makeText(SelectActivity.this, "Please select at least one Subactivity", Toast.LENGTH_LONG).show();
                    }
                    else{
                        // The position is an index into subActivityParser.Data, the list the
                        // adapter was built on, and fetches the id, unit and name returned below;
                        // the id is also kept in the static subActivityID.
                        subActivityID=subActivityParser.Data.get(position).SubActivityID;
                        String unit=subActivityParser.Data.get(position).Unit;
                        String chosenSubActivityName=subActivityParser.Data.get(position).SubActivityName;

                        // In this mode the three list extras go back empty.
                        ArrayList<String> selectList = new ArrayList<>();
                        ArrayList<String> selectListString = new ArrayList<>();
                        ArrayList<String> selectListMainActivity = new ArrayList<>();

                        Intent resultIntent = new Intent();
                        resultIntent.putExtra("subActivityID", subActivityID);
                        resultIntent.putExtra("ArrayList", selectList);
                        resultIntent.putExtra("ArrayListString", selectListString);
                        resultIntent.putExtra("ArrayListMainActivity", selectListMainActivity);
                        resultIntent.putExtra("Unit", unit);
                        resultIntent.putExtra("subActivityName", chosenSubActivityName);

                        setResult(RESULT_OK, resultIntent);
                        finish();
                    }
                }else{
                    // Activity mode needs at least one sub-activity picked through the dialogs;
                    // the lists go back as they stand, including any entries the caller sent in
                    // that were not removed here.
                    if(arrSelected.isEmpty()){
                        Toast.makeText(SelectActivity.this, "Please select at least one Activity", Toast.LENGTH_LONG).show();
                    }
                    else{
                        Intent resultIntent = new Intent();
                        resultIntent.putExtra("subActivityID", "");
                        resultIntent.putExtra("ArrayList", arrSelected);
                        resultIntent.putExtra("ArrayListString", arrSelectedString);
                        resultIntent.putExtra("ArrayListMainActivity", arrSelectedMainString);

                        resultIntent.putExtra("Unit", "");
                        resultIntent.putExtra("subActivityName", "");
                        setResult(RESULT_OK, resultIntent);
                        finish();
                    }
                }
            }
        });

        // Leaving by the back arrow ends with RESULT_OK and an empty selection rather than
        // RESULT_CANCELED, so the caller receives blank lists and strings whatever was picked on
        // this screen.
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ArrayList<Integer> selectList = new ArrayList<>();
                ArrayList<String> selectListString = new ArrayList<>();
                ArrayList<String> selectListMainActivity = new ArrayList<>();

                Intent resultIntent = new Intent();
                resultIntent.putExtra("subActivityID", "");
                resultIntent.putExtra("ArrayList", selectList);
                resultIntent.putExtra("ArrayListString", selectListString);
                resultIntent.putExtra("ArrayListMainActivity", selectListMainActivity);
                resultIntent.putExtra("Unit", "");
                resultIntent.putExtra("subActivityName", "");
                setResult(RESULT_OK, resultIntent);

                finish();
            }
        });
    }

    /**
     * Same empty result as the back arrow, so leaving by either route discards the picks made
     * here.
     */
    @Override
    public void onBackPressed() {
        ArrayList<Integer> selectList = new ArrayList<>();
        ArrayList<String> selectListString = new ArrayList<>();
        ArrayList<String> selectListMainActivity = new ArrayList<>();

        Intent resultIntent = new Intent();
        resultIntent.putExtra("subActivityID", "");
        resultIntent.putExtra("ArrayList", selectList);
        resultIntent.putExtra("ArrayListString", selectListString);
        resultIntent.putExtra("ArrayListMainActivity", selectListMainActivity);
        resultIntent.putExtra("Unit", "");
        resultIntent.putExtra("subActivityName", "");
        setResult(RESULT_OK, resultIntent);

        finish();
    }

    /**
     * Binds every view used by the listeners and loaders, reads the server settings, and
     * configures both lists and the progress dialog before any load can run.
     */
    private void getIds() {
        rlSearchbar = findViewById(R.id.rlSearchbar);
        imgBack = findViewById(R.id.imgBack);
        btnSubmit = findViewById(R.id.btnSubmit);
        linselectActivity = findViewById(R.id.linSelectActivity);
        lytNoData = findViewById(R.id.lytNoData);
        linSubSelectActivity = findViewById(R.id.linSubSelectActivity);
        btnActivity = findViewById(R.id.btnActivity);
        btnSubActivity = findViewById(R.id.btnSubActivity);
        edtQualityEx = findViewById(R.id.edtQualityEx);
        selectActivity = findViewById(R.id.selectActivity);
        edtSearchactivity = findViewById(R.id.edtSearchactivity);
        rvActivities = findViewById(R.id.rvActivities);
        rvSubActivity = findViewById(R.id.rvSubActivity);
        txtUnit = findViewById(R.id.txtUnit);

        // The preference store is opened only for these three reads and closed right after them.
        prefManager.connectDB();
        ProductivityURL = prefManager.getString("ProductivityURL");
        token = prefManager.getString("Token");
        prodId = prefManager.getString("ProjectId");
        prefManager.closeDB();

        rvActivities.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rvActivities.setHasFixedSize(true);

        rvSubActivity.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rvSubActivity.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        rvSubActivity.setHasFixedSize(true);

        // Shown at the start of each online load and dismissed by the response or error handler.
        pd = new ProgressDialog(this);
        pd.setTitle("Please wait");
        pd.setMessage("Loading ...");
        pd.setCanceledOnTouchOutside(false);

    }
    /**
     * Current time as text in the pattern below (day, month, four-digit year, then 24-hour time)
     * in the device's default locale; it is stored with each cached response.
     */
    public String getDateTime() {
        String pattern = "dd/MM/yyyy HH:mm:ss";
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.getDefault());
        Date date = new Date();
        return sdf.format(date);
    }

    /**
     * Sends a GET with proId and type as query parameters and the stored token as a header. The
     * response is parsed according to the type it was asked for.
     */
    private void getActivityList() {
        // The dialog stays up until the response or error listener dismisses it.
        pd.show();
        // type is copied because a tab can be tapped while the request is in flight; the response
        // is then parsed as the type that was asked for, not as whatever type holds when it
        // arrives.
        final String requestedType = type;
        System.out.println("URL: " + ProductivityURL + Constants.GetActivityByType + "?proId=" + prodId + "&type=" + type);
        // For type "Atr" the address is ProductivityURL + GetActivityByType + "?proId=" + prodId +
        // "&type=Atr", with both values appended as they are.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, ProductivityURL + Constants.GetActivityByType + "?proId=" + prodId + "&type=" + type,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                         Log.d("activity_response: ", response);
                        // An empty body counts as a failure and goes to the else branch at the
                        // end; any other body closes the dialog first.
                        if (!response.equalsIgnoreCase("")) {
                            pd.dismiss();
                            subActivityName = new ArrayList<>();
                            if(requestedType.equals("Atr")) {
                                btnSubmit.setClickable(true);
                                Gson gson = new Gson();
                                activityParser = gson.fromJson(response, ActivityParser.class);
                                // A null parse result goes to the else branch, which reports no
                                // activities and makes Submit unclickable.
                                if (activityParser != null) {
                                    if (activityParser.StatusCode == 200) {

                                        // check if activity code is exist or not
                                        dbManager.open();
                                        // The response is cached only while the activity-code
                                        // table is empty, so the first good response becomes the
                                        // offline copy and later responses do not replace it; it
                                        // is stored here even when Data turns out to be empty.
                                        activityCodeListObject = dbManager.getAllActivityCode();
                                        dbManager.close();
                                        if (activityCodeListObject.size() <= 0) {
                                            dbManager.open();
                                            dbManager.insertActivityCode(getDateTime(), response);
                                            dbManager.close();
                                            System.out.println("Insert Firsttime Activity Code List");
                                        }


                                        lytNoData.setVisibility(View.GONE);

                                        linselectActivity.setVisibility(View.VISIBLE);
                                        if (activityParser.Data.size() > 0) {
                                            for (int i = 0; i < activityParser.Data.size(); i++) {
                                                subActivityName.add(new SubActivityList(activityParser.Data.get(i).id, activityParser.Data.get(i).text));
                                            }

                                            // The adapter gets arrSelected so its rows can reflect
                                            // the current picks; a row's button records that row's
                                            // index in mainPosition and opens showSubActivities
                                            // with that activity's sub-activities.
                                            availabilityAdapter = new AvailabilityAdapter(SelectActivity.this, activityParser.Data, arrSelected, new OnSelectActivityListener() {
                                                @Override
                                                public void onButtonClicked(int position, String code, ArrayList<SubActivityObject> subActivities) {
                                                    mainPosition = position;
                                                    subActivityId = code;
                                                    System.out.println("" + subActivityId);
                                                    selectActivity.setText(activityParser.Data.get(position).text);
                                                    showSubActivities(subActivities, activityParser.Data.get(position).text);
                                                }
                                            });
                                            // Passes the picked names to the adapter; every later
                                            // change to the selection calls this again so the list
                                            // stays in step.
                                            availabilityAdapter.setSubActivityList(arrSelectedString);
                                            rvActivities.setAdapter(availabilityAdapter);
                                        } else {
                                            // show no data here
                                            lytNoData.setVisibility(View.VISIBLE);

                                            linselectActivity.setVisibility(View.GONE);
                                        }
                                    } else {
                                        pd.dismiss();
                                        Toast.makeText(SelectActivity.this, activityParser.Message, Toast.LENGTH_LONG).show();
                                    }
                                } else {
                                    Toast.makeText(SelectActivity.this, "No activities available.", Toast.LENGTH_SHORT).show();
                                    btnSubmit.setClickable(false);
                                }
                            }
                            else if(requestedType.equals("Act")) {
                                System.out.println("act:");

                                btnSubmit.setClickable(true);
                                Gson gson = new Gson();
                                subActivityParser = gson.fromJson(response, SubActivityParser.class);
                                if (subActivityParser != null) {
                                    if (subActivityParser.StatusCode == 200) {
                                        if (subActivityParser.Data.size() > 0) {

                                            // check if activity list is exist or not
                                            dbManager.open();
                                            // Unlike the activity branch, the sub-activity
                                            // response is cached only when it has at least one
                                            // item, and again only while the table is still empty.
                                            activityListObject = dbManager.getAllActivityList();
                                            dbManager.close();
                                            if (activityListObject.size() <= 0) {
                                                dbManager.open();
                                                dbManager.insertActivityList(getDateTime(), response);
                                                dbManager.close();
                                                System.out.println("Insert Firsttime Activity List");
                                            }


                                            lytNoData.setVisibility(View.GONE);
                                            linSubSelectActivity.setVisibility(View.VISIBLE);
                                            for (int i = 0; i < subActivityParser.Data.size(); i++) {
                                                subActivityName.add(new SubActivityList(subActivityParser.Data.get(i).SubActivityID, subActivityParser.Data.get(i).SubActivityName));
                                            }
                                            // The adapter receives SubActivityID, the caller's
                                            // earlier pick, and the loop below marks that row as
                                            // selected so Submit works without a new tap; if ids
                                            // repeat, the last match wins.
                                            subMainActivityAdapter = new SubMainActivityAdapter(SelectActivity.this, subActivityParser.Data, listkey, SubActivityID, new OnCategoryListener() {

                                                @Override
                                                public void onButtonClicked(int position, String catid) {
                                                    subActivityId = catid;
                                                    System.out.println("" + subActivityId);
                                                    selectActivity.setText(subActivityParser.Data.get(position).SubActivityName);
                                                }
                                            });
                                            rvSubActivity.setAdapter(subMainActivityAdapter);

                                            for (int i = 0; i < subActivityParser.Data.size(); i++) {
                                                if (subActivityParser.Data.get(i).SubActivityID.equals(SubActivityID)) {
                                                    subMainActivityAdapter.setSelectedPosition(i);
                                                    subMainActivityAdapter.setSelectedItem(subActivityParser.Data.get(i).SubActivityID);
                                                }
                                            }


                                        } else {
                                            lytNoData.setVisibility(View.VISIBLE);
                                            linSubSelectActivity.setVisibility(View.GONE);
                                        }
                                    } else {
                                        pd.dismiss();
                                        Toast.makeText(SelectActivity.this, subActivityParser.Message, Toast.LENGTH_LONG).show();
                                    }
                                }
                                else {
                                        Toast.makeText(SelectActivity.this, "No activities available.", Toast.LENGTH_SHORT).show();
                                    btnSubmit.setClickable(false);
                                    }

                            }
                        } else {
                            pd.dismiss();
                            Toast.makeText(SelectActivity.this, "Error in fetching details.", Toast.LENGTH_LONG).show();

                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network or HTTP failure the dialog is closed and the error text is
                        // shown; no cached data is loaded in its place.
                        Log.d("adb", error.toString());
                        pd.dismiss();
                        Toast.makeText(SelectActivity.this, error.toString() + "", Toast.LENGTH_SHORT).show();
                    }
                }) {
            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The stored token is sent in a header named token on every load.
                Map<String, String> headers = new HashMap<>();
                System.out.println("token: "+token);
                headers.put("token", token);
                return headers;
            }
        };

        // Each call gets a queue from newRequestQueue and adds only this one request to it.
        RequestQueue requestQueue = newRequestQueue();
        requestQueue.add(stringRequest);
    }

    /**
     * Opens a dialog listing one activity's sub-activities for a single choice. Save first removes
     * from the three selection lists every entry that belongs to this activity, then adds the
     * dialog's current pick, so each activity holds at most one sub-activity. Cancel only closes
     * the dialog, but row clicks made before it have already changed the lists through the adapter
     * callback.
     */
    private void showSubActivities(ArrayList<SubActivityObject> subActivities, String name) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View customLayout = inflater.inflate(R.layout.layout_subactivity, null);
        builder.setView(customLayout);
        AlertDialog dialog = builder.create();

        RecyclerView rvProject = customLayout.findViewById(R.id.rvProject);
        TextView txtActivity = customLayout.findViewById(R.id.txtActivity);
        Button btnSave = customLayout.findViewById(R.id.txtSave);
        TextView txtCancel = customLayout.findViewById(R.id.txtCancel);
        EditText search = customLayout.findViewById(R.id.edtSearch);


        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        txtActivity.setText("" + name);

        rvProject.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rvProject.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        rvProject.setHasFixedSize(true);

        // The adapter filters its list in place, so it gets a copy and the activity keeps all its
        // sub-activities for the next time this dialog opens.
        ArrayList<SubActivityObject> shownSubActivities = new ArrayList<>(subActivities);
        SubActivityAdapter subActivityAdapter = new SubActivityAdapter(SelectActivity.this, shownSubActivities, arrSelected, new OnSubActivityListener() {
            @Override
            public void onButtonClicked(int position, String code) {

                // A click removes the clicked sub-activity from all three lists at the same index
                // and refreshes the main list's labels; it never adds, since adding happens only
                // in Save.
                for (int k = 0; k < arrSelected.size(); k++) {
                    if (arrSelected.get(k) == shownSubActivities.get(position).id) {
                        arrSelected.remove(k);
                        arrSelectedString.remove(k);
                        arrSelectedMainString.remove(k);
                        availabilityAdapter.setSubActivityList(arrSelectedString);
                    }
                }
            }
        });
        rvProject.setAdapter(subActivityAdapter);

        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same thresholds as the screen's own search: two or more characters filter, an
                // empty box restores the full list, and a single character leaves the last result
                // in place.
                if (s.toString().length() >= 2) {
                    subActivityAdapter.getFilter().filter(s);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().isEmpty()) {
                    subActivityAdapter.getFilter().filter(s);
                }
            }
        });

        // Save is wired and the preselection loop runs in this same call, right after show, before
        // any tap can be handled.
        dialog.show();

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                System.out.println("after_click: " + String.valueOf(arrSelected));

                // Clearing this means a later reload of the flat list preselects nothing.
                SubActivityID = "";
                // Walks the full subActivities list rather than the filtered copy, so this
                // activity's entries are removed even when the search hides them.
                for (int i = 0; i < subActivities.size(); i++) {
                    for (int k = 0; k < arrSelected.size(); k++) {
                        if (arrSelected.get(k) == subActivities.get(i).id) {
                            arrSelected.remove(k);
                            arrSelectedString.remove(k);
                            arrSelectedMainString.remove(k);
                            availabilityAdapter.setSubActivityList(arrSelectedString);
                        }
                    }
                }

                // The selected position refers to the adapter's own list, which is why the pick is
                // read from shownSubActivities. The parent name comes from activityParser.Data at
                // mainPosition. Example: if the activity has sub-activities with ids 11 and 12 and
                // 11 was picked, choosing 12 and saving removes 11 from all three lists and
                // appends 12 with its name and the activity's name.
                if (subActivityAdapter.getSelectedPosition() != -1) {
                    arrSelected.add(shownSubActivities.get(subActivityAdapter.getSelectedPosition()).id);
                    arrSelectedString.add(shownSubActivities.get(subActivityAdapter.getSelectedPosition()).text);
                    arrSelectedMainString.add(activityParser.Data.get(mainPosition).text);
                    availabilityAdapter.setSubActivityList(arrSelectedString);
                }

                dialog.dismiss();

                System.out.println("array_selected: " + String.valueOf(arrSelected));
                System.out.println("array_selected: " + String.valueOf(arrSelectedMainString));

            }
        });
        // Marks rows whose id is already in arrSelected so the dialog opens on the current pick;
        // indices come from subActivities, which match the copy before any filtering. If several
        // rows match, the last one stays selected.
        for (int i = 0; i < subActivities.size(); i++) {
            for (int j = 0; j < arrSelected.size(); j++) {
                if (arrSelected.get(j) == subActivities.get(i).id) {
                    subActivityAdapter.setSelectedPosition(i);
                    subActivityAdapter.setSelectedItem(subActivities.get(i).id);
                }
            }
        }

    }
    /**
     * Reloads each time the screen comes to the front. When online, both branches fetch from the
     * server and the cache read only decides the log line; when offline, the cache is used. A
     * database failure shows two toasts and loads nothing. Each reload rebuilds the adapters,
     * while the selection lists keep their contents.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (CommonMethod.isOnline(SelectActivity.this)) {
            try {
                dbManager.open();
                activityListObject = dbManager.getAllActivityList();
                dbManager.close();
                if (activityListObject.size() > 0) {
                    System.out.println(" online => Data exist");
                    getActivityList();
                } else {

                    System.out.println(" online => Data first time added");
                    getActivityList();
                }
            } catch (Exception ex) {
                Toast.makeText(this, "Unable to get forms list", Toast.LENGTH_SHORT).show();
                Toast.makeText(this, "Error :" + ex, Toast.LENGTH_SHORT).show();
            }
        }
        else {
            // get offline data
            offlineSetData();
        }
    }

    /**
     * Builds the current tab from the local cache with the same parser, views and adapters as
     * getActivityList. When nothing is cached for the current type, it reports no activities and
     * makes Submit unclickable. It reads type directly because it runs at once, with no request in
     * flight.
     */
    private void offlineSetData() {

        subActivityName = new ArrayList<>();
        if(type.equals("Atr")) {

            dbManager.open();
            activityCodeListObject = dbManager.getAllActivityCode();
            dbManager.close();
            if (activityCodeListObject.size() > 0) {
                btnSubmit.setClickable(true);
                Gson gson = new Gson();
                // Only the first stored row is read; getActivityList writes a row only while the
                // table is empty.
                activityParser = gson.fromJson(activityCodeListObject.get(0).jsonString, ActivityParser.class);
                if (activityParser != null) {
                    if (activityParser.StatusCode == 200) {


                        lytNoData.setVisibility(View.GONE);

                        linselectActivity.setVisibility(View.VISIBLE);
                        if (activityParser.Data.size() > 0) {
                            for (int i = 0; i < activityParser.Data.size(); i++) {
                                subActivityName.add(new SubActivityList(activityParser.Data.get(i).id, activityParser.Data.get(i).text));
                            }

                            availabilityAdapter = new AvailabilityAdapter(SelectActivity.this, activityParser.Data, arrSelected, new OnSelectActivityListener() {
                                @Override
                                public void onButtonClicked(int position, String code, ArrayList<SubActivityObject> subActivities) {
                                    mainPosition = position;
                                    subActivityId = code;
                                    System.out.println("" + subActivityId);
                                    selectActivity.setText(activityParser.Data.get(position).text);
                                    showSubActivities(subActivities, activityParser.Data.get(position).text);
                                }
                            });
                            availabilityAdapter.setSubActivityList(arrSelectedString);
                            rvActivities.setAdapter(availabilityAdapter);
                        } else {
                            // show no data here
                            lytNoData.setVisibility(View.VISIBLE);

                            linselectActivity.setVisibility(View.GONE);
                        }
                    } else {
                        pd.dismiss();
                        Toast.makeText(SelectActivity.this, activityParser.Message, Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                Toast.makeText(SelectActivity.this, "No activities available.", Toast.LENGTH_SHORT).show();
                btnSubmit.setClickable(false);
            }
        }
        else if(type.equals("Act")) {
            dbManager.open();
            activityListObject = dbManager.getAllActivityList();
            dbManager.close();
            System.out.println("act:");

            if(activityListObject.size() > 0) {
                btnSubmit.setClickable(true);
                Gson gson = new Gson();
                // The sub-activity cache, which getActivityList writes only from a response that
                // had items.
                subActivityParser = gson.fromJson(activityListObject.get(0).jsonString, SubActivityParser.class);
                if (subActivityParser != null) {
                    if (subActivityParser.StatusCode == 200) {
                        if (subActivityParser.Data.size() > 0) {


                            lytNoData.setVisibility(View.GONE);
                            linSubSelectActivity.setVisibility(View.VISIBLE);
                            for (int i = 0; i < subActivityParser.Data.size(); i++) {
                                subActivityName.add(new SubActivityList(subActivityParser.Data.get(i).SubActivityID, subActivityParser.Data.get(i).SubActivityName));
                            }
                            // Same adapter setup and preselection as the online branch, so the
                            // caller's earlier pick is shown here too.
                            subMainActivityAdapter = new SubMainActivityAdapter(SelectActivity.this, subActivityParser.Data, listkey, SubActivityID, new OnCategoryListener() {

                                @Override
                                public void onButtonClicked(int position, String catid) {
                                    subActivityId = catid;
                                    System.out.println("" + subActivityId);
                                    selectActivity.setText(subActivityParser.Data.get(position).SubActivityName);
                                }
                            });
                            rvSubActivity.setAdapter(subMainActivityAdapter);

                            for (int i = 0; i < subActivityParser.Data.size(); i++) {
                                if (subActivityParser.Data.get(i).SubActivityID.equals(SubActivityID)) {
                                    subMainActivityAdapter.setSelectedPosition(i);
                                    subMainActivityAdapter.setSelectedItem(subActivityParser.Data.get(i).SubActivityID);
                                }
                            }


                        } else {
                            lytNoData.setVisibility(View.VISIBLE);
                            linSubSelectActivity.setVisibility(View.GONE);
                        }
                    } else {
                        pd.dismiss();
                        Toast.makeText(SelectActivity.this, subActivityParser.Message, Toast.LENGTH_LONG).show();
                    }
                }
            }
                else {
                Toast.makeText(SelectActivity.this, "No activities available.", Toast.LENGTH_SHORT).show();
                btnSubmit.setClickable(false);
            }
        }


    }



}
