/*
 * Checks the product price screen, where a product spinner fills a sub-product spinner, both
 * loaded from the server with a placeholder in position 0. The ask button writes the price into a
 * text view and speaks it lower-cased through text-to-speech. With the English check box ticked
 * the answer comes from the server's ch2 field instead of ch1. The static helpers choose, ask and
 * spoken are shared with the animal price test.
 */
package zenvotia.sim2gmcommerce;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowTextToSpeech;

public class DemandeprixAActivityTest extends AppCase {

    @Test
    public void productPriceFromHomeIsShownAndSpokenInTheChosenLanguage() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        withText(home.getWindow().getDecorView(), home.getString(R.string.main_prix_produit)).performClick();
        // The intent the home screen started is used to build the price screen, so it is reached
        // the same way a user reaches it.
        DemandeprixAActivity screen = Robolectric.buildActivity(DemandeprixAActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();

        choose(screen.findViewById(R.id.spinner_Produit), "CER");
        choose(screen.findViewById(R.id.spinner_Produit1), "RIZL");
        screen.findViewById(R.id.checkbox_en).performClick();
        // The server's ch2 field is the expected English answer for RIZL.
        String english = backend("DemandePrixAAServlet", "produitID", "RIZL").getJSONObject(0).getString("ch2");

        TextView price = ask(screen, R.id.btnprixP, R.id.leprixP);
        assertEquals(english, price.getText().toString());
        assertEquals(english.toLowerCase(), spoken());
    }

    @Test
    public void placeholdersAreNoChoiceAndAnEarlierServerErrorHidesNoAnswer() throws Exception {
        int rows = backend("allProduct").length();
        DemandeprixAActivity screen = Robolectric.buildActivity(DemandeprixAActivity.class).setup().get();
        Spinner products = screen.findViewById(R.id.spinner_Produit);
        Spinner subProducts = screen.findViewById(R.id.spinner_Produit1);
        // The product spinner is ready once it holds the placeholder plus one entry per server
        // row.
        waitFor(() -> products.getCount() == 1 + rows);
        String msg = screen.getString(R.string.msg);

        // Asking before any choice answers with the msg string, both shown and spoken.
        assertEquals(msg, ask(screen, R.id.btnprixP, R.id.leprixP).getText().toString());
        assertEquals(msg.toLowerCase(), spoken());
        // Until a product is chosen, the sub-product spinner holds only its placeholder.
        assertEquals(1, subProducts.getAdapter().getCount());
        // As after a server error on a list of another screen: later answers are still read.
        Config.STATUT = 500;
        choose(products, "CER");
        waitFor(() -> subProducts.getAdapter().getCount() > 1);
        // A product without a sub-product still counts as no choice.
        assertEquals(msg, ask(screen, R.id.btnprixP, R.id.leprixP).getText().toString());

        choose(subProducts, "MAIS");
        String price = backend("DemandePrixAAServlet", "produitID", "MAIS").getJSONObject(0).getString("ch1");
        assertEquals(price, ask(screen, R.id.btnprixP, R.id.leprixP).getText().toString());
        assertEquals(price.toLowerCase(), spoken());
    }

    @Test
    public void anotherProductPutsTheSubProductBackOnItsPlaceholder() throws Exception {
        DemandeprixAActivity screen = Robolectric.buildActivity(DemandeprixAActivity.class).setup().get();
        Spinner subProducts = screen.findViewById(R.id.spinner_Produit1);
        choose(screen.findViewById(R.id.spinner_Produit), "CER");
        choose(subProducts, "RIZL");
        assertEquals(backend("DemandePrixAAServlet", "produitID", "RIZL").getJSONObject(0).getString("ch1"),
                ask(screen, R.id.btnprixP, R.id.leprixP).getText().toString());

        choose(screen.findViewById(R.id.spinner_Produit), "LEG");
        waitFor(() -> subProducts.getAdapter().getCount() > 1);
        // Changing the product puts the refilled sub-product spinner back on its placeholder, so
        // asking gives msg again.
        assertEquals(screen.getString(R.string.selectionner), subProducts.getSelectedItem());
        assertEquals(screen.getString(R.string.msg), ask(screen, R.id.btnprixP, R.id.leprixP).getText().toString());
    }

    /** Waits for the entry of this code, then picks it. */
    static void choose(Spinner spinner, String code) throws Exception {
        // Position 0 is the placeholder, so waiting for a position above 0 means the entry has
        // arrived from the server.
        waitFor(() -> position(spinner, code) > 0);
        // Selecting without animation and then idling the main looper lets the selection listener
        // run before the caller continues.
        spinner.setSelection(position(spinner, code), false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int position(Spinner spinner, String code) {
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            // Entries begin with the code and a space, so the code "RIZ" would not match an entry
            // starting "RIZL ". Returns -1 when nothing matches.
            if (spinner.getAdapter().getItem(i).toString().startsWith(code + " ")) {
                return i;
            }
        }
        return -1;
    }

    /** Taps the ask button and waits for the answer in the price view. */
    static TextView ask(android.app.Activity screen, int button, int answer) throws Exception {
        TextView price = screen.findViewById(answer);
        // Clearing the view first makes the wait below detect the new answer rather than an
        // earlier one.
        price.setText("");
        screen.findViewById(button).performClick();
        waitFor(() -> price.getText().length() > 0);
        return price;
    }

    static String spoken() {
        // Reads the text last spoken by the most recently created text-to-speech instance.
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        return shadowOf(tts).getLastSpokenText();
    }
}
