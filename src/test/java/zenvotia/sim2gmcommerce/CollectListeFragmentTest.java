/*
 * Checks the four offer-list screens reached from the menu: each test logs in, opens one list with
 * openList and compares its rows with what the backend returns for the same path. A row is found
 * by its description, tapped for a details dialog and, through that dialog's buttons or a long
 * click, used to validate, modify, conclude or delete. Results are checked through toasts and by
 * reading the offer again from the backend. The list field is shared by every helper and is only
 * valid after openList has run in the current test.
 */
package zenvotia.sim2gmcommerce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** The four offer lists (all, A, B, today): a job test each, then the rules their rows share. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollectListeFragmentTest extends AppCase {
    /**
     * Set by openList and read by row, shownRows, details and buttons, so a second openList in the
     * same test makes every helper work on the newly opened list.
     */
    private ListView list;

    @Test
    public void allOffersShowWithTheirPhotoAndDetailsAndValidate() throws Exception {
        // A 40 by 30 bitmap sent as Base64 PNG in the photo field; the detail image later
        // reporting a width of 40 shows that this photo reached the dialog.
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        // Adds an offer with a photo to the backend before the list is opened, so it can be found
        // below by its description.
        backend("Offer", "operation", "SL", "type", "VIV", "ref", "MIL", "libelle", "Mil en photo", "qte", "40", "prix", "210",
                "actor", "AC002", "oper_dc", "OP001", "unit", "KG", "devise", "XOF", "datecoll", "30/04/2020",
                "photo", Base64.encodeToString(png.toByteArray(), Base64.DEFAULT));
        openList("admin@sim2g.org", "admin123", R.id.menu_collect_liste, R.id.listviewCollecte);
        // Every server row must be shown, in the server's order and in the format serverRows
        // builds.
        assertEquals(serverRows("ListeOfferSerlet"), shownRows());

        // Tapping the row's image opens its own dialog holding the photo, separate from the
        // details dialog.
        row("Mil en photo").findViewById(R.id.teacherImageView2).performClick();
        ImageView shown = latestDialog().findViewById(R.id.imgdetail);
        assertEquals(40, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());

        JSONObject offer = serverOffer("ListeOfferSerlet", "OF002");
        AlertDialog details = details("OF002");
        assertEquals(list.getContext().getString(R.string.achat), text(details, R.id.alertTitle));
        assertEquals(list.getContext().getString(R.string.contact_) + offer.getString("ch9"), text(details, R.id.itemm8));
        // btnValider2 is the validate button, which first asks for a comment in a second dialog.
        details.findViewById(R.id.btnValider2).performClick();
        AlertDialog comment = latestDialog();
        ((EditText) comment.findViewById(R.id.comment)).setText("Prix vérifié");
        confirm(comment);
        assertEquals(list.getContext().getString(R.string.validation_ok), ShadowToast.getTextOfLatestToast());
        // After validation the offer's ch19 field reads OP001.
        assertEquals("OP001", serverOffer("ListeOfferSerlet", "OF002").getString("ch19"));
    }

    @Test
    public void listAShowsTheGoodsOffersAndModifiesQuantityAndPrice() throws Exception {
        openList("admin@sim2g.org", "admin123", R.id.menu_collect_liste_a, R.id.listviewCollecte);
        assertEquals(serverRows("ListeOfferASerlet"), shownRows());
        // btnValider13 is the modify button (see buttons); its dialog is pre-filled from the
        // offer.
        details("OF001").findViewById(R.id.btnValider13).performClick();
        AlertDialog edit = latestDialog();
        EditText quantity = edit.findViewById(R.id.etmodifqte);
        assertEquals("2000", quantity.getText().toString());
        quantity.setText("2500");
        ((EditText) edit.findViewById(R.id.etmodifprix)).setText("360");
        confirm(edit);
        JSONObject offer = serverOffer("ListeOfferASerlet", "OF001");
        // Per serverRows, ch6 is the quantity and ch5 the price, so both edits reached the server.
        assertEquals("2500", offer.getString("ch6"));
        assertEquals("360", offer.getString("ch5"));
    }

    @Test
    public void listBShowsTheAnimalOffersAndConcludes() throws Exception {
        openList("admin@sim2g.org", "admin123", R.id.menu_collect_liste_b, R.id.listviewCollecte);
        assertEquals(serverRows("ListeOfferBSerlet"), shownRows());
        // btnValider14 is the conclude button; it takes an amount and a clause.
        details("OF003").findViewById(R.id.btnValider14).performClick();
        AlertDialog conclusion = latestDialog();
        ((EditText) conclusion.findViewById(R.id.etconclumontant)).setText("3400000");
        ((EditText) conclusion.findViewById(R.id.etconcluclause)).setText("Livraison à Niamey");
        confirm(conclusion);
        // Concluding sets ch28, not ch19, to OP001.
        assertEquals("OP001", serverOffer("ListeOfferBSerlet", "OF003").getString("ch28"));
    }

    @Test
    public void todaysListShowsTodaysOffersAndTheSuperUserDeletesOne() throws Exception {
        openList("admin@sim2g.org", "admin123", R.id.menu_collecte_day, R.id.listviewCollecteday);
        assertEquals(serverRows("ListeOfferSerletDay"), shownRows());
        // The row is looked up by OF003's description in the day list, and a long click starts
        // deletion.
        row(serverOffer("ListeOfferSerletDay", "OF003").getString("ch4")).performLongClick();
        confirm(latestDialog());
        assertEquals(list.getContext().getString(R.string.enregistrer_ok), ShadowToast.getTextOfLatestToast());
        // Deleting from the day list removes the offer from the full list as well.
        assertNull(serverOffer("ListeOfferSerlet", "OF003"));
    }

    @Test
    public void onlyTheOwnerOrASuperUserMayDelete() throws Exception {
        openList("adm.ml@sim2g.org", "adm123", R.id.menu_collect_liste, R.id.listviewCollecte);
        View notHis = row(serverOffer("ListeOfferSerlet", "OF001").getString("ch4"));
        // For an offer this user may not delete, the long click only shows a toast and no
        // confirmation dialog, so the offer stays.
        notHis.performLongClick();
        assertEquals(list.getContext().getString(R.string.pas_autorise_a_effectue_cette_action), ShadowToast.getTextOfLatestToast());
        assertNotNull(serverOffer("ListeOfferSerlet", "OF001"));

        // For OF002 the same user gets the confirmation dialog, and confirming deletes it.
        row(serverOffer("ListeOfferSerlet", "OF002").getString("ch4")).performLongClick();
        confirm(latestDialog());
        assertNull(serverOffer("ListeOfferSerlet", "OF002"));
    }

    @Test
    public void validateAndConcludeShowWhilePendingForManagersAndModifyForThemOrTheOwner() throws Exception {
        openList("admin@sim2g.org", "admin123", R.id.menu_collect_liste, R.id.listviewCollecte);
        // Visible buttons are listed in the order valider, conclure, modifier; OF004 shows only
        // modify for this manager.
        assertEquals("valider conclure modifier", buttons("OF002"));
        assertEquals("conclure modifier", buttons("OF001"));
        assertEquals("modifier", buttons("OF004"));

        // Logging in again replaces the list field, so the following checks read this user's
        // screen.
        openList("coll.bf@sim2g.org", "coll123", R.id.menu_collect_liste, R.id.listviewCollecte);
        assertEquals("modifier", buttons("OF004"));
        // This user sees no button at all on OF002.
        assertEquals("", buttons("OF002"));
    }

    /** In each list, validates an offer, then opens another screen before the server's answer is delivered. */
    @Test
    public void anAnswerThatComesAfterTheUserLeftTheListIsDropped() throws Exception {
        // Menus and offers are paired by index; the day list (index 3) uses its own list view id.
        int[] menus = {R.id.menu_collect_liste, R.id.menu_collect_liste_a, R.id.menu_collect_liste_b, R.id.menu_collecte_day};
        String[] offers = {"OF002", "OF002", "OF003", "OF003"};
        for (int i = 0; i < menus.length; i++) {
            // Each pass starts from a fresh backend, so the validation done in one pass does not
            // carry into the next.
            freshBackendAndConfig();
            AcceuilActivity hub = openList("admin@sim2g.org", "admin123", menus[i], i == 3 ? R.id.listviewCollecteday : R.id.listviewCollecte);
            // details searches the full list's data for the description, so the offer must also
            // appear in the list opened for this pass.
            details(offers[i]).findViewById(R.id.btnValider2).performClick();
            boolean[] answered = {false};
            // The flag turns true once a request to the validation URL finishes; the or-assignment
            // keeps it true while other requests finish later.
            RequestQueue.RequestFinishedListener<Object> done = request -> answered[0] |= request.getUrl().equals(Config.URL_FOR_VALIDE);
            // The queue is private to AppSingleton, so reflection is used to hook the listener
            // onto the queue the app really sends through.
            Field field = AppSingleton.class.getDeclaredField("mRequestQueue");
            field.setAccessible(true);
            RequestQueue queue = (RequestQueue) field.get(AppSingleton.getInstance(list.getContext()));
            queue.addRequestFinishedListener(done);
            latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Switching to another screen before the answer arrives leaves the list's fragment
            // gone when the response is delivered.
            shadowOf(hub).clickMenuItem(R.id.menu_focal_point);
            hub.getSupportFragmentManager().executePendingTransactions();
            // Waits until the queue reports the validation request done, so the answer has been
            // handled while the list is gone.
            waitFor(() -> answered[0]);
            queue.removeRequestFinishedListener(done);
            // The server still recorded the validation even though nobody was left to show its
            // result.
            assertEquals("OP001", serverOffer("ListeOfferSerlet", offers[i]).getString("ch19"));
        }
    }

    /**
     * Logs in, taps the menu item, idles the main looper so the fragment is created, then waits
     * for an adapter because rows come from the server asynchronously. Returns the hub so a test
     * can tap further menu items.
     */
    private AcceuilActivity openList(String user, String password, int menuItem, int listId) throws Exception {
        AcceuilActivity hub = login(user, password);
        shadowOf(hub).clickMenuItem(menuItem);
        shadowOf(Looper.getMainLooper()).idle();
        list = hub.findViewById(listId);
        waitFor(() -> list.getAdapter() != null);
        return hub;
    }

    /**
     * Linear search on ch18; returns null when no offer has that id, which the deletion tests rely
     * on.
     */
    private static JSONObject serverOffer(String path, String id) throws Exception {
        JSONArray offers = backend(path);
        for (int i = 0; i < offers.length(); i++) {
            if (offers.getJSONObject(i).getString("ch18").equals(id)) {
                return offers.getJSONObject(i);
            }
        }
        return null;
    }

    /** Description, goods, quantity and price with its currency, as a row of the list should show them. */
    private static List<String> serverRows(String path) throws Exception {
        JSONArray offers = backend(path);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < offers.length(); i++) {
            JSONObject o = offers.getJSONObject(i);
            // The goods column uses ch10 and falls back to ch11 when ch10 is empty; a price "210"
            // becomes "210,00 " followed by ch29 and ch30 in brackets.
            rows.add(o.getString("ch4") + "|" + (o.getString("ch10").isEmpty() ? o.getString("ch11") : o.getString("ch10"))
                    + "|" + o.getString("ch6") + "|" + o.getString("ch5") + ",00 " + o.getString("ch29") + " (" + o.getString("ch30") + ")");
        }
        // Fails on an empty server list, so comparing two empty lists can never pass unnoticed.
        assertTrue(path, rows.size() > 0);
        return rows;
    }

    private List<String> shownRows() {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Passing null as the recycled view makes the adapter build a fresh row for each
            // index, whatever the ListView has laid out.
            View row = list.getAdapter().getView(i, null, list);
            rows.add(text(row, R.id.nameTextView) + "|" + text(row, R.id.descriptionTextView) + "|"
                    + text(row, R.id.descriptionTextView1) + "|" + text(row, R.id.descriptionTextView2));
        }
        return rows;
    }

    /**
     * Returns the first row whose description matches and throws an AssertionError when none does.
     */
    private View row(String description) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (text(row, R.id.nameTextView).equals(description)) {
                return row;
            }
        }
        throw new AssertionError("no row " + description);
    }

    private AlertDialog details(String id) throws Exception {
        // Always takes the description from the full list's data, whichever list is open, then
        // taps that row in the shown list.
        row(serverOffer("ListeOfferSerlet", id).getString("ch4")).performClick();
        return latestDialog();
    }

    private String buttons(String id) throws Exception {
        AlertDialog details = details(id);
        String shown = "";
        String[] names = {"valider", "conclure", "modifier"};
        int[] ids = {R.id.btnValider2, R.id.btnValider14, R.id.btnValider13};
        for (int i = 0; i < ids.length; i++) {
            // Each visible button adds a space and its name, so valider and modifier visible give
            // " valider modifier", which the trim turns into "valider modifier"; nothing visible
            // gives "".
            shown += details.findViewById(ids[i]).getVisibility() == View.VISIBLE ? " " + names[i] : "";
        }
        // Dismissing makes sure that the next details call's latestDialog is its own dialog.
        details.dismiss();
        return shown.trim();
    }

    /** Presses the dialog's positive button and waits for the server's answer. */
    private static void confirm(AlertDialog dialog) throws Exception {
        // Clearing toasts first makes the toast checked afterwards the one this press caused.
        ShadowToast.reset();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * A second overload is needed because AlertDialog is not a View.
     */
    private static String text(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
