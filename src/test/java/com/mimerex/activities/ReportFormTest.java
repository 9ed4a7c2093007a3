/*
 * Runs the report form end to end on a phone-sized screen. Online, the filled form is sent as one
 * multipart request. Offline, it is saved to DBManager and later uploaded by the dashboard's sync.
 * The field checks run in a fixed order, and the details screen can reopen the form prefilled. The
 * form keeps its manpower, equipment and photo lists in static fields, so the helpers fill those
 * lists directly and the tests read the server's captured requests. Most steps are asynchronous,
 * so the tests wait on visible state such as finishing, toasts or adapter counts.
 */
package com.mimerex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mimerex.AppTestBase;
import com.mimerex.R;
import com.mimerex.objects.EquipmentUsage;
import com.mimerex.objects.ImagesObject;
import com.mimerex.objects.ManpowerUsage;
import com.mimerex.objects.SubmitDataObject;
import com.mimerex.utils.DBManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

/** The report form online and offline, and the report details, on a phone-sized screen. */
@Config(qualifiers = "w411dp-h891dp")
public class ReportFormTest extends AppTestBase {

    // Dashboard → form → every field, sent as one multipart request; RESULT_OK refreshes the dashboard.
    @Test
    public void reportIsSubmittedOnlineAsOneMultipartRequest() throws Exception {
        DashboardActivity dash = startDashboard(logIn());
        dash.findViewById(R.id.btnSubmitReport).performClick();
        // The request intent is kept so the same intent can be handed back with the form's result
        // at the end of the test.
        ShadowActivity.IntentForResult opened = shadowOf(dash).getNextStartedActivityForResult();
        SubmitReportActivity form = form(opened.intent);
        Calendar day = Calendar.getInstance();
        // Yesterday is chosen so the picked date differs from the default; it must come back as
        // yyyy-MM-dd in the report's Date field.
        day.add(Calendar.DAY_OF_MONTH, -1);
        form.findViewById(R.id.lytDatePicker).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        // Only the positive button commits the picked date to the form.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        List<File> photos = fill(form);
        form.findViewById(R.id.btnSubmit).performClick();
        // Submitting is asynchronous; the form finishes only after the server has answered.
        waitFor(form::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        assertEquals("Report Submitted Successfully.", ShadowToast.getTextOfLatestToast());
        // Exactly one AddReportV2 POST carries the fields and all photos together; separate
        // uploads would raise the count.
        assertEquals(1, server.requests().stream().filter(r -> r.startsWith("POST /api/Report/AddReportV2")).count());
        JsonObject report = server.reports().get(0);
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day.getTime()), report.get("Date").getAsString());
        JsonObject json = report.getAsJsonObject("jsonData");
        // The flag spinner sits at position 2 (set in fill), which is sent as WorkFalgId 3; the
        // untouched position 0 in the next test sends 1.
        assertEquals(3, json.get("WorkFalgId").getAsInt());
        // The engineer is sent by id; 202 is what the form resolved for the name picked from the
        // engineer list, not the typed text.
        assertEquals(202, json.get("EnggID").getAsInt());
        assertEquals("501", json.get("SubActivityID").getAsString());
        // Type is "Act" because the pick result carried sub-activity 501; an attribute pick sends
        // "Atr" instead.
        assertEquals("Act", json.get("Type").getAsString());
        assertEquals(12, json.get("QtyExpected").getAsInt());
        assertEquals("m3", json.get("QtyUnit").getAsString());
        assertEquals("12", json.get("ProjectId").getAsString());
        assertEquals(301, json.getAsJsonArray("ManPowerUsage").get(0).getAsJsonObject().get("ManpowerEmpId").getAsInt());
        // 2 is the overtime figure, the last constructor argument of the ManpowerUsage row added
        // in fill.
        assertEquals(2f, json.getAsJsonArray("ManPowerUsage").get(0).getAsJsonObject().get("ManpowerOTHrs").getAsFloat(), 0);
        assertEquals(401, json.getAsJsonArray("EquipUsage").get(0).getAsJsonObject().get("FleetId").getAsInt());
        assertEquals("Shuttering checked", json.get("EnggComment").getAsString());
        assertEquals("Slope near pier 3", json.get("AreaOfConcern").getAsString());
        assertEquals("Rain after 4 pm", json.get("DailyRemark").getAsString());
        JsonArray files = report.getAsJsonArray("Files");
        assertEquals(3, files.size());
        // The parts must arrive in the order engineer, remark, concern, and each Size must equal
        // the PNG that fill wrote for that list.
        List<String> parts = Arrays.asList("enggCommentImg", "remarkImge", "concernAreaImg");
        for (int i = 0; i < 3; i++) {
            JsonObject file = files.get(i).getAsJsonObject();
            assertEquals(parts.get(i), file.get("Part").getAsString());
            assertEquals(photos.get(i).length(), file.get("Size").getAsLong());
        }

        // The request count is captured first; delivering RESULT_OK must trigger a new fetch of
        // today's dashboard, so the count has to grow past it.
        int dashboardCalls = dashboardRequests();
        shadowOf(dash).receiveResult(opened.intent, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        waitFor(() -> dashboardRequests() > dashboardCalls);
    }

    // The form offline reads the cached form, stores the report and its photo paths; the count grows; sync sends it.
    @Test
    public void reportIsSavedOfflineAndSentBySync() throws Exception {
        Intent dashIntent = logIn();
        DashboardActivity dash = startDashboard(dashIntent);
        // Going offline after the dashboard has started means the form data is already cached, and
        // the form reads it from DBManager.
        setOffline();
        dash.findViewById(R.id.btnSubmitReport).performClick();
        SubmitReportActivity form = form(shadowOf(dash).getNextStartedActivityForResult().intent);
        // The status label reads "Offline" once the form has loaded from the cache.
        waitFor(() -> "Offline".equals(text(form, R.id.txtInternetStatus)));
        List<File> photos = fill(form);
        form.findViewById(R.id.btnSubmit).performClick();

        // Saving offline is synchronous: the form finishes and shows its toast without any
        // waiting.
        assertTrue(form.isFinishing());
        assertEquals("Offline data saved", ShadowToast.getTextOfLatestToast());
        DBManager db = new DBManager(app);
        db.open();
        List<SubmitDataObject> saved = db.getAllSubmitData();
        db.close();
        assertEquals(1, saved.size());
        JSONObject json = new JSONObject(saved.get(0).getJsonString());
        assertEquals(202, json.getInt("EnggID"));
        assertEquals("501", json.getString("SubActivityID"));
        assertEquals(401, json.getJSONArray("EquipUsage").getJSONObject(0).getInt("FleetId"));
        // Each image column holds the photo path with "newPath" appended; the blank trailing entry
        // that fill adds contributes nothing.
        assertEquals(photos.get(0).getPath() + "newPath", saved.get(0).getEggiImages());
        assertEquals(photos.get(1).getPath() + "newPath", saved.get(0).getRemarkImages());
        assertEquals(photos.get(2).getPath() + "newPath", saved.get(0).getAreaImages());
        // Nothing reached the server while offline.
        assertTrue(server.reports().isEmpty());

        // After an offline save the form starts the dashboard anew instead of returning a result
        // to it.
        Intent back = nextStarted(form);
        assertEquals(DashboardActivity.class.getName(), back.getComponent().getClassName());
        DashboardActivity again = start(DashboardActivity.class, back).get();
        // The new dashboard shows the number of stored reports, here the single offline one.
        assertEquals("1", text(again, R.id.txtOfflineRecordCount));
        setOnline();
        again.findViewById(R.id.cardSync).performClick();
        // The count falling to 0 shows that sync uploaded the stored row and deleted it.
        waitFor(() -> "0".equals(text(again, R.id.txtOfflineRecordCount)));
        JsonObject report = server.reports().get(0);
        assertEquals(202, report.getAsJsonObject("jsonData").get("EnggID").getAsInt());
        // Sync reads all three photos back from the stored paths and uploads them with the report.
        assertEquals(3, report.getAsJsonArray("Files").size());
    }

    // isValidate's messages in order (an offline form with no cached form has no work flag); empty comments ask to confirm.
    @Test
    public void formChecksEachFieldInOrderAndAsksBeforeEmptyComments() throws Exception {
        // Logging in first gives a session, but going offline before any dashboard runs leaves the
        // form with no cached data.
        Intent dashIntent = logIn();
        setOffline();
        // isFromDeatails false opens a new, empty form rather than one filled from a report.
        SubmitReportActivity bare = start(SubmitReportActivity.class,
                new Intent(app, SubmitReportActivity.class).putExtra("isFromDeatails", false)).get();
        // With no network and no cache the status reads "No data Available", and the flag spinner
        // stays empty, so the work-flag check fails first.
        waitFor(() -> "No data Available".equals(text(bare, R.id.txtInternetStatus)));
        submitSays(bare, "Please select work flag.");

        // Back online, the dashboard fetches the form data, and form() waits for the three flags,
        // so the flag check passes from here on.
        setOnline();
        DashboardActivity dash = startDashboard(dashIntent);
        dash.findViewById(R.id.btnSubmitReport).performClick();
        SubmitReportActivity form = form(shadowOf(dash).getNextStartedActivityForResult().intent);
        submitSays(form, "Enter engineer name");
        ((EditText) form.findViewById(R.id.spEngineer)).setText("Meera Joshi");
        submitSays(form, "Select Activity");
        // An attribute pick: an empty sub-activity id, attribute 11, and item "Footing" under
        // parent "Concrete"; the label shows "parent - item".
        pick(form, pickResult("", new ArrayList<>(Arrays.asList(11)), "Footing", "Concrete", ""));
        assertEquals("Concrete - Footing", text(form, R.id.selectActivity));
        submitSays(form, "Enter Quantity");
        ((EditText) form.findViewById(R.id.edtQualityEx)).setText("5");
        submitSays(form, "Please enter unit.");
        ((EditText) form.findViewById(R.id.edtUnit)).setText("m3");
        submitSays(form, "Add Manpower");
        // Rows go straight into the static list the form validates, instead of through the
        // manpower screen.
        SubmitReportActivity.manpowerUsages.add(new ManpowerUsage(302, "Sunil Gaikwad", "Helper", 8f, 0f));
        ((CheckBox) form.findViewById(R.id.chkEqpAvailable)).setChecked(true);
        submitSays(form, "Add Equipment");
        SubmitReportActivity.equipmentUsages.add(new EquipmentUsage(402, "MX-07 Concrete mixer", "", 4f, 0f));
        // Every other field now passes; the typed engineer name is still rejected because it was
        // never picked from the list.
        submitSays(form, "Enter valid engineer name");
        // Picking the same name through the engineer picker gives the form an engineer id.
        pick(form, R.id.spEngineer, "Meera Joshi");

        // With all three comments empty, the form asks for confirmation instead of sending.
        form.findViewById(R.id.btnSubmit).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("You have not entered Engineer Comment, Area of Concern & Remarks.", text(confirm, R.id.txtMessage));
        // Cancel dismisses the dialog and sends nothing.
        confirm.findViewById(R.id.txtCancel).performClick();
        assertFalse(confirm.isShowing());
        ((EditText) form.findViewById(R.id.edtEngineerComment)).setText("Pour done");
        ((EditText) form.findViewById(R.id.edtAreaOfConcern)).setText("None");
        // With only the remark still empty, the confirmation names just the remark.
        form.findViewById(R.id.btnSubmit).performClick();
        Dialog second = ShadowDialog.getLatestDialog();
        assertEquals("You have not entered Remark.", text(second, R.id.txtMessage));
        assertTrue(server.reports().isEmpty());
        // Save sends anyway, and the empty remark goes out as "".
        second.findViewById(R.id.txtSave).performClick();
        waitFor(form::isFinishing);
        JsonObject json = server.reports().get(0).getAsJsonObject("jsonData");
        // The attribute pick makes Type "Atr" and puts id 11 in AttributeList.
        assertEquals("Atr", json.get("Type").getAsString());
        assertEquals(11, json.getAsJsonArray("AttributeList").get(0).getAsInt());
        assertEquals("", json.get("DailyRemark").getAsString());
        // The flag spinner was never changed, so position 0 is sent as WorkFalgId 1.
        assertEquals(1, json.get("WorkFalgId").getAsInt());
    }

    // A dashboard row opens the details; a thumbnail opens the grid and its preview; Submit opens the filled form.
    @Test
    @SuppressWarnings("unchecked")
    public void reportDetailsShowTheReportAndReopenTheForm() throws Exception {
        DashboardActivity dash = startDashboard(logIn());
        dash.findViewById(R.id.btnSubmitReport).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(dash).getNextStartedActivityForResult();
        SubmitReportActivity form = form(opened.intent);
        fill(form);
        form.findViewById(R.id.btnSubmit).performClick();
        waitFor(form::isFinishing);
        // Handing the result back makes the dashboard reload its list, which then holds the new
        // report.
        shadowOf(dash).receiveResult(opened.intent, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        RecyclerView list = dash.findViewById(R.id.myrecy);
        waitFor(() -> list.getChildCount() == 1);
        // Tapping the row's clickable area starts the details activity, which nextStarted picks up
        // next.
        list.getChildAt(0).findViewById(R.id.cartItmClick).performClick();

        // The Volley dispatcher threads are counted before the details screen opens. The wait
        // below lets its request queue wind back down to that count before the views are read.
        long dispatchers = threads("com.android.volley.NetworkDispatcher");
        ReportDetailsActivity details = start(ReportDetailsActivity.class, nextStarted(dash)).get();
        waitFor(() -> "Meera Joshi".equals(text(details, R.id.txtEngineer)));
        waitFor(() -> threads("com.android.volley.NetworkDispatcher") <= dispatchers);
        assertEquals("Excavation", text(details, R.id.txtActivityName));
        // The expected quantity and its unit are joined with a space.
        assertEquals("12 m3", text(details, R.id.txtQuantityExp));
        assertEquals("Green", text(details, R.id.txtFlagName));
        assertEquals("Ravi Kumar", text(details, R.id.txtSupervisorName));
        assertEquals("Shuttering checked", text(details, R.id.txtEngineerCmt));
        assertEquals("1", text(details, R.id.txtManpower));
        // The hours are summed per report: manpower 8 normal + 2 overtime = 10.0, equipment 6 + 1
        // = 7.0.
        assertEquals("10.0", text(details, R.id.txtManpowerHrs));
        assertEquals("1", text(details, R.id.txtEquipment));
        assertEquals("7.0", text(details, R.id.txtEquipmentHrs));
        // Each list had one photo, so each counter reads "+ 1".
        assertEquals("+ 1", text(details, R.id.txtEngiImageCount));
        assertEquals("+ 1", text(details, R.id.txtAreaImageCount));
        assertEquals("+ 1", text(details, R.id.txtRemarkImageCount));
        RecyclerView manpower = details.findViewById(R.id.rvManpower);
        RecyclerView equipment = details.findViewById(R.id.rvEquipment);
        waitFor(() -> manpower.getChildCount() == 1 && equipment.getChildCount() == 1);
        assertEquals("Ramesh Yadav", text(manpower.getChildAt(0), R.id.name));
        assertEquals("EX-01 Excavator JCB 3DX", text(equipment.getChildAt(0), R.id.equipment));

        details.findViewById(R.id.imgAreaPhoto).performClick();
        Intent shown = nextStarted(details);
        // Files entry 2 is the concern-area part (order checked in the first test); the grid gets
        // the server base URL plus the stored file name.
        String stored = server.reports().get(0).getAsJsonArray("Files").get(2).getAsJsonObject().get("FileName").getAsString();
        assertEquals(server.baseUrl() + stored, ((ArrayList<ImagesObject>) shown.getSerializableExtra("imageObject")).get(0).imagePath);
        ShowImagesActivity images = start(ShowImagesActivity.class, shown).get();
        assertEquals("Area of Concern Images", text(images, R.id.txtTitle));
        RecyclerView grid = images.findViewById(R.id.rvImages);
        waitFor(() -> grid.getChildCount() == 1);
        grid.getChildAt(0).performClick();
        // Tapping a grid cell opens a preview dialog that holds the image view.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_imageview) != null);

        // Submit on the details screen finishes it and opens the form filled from the report.
        details.findViewById(R.id.btnSubmit).performClick();
        Intent refill = nextStarted(details);
        assertTrue(details.isFinishing());
        SubmitReportActivity again = form(refill);
        // The manpower counter turns to "1" once the form has loaded the report, so the other
        // fields are read only after that.
        waitFor(() -> "1".equals(text(again, R.id.imgCountManpower)));
        assertEquals("Meera Joshi", text(again, R.id.spEngineer));
        assertEquals("Slope near pier 3", text(again, R.id.edtAreaOfConcern));
        assertEquals("1", text(again, R.id.imgCountEquipment));
        assertTrue(((CheckBox) again.findViewById(R.id.chkEqpAvailable)).isChecked());
        // Position 2 is the flag fill chose, restored from the report.
        assertEquals(2, ((Spinner) again.findViewById(R.id.flagSpinner)).getSelectedItemPosition());
        // The static manpower list is refilled from the report, with the same employee id 301.
        assertEquals(301, SubmitReportActivity.manpowerUsages.get(0).Id);
    }

    /**
     * Starts the form and waits until the flag spinner has all three entries, which shows the form
     * data has loaded from the server or the cache.
     */
    private SubmitReportActivity form(Intent intent) throws Exception {
        SubmitReportActivity form = start(SubmitReportActivity.class, intent).get();
        Spinner flags = form.findViewById(R.id.flagSpinner);
        waitFor(() -> flags.getAdapter() != null && flags.getAdapter().getCount() == 3);
        return form;
    }

    /** Fills every field as a user does (Green, Meera Joshi, Excavation, 12 m3, one row each, comments, a photo in each list). */
    private List<File> fill(SubmitReportActivity form) throws Exception {
        ((Spinner) form.findViewById(R.id.flagSpinner)).setSelection(2);
        pick(form, R.id.spEngineer, "Meera Joshi");
        // A sub-activity pick: id 501 with unit m3 and no attribute names.
        pick(form, pickResult("501", new ArrayList<>(), null, null, "m3"));
        ((EditText) form.findViewById(R.id.edtQualityEx)).setText("12");
        SubmitReportActivity.manpowerUsages.add(new ManpowerUsage(301, "Ramesh Yadav", "Mason", 8f, 2f));
        ((CheckBox) form.findViewById(R.id.chkEqpAvailable)).setChecked(true);
        SubmitReportActivity.equipmentUsages.add(new EquipmentUsage(401, "EX-01 Excavator JCB 3DX", "Digging", 6f, 1f));
        ((EditText) form.findViewById(R.id.edtEngineerComment)).setText("Shuttering checked");
        ((EditText) form.findViewById(R.id.edtAreaOfConcern)).setText("Slope near pier 3");
        ((EditText) form.findViewById(R.id.edtRemarks)).setText("Rain after 4 pm");
        List<File> photos = new ArrayList<>();
        // One photo per list, in the order engineer, remarks, area, which is the order the Files
        // parts are checked in.
        for (ArrayList<ImagesObject> images : Arrays.asList(SubmitReportActivity.engineerImageList,
                SubmitReportActivity.remarksImageList, SubmitReportActivity.areaImageList)) {
            // The index goes into both the name and the width (4, 5, 6 pixels), so the three PNGs
            // differ in size and the Size checks can tell them apart.
            File file = new File(app.getCacheDir(), "photo" + photos.size() + ".png");
            ImageIO.write(new BufferedImage(4 + photos.size(), 4, BufferedImage.TYPE_INT_RGB), "png", file);
            ImagesObject photo = new ImagesObject();
            photo.imagePath = file.getPath();
            photo.isImage = true;
            // A trailing entry with an empty path and isImage unset goes after each photo.
            ImagesObject add = new ImagesObject();
            add.imagePath = "";
            images.add(photo);
            images.add(add);
            photos.add(file);
        }
        return photos;
    }

    /** The result SelectActivity sets: a sub-activity id with its unit, or picked attribute ids with their names. */
    private static Intent pickResult(String subId, ArrayList<Integer> ids, String item, String parent, String unit) {
        ArrayList<String> items = new ArrayList<>();
        ArrayList<String> parents = new ArrayList<>();
        // Names are only added for attribute picks; a sub-activity pick passes null and sends
        // empty name lists.
        if (item != null) {
            items.add(item);
            parents.add(parent);
        }
        // subActivityName is "Excavation" for a non-empty id and "" otherwise; subId must not be
        // null, because isEmpty is called on it.
        return new Intent().putExtra("subActivityID", subId).putExtra("ArrayList", (Serializable) ids)
                .putExtra("ArrayListString", items).putExtra("ArrayListMainActivity", parents)
                .putExtra("Unit", unit).putExtra("subActivityName", subId.isEmpty() ? "" : "Excavation");
    }

    /**
     * The click must open SelectActivity for a result; the given intent is then delivered as its
     * RESULT_OK reply.
     */
    private void pick(SubmitReportActivity form, Intent result) {
        form.findViewById(R.id.rlActivity).performClick();
        Intent select = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(SelectActivity.class.getName(), select.getComponent().getClassName());
        shadowOf(form).receiveResult(select, Activity.RESULT_OK, result);
    }

    /**
     * Validation failures show their toast synchronously, so the latest toast is read straight
     * after the click.
     */
    private void submitSays(SubmitReportActivity form, String message) {
        form.findViewById(R.id.btnSubmit).performClick();
        assertEquals(message, ShadowToast.getTextOfLatestToast());
    }

    /**
     * Counts the dashboard's fetches of today's reports for user 1.
     */
    private int dashboardRequests() {
        return (int) server.requests().stream().filter(r -> r.contains("/api/Report/Dashboard?id=1&type=today")).count();
    }

    /**
     * Reports a connected Wi-Fi network as active, the opposite of the base class's setOffline.
     */
    private void setOnline() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }
}
