/*
 * Checks the user-validation list opened from the hub menu: which rows each user may see, and that
 * devalidating a row through its detail dialog reaches the backend. codes reads each row's "code"
 * entry from the adapter's map items. list waits until an adapter is set, so codes never reads a
 * null adapter. A devalidated account must afterwards be refused as inactive at login.
 */
package zenvotia.sim2gmcommerce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class Parametre2FragmentTest extends AppCase {

    @Test
    public void devalidatedUserCanNoLongerLogIn() throws Exception {
        Fragment screen = open(R.id.menu_parametre2);
        ListView list = list(screen);
        int row = codes(list).indexOf("OP005");
        // Clicking with a fresh row view for that position, then idling the looper, opens the
        // row's detail dialog.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog details = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.code_) + "OP005", ((TextView) details.findViewById(R.id.itempar12)).getText().toString());
        details.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The success toast marks the server's answer, after which the backend's invite list must
        // hold OP005.
        waitFor(() -> screen.getString(R.string.validation_ok).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(backend("userInviteServlet").toString().contains("\"OP005\""));

        // The account just devalidated now gets the inactive-account toast at login.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_input_email)).setText("exp.sn@sim2g.org");
        ((EditText) login.findViewById(R.id.login_input_password)).setText("exp123");
        login.findViewById(R.id.btn_login).performClick();
        waitFor(() -> login.getString(R.string.faire_active).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void listHidesProfilesAAndPAndOtherCountriesForNonSuperUsers() throws Exception {
        // The super user sees OP002 to OP005, while a non-super user from another country sees
        // only OP002.
        assertEquals(Arrays.asList("OP002", "OP003", "OP004", "OP005"), codes(list(open(R.id.menu_parametre2))));
        // Clearing MODE3 means it becomes true again only through the second login.
        Config.MODE3 = false;
        assertEquals(Arrays.asList("OP002"), codes(list(open("adm.ml@sim2g.org", "adm123", R.id.menu_parametre2))));
    }

    @Test
    public void devalidatingTheLastRowLeavesNoRowShown() throws Exception {
        Fragment screen = open("adm.ml@sim2g.org", "adm123", R.id.menu_parametre2);
        ListView list = list(screen);
        // This user sees a single row, so devalidating it empties the list.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> screen.getString(R.string.validation_ok).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, list.getCount());
        // Once the list is empty, a dialog with the no-data message follows, and the list stays
        // empty after it.
        waitFor(() -> screen.getString(R.string.aucune_donnees).equals(((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString()));
        assertEquals(0, list.getCount());
    }

    @SuppressWarnings("unchecked")
    private static List<String> codes(ListView list) {
        List<String> codes = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each adapter item is read as a HashMap, which the unchecked cast relies on.
            codes.add(((HashMap<String, String>) list.getAdapter().getItem(i)).get("code"));
        }
        return codes;
    }

    private static ListView list(Fragment screen) throws Exception {
        ListView list = screen.getView().findViewById(R.id.listviewpar2);
        waitFor(() -> list.getAdapter() != null);
        return list;
    }
}
