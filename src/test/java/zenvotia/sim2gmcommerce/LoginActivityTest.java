/*
 * Drives the login screen through Robolectric by typing credentials into its two fields and
 * clicking the login button. A successful login is taken to have finished once Config.MODE3
 * becomes true. The Config fields it fills are then compared with the backend's own answer for the
 * same credentials. Empty, wrong, inactive and offline attempts each expect their own toast or
 * dialog, and recreating the screen mid-request must close the progress dialog.
 */
package zenvotia.sim2gmcommerce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppCase {

    @Test
    public void successFillsConfigAndOpensTheHub() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, "admin@sim2g.org", "admin123");
        // Config.MODE3 is the signal that the login answer has arrived and been applied, so every
        // Config read below comes after this wait.
        waitFor(() -> Config.MODE3);

        // The same request goes straight to the backend, so the expected values come from the
        // server and are not hard-coded; each chN field maps to one Config field.
        JSONObject user = backend("LoginServlet", "username", "admin@sim2g.org", "password", "admin123").getJSONObject(0);
        assertEquals(AcceuilActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals(user.getString("ch1"), Config.USERNAME);
        assertEquals(user.getString("ch3"), Config.CODEOPER);
        assertEquals(user.getString("ch4"), Config.NOMOPER);
        assertEquals(user.getString("ch6"), Config.NAT);
        assertEquals(user.getString("ch7"), Config.GROUPE);
        assertEquals(user.getString("ch13"), Config.PROFIL);
    }

    @Test
    public void emptyWrongInactiveAndOfflineEachGetTheirMessage() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, "admin@sim2g.org", "");
        // The empty password is refused locally, so the toast is already there and no wait is
        // needed.
        assertEquals(login.getString(R.string.remplir_ts_champ), ShadowToast.getTextOfLatestToast());
        type(login, "admin@sim2g.org", "admin124");
        waitFor(() -> login.getString(R.string.identifiant_incorrect).equals(ShadowToast.getTextOfLatestToast()));
        type(login, "invite@sim2g.org", "invite123");
        waitFor(() -> login.getString(R.string.faire_active).equals(ShadowToast.getTextOfLatestToast()));

        shadowOf((ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        type(login, "admin@sim2g.org", "admin123");
        assertEquals(login.getString(R.string.pas_de_connection), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void rotatingWhileLoggingInTakesTheDialogDown() throws Exception {
        ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = screen.get();
        // Holding the server's lock keeps the login request pending, so the progress dialog is
        // still showing when the screen is recreated.
        synchronized (System.getProperties().get("backend.server")) { // the server answers once this ends
            type(login, "admin@sim2g.org", "admin123");
            assertTrue(login.progressDialog.isShowing());
            // recreate() destroys this instance, and its own dialog must be dismissed, which the
            // next assert checks on the same object.
            screen.recreate();
            assertFalse(login.progressDialog.isShowing());
        }
        waitFor(() -> Config.MODE3);
    }

    /**
     * Nothing happens until the click, so the order in which the two fields are set does not
     * matter.
     */
    private static void type(LoginActivity login, String username, String password) {
        ((EditText) login.findViewById(R.id.login_input_email)).setText(username);
        ((EditText) login.findViewById(R.id.login_input_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
    }
}
