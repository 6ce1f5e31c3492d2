/*
 * Lets the user pick an animal type, then an animal of that type, and asks a server for that
 * animal's price, which is shown and read aloud in the language chosen by one of twelve
 * checkboxes. onStart fills the type list through a background HttpClient task whenever the shared
 * list holds no types yet. Picking a type clears the animal list and calls animalT, whose Volley
 * request appends the animals of that type. The button calls envoiDemande, which posts the chosen
 * animal and whose listener picks one of the ch fields by langue, stores it in lePrix and passes
 * it to speakOut. Both spinner lists are static in Config, so they are shared beyond this screen,
 * and the TextToSpeech engine made in onCreate is released in onDestroy.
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
 * Implements OnInitListener so that onInit can set the starting voice once the engine created in
 * onCreate is ready.
 */
public class DemandeprixActivity extends BaseActivity implements TextToSpeech.OnInitListener {

    Context context;
    /**
     * Points to the live screen from onCreate until its onDestroy.
     */
    public static Activity instance;
    /**
     * Only lePrix starts as the empty string; animal and etAnimalType stay null until a spinner
     * listener assigns them. animal is posted as animalID, etAnimalType is posted as animal and
     * also read by the button, and lePrix holds the text last handed to speakOut.
     */
    String animal, etAnimalType, lePrix = "";

    TextToSpeech tts;

    ProgressDialog progressDialog;

    Spinner spinnerAnimal, spinnerAnimalType;

    TextView etPrix;
    ArrayAdapter<String> adapter, adapterTypeAni1, adapterTypeAni;
    Button buttonP;
    /**
     * Language code chosen by the checkboxes. It selects which ch field of the price reply is
     * shown and spoken, and stays "fr" until another box is ticked.
     */
    String langue = "fr";
    /**
     * The twelve boxes behave as one radio group: ticking one in onCheckboxClicked unticks the
     * other eleven.
     */
    CheckBox ckeckBoxfr, ckeckBoxen, ckeckBoxha, ckeckBoxmo,
            ckeckBoxwo, ckeckBoxdi, ckeckBoxma, ckeckBoxga, ckeckBoxgo,
            ckeckBoxar, ckeckBoxpu, ckeckBoxje;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_demandeprix);
        context = this;
        buttonP = findViewById(R.id.btnprix);

        Config.MODE4 = true;

        instance = this;

        // The engine starts asynchronously and calls onInit on this activity when it is ready, and
        // onInit sets the starting voice.
        tts = new TextToSpeech(this, this);

        spinnerAnimal = findViewById(R.id.spinner_animal);
        spinnerAnimalType = findViewById(R.id.spinner_animalT);

        etPrix = findViewById(R.id.leprix);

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

        // Both adapters wrap the shared Config lists directly, so clearing or adding to those
        // lists changes what the spinners show once notifyDataSetChanged is called.
        adapterTypeAni1 = new ArrayAdapter<String>(context, R.layout.spinner_animal_layout, R.id.texSpinnerAnimal, Config.listItemsTypeAni1);
        adapterTypeAni1.setDropDownViewResource(R.layout.spinner_animal_layout);
        spinnerAnimal.setAdapter(adapterTypeAni1);

        spinnerAnimal.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Keeps only the first space-separated token of the chosen entry, which is the ch1
                // value the loaders put in front. For example, the entry "7  X" splits into "7",
                // "" and "X", so animal becomes "7". When that token equals the select text,
                // animal keeps the whole trimmed entry instead.
                animal = Config.listItemsTypeAni1.get(position).trim();
                String[] tab = animal.split(" ");
                String str1 = tab[0];
                if (!str1.trim().equalsIgnoreCase(getString(R.string.select).trim()))
                    animal = str1;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        adapterTypeAni = new ArrayAdapter<String>(context, R.layout.spinner_typeani1_layout, R.id.texSpinnerTypeAni1, Config.listItemsTypeAni);
        adapterTypeAni.setDropDownViewResource(R.layout.spinner_typeani1_layout);
        spinnerAnimalType.setAdapter(adapterTypeAni);

        spinnerAnimalType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                etAnimalType = Config.listItemsTypeAni.get(position).trim();

                // Uses the same first-token rule as the animal spinner: the entry "4 X" gives
                // etAnimalType "4", which animalT then posts.
                String[] tab = etAnimalType.split(" ");
                String str1 = tab[0];
                // Every type change rebuilds the animal list from just the placeholder, so index 0
                // always stays the placeholder. Only a real type triggers a fetch. adapterTypeAni1 is
                // notified at once, and again when that fetch succeeds.
                if (!str1.trim().equalsIgnoreCase(getString(R.string.select).trim())) {
                    etAnimalType = str1;
                    Config.listItemsTypeAni1.clear();
                    Config.listItemsTypeAni1.add(getString(R.string.selectionner));
                    animalT();
                } else {
                    Config.listItemsTypeAni1.clear();
                    Config.listItemsTypeAni1.add(getString(R.string.selectionner));
                }
                adapterTypeAni1.notifyDataSetChanged();
                // Puts the animal spinner back on the placeholder, and animal back to its full
                // text, because a choice made under the old type is not in the new list.
                spinnerAnimal.setSelection(0);
                animal = Config.listItemsTypeAni1.get(0).trim();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The dialog cannot be cancelled, so it goes away only through hideDialog, which both the
        // response listener and the error listener of envoiDemande call.
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);

        buttonP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // etAnimalType becomes "" when the animal fetch returns nothing, or fails or is not
                // read with only the placeholder present. That blocks the request.
                if (etAnimalType.isEmpty())
                    Toast.makeText(context, R.string.remplir_ts_champ, Toast.LENGTH_LONG).show();
                else {
                    // Clears the previous price so that an old value is not shown while the new
                    // request is running.
                    etPrix.setText("");
                    envoiDemande();
                }
            }
        });

    }


    @Override
    public void onStart() {
        super.onStart();
        // A new task object is made on each call because an AsyncTask can be executed only once.
        BackTaskAnimal bt = new BackTaskAnimal();
        // The lists live in Config, so they outlive this activity and are fetched only while
        // they hold no type (empty, or only the placeholder after a failed fetch). The
        // placeholder goes in first so that position 0 is always the "select" entry. The
        // background task appends the real types in onPostExecute, after these notify calls.
        if (Config.listItemsTypeAni.size() <= 1) {
            Config.listItemsTypeAni.clear();
            Config.listItemsTypeAni1.clear();
            Config.listItemsTypeAni.add(getString(R.string.selectionner));
            Config.listItemsTypeAni1.add(getString(R.string.selectionner));
            bt.execute();
            adapterTypeAni.notifyDataSetChanged();
            adapterTypeAni1.notifyDataSetChanged();
        }
    }


    /**
     * Guarded by isShowing, so showing an open dialog again does nothing.
     */
    private void showDialog() {
        if (!progressDialog.isShowing())
            progressDialog.show();
    }

    /**
     * Dismisses only an open dialog, so a second hide does nothing.
     */
    private void hideDialog() {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }


    /**
     * Posts the chosen animal to the price endpoint and turns the reply into a shown and spoken
     * price. Every path through the two listeners hides the dialog, sets lePrix and calls
     * speakOut: a failure shows the R.string.msg text in red, and success shows a ch field in
     * BlueDor.
     */
    private void envoiDemande() {
        progressDialog.setMessage("Envoi ....");

        showDialog();

        StringRequest strReq;
        strReq = new StringRequest(Request.Method.POST, Config.URL_DEMANDE_PRIXP2, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                hideDialog();
                try {
                    // A reply that is not a JSON array throws here and goes to the catch below,
                    // which shows the same red message.
                    JSONArray arrayobj = new JSONArray(response);

                    // An empty array counts as a failed lookup. The toast is shown in addition to
                    // the red message that the other failure paths show.
                    if (arrayobj.length() == 0) {
                        Toast.makeText(context, R.string.erreur_de_connexion, Toast.LENGTH_LONG).show();
                        etPrix.setTextColor(getResources().getColor(R.color.Red));
                        etPrix.setText(R.string.msg);
                        // Reads back the resolved string resource so that the spoken text matches
                        // what is displayed.
                        lePrix = etPrix.getText().toString();
                        speakOut();
                    } else {
                        //Extraction de notre objet json
                        JSONObject object = arrayobj.getJSONObject(0);

                        // getString throws JSONException if any key from ch1 to ch12 is missing.
                        // The red message is then shown and spoken, and the dialog is already
                        // hidden.
                        String ch1 = object.getString("ch1");  //Prix si francais
                        String ch2 = object.getString("ch2");  //Prix si anglais
                        String ch3 = object.getString("ch3");  // .........  ha
                        String ch4 = object.getString("ch4");  // .........  mo
                        String ch5 = object.getString("ch5");  // .........  di
                        String ch6 = object.getString("ch6");  // .........  wo
                        String ch7 = object.getString("ch7");  // .........  ma
                        String ch8 = object.getString("ch8");  // .........  ga
                        String ch9 = object.getString("ch9");  // .........  go

                        // The keys do not follow the checkbox order: ch12 holds the ar text, while
                        // ch10 and ch11 hold the pu and je texts.
                        String ch12 = object.getString("ch12");  // .........  ar

                        String ch10 = object.getString("ch10");  // .........  pu
                        String ch11 = object.getString("ch11");  // .........  je


                        // A ch1 equal to "erreur", in any letter case, is handled like a failure
                        // whatever language is chosen.
                        if (ch1.equalsIgnoreCase("erreur")) {
                            etPrix.setTextColor(getResources().getColor(R.color.Red));
                            etPrix.setText(R.string.msg);
                            lePrix = etPrix.getText().toString();
                            speakOut();
                        } else {
                            etPrix.setTextColor(getResources().getColor(R.color.BlueDor));

                            // The French text is displayed except for English; the spoken text follows the chosen language
                            String affiche = ch1;
                            // For example, with langue "wo" the screen shows ch1 while ch6 is
                            // spoken, and with "en" both use ch2. Any code outside these twelve
                            // empties both the shown and the spoken text.
                            if (langue.equalsIgnoreCase("fr")) {
                                lePrix = ch1;
                            } else if (langue.equalsIgnoreCase("en")) {
                                affiche = ch2;
                                lePrix = ch2;
                            } else if (langue.equalsIgnoreCase("ha")) {
                                lePrix = ch3;
                            } else if (langue.equalsIgnoreCase("mo")) {
                                lePrix = ch4;
                            } else if (langue.equalsIgnoreCase("di")) {
                                lePrix = ch5;
                            } else if (langue.equalsIgnoreCase("wo")) {
                                lePrix = ch6;
                            } else if (langue.equalsIgnoreCase("ma")) {
                                lePrix = ch7;
                            } else if (langue.equalsIgnoreCase("ga")) {
                                lePrix = ch8;
                            } else if (langue.equalsIgnoreCase("go")) {
                                lePrix = ch9;
                            } else if (langue.equalsIgnoreCase("ar")) {
                                lePrix = ch12;
                            } else if (langue.equalsIgnoreCase("pu")) {
                                lePrix = ch10;
                            } else if (langue.equalsIgnoreCase("je")) {
                                lePrix = ch11;
                            } else {
                                affiche = "";
                                lePrix = "";
                            }
                            etPrix.setText(affiche);


                            speakOut();
                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    etPrix.setTextColor(getResources().getColor(R.color.Red));
                    etPrix.setText(R.string.msg);
                    lePrix = etPrix.getText().toString();
                    speakOut();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                // Volley calls this on a timeout, a network error or a non-2xx status. Because no
                // retries are set below, the first failure ends the request.
                etPrix.setTextColor(getResources().getColor(R.color.Red));
                etPrix.setText(R.string.msg);
                lePrix = etPrix.getText().toString();

                hideDialog();
                speakOut();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();
                // Volley reads this when it builds the form body, so the value animal holds at
                // send time is the one posted.
                params.put("animalID", animal);
                return params;
            }
        };


        // Zero retries means a single attempt with a timeout of Config.MY_SOCKET_TIMEOUT_MS, so a
        // slow server leads to the error listener rather than to a repeated price request.
        strReq.setRetryPolicy(new DefaultRetryPolicy(Config.MY_SOCKET_TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Queued through AppSingleton under the tag "register", the same tag that animalT uses.
        AppSingleton.getInstance(context).addToRequestQueue(strReq, "register");

    }


    /**
     * Makes the twelve boxes act as a radio group. Ticking a box stores its code in langue,
     * unticks the other eleven and sets the voice. Unticking the current box changes nothing else,
     * so langue keeps its code even though no box shows as ticked. The view must be a CheckBox,
     * otherwise the cast throws ClassCastException.
     */
    public void onCheckboxClicked(View view) {

        boolean checked = ((CheckBox) view).isChecked();

        switch (view.getId()) {
            case R.id.checkbox_fr:
                if (checked) {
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

            case R.id.checkbox_en:
                if (checked) {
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

            case R.id.checkbox_ha:
                if (checked) {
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

                    // Every code except en uses the French voice, so the ch text for the chosen
                    // code is read by the French-locale engine.
                    tts.setLanguage(Locale.FRENCH);
                }
                break;

            case R.id.checkbox_mo:
                if (checked) {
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

            case R.id.checkbox_wo:
                if (checked) {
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

            case R.id.checkbox_di:
                if (checked) {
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

            case R.id.checkbox_ma:
                if (checked) {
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

            case R.id.checkbox_ga:
                if (checked) {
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

            case R.id.checkbox_go:
                if (checked) {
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
                if (checked) {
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
                if (checked) {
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
                if (checked) {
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
     * Loads the animal types off the UI thread with HttpClient and hands them to the type spinner
     * in onPostExecute, which runs back on the UI thread.
     */
    private class BackTaskAnimal extends AsyncTask<Void, Void, Void> {
        // The types read off the UI thread, appended to the shown list in onPostExecute.
        ArrayList<String> rows = new ArrayList<String>();

        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Any failure leaves rows empty. A non-200 status or an IOException keeps result as "",
         * and new JSONArray rejects that with a JSONException, which is caught below.
         */
        protected Void doInBackground(Void... params) {

            InputStream inputStream = null;
            String result = "";
            // create HttpClient
            HttpClient httpclient = new DefaultHttpClient();

            try {
                // make POST request to the given URL
                HttpPost h = new HttpPost(Config.URL_ANIMALTYPE_SPINNER);
                HttpResponse httpResponse = httpclient.execute(h);

                // STATUT is a static field shared with the loaders of other screens.
                Config.STATUT = httpResponse.getStatusLine().getStatusCode();

                if (Config.STATUT == 200) { // receive response and convert it to string
                    inputStream = httpResponse.getEntity().getContent();
                    // Reads the body as UTF-8, line by line. readLine drops the line breaks, which
                    // the JSON parse does not need.
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                    StringBuilder stringBuilder = new StringBuilder();

                    String line = "";
                    while ((line = bufferedReader.readLine()) != null) {
                        stringBuilder.append(line);
                    }
                    inputStream.close();
                    result = stringBuilder.toString();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Runs whether or not the request threw an IOException, so the client's connections
            // are released before parsing starts.
            httpclient.getConnectionManager().shutdown();

            try {
                JSONArray arrayObj = null;
                arrayObj = new JSONArray(result);

                if (arrayObj.length() != 0 && Config.STATUT == 200) {
                    for (int i = 0; i < arrayObj.length(); i++) {//Extraction de notre objet json

                        JSONObject object = arrayObj.getJSONObject(i);

                        // getString throws when "ch1" is absent, which ends the loop. Entries
                        // read before the bad object are still shown.
                        String animalTypeName = object.getString("ch1");
                        // get combined with String.valueOf also accepts values that are not
                        // strings: the number 5 becomes "5" and a JSON null becomes "null". A
                        // missing key still throws.
                        String animalTypeNameEn = String.valueOf(object.get("ch2"));
                        String animalTypeNameGm = String.valueOf(object.get("ch3"));

                        // The second half of each entry depends on the device language: "fr" pairs
                        // ch1 with ch2, and any other language pairs it with ch3. For example, ch1
                        // "3", ch2 "A" and ch3 "B" give "3 A" on a French device and "3 B"
                        // elsewhere, and the spinner listener later keeps only the "3".
                        if (Locale.getDefault().getLanguage().equalsIgnoreCase("fr"))
                            rows.add(animalTypeName + " " + animalTypeNameEn);
                        else
                            rows.add(animalTypeName + " " + animalTypeNameGm);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Shows the types read, unless another fetch filled the list first, then resets STATUT to
         * 200 unless the type fetch ended with 500, 503 or 504.
         */
        protected void onPostExecute(Void aVoid) {
            if (Config.listItemsTypeAni.size() == 1)
                Config.listItemsTypeAni.addAll(rows);
            adapterTypeAni.notifyDataSetChanged();
            if (!(Config.STATUT == 500 || Config.STATUT == 504 || Config.STATUT == 503)) {
                Config.STATUT = 200;
            }
        }
    }


    /**
     * Fetches the animals of the selected type and appends them after the placeholder.
     */
    private void animalT() {
        StringRequest request;
        // Volley delivers both listeners on the main thread, so they can change the shared list
        // and call the adapter directly.
        request = new StringRequest(Request.Method.POST, Config.URL_ANIMAL_SPINNER, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONArray arrayObj = null;
                    arrayObj = new JSONArray(response);

                    // An empty array means the type has no animals, so etAnimalType is emptied and
                    // the price button refuses to send.
                    if (arrayObj.length() != 0) {
                        for (int i = 0; i < arrayObj.length(); i++) {//Extraction de notre objet json

                            JSONObject object = arrayObj.getJSONObject(i);

                            String animalTypeName = object.getString("ch1");
                            String animalTypeNameEn = String.valueOf(object.get("ch2"));
                            String animalTypeNameGm = String.valueOf(object.get("ch3"));

                            // Uses the same device-language pairing as the type loader but joins
                            // the parts with two spaces. "3  A" still gives "3" as the first token
                            // for the animal listener.
                            if (Locale.getDefault().getLanguage().equalsIgnoreCase("fr"))
                                Config.listItemsTypeAni1.add(animalTypeName + "  " + animalTypeNameEn);
                            else
                                Config.listItemsTypeAni1.add(animalTypeName + "  " + animalTypeNameGm);

                        }

                        adapterTypeAni1.notifyDataSetChanged();
                    } else
                        etAnimalType = "";

                } catch (JSONException e) {
                    e.printStackTrace();
                    // Clears the type only when nothing was appended, so animals added before a
                    // malformed object still leave the button usable.
                    if (Config.listItemsTypeAni1.size() == 1)
                        etAnimalType = "";
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Uses the same rule as the parse failure: a network error empties etAnimalType
                // only while the list holds just the placeholder.
                if (Config.listItemsTypeAni1.size() == 1) {
                    etAnimalType = "";
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();
                // etAnimalType is read when the request is sent. At that point it holds the first
                // token that the type listener set just before it called animalT.
                params.put("animal", etAnimalType);
                return params;
            }
        };

        AppSingleton.getInstance(context).addToRequestQueue(request, "register");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onInit(int status) {
        // The starting voice follows the device language: French when it is "fr", English
        // otherwise. A later checkbox tick replaces it, and if the engine failed to start no
        // language is set here.
        if (status == TextToSpeech.SUCCESS) {
            if (Locale.getDefault().getLanguage().equalsIgnoreCase("fr"))
                tts.setLanguage(Locale.FRENCH);
            else
                tts.setLanguage(Locale.ENGLISH);
        }
    }

    private void speakOut() {
        // Lower-cases the text before speaking. QUEUE_FLUSH drops whatever the engine was still
        // saying, so only the newest price is heard. An empty lePrix is still passed to speak.
        tts.speak(lePrix.toLowerCase(), TextToSpeech.QUEUE_FLUSH, null);
    }

    @Override
    public void onDestroy() {
        // stop cuts off any price being read, and shutdown releases the engine, which cannot be
        // used after that.
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
        // Clears the static reference only while it still points to this activity, so a newer
        // screen that has already set it in onCreate keeps its reference.
        if (instance == this)
            instance = null;
        super.onDestroy();
    }

}
