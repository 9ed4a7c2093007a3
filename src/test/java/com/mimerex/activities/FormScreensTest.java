/*
 * Drives the report form and the screens it opens: the activity picker, manpower and equipment
 * usage, the add-employee and add-equipment screens, and photo upload. Each test enters the form
 * through openForm. open() then clicks a view, reads the intent that click started, and launches
 * the class that intent names. It records the intent in lastStarted so that returnResult can later
 * hand the child's result back to its parent. Picks come back either in result intents or in
 * static lists on SubmitReportActivity, which the tests read directly. Offline cases compare
 * server.requests() sizes before and after, to show that no request was made.
 */
package com.mimerex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.mimerex.AppTestBase;
import com.mimerex.R;
import com.mimerex.objects.EquipmentUsage;
import com.mimerex.objects.ImagesObject;
import com.mimerex.objects.ManpowerUsage;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;

import javax.imageio.ImageIO;

/** The report form's activity, manpower, equipment and photo screens. */
public class FormScreensTest extends AppTestBase {

    /**
     * Kept in a field so that later steps can call form.pause().resume(), which refreshes the
     * count labels, and can reach form.get() after child screens have returned.
     */
    private ActivityController<SubmitReportActivity> form;
    /**
     * Intent of the child most recently started by open(). Robolectric's receiveResult finds the
     * pending request by this intent, so returnResult only works for the child that open() started
     * last.
     */
    private Intent lastStarted;

    /**
     * Logs in, opens the dashboard and taps Submit Report. It then starts the form from the intent
     * that tap produced and waits until the form has loaded.
     */
    private SubmitReportActivity openForm(boolean offline) throws Exception {
        DashboardActivity dash = startDashboard(logIn());
        // Going offline after the dashboard is up but before the form starts puts the form itself
        // in offline mode. The offline tests then expect cached data and no server requests.
        if (offline) {
            setOffline();
        }
        dash.findViewById(R.id.btnSubmitReport).performClick();
        form = start(SubmitReportActivity.class, nextStarted(dash));
        final Spinner flags = form.get().findViewById(R.id.flagSpinner);
        // The flag spinner gaining an adapter is taken as the sign that the form's data has
        // arrived. Every test body assumes the form is ready by this point.
        waitFor(() -> flags.getAdapter() != null);
        return form.get();
    }

    /**
     * The unchecked cast lets each caller choose T through the variable it assigns to. If the
     * started activity is of another class, that assignment throws ClassCastException.
     */
    @SuppressWarnings("unchecked")
    private <T extends Activity> T open(Activity from, int viewId) throws Exception {
        from.findViewById(viewId).performClick();
        lastStarted = nextStarted(from);
        // The class comes from the intent's component, so the test runs whatever screen the click
        // really launched, not a class it assumed.
        Class<T> type = (Class<T>) Class.forName(lastStarted.getComponent().getClassName());
        return start(type, lastStarted).get();
    }

    /**
     * Asserts the child has finished, then passes its result code and intent to the parent, as
     * onActivityResult would receive them. It must follow an open() of that same child, because it
     * reads lastStarted; scan and crop deliver their results themselves.
     */
    private void returnResult(Activity from, Activity to) {
        assertTrue(from.isFinishing());
        shadowOf(to).receiveResult(lastStarted, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    /**
     * Lays out the list before asking for a holder. Rows that are not yet bound give a null
     * holder, and reading itemView from it would throw.
     */
    private static View row(RecyclerView rv, int position) {
        layout(rv);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * The box is pressed for the length of the click, as a real touch would leave it, so code that
     * checks isPressed treats the click as a user tap. The layout afterwards rebinds the rows, so
     * the next row() lookup sees the new state.
     */
    private static void tick(RecyclerView rv, int position) {
        CheckBox box = row(rv, position).findViewById(R.id.chkActivity);
        box.setPressed(true);
        box.performClick();
        box.setPressed(false);
        layout(rv);
    }

    /**
     * The sub-activity list sits inside the linSubSelectActivity container, which the Sub Activity
     * tab shows.
     */
    private static RecyclerView subActivities(Activity select) {
        return select.findViewById(R.id.linSubSelectActivity).findViewById(R.id.rvSubActivity);
    }

    // Activity tab, searchable dialog with one tick per activity, several activities back on the form.
    @Test
    public void activityTabReturnsOneSubActivityPerActivity() throws Exception {
        SubmitReportActivity f = openForm(false);
        SelectActivity select = open(f, R.id.rlActivity);
        final RecyclerView rv = select.findViewById(R.id.rvActivities);
        // Two rows means both activities have loaded. Submitting before anything is ticked must
        // give the validation toast.
        waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 2);
        select.findViewById(R.id.btnSubmit).performClick();
        assertEquals("Please select at least one Activity", ShadowToast.getTextOfLatestToast());

        // Footing ticked, then a search that shows only Pier in its row: Save stores nothing.
        row(rv, 0).performClick();
        // The dialog just opened by the row click is the latest one, and that dialog holds the
        // activity's own sub-activity list.
        Dialog searched = ShadowDialog.getLatestDialog();
        final RecyclerView pier = searched.findViewById(R.id.rvProject);
        tick(pier, 0);
        ((EditText) searched.findViewById(R.id.edtSearch)).setText("Pi");
        // With "Pi" as the search, the filtered adapter holds one row.
        waitFor(() -> pier.getAdapter().getItemCount() == 1);
        searched.findViewById(R.id.txtSave).performClick();
        assertEquals("Concrete", text(row(rv, 0), R.id.txtActivity));

        row(rv, 0).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        final RecyclerView items = dialog.findViewById(R.id.rvProject);
        // Unfiltered, Concrete offers three sub-activities.
        assertEquals(3, items.getAdapter().getItemCount());
        ((EditText) dialog.findViewById(R.id.edtSearch)).setText("De");
        waitFor(() -> items.getAdapter().getItemCount() == 1);
        tick(items, 0);
        ((EditText) dialog.findViewById(R.id.edtSearch)).setText("");
        waitFor(() -> items.getAdapter().getItemCount() == 3);
        tick(items, 1);
        dialog.findViewById(R.id.txtSave).performClick();

        row(rv, 1).performClick();
        dialog = ShadowDialog.getLatestDialog();
        tick((RecyclerView) dialog.findViewById(R.id.rvProject), 1);
        dialog.findViewById(R.id.txtSave).performClick();
        assertEquals("Concrete - Pier", text(row(rv, 0), R.id.txtActivity));

        select.findViewById(R.id.btnSubmit).performClick();
        Intent result = shadowOf(select).getResultIntent();
        // One id comes back per activity row, in row order: Concrete - Pier gives 12 and
        // Reinforcement - Bending gives 22. The sub-activity id is empty because the Activity tab
        // was used.
        assertEquals(Arrays.asList(12, 22), result.getIntegerArrayListExtra("ArrayList"));
        assertEquals("", result.getStringExtra("subActivityID"));
        returnResult(select, f);
        // The form lists each activity and its sub-activity on a line of its own.
        assertEquals("Concrete - Pier\nReinforcement - Bending", text(f, R.id.selectActivity));
    }

    // Activity picker rules: the sub-activity result shape (id and unit), a tick kept through searches, and Back returning an empty pick.
    @Test
    public void subActivityTabReturnsOneSubActivityWithItsUnitAndBackReturnsNothing() throws Exception {
        SubmitReportActivity f = openForm(false);
        SelectActivity select = open(f, R.id.rlActivity);
        final RecyclerView atr = select.findViewById(R.id.rvActivities);
        waitFor(() -> atr.getAdapter() != null);
        // Switches to the Sub Activity tab, which has its own list and its own search field.
        select.findViewById(R.id.btnSubActivity).performClick();
        final RecyclerView rv = subActivities(select);
        waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 2);
        select.findViewById(R.id.btnSubmit).performClick();
        assertEquals("Please select at least one Subactivity", ShadowToast.getTextOfLatestToast());
        tick(rv, 1);
        ((EditText) select.findViewById(R.id.edtSearchactivity)).setText("exc");
        // The "exc" search hides the ticked row. Submitting then gives the same toast, so a tick
        // on a hidden row does not count.
        waitFor(() -> rv.getAdapter().getItemCount() == 1);
        // Resetting clears the last toast, so the assertion below can only pass if a new toast
        // with that text was shown.
        ShadowToast.reset();
        select.findViewById(R.id.btnSubmit).performClick();
        assertEquals("Please select at least one Subactivity", ShadowToast.getTextOfLatestToast());
        ((EditText) select.findViewById(R.id.edtSearchactivity)).setText("Shu");
        // The wait is on the row's text, because a count alone would not tell which row is
        // showing.
        waitFor(() -> "Shuttering".equals(text(row(rv, 0), R.id.txtActivity)));
        select.findViewById(R.id.btnSubmit).performClick();
        Intent result = shadowOf(select).getResultIntent();
        // Here the result is a single id sent as the string "502", and the activity list is empty.
        // This is the reverse of the Activity tab's result shape.
        assertEquals("502", result.getStringExtra("subActivityID"));
        assertTrue(result.getIntegerArrayListExtra("ArrayList").isEmpty());
        returnResult(select, f);
        assertEquals("SubActivity Selected:\nShuttering", text(f, R.id.selectActivity));
        // The unit comes back in the result, fills the unit field, and locks that field against
        // editing.
        assertEquals("m2", text(f, R.id.edtUnit));
        assertFalse(f.findViewById(R.id.edtUnit).isEnabled());

        select = open(f, R.id.rlActivity);
        // Reopening the picker passes the current pick in under "SubActivityID". That key is
        // spelled differently from the result's "subActivityID".
        assertEquals("502", lastStarted.getStringExtra("SubActivityID"));
        // Back returns a result that the form takes as an empty pick: the activity label and the
        // unit both return to their defaults.
        select.onBackPressed();
        returnResult(select, f);
        assertEquals("Select Activity", text(f, R.id.selectActivity));
        assertEquals("", text(f, R.id.edtUnit));
    }

    // Activity picker rule: offline, both tabs are read from the SQLite cache without asking the server.
    @Test
    public void selectActivityReadsTheCacheOffline() throws Exception {
        SubmitReportActivity f = openForm(true);
        // Snapshot taken after the form has opened, so the comparison at the end counts only what
        // the picker asked for.
        int asked = server.requests().size();
        SelectActivity select = open(f, R.id.rlActivity);
        RecyclerView rv = select.findViewById(R.id.rvActivities);
        // No waitFor is used here. The cached list is already bound once the screen has started.
        assertEquals("Reinforcement", text(row(rv, 1), R.id.txtActivity));
        select.findViewById(R.id.btnSubActivity).performClick();
        rv = subActivities(select);
        tick(rv, 0);
        select.findViewById(R.id.btnSubmit).performClick();
        // Cached sub-activity row 0 gives id "501" with unit "m3".
        assertEquals("501", shadowOf(select).getResultIntent().getStringExtra("subActivityID"));
        assertEquals("m3", shadowOf(select).getResultIntent().getStringExtra("Unit"));
        assertEquals(asked, server.requests().size());
    }

    /**
     * Spinner positions stand for hours, as the assertions show: position 8 stores normalHr 8. In
     * edit mode btnAdd is labelled Save and updates the row being edited instead of adding one.
     */
    private static void add(Activity screen, int normal, int ot) {
        ((Spinner) screen.findViewById(R.id.spHours)).setSelection(normal);
        ((Spinner) screen.findViewById(R.id.spOTHours)).setSelection(ot);
        screen.findViewById(R.id.btnAdd).performClick();
    }

    // Server employees picked, rows added, edited and deleted; the form counts them.
    @Test
    public void manpowerRowsAreAddedEditedAndDeleted() throws Exception {
        SubmitReportActivity f = openForm(false);
        ManpowerUsageActivity usage = open(f, R.id.rlManpowerUsage);
        pick(usage, R.id.edtEngg, "Ramesh Yadav");
        ((EditText) usage.findViewById(R.id.edtRemark)).setText("Shuttering");
        add(usage, 8, 2);
        assertEquals("Added Successfully", ShadowToast.getTextOfLatestToast());
        pick(usage, R.id.edtEngg, "Prakash More");
        add(usage, 6, 0);
        // This is the live static list. The assertions further down rely on it being changed in
        // place, not replaced, after edits and deletes.
        ArrayList<ManpowerUsage> rows = SubmitReportActivity.manpowerUsages;
        assertEquals(2, rows.size());
        // Ramesh Yadav is stored with the server's Id 301, and Prakash More with 303.
        assertEquals(301, rows.get(0).Id);
        assertEquals(8f, rows.get(0).normalHr, 0);
        assertEquals(2f, rows.get(0).otHr, 0);

        RecyclerView rv = usage.findViewById(R.id.rvManpower);
        // Edit loads the row back into the fields and relabels the add button as Save.
        row(rv, 1).findViewById(R.id.lytEdit).performClick();
        assertEquals("Prakash More", text(usage, R.id.edtEngg));
        assertEquals("Save", text(usage, R.id.btnAdd));
        // Saving replaces row 1 in place, so the size stays 2 and the Id stays 303 while the hours
        // become 9.
        add(usage, 9, 1);
        assertEquals("Edit Successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(2, rows.size());
        assertEquals(303, rows.get(1).Id);
        assertEquals(9f, rows.get(1).normalHr, 0);

        // Deleting row 0 moves Prakash More up to index 0.
        row(rv, 0).findViewById(R.id.lytDelete).performClick();
        assertEquals(1, rows.size());
        assertEquals(303, rows.get(0).Id);
        usage.findViewById(R.id.btnSubmit).performClick();
        assertTrue(usage.isFinishing());
        // The count label is read after a resume, where the form is expected to recompute it from
        // the static list.
        form.pause().resume();
        assertEquals("1", text(f, R.id.imgCountManpower));
    }

    // Manpower rules: no name, unknown name (also after an add), missing hours, 24-hour cap, duplicates on add and on edit.
    @Test
    public void manpowerAddRefusesBadRows() throws Exception {
        SubmitReportActivity f = openForm(false);
        ManpowerUsageActivity usage = open(f, R.id.rlManpowerUsage);
        final AutoCompleteTextView name = usage.findViewById(R.id.edtEngg);
        // Waits until the name list holds a known entry, so the "valid name" check below runs
        // against loaded data.
        waitFor(() -> position(name, "Ramesh Yadav") >= 0);
        add(usage, 8, 0);
        assertEquals("Enter employee name", ShadowToast.getTextOfLatestToast());
        name.setText("Nobody Known");
        add(usage, 8, 0);
        assertEquals("Enter valid employee name", ShadowToast.getTextOfLatestToast());
        pick(usage, R.id.edtEngg, "Ramesh Yadav");
        // OT hours alone are refused: normal hours must be above zero.
        add(usage, 0, 4);
        assertEquals("Please select hours.", ShadowToast.getTextOfLatestToast());
        add(usage, 16, 9);
        assertEquals("Please enter correct working hours.", ShadowToast.getTextOfLatestToast());
        assertTrue(SubmitReportActivity.manpowerUsages.isEmpty());
        add(usage, 16, 8);
        // Even after a successful add, a typed name that is not in the list is still refused.
        name.setText("Zubin Mehta");
        add(usage, 8, 0);
        assertEquals("Enter valid employee name", ShadowToast.getTextOfLatestToast());
        pick(usage, R.id.edtEngg, "Sunil Gaikwad");
        add(usage, 8, 0);
        // Ramesh Yadav is already in the list, so a second add of him gives "Already Added" and
        // the row count stays at 2.
        pick(usage, R.id.edtEngg, "Ramesh Yadav");
        add(usage, 4, 0);
        assertEquals("Already Added", ShadowToast.getTextOfLatestToast());
        assertEquals(2, SubmitReportActivity.manpowerUsages.size());

        RecyclerView rv = usage.findViewById(R.id.rvManpower);
        // While editing row 1 (Sunil Gaikwad), choosing Ramesh Yadav clashes with row 0. Keeping
        // the row's own name is allowed, and its hours change to 10.
        row(rv, 1).findViewById(R.id.lytEdit).performClick();
        pick(usage, R.id.edtEngg, "Ramesh Yadav");
        add(usage, 8, 0);
        assertEquals("Already Added", ShadowToast.getTextOfLatestToast());
        pick(usage, R.id.edtEngg, "Sunil Gaikwad");
        add(usage, 10, 0);
        assertEquals("Edit Successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(10f, SubmitReportActivity.manpowerUsages.get(1).normalHr, 0);
        assertEquals(2, SubmitReportActivity.manpowerUsages.size());
    }

    private void scan(Activity screen, String json) {
        // Codes are Base64 of UTF-8 JSON. scanCode is used directly for raw codes that skip this
        // encoding.
        scanCode(screen, Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8)));
    }

    private void scanCode(Activity screen, String code) {
        // Camera permission is granted first; the click is then expected to start the scanner at
        // once, which the next line checks.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        screen.findViewById(R.id.imgBarcode).performClick();
        ShadowActivity.IntentForResult scanner = shadowOf(screen).getNextStartedActivityForResult();
        // receiveResult matches the result by intent alone, so the scanner's request code is
        // checked separately here. The scanned text is returned under "SCAN_RESULT".
        assertEquals(0x0000c0de, scanner.requestCode);
        shadowOf(screen).receiveResult(scanner.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
    }

    // A Base64 JSON code with Name and Id fills the employee.
    @Test
    public void manpowerQrCodeFillsTheEmployee() throws Exception {
        ManpowerUsageActivity usage = open(openForm(false), R.id.rlManpowerUsage);
        // The Id arrives as the string "302" and is stored as the int 302.
        scan(usage, "{\"Name\":\"Sunil Gaikwad\",\"Id\":\"302\"}");
        assertEquals("Sunil Gaikwad", text(usage, R.id.edtEngg));
        add(usage, 8, 0);
        assertEquals(302, SubmitReportActivity.manpowerUsages.get(0).Id);
        assertEquals("Sunil Gaikwad", SubmitReportActivity.manpowerUsages.get(0).name);
    }

    // Employee QR rules: JSON without the keys, a product barcode and non-JSON codes are refused.
    @Test
    public void otherQrCodesAreRefused() throws Exception {
        SubmitReportActivity f = openForm(false);
        ManpowerUsageActivity usage = open(f, R.id.rlManpowerUsage);
        // Well-formed JSON that lacks the Name and Id keys gets the shorter "Invalid QR code"
        // message.
        scan(usage, "{\"EmpName\":\"Sunil Gaikwad\"}");
        assertEquals("Invalid QR code", ShadowToast.getTextOfLatestToast());
        // Codes that do not decode to JSON get "please try again". This covers the raw product
        // barcode, the Base64 plain text and the malformed JSON below.
        scanCode(usage, "4006381333931");
        assertEquals("Invalid QR code please try again", ShadowToast.getTextOfLatestToast());
        scan(usage, "Sunil Gaikwad 302");
        assertEquals("Invalid QR code please try again", ShadowToast.getTextOfLatestToast());
        // The toast text repeats, so it is reset to prove the malformed JSON raised a toast of its
        // own.
        ShadowToast.reset();
        // The missing comma makes this JSON unparseable.
        scan(usage, "{\"Name\":\"Sunil Gaikwad\" \"Id\":\"302\"}");
        assertEquals("Invalid QR code please try again", ShadowToast.getTextOfLatestToast());
        // None of the refused codes fills the name field.
        assertEquals("", text(usage, R.id.edtEngg));
    }

    // Designations and companies load, the employee is posted and can then be picked.
    @Test
    public void addedEmployeeCanThenBePicked() throws Exception {
        ManpowerUsageActivity usage = open(openForm(false), R.id.rlManpowerUsage);
        AddManpowerActivity add = open(usage, R.id.imgAddManpower);
        final Spinner designation = add.findViewById(R.id.spnDesignation);
        final Spinner company = add.findViewById(R.id.spnCompany);
        waitFor(() -> designation.getCount() == 4 && company.getCount() == 3);
        ((EditText) add.findViewById(R.id.edtEmpName)).setText("Vijay Shinde");
        // A name alone is not enough: the designation is checked before the post is made.
        add.findViewById(R.id.btnSubmit).performClick();
        assertEquals("Please select designation", ShadowToast.getTextOfLatestToast());
        designation.setSelection(3);
        company.setSelection(2);
        // Idling the main looper delivers the pending spinner selection callbacks before Submit
        // reads the choices.
        shadowOf(Looper.getMainLooper()).idle();
        add.findViewById(R.id.btnSubmit).performClick();
        // The post completes asynchronously, so the test waits for the screen to finish before
        // reading its toast.
        waitFor(add::isFinishing);
        assertEquals("Employee added successfully", ShadowToast.getTextOfLatestToast());
        // Once the result is back on the usage screen, the new employee is offered in the name
        // list.
        returnResult(add, usage);
        pick(usage, R.id.edtEngg, "Vijay Shinde");
        add(usage, 8, 0);
        // The server gives the new employee Id 304.
        assertEquals(304, SubmitReportActivity.manpowerUsages.get(0).Id);
    }

    // Activity picker rule: when the server refuses the sub-activity list, a search and Submit still answer.
    @Test
    public void refusedSubActivityListLeavesSearchAndSubmitWorking() throws Exception {
        SubmitReportActivity f = openForm(false);
        // Storing an expired token before the picker opens makes its list requests come back
        // Unauthorized.
        prefs().edit().putString("Token", "expired").commit();
        SelectActivity select = open(f, R.id.rlActivity);
        waitForToast("Unauthorized");
        // The reset makes the second waitForToast depend on a new toast from the sub-activity tab.
        ShadowToast.reset();
        select.findViewById(R.id.btnSubActivity).performClick();
        waitForToast("Unauthorized");
        ((EditText) select.findViewById(R.id.edtSearchactivity)).setText("ex");
        select.findViewById(R.id.btnSubmit).performClick();
        assertEquals("Please select at least one Subactivity", ShadowToast.getTextOfLatestToast());
    }

    private EquipmentUsageActivity openEquipmentUsage() throws Exception {
        SubmitReportActivity f = openForm(false);
        // The equipment row stays hidden until the equipment-available box is ticked.
        assertEquals(View.GONE, f.findViewById(R.id.rlEquipmentUsage).getVisibility());
        f.findViewById(R.id.chkEqpAvailable).performClick();
        return open(f, R.id.rlEquipmentUsage);
    }

    // Equipment picked from the list and by QR code, edited, deleted and counted.
    @Test
    public void equipmentRowsComeFromTheListAndFromQrCodes() throws Exception {
        EquipmentUsageActivity usage = openEquipmentUsage();
        pick(usage, R.id.EdtEqup, "EX-01 Excavator JCB 3DX");
        add(usage, 8, 1);
        // Unlike the employee code, EquipAutoID here is a JSON number.
        scan(usage, "{\"EquipDetails\":\"MX-07 Concrete mixer\",\"EquipAutoID\":402}");
        assertEquals("MX-07 Concrete mixer", text(usage, R.id.EdtEqup));
        add(usage, 6, 0);
        RecyclerView rv = usage.findViewById(R.id.rvEquipment);
        // Edits row 0 (EX-01, id 401) to 10 normal and 2 OT hours. The delete below then removes
        // the mixer row, leaving only 401.
        row(rv, 0).findViewById(R.id.lytEdit).performClick();
        add(usage, 10, 2);
        assertEquals("Edit Successfully", ShadowToast.getTextOfLatestToast());
        row(rv, 1).findViewById(R.id.lytDelete).performClick();
        ArrayList<EquipmentUsage> rows = SubmitReportActivity.equipmentUsages;
        assertEquals(1, rows.size());
        assertEquals(401, rows.get(0).equi_id);
        assertEquals(10f, rows.get(0).equip_normal, 0);
        usage.findViewById(R.id.btnSubmit).performClick();
        form.pause().resume();
        assertEquals("1", text(form.get(), R.id.imgCountEquipment));
    }

    // Equipment rules: the equipment screen's own name check (also after an add), QR keys and a product barcode.
    @Test
    public void equipmentRefusesUnknownEquipmentAndManpowerCodes() throws Exception {
        EquipmentUsageActivity usage = openEquipmentUsage();
        final AutoCompleteTextView name = usage.findViewById(R.id.EdtEqup);
        waitFor(() -> position(name, "MX-07 Concrete mixer") >= 0);
        // An employee name is refused in the equipment field, which checks against its own
        // equipment list.
        name.setText("Ramesh Yadav");
        add(usage, 8, 0);
        assertEquals("Enter valid equipment name", ShadowToast.getTextOfLatestToast());
        // An employee code, with the Name and Id keys, lacks the equipment keys and gets "Invalid
        // QR code".
        scan(usage, "{\"Name\":\"Ramesh Yadav\",\"Id\":\"301\"}");
        assertEquals("Invalid QR code", ShadowToast.getTextOfLatestToast());
        // A non-numeric EquipAutoID such as "CR-02" is refused in the same way as an undecodable
        // code.
        scan(usage, "{\"EquipDetails\":\"CR-02 Crane 50T\",\"EquipAutoID\":\"CR-02\"}");
        assertEquals("Invalid QR code please try again", ShadowToast.getTextOfLatestToast());
        scanCode(usage, "4006381333931");
        assertEquals("Invalid QR code please try again", ShadowToast.getTextOfLatestToast());
        // After the failed scans the field still holds the refused name, so this add stores
        // nothing.
        add(usage, 8, 0);
        assertTrue(SubmitReportActivity.equipmentUsages.isEmpty());
        pick(usage, R.id.EdtEqup, "EX-01 Excavator JCB 3DX");
        add(usage, 8, 0);
        // After a valid add, an unlisted name is still refused, and the list keeps its single row.
        name.setText("Bobcat S70");
        add(usage, 8, 0);
        assertEquals("Enter valid equipment name", ShadowToast.getTextOfLatestToast());
        assertEquals(1, SubmitReportActivity.equipmentUsages.size());
    }

    // Types and companies load, validation messages, the equipment is posted and can then be picked.
    @Test
    public void addedEquipmentCanThenBePicked() throws Exception {
        EquipmentUsageActivity usage = openEquipmentUsage();
        AddEquipmentActivity add = open(usage, R.id.imgAddEquipment);
        final Spinner type = add.findViewById(R.id.EquipTypeSpinner);
        final Spinner company = add.findViewById(R.id.CompanyNameSpinner);
        waitFor(() -> type.getCount() == 3 && company.getCount() == 2);
        // Pairs of expected toast and field value, in the order the screen checks its fields.
        String[][] fields = {{"Enter equipment company code", "CR-02"}, {"Enter equipment details", "CR-02 Crane 50T"},
                {"Enter equipment make", "Tata"}, {"Enter equipment model year", "2022"}};
        int[] ids = {R.id.edtequiCompany, R.id.edtEqipDetails, R.id.edtEqipMake, R.id.edtEqipModelYear};
        // Each Submit reports the first empty field, which is then filled. Four rounds therefore
        // prove the check order: company code, details, make, model year.
        for (int i = 0; i < ids.length; i++) {
            add.findViewById(R.id.btnSubmit).performClick();
            assertEquals(fields[i][0], ShadowToast.getTextOfLatestToast());
            ((EditText) add.findViewById(ids[i])).setText(fields[i][1]);
        }
        type.setSelection(2);
        company.setSelection(1);
        // Delivers the spinner selection callbacks before Submit reads them.
        shadowOf(Looper.getMainLooper()).idle();
        add.findViewById(R.id.btnSubmit).performClick();
        waitFor(add::isFinishing);
        assertEquals("Equipment details add successfully...", ShadowToast.getTextOfLatestToast());
        returnResult(add, usage);
        pick(usage, R.id.EdtEqup, "CR-02 Crane 50T");
        add(usage, 8, 0);
        // The server gives the new equipment id 403.
        assertEquals(403, SubmitReportActivity.equipmentUsages.get(0).equi_id);
    }

    // Manpower and equipment offline: names come from the cached form and adding new ones is refused.
    @Test
    public void usageScreensReadTheCachedFormOffline() throws Exception {
        SubmitReportActivity f = openForm(true);
        int asked = server.requests().size();
        ManpowerUsageActivity manpower = open(f, R.id.rlManpowerUsage);
        pick(manpower, R.id.edtEngg, "Prakash More");
        add(manpower, 8, 0);
        // Offline, Prakash More comes from the cached form with the same Id 303 as online.
        assertEquals(303, SubmitReportActivity.manpowerUsages.get(0).Id);
        shadowOf(manpower).clearNextStartedActivities();
        manpower.findViewById(R.id.imgAddManpower).performClick();
        assertEquals("You are offline mode so you can't added", ShadowToast.getTextOfLatestToast());
        // Offline, the add button shows the toast and starts no screen.
        assertEquals(null, nextStarted(manpower));

        f.findViewById(R.id.chkEqpAvailable).performClick();
        EquipmentUsageActivity equipment = open(f, R.id.rlEquipmentUsage);
        pick(equipment, R.id.EdtEqup, "MX-07 Concrete mixer");
        add(equipment, 8, 0);
        assertEquals(402, SubmitReportActivity.equipmentUsages.get(0).equi_id);
        // The same toast text is expected again, so it is cleared first.
        ShadowToast.reset();
        equipment.findViewById(R.id.imgAddEquipment).performClick();
        assertEquals("You are offline mode so you can't added", ShadowToast.getTextOfLatestToast());
        assertEquals(null, nextStarted(equipment));
        // Neither usage screen nor either add button sent a request while offline.
        assertEquals(asked, server.requests().size());
    }

    // Adding employees and equipment offline: the add screens say there is no internet and ask nothing.
    @Test
    public void addScreensSayNoInternetWhenTheNetworkDrops() throws Exception {
        SubmitReportActivity f = openForm(false);
        ManpowerUsageActivity manpower = open(f, R.id.rlManpowerUsage);
        manpower.findViewById(R.id.imgAddManpower).performClick();
        // The add screens' intents are captured but not started, so they can be started after the
        // network drops.
        Intent addManpower = nextStarted(manpower);
        f.findViewById(R.id.chkEqpAvailable).performClick();
        EquipmentUsageActivity equipment = open(f, R.id.rlEquipmentUsage);
        equipment.findViewById(R.id.imgAddEquipment).performClick();
        Intent addEquipment = nextStarted(equipment);
        // Waits until four requests naming SubmitReportForm have been seen. This lets the earlier
        // loads finish, so the request snapshot below stays stable.
        waitFor(() -> server.requests().stream().filter(r -> r.contains("SubmitReportForm")).count() == 4);
        setOffline();
        int asked = server.requests().size();
        // Starting each add screen offline shows the no-internet toast and sends no request.
        start(AddManpowerActivity.class, addManpower);
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        start(AddEquipmentActivity.class, addEquipment);
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
        assertEquals(asked, server.requests().size());
    }

    /**
     * The add-image cell is the adapter's last item, so the list holds the photos plus one
     * trailing cell. Nine photos therefore give ten entries.
     */
    private void tapAdd(Activity screen) {
        RecyclerView rv = screen.findViewById(R.id.rvImages);
        row(rv, rv.getAdapter().getItemCount() - 1).findViewById(R.id.txtAddImage).performClick();
    }

    private void addFromGallery(Activity screen) throws Exception {
        File png = new File(app.getCacheDir(), "site.png");
        // A small 40 x 30 PNG is written to the app cache to serve as the gallery pick. It has one
        // pixel set, so it is not blank.
        BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        image.setRGB(5, 5, 0xff8800);
        ImageIO.write(image, "png", png);
        tapAdd(screen);
        ShadowDialog.getLatestDialog().findViewById(R.id.imageViewADPPGallery).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        // Answers the ACTION_PICK request with a file Uri. The screen is then expected to start
        // the crop step, which crop() picks up.
        shadowOf(screen).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        crop(screen);
    }

    /**
     * Runs the real UCropActivity on the intent the screen started, waits for it to finish, and
     * passes its result back to the screen.
     */
    private void crop(Activity screen) throws Exception {
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        final UCropActivity crop = start(UCropActivity.class, started.intent).get();
        waitFor(crop::isFinishing);
        shadowOf(screen).receiveResult(started.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
    }

    // Gallery and camera photos are cropped into each section's own list and counted on the form.
    @Test
    public void photosAreCroppedIntoEachSectionAndCounted() throws Exception {
        SubmitReportActivity f = openForm(false);
        UploadEngineerImagesActivity engineer = open(f, R.id.imgEnginnerPhoto);
        addFromGallery(engineer);
        tapAdd(engineer);
        ShadowDialog.getLatestDialog().findViewById(R.id.imageViewADPPCamera).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(engineer).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Bitmap shot = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        // The camera result carries a 64 x 48 bitmap under the "data" extra.
        shadowOf(engineer).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", shot));
        crop(engineer);
        ArrayList<ImagesObject> photos = SubmitReportActivity.engineerImageList;
        // Three entries: the gallery photo, the camera photo and the trailing add cell.
        assertEquals(3, photos.size());
        for (int i = 0; i < 2; i++) {
            assertTrue(photos.get(i).isImage);
            Bitmap cropped = BitmapFactory.decodeFile(photos.get(i).imagePath);
            // Both photos come out square, although their sources are 40 x 30 and 64 x 48.
            assertEquals(cropped.getWidth(), cropped.getHeight());
        }
        assertFalse(photos.get(2).isImage);
        engineer.findViewById(R.id.btnUploadImage).performClick();
        assertTrue(engineer.isFinishing());

        addFromGallery(open(f, R.id.imgAreaPhoto));
        addFromGallery(open(f, R.id.imgRemarkPhoto));
        form.pause().resume();
        assertEquals("2", text(f, R.id.txtCountEngineer));
        assertEquals("1", text(f, R.id.txtCountArea));
        assertEquals("1", text(f, R.id.txtCountRemark));
        // Once the area section has a photo its add icon is hidden. The next area upload is
        // therefore opened through its count label.
        assertEquals(View.GONE, f.findViewById(R.id.imgAreaPhoto).getVisibility());
        addFromGallery(open(f, R.id.txtCountArea));
        form.pause().resume();
        assertEquals("2", text(f, R.id.txtCountArea));
        // Each section keeps its own list. The engineer list keeps 2 photos plus the cell, and the
        // remark list holds 1 photo plus the cell.
        assertEquals(3, SubmitReportActivity.engineerImageList.size());
        assertEquals(2, SubmitReportActivity.remarksImageList.size());
    }

    // Photo rules: at most nine photos; removing asks first.
    @Test
    public void atMostNinePhotosAndRemovingAsksFirst() throws Exception {
        UploadEngineerImagesActivity engineer = open(openForm(false), R.id.imgEnginnerPhoto);
        for (int i = 0; i < 9; i++) {
            addFromGallery(engineer);
        }
        ArrayList<ImagesObject> photos = SubmitReportActivity.engineerImageList;
        // Nine photos plus the add cell.
        assertEquals(10, photos.size());
        tapAdd(engineer);
        // A tenth tap gives the toast and opens no chooser. The latest dialog is still the
        // previous, dismissed one.
        assertEquals("You cannot upload more than 9 images.", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        ImagesObject first = photos.get(0);
        RecyclerView rv = engineer.findViewById(R.id.rvImages);
        row(rv, 0).findViewById(R.id.imgRemove).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Are you sure you want delete this image?", shadowOf(ask).getMessage().toString());
        // The negative button closes the prompt and keeps all ten entries.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling runs the posted dismissal and any change to the list before they are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ask.isShowing());
        assertEquals(10, photos.size());
        row(rv, 0).findViewById(R.id.imgRemove).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(9, photos.size());
        // Confirming removes exactly the tapped photo.
        assertFalse(photos.contains(first));
        tapAdd(engineer);
        // Once below nine photos, tapping add opens the chooser again.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.imageViewADPPGallery).isShown());
    }
}
