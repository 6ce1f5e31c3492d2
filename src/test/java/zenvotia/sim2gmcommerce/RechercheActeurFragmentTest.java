/*
 * Robolectric tests of the actor search screen (menu_recherche_acteur). They pick a country and a
 * speciality, press search and act on the results: an alert assignment, an email edit, placeholder
 * filters, a stale server status and an empty speciality list. search waits for the five served
 * specialities before choosing, since the choose helper here does not wait. As in the presentation
 * tests, a confirmed change starts a new activity, and the hub is rebuilt from its intent before
 * the next search.
 */
package zenvotia.sim2gmcommerce;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class RechercheActeurFragmentTest extends AppCase {

    @Test
    public void searchByCountryAndSpecialityThenDetailsAlertAndEdit() throws Exception {
        Fragment screen = open(R.id.menu_recherche_acteur);
        // Entries here join code and label with two spaces, unlike the single space of the group
        // entries in ParametreFragmentTest.
        ListView found = search(screen, "ML Mali", "ELEV  Éleveur");
        assertEquals(1, found.getAdapter().getCount());
        View row = found.getAdapter().getView(0, null, found);
        assertEquals("Traoré  Amadou", ((TextView) row.findViewById(R.id.nameTextViewalluser)).getText().toString());
        row.performClick();
        AlertDialog details = latestDialog();
        assertEquals(screen.getString(R.string.nom_) + "Traoré  Amadou", ((TextView) details.findViewById(R.id.item111)).getText().toString());
        details.findViewById(R.id.btnattribueralerte).performClick();
        AlertDialog alert = latestDialog();
        // The dialog's alert spinner fills from Config.listItemsalerte, which is awaited until it
        // holds four entries.
        waitFor(() -> Config.listItemsalerte.size() == 4);
        assertEquals(4, ((Spinner) alert.findViewById(R.id.etAlerte)).getCount());
        choose(alert.findViewById(R.id.etAlerte), "ALSANTE  Alerte santé animale");
        confirm(alert, screen, R.string.enregistrer_ok);
        // The test relies on the backend answering "erreur" to a second identical assignment. A
        // direct call with the same operator and alert therefore stands for proof that the
        // dialog's assignment was stored.
        assertEquals("erreur", backend("attribuerServlet", "codeoper", "AC001", "alerte", "ALSANTE").getJSONObject(0).getString("ch1"));

        AcceuilActivity hub = Robolectric.buildActivity(AcceuilActivity.class,
                shadowOf(screen.getActivity()).getNextStartedActivity()).setup().get();
        shadowOf(hub).clickMenuItem(R.id.menu_recherche_acteur);
        shadowOf(Looper.getMainLooper()).idle();
        screen = hub.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // A null speciality leaves that spinner on its placeholder, so only the country filters.
        found = search(screen, "NE Niger", null);
        found.getAdapter().getView(0, null, found).performClick();
        latestDialog().findViewById(R.id.btnmodifieracteur).performClick();
        AlertDialog edit = latestDialog();
        ((EditText) edit.findViewById(R.id.etmodifmail)).setText("i.maiga@example.org");
        confirm(edit, screen, R.string.enregistrer_ok);
        // The edited email is read back as ch5 of the first actor a Niger search returns.
        assertEquals("i.maiga@example.org", backend("rechercheActeurServlet", "pays", "NE", "specialite", "").getJSONObject(0).getString("ch5"));
    }

    @Test
    public void countriesAreListedOnceAndThePlaceholderIsNoFilter() throws Exception {
        Fragment screen = open(R.id.menu_recherche_acteur);
        SpinnerAdapter countries = ((Spinner) screen.getView().findViewById(R.id.etPaysrecherche)).getAdapter();
        List<Object> entries = new ArrayList<>();
        for (int i = 0; i < countries.getCount(); i++) {
            entries.add(countries.getItem(i));
        }
        // Eight country entries, with no repeats: the set is as large as the list only when each
        // entry is distinct.
        assertEquals(8, entries.size());
        assertEquals(entries.size(), new HashSet<>(entries).size());

        // With the country left on its placeholder, breeders of all countries are found: two here,
        // against one for Mali alone.
        assertEquals(2, search(screen, null, "ELEV  Éleveur").getAdapter().getCount());
        assertEquals(5, ((Spinner) screen.getView().findViewById(R.id.etSpeciarecherche)).getCount());
    }

    @Test
    public void aServerErrorLeftByAnotherLoaderHidesNoSearchResult() throws Exception {
        Fragment screen = open(R.id.menu_recherche_acteur);
        waitFor(() -> Config.listItemsspecia.size() == 5);
        // A 503 is put in Config.STATUT as if another loader had left a server error behind; the
        // search must still list both breeders.
        Config.STATUT = 503;
        assertEquals(2, search(screen, null, "ELEV  Éleveur").getAdapter().getCount());
    }

    @Test
    public void anEmptySpecialityListIsToldOnTheMainThread() throws Exception {
        emptyOnServer("speciality");

        Fragment screen = open(R.id.menu_recherche_acteur);
        waitFor(() -> screen.getString(R.string.erreur_de_connexion).equals(ShadowToast.getTextOfLatestToast()));
        // With nothing served, a single entry remains, against five in the other tests.
        assertEquals(1, Config.listItemsspecia.size());
    }

    /** Picks the country and the speciality (null: left on the placeholder) and searches. */
    private static ListView search(Fragment screen, String country, String speciality) throws Exception {
        View root = screen.getView();
        // The country spinner is not awaited.
        waitFor(() -> Config.listItemsspecia.size() == 5);
        if (country != null) {
            choose(root.findViewById(R.id.etPaysrecherche), country);
        }
        if (speciality != null) {
            choose(root.findViewById(R.id.etSpeciarecherche), speciality);
        }
        root.findViewById(R.id.buttonRechercheActor).performClick();
        ListView list = root.findViewById(R.id.listviewActeurR);
        // The results adapter is set once the server answers, so its presence marks the end of the
        // search.
        waitFor(() -> list.getAdapter() != null);
        return list;
    }

    private static void confirm(AlertDialog dialog, Fragment screen, int message) throws Exception {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(screen.getActivity()).peekNextStartedActivity() != null);
        assertEquals(screen.getString(message), ShadowToast.getTextOfLatestToast());
    }

    /**
     * An entry that is absent changes nothing and fails silently; if an entry appears twice, the
     * last match is selected.
     */
    private static void choose(Spinner spinner, String entry) {
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (spinner.getAdapter().getItem(i).equals(entry)) {
                spinner.setSelection(i, false);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
