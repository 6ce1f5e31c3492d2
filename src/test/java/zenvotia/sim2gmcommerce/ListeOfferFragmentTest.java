/*
 * Checks the offer list screen, where radio buttons pick the nature (animals or goods) and the
 * transaction (selling or buying), and the OK button loads the matching offers. serverOffers
 * filters the full server list the same way, with ch7 as the transaction and an empty ch10 marking
 * an animal offer, and rows formats the result the way shown reads the list. Tapping a row opens a
 * details dialog for the offer in the list currently shown.
 */
package zenvotia.sim2gmcommerce;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class ListeOfferFragmentTest extends AppCase {

    @Test
    public void offersShowByNatureAndTransactionWithTheirDetails() throws Exception {
        Fragment screen = open(R.id.menu_liste_offer);
        View root = screen.getView();
        ListView list = root.findViewById(R.id.listviewListeOffer);
        root.findViewById(R.id.btn_ok_listOffer).performClick();
        // Pressing OK before any choice only shows a toast.
        assertEquals(screen.getString(R.string.fait_un_choix_avant_de_valider), ShadowToast.getTextOfLatestToast());

        root.findViewById(R.id.TypeAni_radio_btn_list).performClick();
        root.findViewById(R.id.selling_radio_btn_list).performClick();
        root.findViewById(R.id.btn_ok_listOffer).performClick();
        waitFor(() -> list.getAdapter().getCount() > 0);
        // The block holding the list becomes visible once offers are loaded.
        assertEquals(View.VISIBLE, root.findViewById(R.id.linear_layout).getVisibility());
        // Animal offers show ch11 in the goods column.
        assertEquals(rows(serverOffers("VNT", true), "ch11"), shown(list));

        root.findViewById(R.id.natProd_radio_btn_list).performClick();
        root.findViewById(R.id.buying_radio_btn_list).performClick();
        root.findViewById(R.id.btn_ok_listOffer).performClick();
        List<JSONObject> purchases = serverOffers("ACH", false);
        // Goods offers show ch10 in the goods column.
        assertEquals(rows(purchases, "ch10"), shown(list));

        list.performItemClick(null, 0, 0);
        AlertDialog details = (AlertDialog) ShadowDialog.getLatestDialog();
        JSONObject offer = purchases.get(0);
        assertEquals(screen.getString(R.string.description) + " : " + offer.getString("ch4"), text(details, R.id.itemm1));
        assertEquals(screen.getString(R.string.marchandise_) + offer.getString("ch10"), text(details, R.id.itemm2));
        // The price line always ends in ",00 XOF " here, whatever the offer.
        assertEquals(screen.getString(R.string.prix) + " : " + offer.getString("ch5") + ",00 XOF ", text(details, R.id.itemm4));
        assertEquals(screen.getString(R.string.pt_focal_) + offer.getString("ch1"), text(details, R.id.itemm7));
        assertEquals(screen.getString(R.string.contact_) + offer.getString("ch9"), text(details, R.id.itemm8));
    }

    @Test
    public void aTappedRowShowsTheOfferOfTheListOnScreen() throws Exception {
        Fragment screen = open(R.id.menu_liste_offer);
        View root = screen.getView();
        ListView list = root.findViewById(R.id.listviewListeOffer);
        root.findViewById(R.id.natProd_radio_btn_list).performClick();
        // Only the nature is chosen here, yet the purchases are listed.
        root.findViewById(R.id.btn_ok_listOffer).performClick();
        waitFor(() -> list.getAdapter().getCount() > 0);
        String purchase = screen.getString(R.string.description) + " : " + serverOffers("ACH", false).get(0).getString("ch4");
        list.performItemClick(null, 0, 0);
        assertEquals(purchase, text((AlertDialog) ShadowDialog.getLatestDialog(), R.id.itemm1));

        // Changing the transaction without pressing OK keeps the shown rows, so the tap must still
        // open the purchase.
        root.findViewById(R.id.selling_radio_btn_list).performClick();
        list.performItemClick(null, 0, 0);
        assertEquals(purchase, text((AlertDialog) ShadowDialog.getLatestDialog(), R.id.itemm1));
    }

    /** The server's offers of this transaction, animals (no goods label) or goods,. */
    private static List<JSONObject> serverOffers(String transaction, boolean animals) throws Exception {
        JSONArray all = backend("ListeOfferSerlet");
        List<JSONObject> offers = new ArrayList<>();
        for (int i = 0; i < all.length(); i++) {
            JSONObject offer = all.getJSONObject(i);
            // An empty ch10 means an animal offer, so comparing its emptiness with the animals
            // flag picks exactly one of the two natures.
            if (offer.getString("ch7").equals(transaction) && offer.getString("ch10").isEmpty() == animals) {
                offers.add(offer);
            }
        }
        return offers;
    }

    private static List<String> rows(List<JSONObject> offers, String label) throws Exception {
        List<String> rows = new ArrayList<>();
        for (JSONObject offer : offers) {
            // Description, the chosen goods column, ch6 and ch5, joined with bars in the same
            // order as shown joins the views.
            rows.add(offer.getString("ch4") + "|" + offer.getString(label) + "|" + offer.getString("ch6") + "|" + offer.getString("ch5"));
        }
        return rows;
    }

    private static List<String> shown(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Reads the four text views of each freshly built row, in the order rows uses.
            rows.add(((TextView) row.findViewById(R.id.libelle)).getText() + "|" + ((TextView) row.findViewById(R.id.produit)).getText()
                    + "|" + ((TextView) row.findViewById(R.id.qte)).getText() + "|" + ((TextView) row.findViewById(R.id.prix)).getText());
        }
        return rows;
    }

    private static String text(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
