package com.mimerex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.mimerex.AppTestBase;
import com.mimerex.R;
import com.mimerex.objects.SubmitDataObject;
import com.mimerex.utils.DBManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/** The dashboard, its date filters, project change, profile, logout, exit. */
public class DashboardActivityTest extends AppTestBase {

    // Figures, fractional total, list row, offline count, Online label and logo of today's dashboard.
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void dashboardShowsTodaysFigures() throws Exception {
        Intent intent = logIn();
        seedReport(LocalDate.now(), "2.5");
        DBManager db = new DBManager(app);
        db.open();
        SubmitDataObject offline = new SubmitDataObject();
        offline.setJsonString("{}");
        db.insertSubmitData(offline);
        db.close();
        DashboardActivity d = openDashboard(intent);
        assertEquals("Ravi Kumar", text(d, R.id.edtFullName));
        assertEquals(new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault()).format(new Date()), text(d, R.id.txtDate));
        assertEquals("Harbour Road Flyover", text(d, R.id.txtdashboard));
        assertEquals("1", text(d, R.id.txtAvgSales));
        assertEquals("1", text(d, R.id.txtRegularCustomer));
        assertEquals("1", text(d, R.id.txtOther));
        assertEquals("2.5", text(d, R.id.txtTotalQuantity));
        RecyclerView list = d.findViewById(R.id.myrecy);
        assertEquals(1, list.getAdapter().getItemCount());
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Excavation", text(row, R.id.txtActivity));
        assertEquals("Qty: 3 m", text(row, R.id.txtQtyExecuted));
        assertEquals(View.GONE, d.findViewById(R.id.Nodata).getVisibility());
        assertEquals("1", text(d, R.id.txtOfflineRecordCount));
        waitFor(() -> d.findViewById(R.id.rlOnlineStatusBg).getVisibility() == View.VISIBLE);
        assertEquals("Online", text(d, R.id.txtInternetStatus));
        waitFor(() -> server.requests().contains("GET /images/logo.png"));
    }

    // The date filter and its range strings: each popup item sends its type and reloads the figures.
    @Test
    public void popupRangesReloadTheFigures() throws Exception {
        Intent intent = logIn();
        seedReport(LocalDate.now(), "4");
        DashboardActivity d = openDashboard(intent);
        LocalDate today = LocalDate.now();
        String monday = today.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)).toString();
        String[][] cases = {{"1", "Yesterday", today.minusDays(1).toString(), "0"}, {"0", "Today", "today", "1"},
                {"3", "Last Week", "lastweek", "0"}, {"2", "This week", monday + "|" + today, "1"},
                {"4", "Last Month", "lastmonth", "0"}};
        for (String[] c : cases) {
            pick(d, Integer.parseInt(c[0]));
            waitLoaded();
            assertEquals(c[1], text(d, R.id.txtdisplayType));
            assertEquals(c[2], lastDashboardType());
            assertEquals(c[3], text(d, R.id.txtOther));
            assertEquals(c[3].equals("0") ? "0" : "4", text(d, R.id.txtTotalQuantity));
            assertEquals(c[3].equals("0") ? View.VISIBLE : View.GONE, d.findViewById(R.id.Nodata).getVisibility());
        }
        assertEquals("No Record", text(d, R.id.Nodata));
    }

    // Rule: getCurrentWeek gives this week's Monday, never after today.
    @Test
    public void currentWeekStartsOnMonday() {
        LocalDate today = LocalDate.now();
        LocalDate monday = LocalDate.parse(DashboardActivity.getCurrentWeek(Calendar.getInstance()));
        assertEquals(today.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)), monday);
        assertEquals(DayOfWeek.MONDAY, monday.getDayOfWeek());
        assertFalse(monday.isAfter(today));
        assertTrue(monday.isAfter(today.minusDays(7)));
    }

    // The Custom date filter: the dialog refuses a missing date and loads the picked range, unpadded.
    @Test
    public void customRangeDialogNeedsBothDates() throws Exception {
        Intent intent = logIn();
        seedReport(LocalDate.of(2024, 3, 7), "4");
        DashboardActivity d = openDashboard(intent);
        pick(d, 5);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(R.id.txtSave).performClick();
        assertEquals("Please select from date.", ShadowToast.getTextOfLatestToast());
        pickDate(dialog.findViewById(R.id.etFromDate), 2024, 2, 5);
        dialog.findViewById(R.id.txtSave).performClick();
        assertEquals("Please select to date.", ShadowToast.getTextOfLatestToast());
        pickDate(dialog.findViewById(R.id.etToDate), 2024, 3, 9);
        assertEquals("5-3-2024", text(dialog, R.id.etFromDate));
        dialog.findViewById(R.id.txtSave).performClick();
        waitLoaded();
        assertFalse(dialog.isShowing());
        assertEquals("2024-3-5|2024-4-9", lastDashboardType());
        assertEquals("1", text(d, R.id.txtOther));
    }

    // CustomPopup refuses a missing date; two picked dates reach applyTexts and load that range.
    @Test
    public void rangePopupLoadsPickedRange() throws Exception {
        Intent intent = logIn();
        seedReport(LocalDate.of(2024, 3, 7), "4");
        DashboardActivity d = openDashboard(intent);
        assertEquals("0", text(d, R.id.txtOther));
        d.openDialog();
        waitFor(() -> d.getSupportFragmentManager().findFragmentByTag("example dialog") != null);
        DialogFragment popup = (DialogFragment) d.getSupportFragmentManager().findFragmentByTag("example dialog");
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) popup.getDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("Please select from date", ShadowToast.getTextOfLatestToast());
        pickDate(dialog.findViewById(R.id.txtFromDate), 2024, 2, 1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("Please select to date", ShadowToast.getTextOfLatestToast());
        pickDate(dialog.findViewById(R.id.txtToDate), 2024, 2, 9);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitLoaded();
        assertEquals("2024-3-1|2024-3-9", lastDashboardType());
        assertEquals("1", text(d, R.id.txtOther));
        assertFalse(dialog.isShowing());
    }

    // Rule: offline, the dashboard asks the server nothing, says Offline, refuses to sync and opens an empty project chooser.
    @Test
    public void offlineDashboardMakesNoRequests() throws Exception {
        Intent intent = logIn();
        setOffline();
        int before = apiRequests().size();
        DashboardActivity d = openDashboard(intent);
        waitFor(() -> d.findViewById(R.id.rlOnlineStatusBg).getVisibility() == View.VISIBLE);
        assertEquals("Offline", text(d, R.id.txtInternetStatus));
        d.findViewById(R.id.cardSync).performClick();
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
        ((ViewGroup) d.findViewById(R.id.txtdisplayType).getParent()).getChildAt(0).performClick();
        assertEquals(0, ((RecyclerView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.rvProject)).getAdapter().getItemCount());
        assertEquals(before, apiRequests().size());
    }

    // The dashboard's Change Project lists the user's projects, stores the pick, says "Project Changed" only on a change.
    @Test
    public void dashboardChangesProject() throws Exception {
        DashboardActivity d = openDashboard(logIn());
        View changeProject = ((ViewGroup) d.findViewById(R.id.txtdisplayType).getParent()).getChildAt(0);
        RecyclerView rv = chooseProject(changeProject);
        assertEquals(2, rv.getAdapter().getItemCount());
        rv.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("Project Changed", ShadowToast.getTextOfLatestToast());
        assertEquals("15", prefs().getString("ProjectId", ""));
        assertEquals("Riverside Water Treatment Plant", prefs().getString("ProjectName", ""));
        assertEquals("Riverside Water Treatment Plant", text(d, R.id.txtdashboard));
        int toasts = ShadowToast.shownToastCount();
        chooseProject(changeProject).findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertEquals("15", prefs().getString("ProjectId", ""));
        d.findViewById(R.id.cardSync).performClick();
        waitFor(() -> server.requests().contains("GET /api/Activity/GetActivityByType?proId=15&type=Act"));
    }

    // Rule: the dashboard's and the form's connectivity checks stop while the screen is paused and start again on resume.
    @Test
    public void connectivityChecksStopWhilePaused() throws Exception {
        ActivityController<DashboardActivity> dash = start(DashboardActivity.class, logIn());
        waitLoaded();
        dash.get().findViewById(R.id.btnSubmitReport).performClick();
        ActivityController<SubmitReportActivity> form = start(SubmitReportActivity.class, nextStarted(dash.get()));
        waitLoaded();
        for (ActivityController<?> screen : Arrays.asList(dash, form)) {
            long timers = threads("java.util.TimerThread");
            screen.pause();
            waitFor(() -> threads("java.util.TimerThread") < timers);
            screen.resume();
            assertEquals(timers, threads("java.util.TimerThread"));
        }
    }

    // The profile shows name and project, changes the project, and Next or back close it.
    @Test
    public void profileShowsAndChangesProject() throws Exception {
        DashboardActivity d = openDashboard(logIn());
        d.findViewById(R.id.profileInfo).performClick();
        Intent profileIntent = nextStarted(d);
        ProfileActivity p = start(ProfileActivity.class, profileIntent).get();
        waitLoaded();
        assertEquals("Ravi Kumar", text(p, R.id.edtFullName));
        assertEquals("Harbour Road Flyover", text(p, R.id.txtProjectName));
        RecyclerView rv = chooseProject(p.findViewById(R.id.selectProject));
        assertEquals("Harbour Road Flyover", text(rv.findViewHolderForAdapterPosition(0).itemView, R.id.txtProject));
        rv.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("Project Changed", ShadowToast.getTextOfLatestToast());
        assertEquals("Riverside Water Treatment Plant", text(p, R.id.txtProjectName));
        assertEquals("15", prefs().getString("ProjectId", ""));
        int toasts = ShadowToast.shownToastCount();
        chooseProject(p.findViewById(R.id.selectProject)).findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(toasts, ShadowToast.shownToastCount());
        p.findViewById(R.id.btnNext).performClick();
        assertTrue(p.isFinishing());
        ProfileActivity again = start(ProfileActivity.class, profileIntent).get();
        waitLoaded();
        again.findViewById(R.id.imgBack).performClick();
        assertTrue(again.isFinishing());
    }

    // Rule: the profile shows the server's message when it refuses the project list.
    @Test
    public void profileShowsServerRefusal() throws Exception {
        DashboardActivity d = openDashboard(logIn());
        prefs().edit().putString("Token", "expired").commit();
        d.findViewById(R.id.profileInfo).performClick();
        start(ProfileActivity.class, nextStarted(d));
        waitForToast("Unauthorized");
    }

    // Logout clears every session and company key and MainActivity shows the company step.
    @Test
    public void logoutClearsSessionAndShowsCompanyStep() throws Exception {
        DashboardActivity d = openDashboard(logIn());
        d.findViewById(R.id.img_logout).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.txtSave).performClick();
        SharedPreferences p = prefs();
        for (String key : new String[]{"CUID", "CompanyName", "URL", "CompanyLogoPath", "ProductivityURL", "Token",
                "EmpName", "ProjectName", "ProjectId"}) {
            assertEquals(key, "", p.getString(key, ""));
        }
        for (String key : new String[]{"UserId", "CompanyId", "SupervisorID"}) {
            assertEquals(key, 0, p.getInt(key, -1));
        }
        assertFalse(p.getBoolean("isCompanyVerified", true));
        assertFalse(p.getBoolean("isLogin", true));
        assertTrue(d.isFinishing());
        MainActivity main = start(MainActivity.class, nextStarted(d)).get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.llCompany).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.llLogin).getVisibility());
    }

    // Back asks first; Cancel stays, Exit closes the task.
    @Test
    public void backAsksBeforeExit() throws Exception {
        DashboardActivity d = openDashboard(logIn());
        d.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.txtCancel).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(d.isFinishing());
        d.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.txtSave).performClick();
        assertTrue(d.isFinishing());
    }

    private DashboardActivity openDashboard(Intent intent) throws Exception {
        DashboardActivity d = start(DashboardActivity.class, intent).get();
        waitLoaded();
        return d;
    }

    /** Idles until no progress dialog is showing, i.e. every request sent has been answered. */
    private void waitLoaded() throws Exception {
        waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }

    private void pick(DashboardActivity d, int index) {
        d.findViewById(R.id.txtdisplayType).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(index));
    }

    private void pickDate(View field, int year, int month, int day) {
        field.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private RecyclerView chooseProject(View opener) throws Exception {
        opener.performClick();
        RecyclerView rv = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.rvProject);
        waitFor(() -> rv.findViewHolderForAdapterPosition(1) != null);
        return rv;
    }

    private List<String> apiRequests() {
        return server.requests().stream().filter(r -> r.contains("/api/")).collect(Collectors.toList());
    }

    private String lastDashboardType() {
        List<String> sent = server.requests().stream().filter(r -> r.startsWith("GET /api/Report/Dashboard"))
                .collect(Collectors.toList());
        String last = sent.get(sent.size() - 1);
        return last.substring(last.indexOf("&type=") + 6);
    }

    /** Stores a report as SubmitReportActivity sends it: a multipart POST to AddReportV2 with the stored token. */
    private void seedReport(LocalDate date, String qty) throws Exception {
        JSONObject report = new JSONObject()
                .put("ManPowerUsage", new JSONArray().put(new JSONObject().put("ManpowerEmpId", 301)
                        .put("ManpowerNormalHrs", 8.0).put("ManpowerOTHrs", 0.0).put("ManpwerUsageRemark", "")))
                .put("EquipUsage", new JSONArray().put(new JSONObject().put("FleetId", 401).put("FleetName", "EX-01")
                        .put("EquipmentUsageNormalHrs", 4.0).put("EquipmentUsageOTHrs", 0.0).put("EquipmentUsageRemark", "")))
                .put("QtyUnit", "m").put("DataDate", date.getYear() + "-" + date.getMonthValue() + "-" + date.getDayOfMonth())
                .put("StartTime", "9:5:3").put("FinishTime", "10:0:0").put("CreatedBy", 1).put("ProjectId", "12")
                .put("WorkFalgId", 3).put("EnggID", 201).put("SupervisorID", 101).put("EnggComment", "")
                .put("AreaOfConcern", "").put("DailyRemark", "").put("QtyExpected", Double.parseDouble(qty))
                .put("SubActivityID", "501").put("Type", "Act").put("AttributeList", new JSONArray());
        Request request = new Request.Builder().url(server.baseUrl() + "api/Report/AddReportV2")
                .post(new MultipartBody.Builder().setType(MultipartBody.FORM)
                        .addFormDataPart("jsonData", report.toString()).build())
                .addHeader("token", prefs().getString("Token", "")).build();
        try (okhttp3.Response response = new OkHttpClient().newCall(request).execute()) {
            assertTrue(response.body().string().contains("\"StatusCode\":200"));
        }
    }
}
