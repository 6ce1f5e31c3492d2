/*
 * Exercises the offer form inside the hub. Each test logs in, opens the form from the menu and
 * fills its radios, spinners, text fields, date picker and photo. It then saves and reads the
 * result back from the backend's offer list. The offer field holds the current form and is
 * reassigned by openForm, and view, choose, goods, fill and save all read it, so openForm must run
 * first. Spinner items are found by their code plus a space. Waits cover lists that the form loads
 * from the server after a selection. serverDown stops the backend so failure paths can be checked.
 */
package zenvotia.sim2gmcommerce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Adapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Native graphics make bitmaps really encode and decode, which the photo checks need to read pixel
 * sizes from the sent JPEG.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OfferFragmentTest extends AppCase {
    /**
     * Null until openForm's wait finds the fragment in the container.
     */
    private OfferFragment offer;

    @Test
    public void savedOfferIsInTheServerListWithItsOperatorCurrencyPhotoAndGpsFix() throws Exception {
        openForm();
        // A simulated GPS fix whose coordinates must come back in ch16 and ch17, longitude first.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(12.37);
        fix.setLongitude(-1.52);
        shadowOf((LocationManager) offer.getContext().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // A sale of cereal goods with item RIZL; the expected ch7 of "VNT" corresponds to the
        // selling radio.
        goods(R.id.selling_radio_btn, R.id.natProd_radio_btn, R.id.etComOffer, "CER", R.id.etComOffer11, "RIZL");
        choose(R.id.etUnits, "KG");
        choose(R.id.etDevise, "XOF");
        pickPhoto();
        save("Riz du test");
        assertEquals(offer.getString(R.string.enregistrer_ok), ShadowToast.getTextOfLatestToast());

        JSONArray offers = backend("ListeOfferSerlet");
        // The newest offer is taken to be the last one in the server list.
        JSONObject saved = offers.getJSONObject(offers.length() - 1);
        assertEquals("Riz du test", saved.getString("ch4"));
        assertEquals("Kaboré Mariam", saved.getString("ch1"));
        assertEquals("VNT", saved.getString("ch7"));
        // fill picks month index 3, day 30 of 2020 in the picker, and the result is stored as
        // "30/04/2020".
        assertEquals("30/04/2020", saved.getString("ch3"));
        assertEquals("OP001", saved.getString("ch20"));
        assertEquals("XOF", saved.getString("ch29"));
        assertEquals("-1.52", saved.getString("ch16"));
        assertEquals("12.37", saved.getString("ch17"));
        byte[] jpeg = Base64.decode(saved.getString("ch21"), Base64.DEFAULT);
        Bitmap photo = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // The picked picture is 200×100 but the sent JPEG is 528×980, so the form re-scales the
        // image before encoding it.
        assertEquals(528, photo.getWidth());
        assertEquals(980, photo.getHeight());
    }

    @Test
    public void afterASaveTheNextOfferSendsNoOldPhotoAndALaterFailureIsNotSuccess() throws Exception {
        openForm();
        goods(R.id.buying_radio_btn, R.id.natProd_radio_btn, R.id.etComOffer, "CER", R.id.etComOffer11, "MAIS");
        choose(R.id.etUnits, "KG");
        choose(R.id.etDevise, "XOF");
        pickPhoto();
        save("Maïs avec photo");
        assertEquals(offer.getString(R.string.enregistrer_ok), ShadowToast.getTextOfLatestToast());

        // The second offer switches to animals, kind BOV and breed ZEBP, and picks no photo.
        goods(R.id.selling_radio_btn, R.id.TypeAni_radio_btn, R.id.etTypeani, "BOV", R.id.spinnerTypeAni1, "ZEBP");
        choose(R.id.etUnits, "TETE");
        save("Zébus sans photo");
        JSONArray offers = backend("ListeOfferSerlet");
        JSONObject second = offers.getJSONObject(offers.length() - 1);
        assertEquals("Zébus sans photo", second.getString("ch4"));
        assertEquals("Fulani zebu", second.getString("ch11"));
        // An empty ch21 shows that the first offer's photo was not carried over to this one.
        assertEquals("", second.getString("ch21"));

        // With the backend stopped, the save ends on the connection-error toast, and the typed
        // description is still in its field.
        serverDown();
        save("Zébus hors ligne");
        assertEquals(offer.getString(R.string.erreur_de_connexion), ShadowToast.getTextOfLatestToast());
        assertEquals("Zébus hors ligne", ((EditText) view(R.id.etDescOffer)).getText().toString());
    }

    @Test
    public void subProductsStartOnThePlaceholderAfterAnotherCommodity() throws Exception {
        openForm();
        // A null item waits for the cereal items to load without picking one.
        goods(R.id.selling_radio_btn, R.id.natProd_radio_btn, R.id.etComOffer, "CER", R.id.etComOffer11, null);
        choose(R.id.etComOffer, "LEG");
        Spinner items = (Spinner) view(R.id.etComOffer11);
        // ARA at a positive index means the legume list has replaced the cereal one, since index 0
        // holds the placeholder.
        waitFor(() -> indexOf(items.getAdapter(), "ARA") > 0);
        assertEquals(offer.getString(R.string.selectionner), items.getSelectedItem());
        // The placeholder plus two legume items makes three entries.
        assertEquals(3, items.getAdapter().getCount());
    }

    @Test
    public void afterAnotherKindTheSavedItemIsTheOneShown() throws Exception {
        openForm();
        goods(R.id.selling_radio_btn, R.id.TypeAni_radio_btn, R.id.etTypeani, "BOV", R.id.spinnerTypeAni1, "ZEBP");
        choose(R.id.etUnits, "TETE");
        choose(R.id.etDevise, "XOF");
        save("Zébus");
        choose(R.id.etTypeani, "OVI");
        Spinner breeds = (Spinner) view(R.id.spinnerTypeAni1);
        // MOUT at index 0 means the sheep list has replaced the cattle one and opens on a breed,
        // not on a placeholder.
        waitFor(() -> indexOf(breeds.getAdapter(), "MOUT") == 0);
        save("Moutons");
        assertEquals(offer.getString(R.string.enregistrer_ok), ShadowToast.getTextOfLatestToast());
        JSONArray offers = backend("ListeOfferSerlet");
        // The stored ch13 must equal the code of the breed the spinner shows, so a save after a
        // kind change sends the visible breed and not the earlier one.
        assertEquals(breeds.getSelectedItem().toString().split(" ")[0], offers.getJSONObject(offers.length() - 1).getString("ch13"));

        goods(R.id.selling_radio_btn, R.id.natProd_radio_btn, R.id.etComOffer, "CER", R.id.etComOffer11, "RIZL");
        save("Riz");
        // After switching to tubers the item spinner is back on the placeholder. Saving then must
        // give the connection-error toast, not the success one.
        choose(R.id.etComOffer, "TUB");
        Spinner items = (Spinner) view(R.id.etComOffer11);
        waitFor(() -> indexOf(items.getAdapter(), "IGN") > 0);
        assertEquals(offer.getString(R.string.selectionner), items.getSelectedItem());
        save("Igname");
        assertEquals(offer.getString(R.string.erreur_de_connexion), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anOfferAnsweredAfterTheFormIsGoneIsSavedWithoutACrash() throws Exception {
        openForm();
        goods(R.id.selling_radio_btn, R.id.natProd_radio_btn, R.id.etComOffer, "CER", R.id.etComOffer11, "RIZL");
        choose(R.id.etUnits, "KG");
        choose(R.id.etDevise, "XOF");
        // The count taken before the save shows when the server has stored the new offer.
        int before = backend("ListeOfferSerlet").length();
        fill("Riz tourné");
        view(R.id.btnVsfs).performClick();
        // Removing the fragment right after the click makes the answer arrive once the form is
        // gone.
        offer.getFragmentManager().beginTransaction().remove(offer).commitNow(); // as when the screen turns
        waitFor(() -> backend("ListeOfferSerlet").length() > before);
        // The sleep and idle let the late answer's callback run on the main looper; the test
        // passes if nothing throws.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void eachMissingFieldIsToldAndAnOfferWithNeitherGoodsNorAnimalDoesNotCrash() throws Exception {
        openForm();
        // Validating an untouched form gives the fill-all-fields toast.
        view(R.id.btnCsfs).performClick();
        view(R.id.btnVsfs).performClick();
        assertEquals(offer.getString(R.string.remplir_ts_champ), ShadowToast.getTextOfLatestToast());

        // animal, then goods, and neither picked: the offer has no reference
        view(R.id.TypeAni_radio_btn).performClick();
        view(R.id.natProd_radio_btn).performClick();
        ((EditText) view(R.id.etDescOffer)).setText("Sans marchandise");
        ((EditText) view(R.id.etQteOffer)).setText("5");
        ((EditText) view(R.id.etPriceOffer)).setText("100");
        ((TextView) view(R.id.edit)).setText("Inconnu Personne");
        // An actor name that is not among the form's suggestions is refused with its own toast.
        view(R.id.btnVsfs).performClick();
        assertEquals(offer.getString(R.string.nom_actor_correct), ShadowToast.getTextOfLatestToast());
        ((TextView) view(R.id.edit)).setText("Kaboré Mariam");
        ((EditText) view(R.id.etDateColfs)).setText("1/5/2020");
        view(R.id.btnVsfs).performClick();
        assertEquals(offer.getString(R.string.verify_date_format), ShadowToast.getTextOfLatestToast());

        int before = backend("ListeOfferSerlet").length();
        ((EditText) view(R.id.etDateColfs)).setText("01/05/2020");
        // The reset makes waitForToast wait for this click's toast and not an earlier one.
        ShadowToast.reset();
        view(R.id.btnVsfs).performClick();
        waitForToast();
        assertEquals(offer.getString(R.string.erreur_de_connexion), ShadowToast.getTextOfLatestToast());
        // The offer without goods or animal is not stored, and Volley logs no error while refusing
        // it.
        assertEquals(before, backend("ListeOfferSerlet").length());
        for (ShadowLog.LogItem log : ShadowLog.getLogsForTag("Volley")) {
            assertTrue(log.msg, log.type != Log.ERROR);
        }
    }

    /** A picked file that cannot be read, as on a broken or vanished file. */
    @Implements(MediaStore.Images.Media.class)
    public static class UnreadablePictures {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
            throw new IOException("unreadable");
        }
    }

    @Test
    @org.robolectric.annotation.Config(shadows = UnreadablePictures.class)
    public void aPictureThatCannotBeReadIsNotSent() throws Exception {
        openForm();
        pickPhoto();
        // A failed read leaves maphoto empty, so nothing is attached to the offer.
        assertEquals("", offer.maphoto);
    }

    @Test
    public void gpsStopsWithTheFormAndNeedsFineLocationAskedForOnce() throws Exception {
        openForm();
        LocationManager gps = (LocationManager) offer.getContext().getSystemService(Context.LOCATION_SERVICE);
        // Opening the form registers exactly one location listener.
        assertEquals(1, shadowOf(gps).getLocationUpdateListeners().size());
        AcceuilActivity hub = (AcceuilActivity) offer.getActivity();
        // With fine location denied, reopening the form must remove the old form's listener and
        // ask for the permission.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(hub).clickMenuItem(R.id.menu_offer); // the form again, with coarse location only
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(gps).getLocationUpdateListeners().isEmpty());
        ShadowActivity.PermissionsRequest asked = shadowOf(hub).getLastRequestedPermission();
        assertTrue(Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION));
        int[] answers = new int[asked.requestedPermissions.length];
        Arrays.fill(answers, PackageManager.PERMISSION_DENIED);
        ((OfferFragment) hub.getSupportFragmentManager().findFragmentById(R.id.fragment_container)).onRequestPermissionsResult(10, asked.requestedPermissions, answers);
        assertSame(asked, shadowOf(hub).getLastRequestedPermission());
    }

    @Test
    public void listsNotLoadedOfflineComeOnTheNextVisitAndAFailedBreedListDropsTheOldBreed() throws Exception {
        AcceuilActivity hub = login("admin@sim2g.org", "admin123");
        // With the server stopped before the form opens, every list load fails; the unit list is
        // the last to fail and ends up empty.
        serverDown();
        shadowOf(hub).clickMenuItem(R.id.menu_offer);
        waitFor(() -> Config.listItemsUnit.isEmpty()); // the last list has failed too
        assertEquals(hub.getString(R.string.erreur_de_connexion), ShadowToast.getTextOfLatestToast());
        // A new backend is started by reflection and stored under the same property, holding the
        // same lock that serverDown uses.
        synchronized (System.class) {
            System.getProperties().put("backend.server", ClassLoader.getSystemClassLoader()
                    .loadClass("backend.BackendServer").getMethod("start", int.class).invoke(null, 8080));
        }
        openForm();
        goods(R.id.selling_radio_btn, R.id.TypeAni_radio_btn, R.id.etTypeani, "BOV", R.id.spinnerTypeAni1, "ZEBP");
        // Stopping the server after the cattle breed is chosen makes the sheep breed reload fail.
        // The form must then drop the old breed, leaving etTypAani1 empty.
        serverDown();
        ShadowToast.reset();
        choose(R.id.etTypeani, "OVI");
        waitForToast();
        assertEquals(offer.getString(R.string.erreur_de_produit), ShadowToast.getTextOfLatestToast());
        assertEquals("", offer.etTypAani1);
    }

    @Test
    public void unitsAreThoseOfTheUsersCountryUnlessSuperUser() throws Exception {
        // A non-super user gets only the units of their own country, while the admin account gets
        // every unit.
        openForm("exp.sn@sim2g.org", "exp123");
        assertEquals("[KG, TETE]", codes(R.id.etUnits));
        Config.listItemsUnit.clear(); // loaded once a process: as after a new start
        openForm("admin@sim2g.org", "admin123");
        assertEquals("[KG, SAC100, TETE, TINE]", codes(R.id.etUnits));
    }

    private void openForm() throws Exception {
        openForm("admin@sim2g.org", "admin123");
    }

    /**
     * Grants both location permissions so the form can start GPS, logs in, and opens the form. It
     * then waits until the actor suggestions have loaded and each of the three spinners holds more
     * than its first entry.
     */
    private void openForm(String user, String password) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        AcceuilActivity hub = login(user, password);
        shadowOf(hub).clickMenuItem(R.id.menu_offer);
        // offer is assigned inside the condition, so the view() calls that follow it in the same
        // condition can already use it.
        waitFor(() -> (offer = (OfferFragment) hub.getSupportFragmentManager().findFragmentById(R.id.fragment_container)) != null
                && ((AutoCompleteTextView) view(R.id.edit)).getAdapter().getCount() > 0
                && ((Spinner) view(R.id.etComOffer)).getAdapter().getCount() > 1
                && ((Spinner) view(R.id.etTypeani)).getAdapter().getCount() > 1
                && ((Spinner) view(R.id.etUnits)).getAdapter().getCount() > 1);
    }

    /** The backend stops answering; AppCase starts a fresh one before the next test. */
    private static void serverDown() throws Exception {
        synchronized (System.class) {
            // The property is removed before stopping so nothing finds a stopped server. The
            // server object comes from the system class loader, so its stop method is called by
            // reflection.
            Object server = System.getProperties().remove("backend.server");
            server.getClass().getMethod("stop").invoke(server);
        }
    }

    private String codes(int spinnerId) {
        Adapter adapter = ((Spinner) view(spinnerId)).getAdapter();
        List<String> codes = new ArrayList<>();
        // Starts at 1 to skip the placeholder; each code is the text before the first space, so an
        // item "KG something" gives "KG".
        for (int i = 1; i < adapter.getCount(); i++) {
            codes.add(adapter.getItem(i).toString().split(" ")[0]);
        }
        return codes.toString();
    }

    private View view(int id) {
        return offer.getView().findViewById(id);
    }

    /** Checks the transaction and nature radios, then picks the kind and, once its items have come, the item. */
    private void goods(int transaction, int nature, int kinds, String kind, int items, String item) throws Exception {
        view(transaction).performClick();
        view(nature).performClick();
        choose(kinds, kind);
        Spinner itemSpinner = (Spinner) view(items);
        // More than one entry means the items beyond the placeholder have arrived.
        waitFor(() -> itemSpinner.getAdapter().getCount() > 1);
        if (item != null) {
            choose(items, item);
        }
    }

    private void choose(int spinnerId, String code) {
        Spinner spinner = (Spinner) view(spinnerId);
        int index = indexOf(spinner.getAdapter(), code);
        // A missing code fails here with the code as the message.
        assertTrue(code, index >= 0);
        // Selecting without animation and then idling runs the selection listener, so dependent
        // lists start loading before choose returns.
        spinner.setSelection(index, false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int indexOf(Adapter adapter, String code) {
        for (int i = 0; i < adapter.getCount(); i++) {
            // Matching the code plus a space stops a code from matching a longer code that starts
            // with it.
            if (adapter.getItem(i).toString().startsWith(code + " ")) {
                return i;
            }
        }
        return -1;
    }

    private void pickPhoto() {
        // A small solid-colour PNG is registered as the content of a media URI, so the form reads
        // it when the chooser returns.
        Bitmap picture = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xff2e7d32);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://media/external/images/media/7");
        shadowOf(offer.getContext().getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        // The photo radio starts a chooser for result, and the test answers it with RESULT_OK and
        // the URI, as a picker would.
        view(R.id.objp_radio_btn1).performClick();
        Activity hub = offer.getActivity();
        ShadowActivity.IntentForResult chooser = shadowOf(hub).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        shadowOf(hub).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(uri));
    }

    /** Fills the actor, text fields and date (through its picker), then validates and waits for the answer. */
    private void save(String libelle) throws Exception {
        fill(libelle);
        view(R.id.btnVsfs).performClick();
        waitForToast();
    }

    private void fill(String libelle) {
        ((TextView) view(R.id.edit)).setText("Kaboré Mariam");
        view(R.id.btnCsfs).performClick();
        EditText desc = (EditText) view(R.id.etDescOffer);
        desc.requestFocus();
        desc.setText(libelle);
        ((EditText) view(R.id.etQteOffer)).setText("12");
        ((EditText) view(R.id.etPriceOffer)).setText("375");
        view(R.id.etDateColfs).requestFocus();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2020, 3, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The reset leaves only the save answer's toast to be read afterwards.
        ShadowToast.reset();
    }
}
