/*
 * Shows the home screen after login, swaps screens in one fragment container from the options
 * menu, and checks the server for new offers each time it is created. Every menu choice builds a
 * fresh fragment and hands it to show, which replaces whatever the container holds. The offer
 * check posts through the shared Volley queue. It compares the number of offers with the count
 * DatabaseManager stores, and that stored count is the only state kept between runs.
 */
package zenvotia.sim2gmcommerce;

import android.content.Intent;
import android.database.CursorIndexOutOfBoundsException;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The hub after login: it shows HomeFrament, opens each screen from its menu, and tells the user
 * of new offers.
 */
public class AcceuilActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_acceuil);
        // After a recreation, the fragment manager restores the screen shown before. Replacing it
        // here would always send the user back to the home screen.
        if (savedInstanceState == null) {
            show(new HomeFrament());
        }
        // Runs on every creation, including recreations, so each one posts a new request.
        verifierNouvellesOffres();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.acceuil, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Fragment fragment;
        // Each choice builds a new instance, so the screen it replaces keeps none of its state. No
        // transaction is added to the back stack, so Back does not return to the previous screen.
        switch (item.getItemId()) {
            case R.id.menu_offer: fragment = new OfferFragment(); break;
            case R.id.menu_liste_offer: fragment = new ListeOfferFragment(); break;
            case R.id.menu_collect_liste: fragment = new CollectListeFragment(); break;
            case R.id.menu_collect_liste_a: fragment = new CollectListeAFragment(); break;
            case R.id.menu_collect_liste_b: fragment = new CollectListeBFragment(); break;
            case R.id.menu_collecte_day: fragment = new CollecteDayFragment(); break;
            case R.id.menu_presentation_day: fragment = new PresentationDayFragment(); break;
            case R.id.menu_acteur_fil: fragment = new ActeurFilFragment(); break;
            case R.id.menu_add_actor: fragment = new addActorFragment(); break;
            case R.id.menu_recherche_acteur: fragment = new rechercheActeurFragment(); break;
            case R.id.menu_focal_point: fragment = new FocalPointFragment(); break;
            case R.id.menu_parametre: fragment = new ParametreFragment(); break;
            case R.id.menu_parametre2: fragment = new Parametre2Fragment(); break;
            // Ids not listed here go to the framework, which decides what they do.
            default: return super.onOptionsItemSelected(item);
        }
        show(fragment);
        return true;
    }

    private void show(Fragment fragment) {
        // commit is asynchronous. The new fragment is attached only when the main looper runs,
        // which is why the tests idle it before looking it up.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
    }

    /**
     * Compares the number of offers with the one DatabaseManager keeps, keeps the new number and,
     * when there are more offers than before, sends the broadcast Notification_receiver answers.
     */
    private void verifierNouvellesOffres() {
        StringRequest request = new StringRequest(Request.Method.POST, Config.URL_LISTE_OFFRE,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The count is the length of the answer array. For example, with 5
                            // stored and 7 returned, the broadcast is sent and 7 is kept. With 3
                            // returned, nothing is sent and 3 is kept, so a later rise to 4
                            // notifies again.
                            int taille = new JSONArray(response).length();
                            DatabaseManager db = new DatabaseManager(AcceuilActivity.this);
                            try {
                                if (taille > db.voirnew()) {
                                    sendBroadcast(new Intent(AcceuilActivity.this, Notification_receiver.class));
                                }
                                // Stored only after the comparison, so the comparison always uses
                                // the previous count.
                                db.update_notify(taille);
                            } catch (CursorIndexOutOfBoundsException e) {
                                // Nothing kept yet: this count is the first.
                                db.insertNotify(taille);
                            }
                        } catch (JSONException e) {
                            Log.e("JSON Parser", "Erreur parsing data" + e.toString());
                        }
                    }
                }, null);
        // Tagged "notification" in the shared queue.
        AppSingleton.getInstance(getApplicationContext()).addToRequestQueue(request, "notification");
    }
}
