/*
 * Checks the animal price screen the same way as the product price screen: an animal-type spinner
 * fills a breed spinner from the server, and the ask button shows and speaks the price from ch1,
 * or from ch2 with English ticked. It also checks that each type lists only its own breeds, that a
 * type with no breeds leaves the placeholder alone, and that an empty type list is not kept for
 * the next visit.
 */
package zenvotia.sim2gmcommerce;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static zenvotia.sim2gmcommerce.DemandeprixAActivityTest.ask;
import static zenvotia.sim2gmcommerce.DemandeprixAActivityTest.choose;
import static zenvotia.sim2gmcommerce.DemandeprixAActivityTest.spoken;

import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class DemandeprixActivityTest extends AppCase {

    @Test
    public void animalPriceFromHomeIsShownAndSpokenInTheChosenLanguage() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        withText(home.getWindow().getDecorView(), home.getString(R.string.main_prix_animal)).performClick();
        DemandeprixActivity screen = Robolectric.buildActivity(DemandeprixActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();

        choose(screen.findViewById(R.id.spinner_animalT), "BOV");
        choose(screen.findViewById(R.id.spinner_animal), "ZEBP");
        screen.findViewById(R.id.checkbox_en).performClick();
        // ch2 of the ZEBP answer is the expected English text.
        String english = backend("DemandePrix2BServlet", "animalID", "ZEBP").getJSONObject(0).getString("ch2");

        TextView price = ask(screen, R.id.btnprix, R.id.leprix);
        assertEquals(english, price.getText().toString());
        assertEquals(english.toLowerCase(), spoken());
    }

    @Test
    public void placeholdersAreNoChoiceAndEachTypeListsOnlyItsBreeds() throws Exception {
        DemandeprixActivity screen = Robolectric.buildActivity(DemandeprixActivity.class).setup().get();
        Spinner types = screen.findViewById(R.id.spinner_animalT);
        Spinner breeds = screen.findViewById(R.id.spinner_animal);
        String msg = screen.getString(R.string.msg);
        // Breed counts per type, read from the server, against which the spinner's size is checked
        // below.
        int bovins = backend("AnimalServlet", "animal", "BOV").length(), ovins = backend("AnimalServlet", "animal", "OVI").length();

        assertEquals(msg, ask(screen, R.id.btnprix, R.id.leprix).getText().toString());
        assertEquals(msg.toLowerCase(), spoken());
        choose(types, "BOV");
        // One placeholder plus exactly the bovine breeds; the later wait for the ovine count shows
        // the list is replaced, not appended to.
        waitFor(() -> breeds.getAdapter().getCount() == 1 + bovins);
        assertEquals(msg, ask(screen, R.id.btnprix, R.id.leprix).getText().toString());

        choose(types, "OVI");
        waitFor(() -> breeds.getAdapter().getCount() == 1 + ovins);
        // The refilled breed spinner still starts with the selectionner placeholder.
        assertEquals(screen.getString(R.string.selectionner), breeds.getAdapter().getItem(0));
    }

    @Test
    public void anotherTypePutsTheBreedBackOnItsPlaceholder() throws Exception {
        DemandeprixActivity screen = Robolectric.buildActivity(DemandeprixActivity.class).setup().get();
        Spinner breeds = screen.findViewById(R.id.spinner_animal);
        choose(screen.findViewById(R.id.spinner_animalT), "OVI");
        choose(breeds, "MOUT");
        assertEquals(backend("DemandePrix2BServlet", "animalID", "MOUT").getJSONObject(0).getString("ch1"),
                ask(screen, R.id.btnprix, R.id.leprix).getText().toString());

        choose(screen.findViewById(R.id.spinner_animalT), "CAP");
        waitFor(() -> breeds.getAdapter().getCount() > 1);
        // A new type resets the breed to its placeholder, so asking answers msg instead of the
        // earlier MOUT price.
        assertEquals(screen.getString(R.string.selectionner), breeds.getSelectedItem());
        assertEquals(screen.getString(R.string.msg), ask(screen, R.id.btnprix, R.id.leprix).getText().toString());
    }

    @Test
    public void theSpinnersShowTheirRowsAndATypeWithoutBreedsLeavesOnlyThePlaceholder() throws Exception {
        int rows = backend("allAnimalType").length(), bovins = backend("AnimalServlet", "animal", "BOV").length();
        DemandeprixActivity screen = Robolectric.buildActivity(DemandeprixActivity.class).setup().get();
        Spinner types = screen.findViewById(R.id.spinner_animalT);
        Spinner breeds = screen.findViewById(R.id.spinner_animal);
        // Both spinners are built from the server's rows plus a leading placeholder.
        waitFor(() -> types.getCount() == 1 + rows);
        choose(types, "BOV");
        waitFor(() -> breeds.getCount() == 1 + bovins);

        emptyOnServer("breed");
        choose(types, "OVI");
        // Once screen.etAnimalType is empty after the empty breed answer, the spinner must hold
        // only the placeholder, with no breeds from the earlier type left over.
        waitFor(() -> screen.etAnimalType.isEmpty());
        assertEquals(1, breeds.getCount());
    }

    @Test
    public void aTypeListThatCameBackEmptyIsAskedForAgainOnTheNextVisit() throws Exception {
        emptyOnServer("animaltype");
        Robolectric.buildActivity(DemandeprixActivity.class).setup();
        // Config.STATUT returning to 200 is the sign that the empty answer has been handled.
        waitFor(() -> Config.STATUT == 200);
        Object server = System.getProperties().get("backend.server");
        // The backend server object is kept in a system property; calling its reset method through
        // reflection brings the normal type rows back.
        server.getClass().getMethod("reset").invoke(server);

        int rows = backend("allAnimalType").length();
        DemandeprixActivity again = Robolectric.buildActivity(DemandeprixActivity.class).setup().get();
        Spinner types = again.findViewById(R.id.spinner_animalT);
        // A full spinner on the new screen shows the type list was requested again rather than
        // reused empty.
        waitFor(() -> types.getCount() == 1 + rows);
    }
}
