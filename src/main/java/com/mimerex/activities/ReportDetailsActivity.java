/*
 * Shows one site report fetched from the server and lets the user view its photos or move on to
 * submitting it. onCreate calls getIds, which binds the views, reads the token and base URL from
 * prefManager and then, if online, calls getReportDetails for the static reportID. The Volley
 * callback parses the JSON with Gson into reportInfoParser, fills the text views and both usage
 * lists, and fills three image lists that the photo click handlers later pass to
 * ShowImagesActivity. The submit button reads reportInfoParser.Data, so it only works after a
 * successful fetch.
 */
package com.mimerex.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.mimerex.R;
import com.mimerex.adapters.EquipmentReportListAdapter;
import com.mimerex.adapters.ManpowerReportListAdapter;
import com.mimerex.objects.EquipmentUseClass;
import com.mimerex.objects.ImagesObject;
import com.mimerex.objects.ManPOwerUseClass;
import com.mimerex.parsers.ReportInfoParser;
import com.mimerex.utils.CommonMethod;
import com.mimerex.utils.Constants;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Fields hold the views, the parsed response and the image lists that the network callback writes
 * and the click handlers read later.
 */
public class ReportDetailsActivity extends BaseActivity
{
    private CardView cardManpower, cardEquipmentList;
    Button btnSubmit;
    /**
     * Static, so its value when onCreate runs decides which report is requested; the activity
     * itself only reads it.
     */
    public static int reportID;
    private TextView txtEquipmentHrs, txtManpowerHrs, txtManpower, txtEquipment, txtEngiImageCount, txtAreaImageCount, txtReportDate, txtEngineer, txtSupervisorName, txtActivityName, txtQuantityExp, txtFlagName, txtEngineerCmt, txtAreaConcernCmt, txtRemarkCmt, txtRemarkImageCount;
    private ProgressDialog pd;
    private ReportInfoParser reportInfoParser;
    private ImageView imgEng, imgArea, imgRemark, imgBack, imgEnginnerPhoto, imgAreaPhoto, imgRemarkPhoto;
    /**
     * token and ProductivityURL come from preferences in getIds; the three photo strings hold the
     * first image URL of each attachment group.
     */
    private String token, ProductivityURL, eggiPhoto, areaPhoto, remarkPhoto;
    private RecyclerView rvManpower, rvEquipment;
    RecyclerView.LayoutManager mLayoutManager;
    ArrayList<EquipmentUseClass> equipmentUsages;
    EquipmentReportListAdapter equipmentReportListAdapter;
    ArrayList<ManPOwerUseClass> manpowerUsages;
    ManpowerReportListAdapter manpowerReportListAdapter;
    /**
     * These lists are created empty in getIds and filled only by the response handler, so the
     * photo clicks stay inert until a report with attachments has loaded.
     */
    private ArrayList<ImagesObject> engineerImagesArrayList;
    private ArrayList<ImagesObject> areaImagesArrayList;
    private ArrayList<ImagesObject> remarkImagesArrayList;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_details);

        // All setup, including starting the network fetch, happens inside getIds.
        getIds();
    }

    /**
     * Binds views, sets up the lists and click handlers, loads the stored credentials and starts
     * the fetch, in that order within one call.
     */
    private void getIds()
    {
        // The dialog stays up until either Volley listener dismisses it; touching outside it does
        // not close it.
        pd = new ProgressDialog(this);
        pd.setTitle("Please wait");
        pd.setMessage("Loading ...");
        pd.setCanceledOnTouchOutside(false);

        engineerImagesArrayList = new ArrayList<>();
        areaImagesArrayList = new ArrayList<>();
        remarkImagesArrayList = new ArrayList<>();

        imgEng = findViewById(R.id.imgEng);
        imgArea = findViewById(R.id.imgArea);
        imgRemark = findViewById(R.id.imgRemark);
        cardManpower = findViewById(R.id.cardManpower);
        cardEquipmentList = findViewById(R.id.cardEquipmentList);
        btnSubmit = findViewById(R.id.btnSubmit);
        txtRemarkImageCount = findViewById(R.id.txtRemarkImageCount);
        txtManpowerHrs = findViewById(R.id.txtManpowerHrs);
        txtEquipmentHrs = findViewById(R.id.txtEquipmentHrs);
        txtEquipment = findViewById(R.id.txtEquipment);
        txtManpower = findViewById(R.id.txtManpower);
        txtEngiImageCount = findViewById(R.id.txtEngiImageCount);
        txtAreaImageCount = findViewById(R.id.txtAreaImageCount);
        imgBack = findViewById(R.id.imgBack);
        txtReportDate = findViewById(R.id.txtReportDate);
        txtEngineer = findViewById(R.id.txtEngineer);
        txtSupervisorName = findViewById(R.id.txtSupervisorName);
        txtActivityName = findViewById(R.id.txtActivityName);
        txtQuantityExp = findViewById(R.id.txtQuantityExp);
        txtFlagName = findViewById(R.id.txtFlagName);
        txtEngineerCmt = findViewById(R.id.txtEngineerCmt);
        txtAreaConcernCmt = findViewById(R.id.txtAreaConcernCmt);
        txtRemarkCmt = findViewById(R.id.txtRemarkCmt);
        imgEnginnerPhoto = findViewById(R.id.imgEnginnerPhoto);
        imgAreaPhoto = findViewById(R.id.imgAreaPhoto);
        imgRemarkPhoto = findViewById(R.id.imgRemarkPhoto);
        rvManpower = findViewById(R.id.rvManpower);
        rvEquipment = findViewById(R.id.rvEquipment);


        //////////// Manpower list  /////////////////

        rvManpower.setHasFixedSize(true);
        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(this);
        // Each list gets its own divider decoration and a vertical LinearLayoutManager before any
        // adapter is attached.
        rvManpower.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        rvManpower.setLayoutManager(mLayoutManager);

        //////////// Equipment list  /////////////////
        rvEquipment.setHasFixedSize(true);
        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(this);
        rvEquipment.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        rvEquipment.setLayoutManager(mLayoutManager);

        imgBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ReportDetailsActivity.this.finish();
            }
        });

        // The token and URL must be read before getReportDetails runs, because the request URL and
        // the token header are built from them.
        prefManager.connectDB();
        token = prefManager.getString("Token");
        ProductivityURL = prefManager.getString("ProductivityURL");
        prefManager.closeDB();


        // When offline, only a toast is shown and nothing is fetched, so the fields keep their
        // layout defaults and the lists stay empty.
        if (CommonMethod.isOnline(this))
        {
            getReportDetails(reportID);
        } else
        {
            Toast.makeText(this, "No internet connection", Toast.LENGTH_SHORT).show();
        }

        imgEnginnerPhoto.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // With no images (for example, before the response arrives) the tap does nothing.
                if (engineerImagesArrayList.size() > 0)
                {
                    System.out.println("engineerImagesArrayList Size: " + engineerImagesArrayList.size());
                    Intent intent = new Intent(ReportDetailsActivity.this, ShowImagesActivity.class);
                    intent.putExtra("activityName", "Engineer Comment Images");
                    intent.putExtra("imageObject", engineerImagesArrayList);
                    ReportDetailsActivity.this.startActivity(intent);
                }
            }
        });

        imgAreaPhoto.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (areaImagesArrayList.size() > 0)
                {
                    System.out.println("areaImagesArrayList Size: " + areaImagesArrayList.size());
                    Intent intent = new Intent(ReportDetailsActivity.this, ShowImagesActivity.class);
                    intent.putExtra("imageObject", areaImagesArrayList);
                    intent.putExtra("activityName", "Area of Concern Images");
                    ReportDetailsActivity.this.startActivity(intent);
                }
            }
        });

        imgRemarkPhoto.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (remarkImagesArrayList.size() > 0)
                {
                    System.out.println("remarkImagesArrayList Size: " + remarkImagesArrayList.size());
                    Intent intent = new Intent(ReportDetailsActivity.this, ShowImagesActivity.class);
                    intent.putExtra("imageObject", remarkImagesArrayList);
                    intent.putExtra("activityName", "Remark Images");
                    ReportDetailsActivity.this.startActivity(intent);
                }
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Submitting needs an engineer, an activity name and a flag that are not "NA"
                // (case is ignored), and an activity name that is not empty; otherwise only a
                // toast is shown.
                if (!txtEngineer.getText().toString().equalsIgnoreCase("NA")
                        && !txtActivityName.getText().toString().equalsIgnoreCase("NA") && !txtActivityName.getText().toString().isEmpty()
                        && !txtFlagName.getText().toString().equalsIgnoreCase("NA"))
                {
                    Intent intent = new Intent(ReportDetailsActivity.this, SubmitReportActivity.class);
                    // The parsed Data object is handed on whole, and finish() removes this screen
                    // so Back does not return to it.
                    intent.putExtra("ReportsData", reportInfoParser.Data);
                    intent.putExtra("isFromDeatails", true);
                    startActivity(intent);
                    finish();
                } else
                {
                    Toast.makeText(ReportDetailsActivity.this, "Sorry! Report details not fulfilled can't submit this report ..",
                            Toast.LENGTH_SHORT).show();
                }


            }
        });


    }

    /**
     * Builds a dialog around the image_preview layout and has Glide load the given URL into it,
     * showing ic_capture_image while loading and img_not_found on failure.
     */
    private void imagePreview(String s)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(ReportDetailsActivity.this);
        View view = LayoutInflater.from(ReportDetailsActivity.this).inflate(R.layout.image_preview, null);
        ImageView imageView = view.findViewById(R.id.dialog_imageview);
        RequestOptions requestOptions = new RequestOptions();
        requestOptions.placeholder(R.drawable.ic_capture_image);
        requestOptions.error(R.drawable.img_not_found);
        Glide.with(ReportDetailsActivity.this).setDefaultRequestOptions(requestOptions)
                .load(s)
                .into(imageView);

        builder.setView(view);
        builder.show();
    }

    /**
     * Sends an authenticated GET for one report and fills the whole screen from the reply inside
     * the success callback.
     */
    private void getReportDetails(int reportID)
    {
        Log.d("reportId :", String.valueOf(reportID));

        // Both the success and the error listener dismiss this dialog before doing anything else.
        pd.show();
        // For an id of 42 the URL becomes ProductivityURL + "/" + Constants.ReportInfo + "?id=42".
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                ProductivityURL + "/" + Constants.ReportInfo + "?id=" + reportID, new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {
                pd.dismiss();
                Log.d("report", response);

                // An empty body is treated as a failure and only a toast is shown.
                if (!response.equalsIgnoreCase(""))
                {
                    manpowerUsages = new ArrayList<>();
                    equipmentUsages = new ArrayList<>();

                    Gson gson = new Gson();
                    // Gson maps the JSON onto ReportInfoParser; StatusCode, Message and Data come
                    // from the body, not from the HTTP status.
                    reportInfoParser = gson.fromJson(response, ReportInfoParser.class);
                    // Any status other than 200 shows the server's Message and leaves the screen
                    // unfilled.
                    if (reportInfoParser.StatusCode == 200)
                    {
                        txtReportDate.setText(reportInfoParser.Data.ReportDate);

                        txtFlagName.setText(reportInfoParser.Data.workFlag);
                        // The match is case-sensitive: only "Amber" and "Green" get their own
                        // icons, and any other value, including "green", gets the red flag.
                        if (reportInfoParser.Data.workFlag.equals("Amber"))
                        {
                            txtFlagName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.flag_amber, 0, 0, 0);
                        } else if (reportInfoParser.Data.workFlag.equals("Green"))
                        {
                            txtFlagName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.flag_green, 0, 0, 0);
                        } else
                        {
                            txtFlagName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.flag_red, 0, 0, 0);
                        }

                        txtEngineer.setText(reportInfoParser.Data.Engg);
                        txtSupervisorName.setText(reportInfoParser.Data.Supervisor);
                        // The quantity and its unit are joined with a space, so 12 and "m" display
                        // as "12 m".
                        txtQuantityExp.setText(reportInfoParser.Data.QtyExecuted + " " + reportInfoParser.Data.QtyUnit);

                        txtRemarkCmt.setText(reportInfoParser.Data.Remark);
                        txtEngineerCmt.setText(reportInfoParser.Data.EnggComment);
                        txtAreaConcernCmt.setText(reportInfoParser.Data.AreaOfConcern);

                        // Appending "" turns the number into text; passing a bare int to setText
                        // would be read as a string resource id.
                        txtManpower.setText(reportInfoParser.Data.ReportdashBoard.TotalManpower + "");
                        txtEquipment.setText(reportInfoParser.Data.ReportdashBoard.TotalEquip + "");

                        // Working and overtime hours are summed as floats, so 8.5 + 1.5 displays
                        // as "10.0".
                        float totalManpower = reportInfoParser.Data.ReportdashBoard.TotalManpowerWH + reportInfoParser.Data.ReportdashBoard.TotalManpowerOT;
                        float totalequipment = reportInfoParser.Data.ReportdashBoard.TotalEquipmentWH +
                                reportInfoParser.Data.ReportdashBoard.TotalEquipmentOT;
                        txtManpowerHrs.setText(totalManpower + "");
                        txtEquipmentHrs.setText(totalequipment + "");

                        // Each dashboard count controls its badge: 0 hides the icon and clears the
                        // text, and 3 shows the icon with "+ 3".
                        if (reportInfoParser.Data.ReportdashBoard.EnggComment == 0)
                        {
                            txtEngiImageCount.setText("");
                            imgEng.setVisibility(View.GONE);
                        } else
                        {
                            imgEng.setVisibility(View.VISIBLE);
                            txtEngiImageCount.setText("+ " + reportInfoParser.Data.ReportdashBoard.EnggComment);
                        }


                        if (reportInfoParser.Data.ReportdashBoard.Concern == 0)
                        {
                            imgArea.setVisibility(View.GONE);
                            txtAreaImageCount.setText("");
                        } else
                        {
                            imgArea.setVisibility(View.VISIBLE);
                            txtAreaImageCount.setText("+ " + reportInfoParser.Data.ReportdashBoard.Concern);
                        }

                        if (reportInfoParser.Data.ReportdashBoard.Remark == 0)
                        {
                            txtRemarkImageCount.setText("");
                            imgRemark.setVisibility(View.GONE);
                        } else
                        {
                            imgRemark.setVisibility(View.VISIBLE);
                            txtRemarkImageCount.setText("+ " + reportInfoParser.Data.ReportdashBoard.Remark);
                        }


                        //////////// Manpower list  /////////////////////

                        manpowerUsages = reportInfoParser.Data.ManPOwerUse;
                        // Each list's card is shown only when the server returned at least one
                        // row.
                        if (manpowerUsages.size() > 0)
                        {
                            cardManpower.setVisibility(View.VISIBLE);
                        } else
                        {
                            cardManpower.setVisibility(View.GONE);
                        }
                        // A new adapter is built for each response and given the application
                        // context.
                        manpowerReportListAdapter = new ManpowerReportListAdapter(getApplicationContext(), manpowerUsages);
                        rvManpower.setAdapter(manpowerReportListAdapter);


                        //////////// Equipment list  /////////////////////

                        equipmentUsages = reportInfoParser.Data.EquipmentUse;

                        if (equipmentUsages.size() > 0)
                        {
                            cardEquipmentList.setVisibility(View.VISIBLE);
                        } else
                        {
                            cardEquipmentList.setVisibility(View.GONE);
                        }
                        equipmentReportListAdapter = new EquipmentReportListAdapter(getApplicationContext(), equipmentUsages);
                        rvEquipment.setAdapter(equipmentReportListAdapter);


                        // "Act" shows the sub-activity name and "Atr" shows the attribute list;
                        // for any other type the activity text keeps its layout default.
                        if (reportInfoParser.Data.Type.equals("Act"))
                        {
                            txtActivityName.setText(reportInfoParser.Data.SubActivity);
                        } else if (reportInfoParser.Data.Type.equals("Atr"))
                        {
                            String AttributeName = "";
                            // Each attribute becomes "Parent - Name", with a newline between
                            // entries but not after the last, so two entries give "A - x\nB - y".
                            for (int j = 0; j < reportInfoParser.Data.AttributeList.size(); j++)
                            {
                                if (j == reportInfoParser.Data.AttributeList.size() - 1)
                                {
                                    AttributeName = AttributeName + reportInfoParser.Data.AttributeList.get(j).Parent + " - "
                                            + reportInfoParser.Data.AttributeList.get(j).Name;
                                } else
                                {
                                    AttributeName = AttributeName + reportInfoParser.Data.AttributeList.get(j).Parent + " - "
                                            + reportInfoParser.Data.AttributeList.get(j).Name + "\n";
                                }

                                System.out.println("Name :" + AttributeName);
                            }
                            txtActivityName.setText(AttributeName);
                        }

                        // Attachment groups are sorted by Type, ignoring case: "Concern" goes to
                        // the area list, "EnggComment" to the engineer list, and every other type
                        // to the remark list.
                        for (int i = 0; i < reportInfoParser.Data.Attachments.size(); i++)
                        {
                            String attachmentType = reportInfoParser.Data.Attachments.get(i).Type;
                            if (attachmentType.equalsIgnoreCase("Concern"))
                            {
                                // The first site's file becomes the thumbnail, while every site is
                                // added to the list for the full viewer; FileName is appended
                                // directly to ProductivityURL with no separator added.
                                areaPhoto = ProductivityURL + reportInfoParser.Data.Attachments.get(i).Sites.get(0).FileName;
                                for (int j = 0; j < reportInfoParser.Data.Attachments.get(i).Sites.size(); j++)
                                {
                                    ImagesObject area = new ImagesObject();
                                    area.imagePath = ProductivityURL + reportInfoParser.Data.Attachments.get(i).Sites.get(j).FileName;
                                    areaImagesArrayList.add(area);
                                }
                                // Any exception from Glide setup is only printed, so the thumbnail
                                // stays as it is and the image list is still filled.
                                try
                                {
                                    RequestOptions requestOptions = new RequestOptions();
                                    requestOptions.placeholder(R.drawable.ic_capture_image);
                                    requestOptions.error(R.drawable.img_not_found);
                                    Glide.with(ReportDetailsActivity.this).setDefaultRequestOptions(requestOptions)
                                            .load(areaPhoto)
                                            .into(imgAreaPhoto);
                                } catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                            } else if (attachmentType.equalsIgnoreCase("EnggComment"))
                            {
                                eggiPhoto = ProductivityURL + reportInfoParser.Data.Attachments.get(i).Sites.get(0).FileName;
                                for (int j = 0; j < reportInfoParser.Data.Attachments.get(i).Sites.size(); j++)
                                {
                                    ImagesObject engg = new ImagesObject();
                                    engg.imagePath = ProductivityURL + reportInfoParser.Data.Attachments.get(i).Sites.get(j).FileName;
                                    engineerImagesArrayList.add(engg);
                                }
                                try
                                {
                                    RequestOptions requestOptions = new RequestOptions();
                                    requestOptions.placeholder(R.drawable.ic_capture_image);
                                    requestOptions.error(R.drawable.img_not_found);
                                    Glide.with(ReportDetailsActivity.this).setDefaultRequestOptions(requestOptions)
                                            .load(eggiPhoto)
                                            .into(imgEnginnerPhoto);
                                } catch (Exception e)
                                {
                                    e.printStackTrace();
                                }

                            } else
                            {
                                // This branch also catches types other than the two named ones, so
                                // those images appear under the remark thumbnail.
                                remarkPhoto = ProductivityURL + reportInfoParser.Data.Attachments.get(i).Sites.get(0).FileName;
                                for (int j = 0; j < reportInfoParser.Data.Attachments.get(i).Sites.size(); j++)
                                {
                                    ImagesObject remark = new ImagesObject();
                                    remark.imagePath = ProductivityURL + reportInfoParser.Data.Attachments.get(i).Sites.get(j).FileName;
                                    remarkImagesArrayList.add(remark);
                                }
                                try
                                {
                                    RequestOptions requestOptions = new RequestOptions();
                                    requestOptions.placeholder(R.drawable.ic_capture_image);
                                    requestOptions.error(R.drawable.img_not_found);
                                    Glide.with(ReportDetailsActivity.this).setDefaultRequestOptions(requestOptions)
                                            .load(remarkPhoto)
                                            .into(imgRemarkPhoto);
                                } catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                            }
                        }


                    } else
                    {
                        // The server's own Message text explains a non-200 status to the user.
                        Toast.makeText(ReportDetailsActivity.this, reportInfoParser.Message, Toast.LENGTH_LONG).show();
                    }
                } else
                {
                    Toast.makeText(ReportDetailsActivity.this, "Error in fetching details.", Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                // On a network or HTTP error the raw VolleyError text is logged and shown in a
                // toast, and the screen stays unfilled.
                Log.d("adb", error.toString());
                pd.dismiss();
                Toast.makeText(ReportDetailsActivity.this, "" + error.toString(), Toast.LENGTH_SHORT).show();
            }
        })
        {
            // Every request carries the stored token in a header named "token".
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError
            {
                Map<String, String> headers = new HashMap<>();
                headers.put("token", token);
                return headers;
            }
        };
        // A fresh queue from the inherited newRequestQueue is created for each fetch, and the
        // request runs once it is added.
        RequestQueue requestQueue = newRequestQueue();
        requestQueue.add(stringRequest);
    }


}
