/*
 * Asks a server for the price of a chosen product, then shows and speaks the answer in the
 * language picked by checkbox. onStart fills the static Config.listItemsCommodity once through
 * BackTaskProduit. Picking a product in spinnerProd sends its first word as natProd from
 * commodity(), and the returned rows are appended to Config.listItemsCommodity1 behind
 * spinnerProd1. The button sends produit1 as produitID from envoiDemande() and reads one row of
 * twelve text fields, choosing one by langue. The adapters wrap the static Config lists, so
 * changes to those lists appear only after notifyDataSetChanged.
 */
package zenvotia.sim2gmcommerce;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnInitListener so the TextToSpeech built in onCreate reports to onInit once its
 * engine has started; every spoken text goes through that single tts instance.
 */
public class DemandeprixAActivity extends BaseActivity implements TextToSpeech.OnInitListener{

    TextToSpeech tts;
    Button buttonP;
    ProgressDialog progressDialog;
    /**
     * spinnerProd lists top-level products from Config.listItemsCommodity; spinnerProd1 lists the
     * sub-products of the chosen product from Config.listItemsCommodity1 and is made visible once
     * a product is picked.
     */
    Spinner spinnerProd, spinnerProd1;
    AutoCompleteTextView edit;
    /**
     * etPrix receives the price or the red message; etPrix1 to etPrix4 are touched only by the
     * request error path, which hides them.
     */
    TextView etPrix, etPrix1, etPrix2,etPrix3, etPrix4;
    ArrayAdapter<String> adapter,adapterCommodity,adapterCommodity1;
    /**
     * produit and produit1 hold the key (first word) of the chosen items and are posted as natProd
     * and produitID; the button handler expects produit to have been set by a spinner selection.
     * langue holds a two-letter code, starting at "fr", that picks the spoken response field, and
     * lePrix is the text speakOut reads.
     */
    String produit,produit1, langue = "fr",lePrix="";
    CheckBox ckeckBoxfr, ckeckBoxen, ckeckBoxha,ckeckBoxmo,ckeckBoxdi,ckeckBoxwo,ckeckBoxma,ckeckBoxga,ckeckBoxgo,ckeckBoxar, ckeckBoxpu, ckeckBoxje;
   Context context;
   /**
    * Static handle to the live screen; set in onCreate and cleared in onDestroy only while it
    * still points to this activity, so destroying an older instance does not clear a newer one's
    * handle.
    */
   public static Activity instance;

    /**
     * Binds the views, attaches both spinners to adapters over the static Config lists, and wires
     * the selection and click handlers; the lists are filled later by onStart and commodity().
     */
    @Override
    protected  void  onCreate(Bundle savedInstanceState){

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_demandeprixa);
        // Kept so the anonymous listeners and Volley callbacks can build toasts, adapters and the
        // request queue.
        context=this;
        Config.MODE5 = true;

        instance = this;
        // The constructor starts the engine asynchronously and calls onInit on this activity when
        // it is ready.
        tts = new TextToSpeech(this, this);

        buttonP = findViewById(R.id.btnprixP);

        spinnerProd = findViewById(R.id.spinner_Produit);
        spinnerProd1 = findViewById(R.id.spinner_Produit1);

        etPrix = findViewById(R.id.leprixP);
        etPrix1 = findViewById(R.id.leprixP1);
        etPrix2 = findViewById(R.id.leprixP2);
        etPrix3 = findViewById(R.id.leprixP3);
        etPrix4 = findViewById(R.id.leprixP4);

        ckeckBoxfr = findViewById(R.id.checkbox_fr);
        ckeckBoxen = findViewById(R.id.checkbox_en);
        ckeckBoxha = findViewById(R.id.checkbox_ha);
        ckeckBoxmo = findViewById(R.id.checkbox_mo);
        ckeckBoxdi = findViewById(R.id.checkbox_di);
        ckeckBoxwo = findViewById(R.id.checkbox_wo);
        ckeckBoxma = findViewById(R.id.checkbox_ma);
        ckeckBoxga = findViewById(R.id.checkbox_ga);
        ckeckBoxgo = findViewById(R.id.checkbox_go);
        ckeckBoxar = findViewById(R.id.checkbox_ar);
        ckeckBoxpu = findViewById(R.id.checkbox_pu);
        ckeckBoxje = findViewById(R.id.checkbox_je);

        // ArrayAdapter keeps the given list itself, so adding to the Config list and notifying the
        // adapter is how new rows appear in the spinner.
        adapterCommodity1 = new ArrayAdapter<String>(context, R.layout.spinner_commodity1_layout, R.id.texSpinnerCommodity1, Config.listItemsCommodity1);
        adapterCommodity1.setDropDownViewResource(R.layout.spinner_commodity1_layout);
        spinnerProd1.setAdapter(adapterCommodity1);

        adapterCommodity = new ArrayAdapter<String>(context, R.layout.spinner_commodity_layout, R.id.texSpinnerCommodity, Config.listItemsCommodity);
        adapterCommodity.setDropDownViewResource(R.layout.spinner_commodity_layout);
        spinnerProd.setAdapter(adapterCommodity);

        spinnerProd.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            // Product items have the form "ch1 ch2", e.g. "7 Mil", so splitting on spaces and
            // keeping the first token gives the key "7".
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int position, long id) {

                // Set to the full trimmed text first; if the first token matches R.string.select,
                // that full text is what stays in produit.
                produit = Config.listItemsCommodity.get(position).trim();

                String[] prod = produit.split(" ");
                String one = prod[0];

                // When the placeholder is chosen, nothing is reloaded and spinnerProd1 keeps its
                // current rows and visibility.
                if(!one.trim().equalsIgnoreCase(getString(R.string.select).trim())) {

                    // Configuration du produit
                    produit = one;
                   // Clear the sub-product list and re-add the placeholder before loading, and tell
                   // the spinner at once. Rows from the previous product then do not stay, and
                   // index 0 stays the placeholder that position lookups in spinnerProd1 rely on.
                   Config.listItemsCommodity1.clear();
                    Config.listItemsCommodity1.add(getString(R.string.selectionner));
                    adapterCommodity1.notifyDataSetChanged();
                    // Position 0 is selected and produit1 reset to the placeholder text at once,
                    // so the previous product's sub-product key is not posted if the button is
                    // pressed before the new list arrives.
                    spinnerProd1.setSelection(0);
                    produit1 = Config.listItemsCommodity1.get(0).trim();

                    // commodity() answers asynchronously, so spinnerProd1 is shown next with only
                    // the placeholder and fills in when the response arrives.
                    commodity();

                    spinnerProd1.setVisibility(View.VISIBLE);
                }
            }
            public void onNothingSelected(AdapterView<?> arg0) {

            }

        });

        spinnerProd1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            // Sub-product items use two spaces, e.g. "7  Mil"; split(" ") gives "7", "", "Mil",
            // and prod[0] is still the key "7".
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int position, long id) {

                produit1 = Config.listItemsCommodity1.get(position).trim();

                String[] prod = produit1.split(" ");
                String one = prod[0];

                if(!one.trim().equalsIgnoreCase(getString(R.string.select).trim())) {

                    // Configuration du produit
                    produit1 = one;
                }
            }
            public void onNothingSelected(AdapterView<?> arg0) {

            }

        });

        // Not cancelable, so the wait cannot be dismissed by the user while a price request runs;
        // both Volley callbacks of envoiDemande close it through hideDialog.
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);

        buttonP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only produit is checked; produit1 is posted as it stands, including "" after a
                // failed sub-product load.
                if (produit.isEmpty()) {
                    Toast.makeText(context, R.string.remplir_ts_champ, Toast.LENGTH_LONG).show();
                }else {
                    // Cleared first so the old price is not shown while the new request is
                    // pending.
                    etPrix.setText("");

                    envoiDemande();
                }
            }
        });


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Called when the engine started in onCreate is ready. On success it picks a French voice if
     * the device language is French and an English voice otherwise; on failure no language is set.
     * A later checkbox click replaces this choice.
     */
    @Override
    public void onInit(int status) {

        if(status == TextToSpeech.SUCCESS) {

            if (Locale.getDefault().getLanguage().equalsIgnoreCase("fr")) {
                tts.setLanguage(Locale.FRENCH);
            }else {
                tts.setLanguage(Locale.ENGLISH);
            }

        }
    }

    /**
     * QUEUE_FLUSH drops whatever is still being spoken, so a new answer cuts off the previous one;
     * the text is lowercased before it is spoken.
     */
    private void speakOut() {
        tts.speak(lePrix.toLowerCase(), TextToSpeech.QUEUE_FLUSH, null);
    }

    /**
     * stop then shutdown releases the speech engine; tts is null-checked because onDestroy may run
     * for an instance whose engine was never created.
     */
    @Override
    public void onDestroy() {
        // Close the Text to Speech Library
        if(tts != null) {

            tts.stop();
            tts.shutdown();

        }
        if (instance == this)
            instance = null;
        super.onDestroy();
    }

    // Chargement des sous-produits du produit choisi
    private void commodity() {
        // Post params to be sent to the server
        StringRequest req = new StringRequest(Request.Method.POST, Config.URL_PRODUIT_SPINNER, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {


                try {
                    JSONArray data = new JSONArray(response);
                    // An empty array is handled as a connection failure: a toast, the sub-product
                    // spinner hidden, and produit1 reset to "" so no key from an earlier choice is
                    // posted.
                    if (data.length() != 0) {
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject json = data.getJSONObject(i);
                            Config.listItemsCommodity1.add(json.getString("ch1") + "  " + json.get("ch2"));
                        }

                        adapterCommodity1.notifyDataSetChanged();

                    } else {
                        Toast.makeText(context, R.string.erreur_de_connexion, Toast.LENGTH_LONG).show();

                        spinnerProd1.setVisibility(View.INVISIBLE);
                        produit1 = "";
                    }

                } catch (JSONException je) {
                    // A malformed response is only logged; the list keeps the placeholder and any
                    // rows added before the bad object, and the spinner stays visible.
                    je.printStackTrace();
                }

            }
        }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                // Size 1 means only the placeholder is present, so nothing arrived for this
                // product and the spinner is hidden; if rows are already there they stay shown.
                if(Config.listItemsCommodity1.size() == 1) {

                    spinnerProd1.setVisibility(View.INVISIBLE);
                    produit1 = "";
                }

            }
        }) {

            // Volley calls getParams when it builds the form-encoded body, so produit is read at
            // send time rather than when the request is created.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                params.put("natProd", produit);

                return params;
            }

        };
        // Adding request to request queue
        AppSingleton.getInstance(context).addToRequestQueue(req, "register");
    }

    /**
     * Loads the top-level product list with a POST that has no body. It reads the rows off the UI
     * thread, then adds them to Config.listItemsCommodity and reports 5xx codes on the UI thread.
     */
    private class BackTaskProduit extends AsyncTask<Void, Void, Void> {
        /**
         * Response body with its lines joined without separators, which keeps a JSON array intact.
         * It stays "" when the status is not 200 or execute throws; parsing "" then throws
         * JSONException and rows stays empty.
         */
        private String chaine="";
        /**
         * Filled on the background thread and handed to the shared list only in onPostExecute on
         * the UI thread.
         */
        private ArrayList<String> rows = new ArrayList<String>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {

            // A POST with no entity; execute blocks, which is why the request runs in
            // doInBackground.
            HttpClient client = new DefaultHttpClient();
            HttpPost request = new HttpPost(Config.URL_PRODUCT_SPINNER);


                try {
                    HttpResponse response = client.execute(request);

                    // Stored in the static Config.STATUT, shared with the loaders of other screens.
                    // It is set only when execute returns; on IOException the previous value
                    // stays.
                    Config.STATUT = response.getStatusLine().getStatusCode();
                    // Only a 200 response has its body read; any other status leaves chaine empty.
                    if (  Config.STATUT == 200) {
                        InputStream is = response.getEntity().getContent();
                        BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));

                        String line = null;
                        while ((line = reader.readLine()) != null) {
                            chaine += line;
                        }
                        is.close();

                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            // Outside the try, so the connection manager is shut down after a success and after an
            // IOException alike.
            client.getConnectionManager().shutdown();


            try {
                JSONArray data = new JSONArray(chaine);
                // Rows are kept only when the array is non-empty and Config.STATUT is 200.
                if ((data.length() != 0) && (Config.STATUT == 200)) {

                    for (int i = 0; i < data.length(); i++) {
                        JSONObject json = data.getJSONObject(i);
                        // Runs on the background thread, so the row waits in rows for
                        // onPostExecute.
                        rows.add(json.getString("ch1") +" "+json.get("ch2"));
                    }
                }

            } catch (JSONException je) {
                je.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            // The rows are shown unless another load filled the list first.
            if (Config.listItemsCommodity.size() == 1)
                Config.listItemsCommodity.addAll(rows);
            // Notified even when no rows were added, so the spinner redraws from the current list.
            adapterCommodity.notifyDataSetChanged();

            // Only 500, 503 and 504 count as connection errors. Every other code is reset to 200,
            // so later Config.STATUT checks pass. That includes 404, or a value left over after an
            // IOException.
            if ((Config.STATUT == 500) || (Config.STATUT == 504) || (Config.STATUT == 503)) {

                Toast.makeText(context, R.string.erreur_de_connexion, Toast.LENGTH_LONG).show();

            } else {

               Config.STATUT = 200;
            }

        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // A new task is created on each onStart because an AsyncTask instance can be executed only
        // once.
        BackTaskProduit tache = new BackTaskProduit();

        // The product lists are static and are filled only while listItemsCommodity holds no
        // product (empty, or only the placeholder after a failed load), so they load once per
        // process, not on every onStart. Both lists get the placeholder at index 0 first.
        if (Config.listItemsCommodity.size() <= 1) {
            Config.listItemsCommodity.clear();
            Config.listItemsCommodity1.clear();
            Config.listItemsCommodity.add(getString(R.string.selectionner));
            Config.listItemsCommodity1.add(getString(R.string.selectionner));
            tache.execute();
            // Runs right after execute() and shows the placeholder; onPostExecute adds the rows.
            adapterCommodity.notifyDataSetChanged();
        }
    }

    //Langues
    public void onCheckboxClicked(View view) {
        // Is the view now checked?
        boolean checked = ((CheckBox) view).isChecked();

        // Check which checkbox was clicked
        switch(view.getId()) {
            // A branch acts only when the clicked box has just become checked. It stores its code
            // in langue and unchecks the other eleven boxes, so at most one language box stays
            // checked; unchecking the current box leaves langue unchanged. setChecked does not
            // fire click handlers, so unchecking the others does not re-enter this method. Only en
            // switches the voice to English.
            case R.id.checkbox_en:
                if (checked){
                    langue = "en";
                    ckeckBoxfr.setChecked(false);
                    ckeckBoxha.setChecked(false);
                    ckeckBoxmo.setChecked(false);
                    ckeckBoxdi.setChecked(false);
                    ckeckBoxma.setChecked(false);
                    ckeckBoxga.setChecked(false);
                    ckeckBoxgo.setChecked(false);
                    ckeckBoxar.setChecked(false);
                    ckeckBoxpu.setChecked(false);
                    ckeckBoxje.setChecked(false);
                    ckeckBoxwo.setChecked(false);
                    tts.setLanguage(Locale.ENGLISH);
                }

                break;

            case R.id.checkbox_fr:
                if (checked){
                    langue = "fr";
                    ckeckBoxen.setChecked(false);
                    ckeckBoxha.setChecked(false);
                    ckeckBoxmo.setChecked(false);
                    ckeckBoxdi.setChecked(false);
                    ckeckBoxma.setChecked(false);
                    ckeckBoxga.setChecked(false);
                    ckeckBoxgo.setChecked(false);
                    ckeckBoxar.setChecked(false);
                    ckeckBoxpu.setChecked(false);
                    ckeckBoxje.setChecked(false);
                    ckeckBoxwo.setChecked(false);

                    tts.setLanguage(Locale.FRENCH);
                }

                break;

            // From here on, each code selects its own response field in envoiDemande, but the
            // voice is set to French.
            case R.id.checkbox_ha:
                if (checked){
                    langue = "ha";
                    ckeckBoxen.setChecked(false);
                    ckeckBoxfr.setChecked(false);
                    ckeckBoxmo.setChecked(false);
                    ckeckBoxdi.setChecked(false);
                    ckeckBoxma.setChecked(false);
                    ckeckBoxga.setChecked(false);
                    ckeckBoxgo.setChecked(false);
                    ckeckBoxar.setChecked(false);
                    ckeckBoxpu.setChecked(false);
                    ckeckBoxje.setChecked(false);
                    ckeckBoxwo.setChecked(false);

                    tts.setLanguage(Locale.FRENCH);
                }

                break;

            case R.id.checkbox_mo:
                if (checked){
                    langue = "mo";
                    ckeckBoxen.setChecked(false);
                    ckeckBoxha.setChecked(false);
                    ckeckBoxfr.setChecked(false);
                    ckeckBoxdi.setChecked(false);
                    ckeckBoxma.setChecked(false);
                    ckeckBoxga.setChecked(false);
                    ckeckBoxgo.setChecked(false);
                    ckeckBoxar.setChecked(false);
                    ckeckBoxpu.setChecked(false);
                    ckeckBoxje.setChecked(false);
                    ckeckBoxwo.setChecked(false);

                    tts.setLanguage(Locale.FRENCH);

                }

                break;

            case R.id.checkbox_di:
                if (checked){
                    langue = "di";
                    ckeckBoxen.setChecked(false);
                    ckeckBoxha.setChecked(false);
                    ckeckBoxmo.setChecked(false);
                    ckeckBoxfr.setChecked(false);
                    ckeckBoxma.setChecked(false);
                    ckeckBoxga.setChecked(false);
                    ckeckBoxgo.setChecked(false);
                    ckeckBoxar.setChecked(false);
                    ckeckBoxpu.setChecked(false);
                    ckeckBoxje.setChecked(false);
                    ckeckBoxwo.setChecked(false);

                    tts.setLanguage(Locale.FRENCH);
                }

                break;

            case R.id.checkbox_wo:
                if (checked){
                    langue = "wo";
                    ckeckBoxen.setChecked(false);
                    ckeckBoxfr.setChecked(false);
                    ckeckBoxmo.setChecked(false);
                    ckeckBoxdi.setChecked(false);
                    ckeckBoxha.setChecked(false);
                    ckeckBoxma.setChecked(false);
                    ckeckBoxga.setChecked(false);
                    ckeckBoxgo.setChecked(false);
                    ckeckBoxar.setChecked(false);
                    ckeckBoxpu.setChecked(false);
                    ckeckBoxje.setChecked(false);

                    tts.setLanguage(Locale.FRENCH);
                }

                break;

            case R.id.checkbox_ga:
                if (checked){
                    langue = "ga";
                    ckeckBoxen.setChecked(false);
                    ckeckBoxfr.setChecked(false);
                    ckeckBoxmo.setChecked(false);
                    ckeckBoxdi.setChecked(false);
                    ckeckBoxwo.setChecked(false);
                    ckeckBoxma.setChecked(false);
                    ckeckBoxgo.setChecked(false);
                    ckeckBoxar.setChecked(false);
                    ckeckBoxpu.setChecked(false);
                    ckeckBoxje.setChecked(false);
                    ckeckBoxha.setChecked(false);

                    tts.setLanguage(Locale.FRENCH);
                }

                break;

            case R.id.checkbox_ma:
                if (checked){
                    langue = "ma";
                    ckeckBoxen.setChecked(false);
                    ckeckBoxfr.setChecked(false);
                    ckeckBoxmo.setChecked(false);
                    ckeckBoxdi.setChecked(false);
                    ckeckBoxwo.setChecked(false);
                    ckeckBoxga.setChecked(false);
                    ckeckBoxgo.setChecked(false);
                    ckeckBoxar.setChecked(false);
                    ckeckBoxpu.setChecked(false);
                    ckeckBoxje.setChecked(false);
                    ckeckBoxha.setChecked(false);

                    tts.setLanguage(Locale.FRENCH);
                }

                break;

            case R.id.checkbox_go:
                if (checked){
                    langue = "go";
                    ckeckBoxen.setChecked(false);
                    ckeckBoxfr.setChecked(false);
                    ckeckBoxmo.setChecked(false);
                    ckeckBoxdi.setChecked(false);
                    ckeckBoxwo.setChecked(false);
                    ckeckBoxga.setChecked(false);
                    ckeckBoxma.setChecked(false);
                    ckeckBoxar.setChecked(false);
                    ckeckBoxpu.setChecked(false);
                    ckeckBoxje.setChecked(false);
                    ckeckBoxha.setChecked(false);

                    tts.setLanguage(Locale.FRENCH);
                }

                break;

            case R.id.checkbox_ar:
                if (checked){
                    langue = "ar";
                    ckeckBoxen.setChecked(false);
                    ckeckBoxfr.setChecked(false);
                    ckeckBoxmo.setChecked(false);
                    ckeckBoxdi.setChecked(false);
                    ckeckBoxwo.setChecked(false);
                    ckeckBoxga.setChecked(false);
                    ckeckBoxgo.setChecked(false);
                    ckeckBoxma.setChecked(false);
                    ckeckBoxpu.setChecked(false);
                    ckeckBoxje.setChecked(false);
                    ckeckBoxha.setChecked(false);

                    tts.setLanguage(Locale.FRENCH);
                }

                break;

            case R.id.checkbox_pu:
                if (checked){
                    langue = "pu";
                    ckeckBoxen.setChecked(false);
                    ckeckBoxfr.setChecked(false);
                    ckeckBoxmo.setChecked(false);
                    ckeckBoxdi.setChecked(false);
                    ckeckBoxwo.setChecked(false);
                    ckeckBoxga.setChecked(false);
                    ckeckBoxgo.setChecked(false);
                    ckeckBoxar.setChecked(false);
                    ckeckBoxma.setChecked(false);
                    ckeckBoxje.setChecked(false);
                    ckeckBoxha.setChecked(false);

                    tts.setLanguage(Locale.FRENCH);
                }

                break;

            case R.id.checkbox_je:
                if (checked){
                    langue = "je";
                    ckeckBoxen.setChecked(false);
                    ckeckBoxfr.setChecked(false);
                    ckeckBoxmo.setChecked(false);
                    ckeckBoxdi.setChecked(false);
                    ckeckBoxwo.setChecked(false);
                    ckeckBoxga.setChecked(false);
                    ckeckBoxgo.setChecked(false);
                    ckeckBoxar.setChecked(false);
                    ckeckBoxpu.setChecked(false);
                    ckeckBoxma.setChecked(false);
                    ckeckBoxha.setChecked(false);

                    tts.setLanguage(Locale.FRENCH);
                }

                break;
        }
    }

    /**
     * Affichage du loader
     **/
    private void showDialog() {
        // Guarded so a dialog that is already showing is not shown again.
        if (!progressDialog.isShowing())
            progressDialog.show();
    }

    private void hideDialog() {
        // Guarded so dismiss is only called on a dialog that is showing.
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }

    /**
     * Posts produit1 as produitID and expects an array whose first object holds the price text in
     * twelve fields, ch1 to ch12, one per language; any further objects are ignored.
     */
    private void envoiDemande() {
        // Post params to be sent to the server
        progressDialog.setMessage("Envoi ....");
        showDialog();
        StringRequest req = new StringRequest(Request.Method.POST, Config.URL_DEMANDE_PRIX, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // Hidden before parsing so the dialog closes whichever branch follows, including a
                // parse error.
                hideDialog();

                try {
                    JSONArray data = new JSONArray(response);
                    if (data.length() != 0) {
                        JSONObject json = data.getJSONObject(0);

                        String fr = json.getString("ch1");
                        String en = json.getString("ch2");
                        String ha = json.getString("ch3");
                        String mo = json.getString("ch4");
                        String di = json.getString("ch5");
                        String wo = json.getString("ch6");
                        String ma = json.getString("ch7");
                        String ga = json.getString("ch8");
                        String go = json.getString("ch9");
                        // Keys are not in order: ar reads ch12, while pu and je read ch10 and
                        // ch11. Any missing key throws JSONException, caught below, which shows
                        // and speaks the red message.
                        String ar =json.getString("ch12");

                        String pu =json.getString("ch10");
                        String je =json.getString("ch11");

                        // A ch1 equal to "erreur" in any letter case marks an unknown price: the
                        // fixed message is shown in red and spoken instead of any field.
                        if(fr.equalsIgnoreCase("erreur")) {

                            etPrix.setTextColor(getResources().getColor(R.color.Red));
                            etPrix.setText(R.string.msg);
                            lePrix = etPrix.getText().toString();
                            speakOut();
                        }else {

                            etPrix.setTextColor(getResources().getColor(R.color.BlueDor));
                            String prix =  "";

                            // lePrix gets the field for langue, while the screen shows fr, the ch1
                            // text, for every code except en, where fr is replaced by ch2, and an
                            // unknown code, where both become "". Example: with langue "wo" the
                            // screen shows ch1 and the French voice speaks ch6.
                            if(langue.equalsIgnoreCase("fr")) {

                                prix = fr;

                            }else if(langue.equalsIgnoreCase("en")) {

                                prix=en;
                                fr = en;

                            }else if(langue.equalsIgnoreCase("ha")) {

                                prix=ha;

                            }else if(langue.equalsIgnoreCase("mo")) {

                                prix=mo;

                            }else if(langue.equalsIgnoreCase("di")) {

                                prix=di;

                            }else if(langue.equalsIgnoreCase("wo")) {

                                prix=wo;

                            }else if(langue.equalsIgnoreCase("ma")) {

                                prix=ma;

                            }else if(langue.equalsIgnoreCase("ga")) {

                                prix=ga;

                            }else if(langue.equalsIgnoreCase("go")) {

                                prix=go;

                            }else if(langue.equalsIgnoreCase("ar")) {

                                prix=ar;

                            }else if(langue.equalsIgnoreCase("pu")) {

                                prix=pu;

                            }else if(langue.equalsIgnoreCase("je")) {

                                prix=je;

                            }else {

                                prix = "";
                                fr=prix;

                            }
                            etPrix.setText(fr);
                            lePrix = prix;
                            speakOut();
                        }

                    } else {
                        // Empty array: the field is made visible in case it was hidden, then the
                        // red message is shown and spoken.
                        etPrix.setVisibility(View.VISIBLE);
                        etPrix.setTextColor(getResources().getColor(R.color.Red));
                        etPrix.setText(R.string.msg);
                        lePrix = getString(R.string.msg);
                        speakOut();
                    }

                } catch (JSONException je) {
                    je.printStackTrace();
                    // Parse errors, including a missing key, end like an empty array except that
                    // visibility is not changed.
                    etPrix.setTextColor(getResources().getColor(R.color.Red));
                    etPrix.setText(R.string.msg);
                    lePrix = getString(R.string.msg);
                    speakOut();
                }

            }
        }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                // Network error or timeout: only etPrix stays visible, showing and speaking the
                // fixed message before the dialog is closed.
                etPrix.setVisibility(View.VISIBLE);
                etPrix1.setVisibility(View.GONE);
                etPrix2.setVisibility(View.GONE);
                etPrix3.setVisibility(View.GONE);
                etPrix4.setVisibility(View.GONE);
                etPrix.setText(R.string.msg);
                lePrix = getString(R.string.msg);
                speakOut();
                hideDialog();
            }
        }) {

            // Read when Volley builds the body, so the produit1 value at send time is posted.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                params.put("produitID", produit1);

                return params;
            }

        };
        // Timeout of Config.MY_SOCKET_TIMEOUT_MS2 with zero retries, so the request is sent once
        // and a timeout goes straight to the error listener.
        req.setRetryPolicy(new DefaultRetryPolicy(Config.MY_SOCKET_TIMEOUT_MS2, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        AppSingleton.getInstance(context).addToRequestQueue(req, "register");
    }

}
