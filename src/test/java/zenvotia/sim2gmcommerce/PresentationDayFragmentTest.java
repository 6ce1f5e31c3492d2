/*
 * Robolectric tests of the day's presentations screen (menu_presentation_day). They cover editing,
 * validating, rejecting and deleting, which list rows each user sees, and which buttons each user
 * gets. After every confirmed change the app starts a new activity; again rebuilds the hub from
 * that intent so the next step works on a fresh list. Results are read back from the backend
 * through presentation, which looks a record up by its ch1 code. One test holds the backend's lock
 * to make the server answer only after the user has left the screen.
 */
package zenvotia.sim2gmcommerce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PresentationDayFragmentTest extends AppCase {

    @Test
    public void editValidateRejectAndDeleteReachTheServer() throws Exception {
        Fragment screen = open(R.id.menu_presentation_day);
        // The detail dialog's itemm11 line starts with the code_ label.
        AlertDialog details = tap(screen, "PR001");
        assertEquals(screen.getString(R.string.code_) + "PR001", ((TextView) details.findViewById(R.id.itemm11)).getText().toString());
        details.findViewById(R.id.btnModifB).performClick();
        AlertDialog edit = latestDialog();
        ((EditText) edit.findViewById(R.id.etvendumodifp)).setText("90");
        confirm(edit, screen);
        // The edited sold quantity is stored as ch10 of PR001.
        assertEquals("90", presentation("PR001").getString("ch10"));

        screen = again(screen);
        tap(screen, "PR004").findViewById(R.id.btnValider1).performClick();
        confirm(latestDialog(), screen);
        // Validating stores the acting operator, OP001, in ch19. Rejecting stores it in ch30.
        assertEquals("OP001", presentation("PR004").getString("ch19"));

        screen = again(screen);
        tap(screen, "PR001").findViewById(R.id.btnValiderRejeter).performClick();
        confirm(latestDialog(), screen);
        assertEquals("OP001", presentation("PR001").getString("ch30"));

        screen = again(screen);
        // A long click asks for confirmation and then removes the record, so the lookup finds
        // nothing.
        row(screen, "PR003").performLongClick();
        confirm(latestDialog(), screen);
        assertNull(presentation("PR003"));
    }

    @Test
    public void listIsFilteredByGroupAndCountry() throws Exception {
        // The default user sees all four presentations. An ML administrator sees PR002 and PR004,
        // and a BF collector sees only PR001.
        assertEquals(Arrays.asList("PR001", "PR002", "PR003", "PR004"), codes(open(R.id.menu_presentation_day)));
        assertEquals(Arrays.asList("PR002", "PR004"), codes(as("adm.ml@sim2g.org", "adm123")));
        assertEquals(Arrays.asList("PR001"), codes(as("coll.bf@sim2g.org", "coll123")));
        Fragment none = as("pf.ne@sim2g.org", "pf123");
        // With nothing to show, the adapter is set but empty and a dialog gives the paspresent
        // text.
        assertEquals(0, list(none).getAdapter().getCount());
        assertEquals(none.getString(R.string.paspresent), message(latestDialog()));
    }

    @Test
    public void buttonsFollowThePendingFlagsAndTheRights() throws Exception {
        Fragment sut = open(R.id.menu_presentation_day);
        // PR001 offers all three buttons, PR002 none and PR003 only modify.
        assertButtons(tap(sut, "PR001"), true, true, true);
        assertButtons(tap(sut, "PR002"), false, false, false);
        assertButtons(tap(sut, "PR003"), false, false, true);

        Fragment owner = as("coll.bf@sim2g.org", "coll123");
        // The collector gets only modify on his own PR001, and his long click shows the
        // supprimer_coll text instead of a deletion confirmation.
        assertButtons(tap(owner, "PR001"), false, false, true);
        row(owner, "PR001").performLongClick();
        assertEquals(owner.getString(R.string.supprimer_coll), message(latestDialog()));

        // A second ML administrator, OP900, is created straight on the backend with an empty
        // market. He sees PR004 without any button, and his long click only raises a toast:
        // assertSame proves no new dialog opened.
        backend("registerServlet", "code", "OP900", "email", "adm2.ml@sim2g.org", "password", "adm2", "nom", "Keita Ali", "nationnalite", "ML");
        backend("droitServlet", "codeoper", "OP900", "groupe", "ADM", "marche", "");
        Fragment other = as("adm2.ml@sim2g.org", "adm2");
        assertButtons(tap(other, "PR004"), false, false, false);
        AlertDialog shown = latestDialog();
        row(other, "PR004").performLongClick();
        assertEquals(other.getString(R.string.pas_autorise_a_effectue_cette_action), ShadowToast.getTextOfLatestToast());
        assertSame(shown, latestDialog());
    }

    @Test
    public void aValidationAnsweredAfterTheUserLeftIsDropped() throws Exception {
        Fragment screen = open(R.id.menu_presentation_day);
        android.app.Activity hub = screen.getActivity();
        tap(screen, "PR004").findViewById(R.id.btnValider1).performClick();
        // While this block holds the backend's lock, the validation is confirmed and the user
        // moves to the focal point screen. The answer can therefore only come after the
        // presentation screen is gone.
        synchronized (System.getProperties().get("backend.server")) { // the server answers once this ends
            latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(hub).clickMenuItem(R.id.menu_focal_point);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Waiting on the stored ch19 proves the server handled the request once the lock was
        // released.
        waitFor(() -> "OP001".equals(presentation("PR004").getString("ch19")));
        // The stored change does not mean the app has received the answer. Sleeping and then
        // idling lets the answer reach the main thread before the check that no restart followed.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(hub).peekNextStartedActivity());
    }

    /**
     * Hidden counts as anything but VISIBLE, so both INVISIBLE and GONE read as false.
     */
    private static void assertButtons(AlertDialog details, boolean valider, boolean rejeter, boolean modifier) {
        assertEquals(valider, details.findViewById(R.id.btnValider1).getVisibility() == View.VISIBLE);
        assertEquals(rejeter, details.findViewById(R.id.btnValiderRejeter).getVisibility() == View.VISIBLE);
        assertEquals(modifier, details.findViewById(R.id.btnModifB).getVisibility() == View.VISIBLE);
    }

    /** Logs in as another user and opens the presentations from the hub's menu. */
    private static Fragment as(String username, String password) throws Exception {
        Config.MODE3 = false;
        return open(username, password, R.id.menu_presentation_day);
    }

    /** Opens the presentations again from the hub the app restarted after a change. */
    private static Fragment again(Fragment done) {
        // The intent the old hub started is consumed here to build the new hub, whose menu then
        // reopens the presentations.
        AcceuilActivity hub = Robolectric.buildActivity(AcceuilActivity.class,
                shadowOf(done.getActivity()).getNextStartedActivity()).setup().get();
        shadowOf(hub).clickMenuItem(R.id.menu_presentation_day);
        shadowOf(Looper.getMainLooper()).idle();
        return hub.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static void confirm(AlertDialog dialog, Fragment screen) throws Exception {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A confirmed change is finished once the screen's activity has started the next one. Only
        // then is the toast compared.
        waitFor(() -> shadowOf(screen.getActivity()).peekNextStartedActivity() != null);
        assertEquals(screen.getString(R.string.validation_ok), ShadowToast.getTextOfLatestToast());
    }

    private static List<String> codes(Fragment screen) throws Exception {
        ListView list = list(screen);
        List<String> codes = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Items are the fragment's Presentation objects, read through getCode.
            codes.add(((PresentationDayFragment.Presentation) list.getAdapter().getItem(i)).getCode());
        }
        return codes;
    }

    private static View row(Fragment screen, String code) throws Exception {
        ListView list = list(screen);
        // The row is built for the code's index; a code missing from the list gives -1, which is
        // passed on as is.
        return list.getAdapter().getView(codes(screen).indexOf(code), null, list);
    }

    private static AlertDialog tap(Fragment screen, String code) throws Exception {
        // The row is clicked directly, not through the ListView, so this reaches the fragment only
        // through listeners the adapter sets on the row itself.
        row(screen, code).performClick();
        return latestDialog();
    }

    private static ListView list(Fragment screen) throws Exception {
        ListView list = screen.getView().findViewById(R.id.listviewPresentationday);
        // The adapter is set only once the server's list has been handled, so its presence marks
        // the end of loading.
        waitFor(() -> list.getAdapter() != null);
        return list;
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static JSONObject presentation(String code) throws Exception {
        JSONArray all = backend("presentationDayServlet");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("ch1").equals(code)) {
                return all.getJSONObject(i);
            }
        }
        // Null means no record has this code, as after a deletion.
        return null;
    }
}
