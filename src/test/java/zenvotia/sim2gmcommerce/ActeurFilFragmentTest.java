/*
 * Robolectric tests of the actor list screen, run against the stub backend that AppCase resets
 * before each test. The first test walks the list, the details dialog, an alert assignment, an
 * edit and a long-press deletion. It checks both the screen's text and what the server then
 * stores. The second test uses a non-super user, whose deletion is refused and whose alert request
 * hits an alert already held. The third leaves the screen before an edit is answered. Each
 * confirmed action starts a new activity, so again rebuilds the hub from that intent before the
 * next step.
 */
package zenvotia.sim2gmcommerce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ActeurFilFragmentTest extends AppCase {

    @Test
    public void listDetailsAlertEditAndDelete() throws Exception {
        Fragment screen = open(R.id.menu_acteur_fil);
        // The rows shown match the server's rows, which number three in the seed.
        assertEquals(backend("ActeurInfo").length(), list(screen).getAdapter().getCount());
        View first = row(screen, 0);
        // The expected text keeps the two spaces the row places between the names.
        assertEquals("Traoré  Amadou", ((TextView) first.findViewById(R.id.nameTextViewalluser)).getText().toString());
        first.performClick();
        AlertDialog details = latestDialog();
        assertEquals(screen.getString(R.string.email) + " : amadou.traore@example.org",
                ((TextView) details.findViewById(R.id.item444)).getText().toString());
        details.findViewById(R.id.btnattribueralerte).performClick();
        AlertDialog alert = latestDialog();
        // The alert choices arrive from a request, so the test waits until all four are loaded.
        waitFor(() -> Config.listItemsalerte.size() == 4);
        assertEquals(4, ((Spinner) alert.findViewById(R.id.etAlerte)).getCount());
        choose(alert.findViewById(R.id.etAlerte), Config.listItemsalerte.indexOf("ALSTOCK  Alerte stock"));
        confirm(alert, screen, R.string.enregistrer_ok);
        // Asking the server to assign ALSTOCK to AC001 again now answers "erreur". The test takes
        // this as proof that the first assignment was stored.
        assertEquals("erreur", backend("attribuerServlet", "codeoper", "AC001", "alerte", "ALSTOCK").getJSONObject(0).getString("ch1"));

        screen = again(screen);
        row(screen, 1).performClick();
        latestDialog().findViewById(R.id.btnmodifieracteur).performClick();
        AlertDialog edit = latestDialog();
        // Positions are taken from Config's list, so the test does not depend on the order of
        // countries.
        choose(edit.findViewById(R.id.spinnermotifpaysactor), Config.listItemspays.indexOf("NE Niger"));
        ((EditText) edit.findViewById(R.id.etmodiftel)).setText("+22790000099");
        confirm(edit, screen, R.string.enregistrer_ok);
        JSONObject kabore = backend("ActeurInfo").getJSONObject(1);
        // The server stores the full country name, "Niger", not the spinner label "NE Niger".
        assertEquals("Niger", kabore.getString("ch4"));
        assertEquals("+22790000099", kabore.getString("ch6"));

        screen = again(screen);
        row(screen, 2).performLongClick();
        // A long press asks for confirmation. Confirming removes one row, leaving two.
        confirm(latestDialog(), screen, R.string.validation_ok);
        assertEquals(2, backend("ActeurInfo").length());
    }

    @Test
    public void onlyTheSuperUserDeletesAndAnAlertHeldAlreadyIsSaid() throws Exception {
        Fragment screen = open("adm.ml@sim2g.org", "adm123", R.id.menu_acteur_fil);
        row(screen, 0).performLongClick();
        // The refusal toast appears and the server still holds all three actors.
        assertEquals(screen.getString(R.string.pas_autorise_a_effectue_cette_action), ShadowToast.getTextOfLatestToast());
        assertEquals(3, backend("ActeurInfo").length());

        row(screen, 2).performClick();
        latestDialog().findViewById(R.id.btnattribueralerte).performClick();
        AlertDialog alert = latestDialog();
        waitFor(() -> Config.listItemsalerte.size() == 4);
        choose(alert.findViewById(R.id.etAlerte), Config.listItemsalerte.indexOf("ALPRIX  Alerte prix"));
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The third actor already holds ALPRIX, so only the alerte_exit toast is awaited and no
        // activity is started.
        waitFor(() -> screen.getString(R.string.alerte_exit).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void anEditAnsweredAfterTheUserLeftIsDropped() throws Exception {
        Fragment screen = open(R.id.menu_acteur_fil);
        AcceuilActivity hub = (AcceuilActivity) screen.getActivity();
        row(screen, 1).performClick();
        latestDialog().findViewById(R.id.btnmodifieracteur).performClick();
        AlertDialog edit = latestDialog();
        ((EditText) edit.findViewById(R.id.etmodiftel)).setText("+22790000099");
        // The menu switch below happens before the server answers this edit.
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(hub).clickMenuItem(R.id.menu_acteur_fil);
        // The server still applies the edit.
        waitFor(() -> backend("ActeurInfo").getJSONObject(1).getString("ch6").equals("+22790000099"));
        assertEquals(3, list(hub.getSupportFragmentManager().findFragmentById(R.id.fragment_container)).getAdapter().getCount());
        // The late answer neither shows its screen nor starts an activity: the new list keeps
        // three rows and nothing was started.
        assertNull(shadowOf(hub).getNextStartedActivity());
    }

    private static Fragment again(Fragment done) {
        // getNextStartedActivity consumes the intent the finished screen started, and the hub is
        // rebuilt from it.
        AcceuilActivity hub = Robolectric.buildActivity(AcceuilActivity.class,
                shadowOf(done.getActivity()).getNextStartedActivity()).setup().get();
        shadowOf(hub).clickMenuItem(R.id.menu_acteur_fil);
        shadowOf(Looper.getMainLooper()).idle();
        return hub.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static void confirm(AlertDialog dialog, Fragment screen, int message) throws Exception {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // peek leaves the intent in place, so again can still take it afterwards.
        waitFor(() -> shadowOf(screen.getActivity()).peekNextStartedActivity() != null);
        assertEquals(screen.getString(message), ShadowToast.getTextOfLatestToast());
    }

    private static void choose(Spinner spinner, int position) {
        // Selecting without animation, then idling the looper, delivers the selection callback
        // before the test goes on.
        spinner.setSelection(position, false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View row(Fragment screen, int position) throws Exception {
        ListView list = list(screen);
        // Builds a fresh row for this position from the adapter, with no view to recycle.
        return list.getAdapter().getView(position, null, list);
    }

    private static ListView list(Fragment screen) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = screen.getView().findViewById(R.id.listviewActeur);
        // The adapter is set only once the server's list arrives.
        waitFor(() -> list.getAdapter() != null);
        return list;
    }
}
