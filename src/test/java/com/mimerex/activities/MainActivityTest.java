/*
 * Drives the launcher through Robolectric against the test server that AppTestBase provides. The
 * first test covers the company-code check: a blank code is rejected locally, a wrong code is
 * rejected by the server, and an accepted code stores the company's settings in shared preferences
 * and reveals the login panel. The second test verifies the code first, because the login panel
 * only appears after that. It then checks that a bad password stores nothing, that a good one
 * stores the session and opens the dashboard, and that a later launch skips straight to the
 * dashboard.
 */
package com.mimerex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;

import com.mimerex.AppTestBase;
import com.mimerex.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Company verification and login from the launcher. */
public class MainActivityTest extends AppTestBase {

    @Test
    public void companyCodeIsVerifiedAndStored() throws Exception {
        final MainActivity main = start(MainActivity.class, null).get();
        main.findViewById(R.id.btnVerify).performClick();
        // A blank code is refused before any request is made, so the toast is already there and
        // needs no wait.
        assertEquals("Please enter company code", ShadowToast.getTextOfLatestToast());

        ((EditText) main.findViewById(R.id.edtCompanyCode)).setText("NOPE");
        main.findViewById(R.id.btnVerify).performClick();
        // A wrong code needs a server round trip, so the test waits for the toast instead of
        // reading it at once; the verified flag stays false.
        waitForToast("Invalid company code");
        assertFalse(prefs().getBoolean("isCompanyVerified", false));

        ((EditText) main.findViewById(R.id.edtCompanyCode)).setText("MIMEREX");
        main.findViewById(R.id.btnVerify).performClick();
        // Verification is asynchronous; the login panel turning visible is the sign that the reply
        // has been handled and the preferences written.
        waitFor(() -> main.findViewById(R.id.llLogin).getVisibility() == View.VISIBLE);
        SharedPreferences p = prefs();
        assertTrue(p.getBoolean("isCompanyVerified", false));
        assertEquals("MIMEREX", p.getString("CUID", ""));
        assertEquals("Mimerex Infra Projects", p.getString("CompanyName", ""));
        // ProductivityURL is the test server's base URL, so the app's later API calls reach the
        // same fake server.
        assertEquals(server.baseUrl(), p.getString("ProductivityURL", ""));
        assertEquals("images/logo.png", p.getString("CompanyLogoPath", ""));
        assertEquals(7, p.getInt("CompanyId", 0));
        assertTrue(p.getBoolean("IsHrsRestrictionAllow", false));
        assertFalse(p.getString("URL", "").isEmpty());
    }

    @Test
    public void loginStoresTheSessionAndOpensTheDashboard() throws Exception {
        final MainActivity main = start(MainActivity.class, null).get();
        ((EditText) main.findViewById(R.id.edtCompanyCode)).setText("MIMEREX");
        main.findViewById(R.id.btnVerify).performClick();
        waitFor(() -> main.findViewById(R.id.llLogin).getVisibility() == View.VISIBLE);
        ((EditText) main.findViewById(R.id.edtUserName)).setText("supervisor");
        ((EditText) main.findViewById(R.id.edtPassword)).setText("wrong");
        main.findViewById(R.id.btnLogin).performClick();
        // The server rejects the password; isLogin must still be false afterwards.
        waitForToast("Invalid user name or password");
        assertFalse(prefs().getBoolean("isLogin", false));

        // logIn, from the base class, performs the valid login; the intent it returns is the one
        // the launcher started next.
        Intent next = logIn();
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
        SharedPreferences p = prefs();
        assertTrue(p.getBoolean("isLogin", false));
        assertFalse(p.getString("Token", "").isEmpty());
        assertEquals(1, p.getInt("UserId", 0));
        assertEquals(101, p.getInt("SupervisorID", 0));
        assertEquals("Ravi Kumar", p.getString("EmpName", ""));
        assertEquals("12", p.getString("ProjectId", ""));
        assertEquals("Harbour Road Flyover", p.getString("ProjectName", ""));

        // With isLogin now true, a fresh launch finishes itself and forwards to the dashboard
        // without showing the code or login form.
        MainActivity again = start(MainActivity.class, null).get();
        assertTrue(again.isFinishing());
        assertEquals(DashboardActivity.class.getName(), nextStarted(again).getComponent().getClassName());
    }
}
