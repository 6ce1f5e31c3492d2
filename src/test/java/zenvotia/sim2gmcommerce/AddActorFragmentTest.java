/*
 * Robolectric tests of the add-actor form, run against the stub backend. The first test grants
 * fine location and sets a GPS fix. It checks that the coordinate fields follow both the last
 * known fix and a later simulated one. It then fills the form, picks two specialities in their
 * dialog and sends it, verifying each stored column through the backend helper. The second test
 * walks the validation toasts one missing or bad field at a time and confirms that nothing reaches
 * the server. The third shows the form asks for permission once and registers a location listener
 * only with fine location. It also shows the form removes that listener when another screen
 * replaces it. fill, choose and text are shared by all three.
 */
package zenvotia.sim2gmcommerce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AddActorFragmentTest extends AppCase {

    @Test
    public void newActorWithSpecialitiesAssociationAndPositionIsRegistered() throws Exception {
        // Granted before login so the form can read the position when it opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        AcceuilActivity hub = login("admin@sim2g.org", "admin123");
        LocationManager locations = (LocationManager) hub.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, at(12.37, -1.52));
        shadowOf(hub).clickMenuItem(R.id.menu_add_actor);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment screen = hub.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        View form = screen.getView();
        // etgpsx holds the longitude and etgpsy the latitude, so the fix (12.37, -1.52) shows
        // -1.52 and 12.37.
        assertEquals("-1.52", text(form, R.id.etgpsx));
        assertEquals("12.37", text(form, R.id.etgpsy));
        // A later fix updates the field, so the form listens for updates rather than reading the
        // last fix only once.
        shadowOf(locations).simulateLocation(at(12.25, -0.43));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("-0.43", text(form, R.id.etgpsx));

        fill(form, "Sanou", "Bakary", "+22670100200");
        // The association spinner holds the four entries fill waited for.
        assertEquals(4, ((Spinner) form.findViewById(R.id.etAsso)).getCount());
        form.findViewById(R.id.female_radio_btnactor).performClick();
        // The speciality choices come from the server, so the test waits for all five before
        // opening the dialog.
        waitFor(() -> Config.listItemsspecia.size() == 5);
        form.findViewById(R.id.etSpecialite).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog specialities = (AlertDialog) ShadowDialog.getLatestDialog();
        choose(specialities.findViewById(R.id.spinner_specia1), Config.listItemsspecia.indexOf("PROD  Producteur"));
        choose(specialities.findViewById(R.id.spinner_specia2), Config.listItemsspecia.indexOf("COMM  Commerçant"));
        specialities.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The first speciality appears under its numbered label with the full choice text.
        assertEquals(screen.getString(R.string.speciality) + " 1 : PROD  Producteur", text(form, R.id.etSpecialite1));
        form.findViewById(R.id.etSpecialite).performClick();
        // Reopening the dialog and confirming without changes keeps the second speciality, whose
        // view stays visible.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, form.findViewById(R.id.etSpecialite2).getVisibility());
        form.findViewById(R.id.btn_signupactor).performClick();
        // Success shows as a started activity plus the enregistrer_ok toast.
        waitFor(() -> shadowOf(screen.getActivity()).peekNextStartedActivity() != null);
        assertEquals(screen.getString(R.string.enregistrer_ok), ShadowToast.getTextOfLatestToast());

        JSONArray actors = backend("ActeurInfo");
        JSONObject added = actors.getJSONObject(actors.length() - 1);
        // The new actor is the last row. ch4 holds the full country name for "BF", and ch9 holds
        // the sex "F" chosen by the female radio button.
        assertEquals("Sanou Bakary Burkina Faso F", added.getString("ch2") + " " + added.getString("ch3") + " "
                + added.getString("ch4") + " " + added.getString("ch9"));
        // Position 2 in the association spinner stores this association name.
        assertEquals("Réseau des organisations paysannes", added.getString("ch7"));
        // A search for Burkina Faso with speciality COMM returns the new actor's id, so the second
        // speciality was saved too.
        assertEquals(added.getString("ch1"), backend("rechercheActeurServlet", "pays", "BF", "specialite", "COMM").getJSONObject(0).getString("ch1"));
    }

    @Test
    public void missingFieldsNoGenderAndABadEmailAreRefused() throws Exception {
        Fragment screen = open(R.id.menu_add_actor);
        View form = screen.getView();
        fill(form, "Sanou", "Bakary", "+22670100200");
        View send = form.findViewById(R.id.btn_signupactor);
        send.performClick();
        // Name, first name and phone are filled but no sex is chosen, and that alone is refused as
        // a missing field.
        assertEquals(screen.getString(R.string.remplir_ts_champ), ShadowToast.getTextOfLatestToast());

        form.findViewById(R.id.male_radio_btnactor).performClick();
        ((EditText) form.findViewById(R.id.etemail)).setText("bakary@");
        send.performClick();
        // "bakary@" is refused with the invalid-email message, not the missing-field one.
        assertEquals(screen.getString(R.string.error_invalid_email), ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.etemail)).setText("");
        choose(form.findViewById(R.id.etNationalite), 0);
        send.performClick();
        // Once the email is cleared, nationality position 0 counts as not chosen.
        assertEquals(screen.getString(R.string.remplir_ts_champ), ShadowToast.getTextOfLatestToast());
        choose(form.findViewById(R.id.etNationalite), Config.listItemspays.indexOf("BF Burkina Faso"));

        ((EditText) form.findViewById(R.id.etName)).setText("");
        ((EditText) form.findViewById(R.id.etemail)).setText("");
        send.performClick();
        // An empty name is refused even with sex and nationality set.
        assertEquals(screen.getString(R.string.remplir_ts_champ), ShadowToast.getTextOfLatestToast());
        // None of the refused sends reached the server, which still holds its three seed actors.
        assertEquals(3, backend("ActeurInfo").length());
    }

    @Test
    public void gpsNeedsFineLocationIsAskedOnceAndStopsWithTheForm() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        AcceuilActivity hub = login("admin@sim2g.org", "admin123");
        LocationManager locations = (LocationManager) hub.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(hub).clickMenuItem(R.id.menu_add_actor);
        shadowOf(Looper.getMainLooper()).idle();
        // With coarse location only, the form registers no location listener.
        assertEquals(0, shadowOf(locations).getLocationUpdateListeners().size());
        PermissionsRequest asked = shadowOf(hub).getLastRequestedPermission();
        int denied = PackageManager.PERMISSION_DENIED;
        // Each permission asked for is answered with a denial.
        hub.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{denied, denied, denied});
        // The same request object is still the last one, so the denial did not trigger a second
        // request.
        assertSame(asked, shadowOf(hub).getLastRequestedPermission());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(hub).clickMenuItem(R.id.menu_add_actor);
        shadowOf(Looper.getMainLooper()).idle();
        // With fine location granted, reopening the form registers exactly one listener.
        assertEquals(1, shadowOf(locations).getLocationUpdateListeners().size());
        shadowOf(hub).clickMenuItem(R.id.menu_acteur_fil);
        shadowOf(Looper.getMainLooper()).idle();
        // Replacing the form with the actor list removes its listener.
        assertEquals(0, shadowOf(locations).getLocationUpdateListeners().size());
    }

    /** Types the name, first name and phone, and picks Burkina Faso and the second association. */
    private static void fill(View form, String nom, String prenom, String tel) throws Exception {
        ((EditText) form.findViewById(R.id.etName)).setText(nom);
        ((EditText) form.findViewById(R.id.etSname)).setText(prenom);
        ((EditText) form.findViewById(R.id.etphone)).setText(tel);
        // The country is picked by its label's position in Config's list.
        choose(form.findViewById(R.id.etNationalite), Config.listItemspays.indexOf("BF Burkina Faso"));
        // The associations are loaded after the nationality is chosen, so position 2 is picked
        // only once all four have arrived.
        waitFor(() -> Config.listItemsasso.size() == 4);
        choose(form.findViewById(R.id.etAsso), 2);
    }

    private static Location at(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // Gives the fix a current timestamp.
        location.setTime(System.currentTimeMillis());
        return location;
    }

    private static void choose(Spinner spinner, int position) {
        spinner.setSelection(position, false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View root, int id) {
        // Reads the text shown by the view with this id under root.
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
