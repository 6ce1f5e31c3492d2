/*
 * Robolectric tests of the settings screen opened from menu_parametre, extending AppCase: tapping
 * the first user row opens a dialog where a group is picked, plus a market for collectors, and
 * then validated. The helpers details, choose and entries drive that dialog. Each of them waits
 * for server data or idles the main looper before the next step reads the screen. The first test
 * follows a validation to the backend's user list and then to a new login. The others check the
 * group spinner, the market row's visibility and the toast shown when the server serves no market.
 */
package zenvotia.sim2gmcommerce;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class ParametreFragmentTest extends AppCase {

    @Test
    public void validatedCollectorCanThenLogIn() throws Exception {
        Fragment screen = open(R.id.menu_parametre);
        AlertDialog details = details(screen);
        // The first row is user OP006; the dialog's first line is the code_ label followed by that
        // code.
        assertEquals(screen.getString(R.string.code_) + "OP006", ((TextView) details.findViewById(R.id.itempar1)).getText().toString());
        choose(details.findViewById(R.id.spinner_groupe), "COLL Collecteur de marché");
        choose(details.findViewById(R.id.spinner_marcheconc), "MSN01 Marché de Soumbédioune");
        details.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Validation goes through the server, so the toast comes later and is waited for, not read
        // at once.
        waitFor(() -> screen.getString(R.string.validation_ok).equals(ShadowToast.getTextOfLatestToast()));
        // The list, emptied for its reload, shows no row left from before.
        assertEquals(0, ((ListView) screen.getView().findViewById(R.id.listviewpar)).getCount());
        // The market chosen above is stored as ch8 of the sixth record the backend serves for
        // userDevalideServlet.
        assertEquals("MSN01", backend("userDevalideServlet").getJSONObject(5).getString("ch8"));

        Config.MODE3 = false;
        login("invite@sim2g.org", "invite123");
        // After logging in as the validated user, the Config globals hold his code and the group
        // set in the dialog.
        assertEquals("OP006 COLL", Config.CODEOPER + " " + Config.GROUPE);
    }

    @Test
    public void groupsOfTheServerFollowThePlaceholderAndOnlyCollectorsSeeTheMarkets() throws Exception {
        Fragment screen = open(R.id.menu_parametre);
        AlertDialog details = details(screen);
        Spinner groups = details.findViewById(R.id.spinner_groupe);
        List<Object> expected = new ArrayList<>();
        expected.add(screen.getString(R.string.selectionner));
        JSONArray served = backend("groupeServlet");
        for (int i = 0; i < served.length(); i++) {
            expected.add(served.getJSONObject(i).getString("ch1") + " " + served.getJSONObject(i).getString("ch2"));
        }
        // Groups arrive from the server after the dialog opens, so the test waits for the full
        // count. Expected order is the selectionner placeholder first, then "ch1 ch2" for each
        // served group, e.g. "COLL Collecteur de marché".
        waitFor(() -> entries(groups).size() == expected.size());
        assertEquals(expected, entries(groups));
        assertEquals(expected.size(), groups.getCount());

        View markets = details.findViewById(R.id.linearmarchecoll);
        // The market row starts hidden, is shown when COLL is chosen and is hidden again by EXP.
        assertEquals(View.INVISIBLE, markets.getVisibility());
        choose(groups, "COLL Collecteur de marché");
        assertEquals(View.VISIBLE, markets.getVisibility());
        Spinner ofItsCountry = details.findViewById(R.id.spinner_marcheconc);
        choose(ofItsCountry, "MSN01 Marché de Soumbédioune");
        // After MSN01 is picked, the market spinner holds exactly two entries, counted both
        // through the adapter and through the spinner.
        assertEquals(2, entries(ofItsCountry).size());
        assertEquals(2, ofItsCountry.getCount());
        choose(groups, "EXP Expert");
        assertEquals(View.INVISIBLE, markets.getVisibility());
    }

    @Test
    public void anEmptyMarketListIsToldOnTheMainThread() throws Exception {
        emptyOnServer("market");

        Fragment screen = open(R.id.menu_parametre);
        details(screen);
        waitFor(() -> screen.getString(R.string.erreur_de_connexion).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Taps the first user of the list and returns the dialog it opens. */
    private static AlertDialog details(Fragment screen) throws Exception {
        ListView list = screen.getView().findViewById(R.id.listviewpar);
        waitFor(() -> list.getAdapter() != null);
        // The row is built with position 0 and passed to performItemClick, so the ListView's item
        // listener runs. Idling then lets the dialog show before getLatestDialog reads it.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static List<Object> entries(Spinner spinner) {
        List<Object> entries = new ArrayList<>();
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            entries.add(spinner.getAdapter().getItem(i));
        }
        return entries;
    }

    private static void choose(Spinner spinner, String entry) throws Exception {
        // Entries may still be loading, so the entry is awaited first. Idling after setSelection
        // lets the selection listener, which the spinner fires through the main looper, run before
        // the caller checks visibility.
        waitFor(() -> entries(spinner).contains(entry));
        spinner.setSelection(entries(spinner).indexOf(entry), false);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
