package com.mimerex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mimerex.activities.DashboardActivity;
import com.mimerex.activities.MainActivity;

import com.mimerex.utils.Constants;
import com.mimerex.utils.DBManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import stubserver.CompanyServer;

/**
 * Starts the server replacement from stubs/ on a free port for each test and points the app's
 * setting at it; helpers to log in as the app does and to wait for answers.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected CompanyServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        server = CompanyServer.start(0);
        Constants.BaseURL = server.baseUrl();
        Constants.ImageURL = server.baseUrl();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected SharedPreferences prefs() {
        return app.getSharedPreferences("MimerexPref", Context.MODE_PRIVATE);
    }

    /** Idles the main looper until the condition holds, for at most 15 seconds. */
    protected void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out waiting");
    }

    /** Waits until the given toast text is shown. */
    protected void waitForToast(final String text) throws Exception {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected void setOffline() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /** The intent of the next activity the given one started, or null. */
    protected Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Verifies the company and logs in through MainActivity, as a user does on the first start;
     * returns the intent of the screen it opens (the dashboard).
     */
    protected Intent logIn() throws Exception {
        final MainActivity main = start(MainActivity.class, null).get();
        ((EditText) main.findViewById(R.id.edtCompanyCode)).setText("MIMEREX");
        main.findViewById(R.id.btnVerify).performClick();
        waitFor(() -> main.findViewById(R.id.llLogin).getVisibility() == View.VISIBLE);
        ((EditText) main.findViewById(R.id.edtUserName)).setText("supervisor");
        ((EditText) main.findViewById(R.id.edtPassword)).setText("secret");
        main.findViewById(R.id.btnLogin).performClick();
        waitFor(main::isFinishing);
        return nextStarted(main);
    }

    /**
     * Starts the dashboard with the intent the app gave it and waits until it has cached the
     * report form and the activity lists.
     */
    protected DashboardActivity startDashboard(Intent intent) throws Exception {
        DashboardActivity dash = start(DashboardActivity.class, intent).get();
        DBManager db = new DBManager(app);
        waitFor(() -> {
            db.open();
            int n = db.getAllActivityList().size();
            db.close();
            return n > 0;
        });
        return dash;
    }

    /** The text of the TextView with the id inside an activity, a dialog or a view. */
    protected static String text(Object in, int id) {
        View root = in instanceof Activity ? ((Activity) in).getWindow().getDecorView()
                : in instanceof Dialog ? ((Dialog) in).getWindow().getDecorView() : (View) in;
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Types the name's first letters into the AutoCompleteTextView and picks it from the drop-down, as a user does. */
    protected void pick(Activity screen, int fieldId, final String name) throws Exception {
        final AutoCompleteTextView field = screen.findViewById(fieldId);
        field.setText(name.substring(0, 3));
        waitFor(() -> position(field, name) >= 0);
        field.showDropDown();
        View content = shadowOf(app).getLatestPopupWindow().getContentView();
        ListView list = content instanceof ListView ? (ListView) content : (ListView) ((ViewGroup) content).getChildAt(0);
        int i = position(field, name);
        layout(list);
        list.performItemClick(list.getChildAt(i), i, i);
    }

    protected static int position(AutoCompleteTextView field, String name) {
        for (int i = 0; field.getAdapter() != null && i < field.getAdapter().getCount(); i++) {
            if (name.equals(field.getAdapter().getItem(i))) return i;
        }
        return -1;
    }

    /** Lays out a list on a tall screen, so that every row has a view. */
    protected static void layout(View list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
    }

    /** How many live threads are of the named class: a Timer's, or a request queue's dispatchers. */
    protected static long threads(String className) {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getClass().getName().equals(className)).count();
    }

    protected <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup();
    }
}
