/*
 * Tests the offline store that the report form and the dashboard share. DBManager keeps tables for
 * the form cache, the activity codes, the activity list and the unsent reports. The dashboard
 * fills the cache when it starts; sync deletes and refetches the cache, uploads each stored
 * report, and deletes only the reports the server accepted. Reports are seeded with store, in the
 * same shape an offline save writes, so no form is needed. The sync progress dialog is found by
 * its title.
 */
package com.mimerex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.mimerex.AppTestBase;
import com.mimerex.R;
import com.mimerex.objects.FormListObject;
import com.mimerex.objects.SubmitDataObject;
import com.mimerex.utils.DBManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

/** The offline store: the form cache, the dashboard's sync, and DBManager. */
public class SyncTest extends AppTestBase {

    // An empty cache is filled when the dashboard starts; cardSync replaces it and uploads each offline report.
    @Test
    public void dashboardCachesTheFormAndSyncUploadsOfflineReports() throws Exception {
        Intent dashIntent = logIn();
        File photo = new File(app.getCacheDir(), "site.png");
        ImageIO.write(new BufferedImage(5, 5, BufferedImage.TYPE_INT_RGB), "png", photo);
        // The photo path carries the same "newPath" suffix the form appends; the second report has
        // no photos.
        store(4, photo.getPath() + "newPath");
        store(6, "");
        DashboardActivity dash = start(DashboardActivity.class, dashIntent).get();
        // The count comes from the stored rows as soon as the dashboard starts, before any sync.
        assertEquals("2", text(dash, R.id.txtOfflineRecordCount));
        // The empty cache is filled in the background after the dashboard starts.
        waitFor(this::freshCache);
        DBManager db = new DBManager(app);
        db.open();
        assertTrue(db.getAllForms().get(0).jsonString.contains("Suresh Patil"));
        assertTrue(db.getAllActivityCode().get(0).jsonString.contains("Reinforcement"));
        assertTrue(db.getAllActivityList().get(0).jsonString.contains("Shuttering"));
        // Adding stale "{}" rows leaves two rows per table, so freshCache turns true again only
        // after sync has cleared and refetched all three.
        db.insertForm("old", "{}");
        db.insertActivityCode("old", "{}");
        db.insertActivityList("old", "{}");
        db.close();

        dash.findViewById(R.id.cardSync).performClick();
        // The progress dialog is shown as soon as cardSync is clicked.
        assertTrue(syncDialog().isShowing());
        waitFor(() -> "0".equals(text(dash, R.id.txtOfflineRecordCount)) && !syncDialog().isShowing()
                && freshCache());
        // The dialog reaches 100 once the last report has been handled.
        assertEquals(100, syncDialog().getProgress());
        List<JsonObject> reports = server.reports();
        assertEquals(2, reports.size());
        // Uploads follow insertion order: quantity 4, then 6.
        assertEquals(4, reports.get(0).getAsJsonObject("jsonData").get("QtyExpected").getAsInt());
        assertEquals(6, reports.get(1).getAsJsonObject("jsonData").get("QtyExpected").getAsInt());
        assertEquals(photo.length(), reports.get(0).getAsJsonArray("Files").get(0).getAsJsonObject().get("Size").getAsLong());
        // An empty image column uploads zero files.
        assertEquals(0, reports.get(1).getAsJsonArray("Files").size());
        // There are two form fetches: one when the dashboard starts and one during sync.
        assertEquals(2, server.requests().stream().filter(r -> r.startsWith("GET /api/Report/SubmitReportForm")).count());
    }

    // Sync deletes only accepted reports: a stale session keeps both; then one whose photo is gone stays; the dialog closes after the last.
    @Test
    public void syncKeepsReportsTheServerDidNotAcceptAndClosesItsDialog() throws Exception {
        Intent dashIntent = logIn();
        // The real token is kept so it can be put back for the second round.
        String token = prefs().getString("Token", "");
        store(4, "");
        // This path points to a file that was never written, so that report's photo is missing.
        store(6, new File(app.getCacheDir(), "deleted.png").getPath() + "newPath");
        // With a token the server rejects, every upload fails and both rows must stay.
        prefs().edit().putString("Token", "expired").commit();
        DashboardActivity stale = start(DashboardActivity.class, dashIntent).get();
        stale.findViewById(R.id.cardSync).performClick();
        waitFor(() -> !syncDialog().isShowing());
        // Even when every upload fails, the dialog still reaches 100 and closes.
        assertEquals(100, syncDialog().getProgress());
        assertTrue(ShadowToast.showedToast("Unauthorized"));
        assertEquals("2", text(stale, R.id.txtOfflineRecordCount));
        assertTrue(server.reports().isEmpty());

        // With the real token back, report 4 is accepted and deleted, while report 6 with the
        // missing photo stays.
        prefs().edit().putString("Token", token).commit();
        DashboardActivity dash = start(DashboardActivity.class, dashIntent).get();
        dash.findViewById(R.id.cardSync).performClick();
        waitFor(() -> !syncDialog().isShowing());
        assertEquals("1", text(dash, R.id.txtOfflineRecordCount));
        assertEquals(1, server.reports().size());
        assertEquals(4, server.reports().get(0).getAsJsonObject("jsonData").get("QtyExpected").getAsInt());
        DBManager db = new DBManager(app);
        db.open();
        List<SubmitDataObject> left = db.getAllSubmitData();
        db.close();
        assertEquals(1, left.size());
        assertTrue(left.get(0).getJsonString().contains("\"QtyExpected\":6"));
    }

    // DBManager on the real SQLite: inserts, reads all in insertion order, and deletes, saying whether rows went.
    @Test
    public void databaseManagerKeepsRowsInOrderAndTellsWhatItDeleted() {
        // DBManager runs on Robolectric's SQLite, so the rows really persist between calls.
        DBManager db = new DBManager(app);
        db.open();
        db.insertForm("d1", "{\"n\":1}");
        db.insertForm("d2", "{\"n\":2}");
        List<FormListObject> forms = db.getAllForms();
        assertEquals("d1 {\"n\":1} d2 {\"n\":2}", forms.get(0).date + " " + forms.get(0).jsonString + " "
                + forms.get(1).date + " " + forms.get(1).jsonString);
        // deleteForms returns true when rows were removed and false on an already empty table.
        assertTrue(db.deleteForms());
        assertTrue(db.getAllForms().isEmpty());
        assertFalse(db.deleteForms());
        db.insertActivityCode("c1", "a");
        db.insertActivityCode("c2", "b");
        assertEquals("b", db.getAllActivityCode().get(1).jsonString);
        db.deleteActivityCodeList();
        assertTrue(db.getAllActivityCode().isEmpty());
        db.insertActivityList("l1", "x");
        db.insertActivityList("l2", "y");
        assertEquals("l2", db.getAllActivityList().get(1).date);
        db.deleteActivityList();
        assertTrue(db.getAllActivityList().isEmpty());

        for (String n : new String[]{"1", "2", "3"}) {
            SubmitDataObject row = new SubmitDataObject();
            row.setDate("day" + n);
            row.setJsonString("{\"q\":" + n + "}");
            row.setEggiImages("e" + n);
            row.setAreaImages("a" + n);
            row.setRemarkImages("r" + n);
            db.insertSubmitData(row);
        }
        List<SubmitDataObject> rows = db.getAllSubmitData();
        assertEquals(3, rows.size());
        SubmitDataObject second = rows.get(1);
        assertEquals("day2 {\"q\":2} e2 a2 r2", second.getDate() + " " + second.getJsonString() + " "
                + second.getEggiImages() + " " + second.getAreaImages() + " " + second.getRemarkImages());
        // Row ids increase in insertion order.
        assertTrue(rows.get(0).getRow_id() < second.getRow_id() && second.getRow_id() < rows.get(2).getRow_id());
        assertTrue(db.deleteSubmitDataWithKey(second.getRow_id()));
        // Deleting the same key twice returns false the second time.
        assertFalse(db.deleteSubmitDataWithKey(second.getRow_id()));
        db.close();
        // Closing and reopening shows the delete persisted and the other rows kept their order.
        db.open();
        rows = db.getAllSubmitData();
        db.close();
        assertEquals("day1 day3", rows.get(0).getDate() + " " + rows.get(1).getDate());
    }

    /** Stores an offline report the way SubmitReportActivity.saveOfflineReport does. */
    private void store(int quantity, String engineerPhotos) {
        SubmitDataObject row = new SubmitDataObject();
        // The stored date is fixed, while DataDate inside the JSON is today's date in yyyy-MM-dd
        // under the default locale.
        row.setDate("01/08/2026 10:00:00");
        row.setJsonString("{\"ManPowerUsage\":[{\"ManpowerEmpId\":301,\"ManpowerNormalHrs\":8,\"ManpowerOTHrs\":0,"
                + "\"ManpwerUsageRemark\":\"\"}],\"EquipUsage\":[],\"QtyUnit\":\"m3\",\"DataDate\":\""
                + new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date())
                + "\",\"StartTime\":\"9:0:0\",\"FinishTime\":\"9:30:0\",\"CreatedBy\":1,\"ProjectId\":\"12\",\"WorkFalgId\":3,"
                + "\"EnggID\":201,\"SupervisorID\":101,\"EnggComment\":\"ok\",\"AreaOfConcern\":\"ok\",\"DailyRemark\":\"ok\","
                + "\"QtyExpected\":" + quantity + ",\"SubActivityID\":\"501\",\"Type\":\"Act\",\"AttributeList\":[]}");
        row.setEggiImages(engineerPhotos);
        row.setAreaImages("");
        row.setRemarkImages("");
        DBManager db = new DBManager(app);
        db.open();
        db.insertSubmitData(row);
        db.close();
    }

    /** True when the form, activity-code and activity-list tables each hold one row, none the stale "{}". */
    private boolean freshCache() {
        DBManager db = new DBManager(app);
        db.open();
        List<List<String>> tables = Arrays.asList(
                db.getAllForms().stream().map(r -> r.jsonString).collect(Collectors.toList()),
                db.getAllActivityCode().stream().map(r -> r.jsonString).collect(Collectors.toList()),
                db.getAllActivityList().stream().map(r -> r.jsonString).collect(Collectors.toList()));
        db.close();
        // A table passes only with exactly one row that is not the stale "{}" placeholder.
        return tables.stream().allMatch(t -> t.size() == 1 && !t.get(0).equals("{}"));
    }

    /** The latest "Synchronise Data" progress dialog a dashboard has shown. */
    private static ProgressDialog syncDialog() {
        // Every shown dialog is scanned and the last one with a matching title is kept, so the
        // most recent dashboard's dialog wins; the result is null if none was shown.
        ProgressDialog latest = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if ("Synchronise Data".equals(String.valueOf(shadowOf(dialog).getTitle()))) {
                latest = (ProgressDialog) dialog;
            }
        }
        return latest;
    }
}
