/*
 * Searches for actors by country and specialty, lists the results, and opens a detail dialog for
 * each actor from which an alert can be assigned or the contact fields edited. The country,
 * specialty and alert spinners show static lists held in Config. onStart fills the first two once:
 * countries inline, specialties through a background task. The attribution button clears and
 * refills the alert list. Each spinner listener keeps only the first word of the chosen entry in a
 * fragment field, and the Volley requests read those fields when their bodies are built. The two
 * AsyncTasks write the shared Config.STATUT and hand their rows to the UI thread in onPostExecute,
 * while Envoyer and Modifier post changes and return to AcceuilActivity on success.
 */
package zenvotia.sim2gmcommerce;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;

import es.dmoral.toasty.Toasty;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class rechercheActeurFragment extends Fragment {

    /**
     * Taken from the root view in onCreateView and used afterwards by the adapters, dialogs,
     * toasts and requests, so none of those may run before the view is created.
     */
    Context context;
    Spinner pays, specilite;
    Button btnRecherche;
    /**
     * Alert code chosen in the attribution dialog. The alert spinner listener writes it, and it is
     * passed to Envoyer when that dialog's confirm button is pressed.
     */
    String alerte="";
    /**
     * First word of the chosen country entry, or empty when that word matches R.string.select. It
     * is sent as the "pays" parameter of each search.
     */
    String lepays="";
    String laspecialite="";

    /**
     * Both adapters wrap the shared Config lists themselves, so rows added to those lists later
     * appear once notifyDataSetChanged is called.
     */
    ArrayAdapter<String> adapter, adapterSpecia;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView =inflater.inflate(R.layout.fragment_recherche_acteur, container, false);

        context = rootView.getContext();
        pays=rootView.findViewById(R.id.etPaysrecherche);
        specilite=rootView.findViewById(R.id.etSpeciarecherche);
        btnRecherche=rootView.findViewById(R.id.buttonRechercheActor);

        // The same row layout and text view serve both the closed spinner and its drop-down.
        adapter=new ArrayAdapter<String>(context, R.layout.spinner_animal_layout, R.id.texSpinnerAnimal,Config.listItemspays);
        adapter.setDropDownViewResource(R.layout.spinner_animal_layout);
        pays.setAdapter(adapter);
        adapterSpecia=new ArrayAdapter<String>(context, R.layout.spinner_animal_layout, R.id.texSpinnerAnimal,Config.listItemsspecia);
        adapterSpecia.setDropDownViewResource(R.layout.spinner_animal_layout);
        specilite.setAdapter(adapterSpecia);
        pays.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Example: the entry "BF Burkina Faso" is trimmed and split on spaces, parts[0] is
                // "BF", and lepays becomes "BF". The position indexes Config.listItemspays
                // directly because the adapter shows that same list.
                lepays=Config.listItemspays.get(position).trim();
                String[] parts = lepays.split(" ");
                String mea=parts[0];
                if(!mea.equalsIgnoreCase(getString(R.string.select))){
                    lepays=mea;
                }else{
                    lepays="";
                }

            }
            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });
        specilite.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Same rule as the country spinner: only the first space-separated word is kept,
                // and a first word equal to R.string.select, ignoring case, leaves laspecialite
                // empty.
                laspecialite=Config.listItemsspecia.get(position).trim();
                String[] parts = laspecialite.split(" ");
                String mea=parts[0];
                if(!mea.equalsIgnoreCase(getString(R.string.select))){
                    laspecialite=mea;
                }else{
                    laspecialite="";
                }

            }
            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });
        // Final so the click listener can hand it to DataRetriever.
        final ListView listView = rootView.findViewById(R.id.listviewActeurR);
        // Each click builds a new DataRetriever and a new request. The spinner values are not
        // copied here but read later, when the request body is built.
        btnRecherche.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                (new DataRetriever(context)).retrieve(listView);

            }
        });

        return rootView;
    }
    /**
     * Runs after onCreateView, so both adapters already exist. The lists live in Config and
     * outlast this fragment, so they are filled only when empty. A later start reuses whatever
     * they hold, even a specialty list left with only the placeholder after a failed load.
     */
    @Override
    public void onStart(){
        super.onStart();
        // Created on every start but executed only when the specialty list is empty. An AsyncTask
        // instance can run only once, so a fresh one is needed each time.
        BackTaskSpecia task=new BackTaskSpecia();
        if(Config.listItemspays.isEmpty()) {
            // The placeholder sits at position 0. Each country entry begins with a code word that
            // the selection listener extracts.
            Config.listItemspays.add(getString(R.string.selectionner));
            Config.listItemspays.add("BF Burkina Faso");
            Config.listItemspays.add("ML Mali");
            Config.listItemspays.add("NE Niger");
            Config.listItemspays.add("SN Senegal");
            Config.listItemspays.add("TD Tchad");
            Config.listItemspays.add("MR Mauritanie");
            Config.listItemspays.add("GM Gambie");
            adapter.notifyDataSetChanged();
        }
        if(Config.listItemsspecia.isEmpty()) {
            Config.listItemsspecia.add(getString(R.string.selectionner));
            // The task runs asynchronously, so this notify only shows the placeholder. The fetched
            // rows are appended and notified later in onPostExecute.
            task.execute();
            adapterSpecia.notifyDataSetChanged();
        }
    }

    /**
     * Sends one search request with the current country and specialty, then installs a new
     * ListViewAdapter over the parsed actors in the ListView it was given.
     */
    public class DataRetriever {
        private final Context c;
        /**
         * Replaced by a new adapter on every successful parse. A parse failure leaves the ListView
         * with whatever adapter it had before.
         */
        private ListViewAdapter adapter;//your custom adapter

        public DataRetriever(Context c) {this.c = c;}

        public void retrieve(final ListView list) {
            // A fresh list per call, captured by the response listener, so results from different
            // searches never share a list.
            final ArrayList<Actor> actors = new ArrayList<Actor>();

            StringRequest stringRequest = new StringRequest(Request.Method.POST, Config.URL_FOR_RECHERCHEACTEUR,new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    actors.clear();
                    try {
                        JSONArray jsonArray = new JSONArray(response);

                        // The answer is judged by its own request, not by the shared Config.STATUT
                        // that the loaders set. An empty array installs an adapter over the empty
                        // list, which also clears any earlier results from the view.
                        if (jsonArray.length() == 0) {
                            adapter = new ListViewAdapter(c, actors);
                            list.setAdapter(adapter);
                        }
                        else {
                            //here we read our server data and add it to our actors list.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // Every key must be present. getString throws JSONException on a
                                // missing key, which abandons the whole response, so the view
                                // keeps its earlier rows.
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                String id = jsonObject.getString("ch1");
                                String name = jsonObject.getString("ch2");
                                String fonction = jsonObject.getString("ch3");
                                String nat = jsonObject.getString("ch4");
                                String mail = jsonObject.getString("ch5");
                                String numpers = jsonObject.getString("ch6");
                                String asso = jsonObject.getString("ch7");
                                String prenoms = jsonObject.getString("ch3");

                                // The constructor order differs from the key order: ch2 goes to
                                // name, ch3 to fonction and prenoms, ch4 to nat, ch6 to numpers,
                                // ch5 to mail, ch7 to asso and ch1 to id.
                                Actor actor = new Actor(name, fonction, nat, numpers, mail, asso, id, prenoms);

                                actors.add(actor);
                            }
                            adapter = new ListViewAdapter(c, actors);
                            list.setAdapter(adapter);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }}, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A network or HTTP error leaves the list as it was and only shows a toast.
                    Toast.makeText(context, R.string.erreur_de_connexion, Toast.LENGTH_LONG).show();
                }})
            {
                @Override
                protected Map<String, String> getParams()
                {

                    // Volley calls this when it builds the form body, so lepays and laspecialite
                    // are read at send time, not at click time.
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("pays", lepays);
                    params.put("specialite", laspecialite);
                    return params;
                }

            };
            AppSingleton.getInstance(context).addToRequestQueue(stringRequest, "register");
        }

    }

    /**
     * Adapter over a list of Actor. Each row shows the name, country and association, and a tap
     * opens the detail dialog with the attribution and edit actions.
     */
    public class ListViewAdapter extends BaseAdapter {
        Context c;
        ArrayList<Actor> actors;

        public ListViewAdapter(Context c, ArrayList<Actor> actors) {
            this.c = c;
            this.actors = actors;
        }
        @Override
        public int getCount() {
            return actors.size();
        }
        @Override
        public Object getItem(int i) {
            return actors.get(i);
        }
        @Override
        public long getItemId(int i) {
            // The position doubles as the id, since rows carry no other numeric key here.
            return i;
        }
        @Override
        public View getView(int i, View view, ViewGroup parent) {
            // Row views are recycled. The texts and the click listener are set again on every
            // bind, so a reused row acts on its current actor.
            if(view==null)
            {
                // Inflated against the parent for its layout params but not attached, because
                // ListView attaches row views itself.
                view = LayoutInflater.from(c).inflate(R.layout.row3_model,parent,false);
            }

            TextView nameTextView = view.findViewById(R.id.nameTextViewalluser);
            TextView natTextView = view.findViewById(R.id.descriptionTextViewalluser);
            TextView assoTextView = view.findViewById(R.id.descriptionTextView1alluser);
            TextView natLabelTextView = view.findViewById(R.id.textcollalluser);
            TextView assoLabelTextView = view.findViewById(R.id.text1collalluser);

            // The label texts never change, but they are set on every bind together with the data.
            natLabelTextView.setText(getString(R.string.pays)+" : ");
            assoLabelTextView.setText(getString(R.string.association_));

            // Final so the click listeners below act on this row's actor.
            final Actor actor = (Actor) this.getItem(i);
            // Name and prenoms are joined by two spaces, and the detail dialog repeats this
            // format.
            nameTextView.setText(actor.getName()+"  "+ actor.getPrenoms());
            natTextView.setText(actor.getNat());
            assoTextView.setText(actor.getAsso());

            //clic sur le item
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Create custom dialog object
                    final AlertDialog.Builder alert = new AlertDialog.Builder(c);

                    // Inflate the layout for the dialog
                    LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    // All three dialog layouts are inflated on each tap with no parent, since a
                    // dialog supplies its own. The alert and edit layouts are shown only if their
                    // buttons are pressed.
                    View dialogLayout = inflater.inflate(R.layout.alert_dialog_layout_actor, null);
                    //alerte
                    AlertDialog.Builder alertdialogalerte = new AlertDialog.Builder(context);
                    LayoutInflater inflateralerte = (LayoutInflater)context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
                    View alertlayout = inflateralerte.inflate(R.layout.alert_dialog_alert, null);

                    AlertDialog.Builder alertdialogmodifier = new AlertDialog.Builder(context);
                    LayoutInflater inflatermodifier = (LayoutInflater)context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
                    View alertlayoutmodifier = inflatermodifier.inflate(R.layout.alert_dialog_modif_acteur, null);

                    final Button btnattribuer=dialogLayout.findViewById(R.id.btnattribueralerte);
                    TextView tv111=dialogLayout.findViewById(R.id.item111);
                    tv111.setText(getString(R.string.nom_)+actor.getName()+"  "+ actor.getPrenoms());
                    TextView tv222=dialogLayout.findViewById(R.id.item222);
                    tv222.setText(getString(R.string.nationalite_)+actor.getNat());
                    TextView tv333=dialogLayout.findViewById(R.id.item333);
                    tv333.setText(getString(R.string.t_l_phone)+" : "+actor.getNumpers());
                    TextView tv444=dialogLayout.findViewById(R.id.item444);
                    tv444.setText(getString(R.string.email)+" : "+actor.getMail());
                    TextView tv555=dialogLayout.findViewById(R.id.item555);
                    tv555.setText(getString(R.string.association_)+actor.getAsso());
                    //spinner alerte
                    Spinner spinneralerte=alertlayout.findViewById(R.id.etAlerte);
                    // Wraps the shared Config.listItemsalerte, which the attribution button clears
                    // and refills. The task receives this adapter so it can notify it when rows
                    // arrive.
                    final ArrayAdapter<String> adapterAlerte=new ArrayAdapter<String>(context, R.layout.spinner_releve_layout, R.id.texSpinnerreleve,Config.listItemsalerte);
                    adapterAlerte.setDropDownViewResource(R.layout.spinner_releve_layout);
                    spinneralerte.setAdapter(adapterAlerte);

                    spinneralerte.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                            // Unlike the country and specialty listeners, the placeholder here
                            // yields a single space rather than an empty string. Example: an entry
                            // "X  Y" splits into "X", "" and "Y", so alerte becomes "X".
                            alerte=Config.listItemsalerte.get(position).trim();
                            String[] parts = alerte.split(" ");
                            String mea=parts[0];
                            if(!mea.equalsIgnoreCase(getString(R.string.select))){
                                alerte=mea;
                            }else{
                                alerte=" ";
                            }

                        }
                        @Override
                        public void onNothingSelected(AdapterView<?> parentView) {
                        }

                    });
                    alert.setView(dialogLayout);
                    alert.setTitle(R.string.detail);
                    // The OK button has no action of its own. An AlertDialog button dismisses the
                    // dialog by itself.
                    alert.setPositiveButton("OK",new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    });
                    // Kept final so the attribution and edit buttons can dismiss it before opening
                    // their own dialog.
                    final AlertDialog detailDialog = alert.create();
                    detailDialog.show();


                    //bouton alerte
                    btnattribuer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The alert list is reset to just the placeholder and then refilled by
                            // a new task, which notifies this adapter when done. A new task is
                            // required because an AsyncTask runs only once.
                            Config.listItemsalerte.clear();
                            Config.listItemsalerte.add(getString(R.string.selectionner));
                            BackTaskalerte task1=new BackTaskalerte(adapterAlerte);
                            task1.execute();
                            adapterAlerte.notifyDataSetChanged();
                            detailDialog.dismiss();
                            alertdialogalerte.setView(alertlayout);
                            alertdialogalerte.setTitle(R.string.attribution);
                            alertdialogalerte.setPositiveButton(R.string.valider,new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // The actor id and the alert code are read when OK is
                                    // pressed, not when the dialog was built. Later spinner
                                    // changes are therefore included.
                                    Envoyer(actor.getId(),alerte);
                                }
                            });
                            AlertDialog alerteDialog = alertdialogalerte.create();
                            alerteDialog.show();

                        }
                    });

                    // The edit fields are prefilled from the actor when the detail dialog opens,
                    // so the form starts with the current values.
                    final Button btnmodifier=dialogLayout.findViewById(R.id.btnmodifieracteur);
                    TextView tvmodif1=alertlayoutmodifier.findViewById(R.id.itemtvmodif1);
                    tvmodif1.setText(getString(R.string.pays)+" : "+actor.getNat());
                    final EditText editTextmodif1 = alertlayoutmodifier.findViewById(R.id.etmodifnom);
                    editTextmodif1.setText(actor.getName());
                    final EditText editTextmodif2 = alertlayoutmodifier.findViewById(R.id.etmodifprenom);
                    editTextmodif2.setText(actor.getPrenoms());
                    final EditText editTextmodif3 = alertlayoutmodifier.findViewById(R.id.etmodiftel);
                    editTextmodif3.setText(actor.getNumpers());
                    final EditText editTextmodif4 = alertlayoutmodifier.findViewById(R.id.etmodifmail);
                    editTextmodif4.setText(actor.getMail());

                    btnmodifier.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The detail dialog is closed first, so only the edit dialog remains
                            // on screen.
                            detailDialog.dismiss();
                            alertdialogmodifier.setView(alertlayoutmodifier);
                            alertdialogmodifier.setTitle(R.string.modifier);
                            alertdialogmodifier.setPositiveButton(R.string.modifier,new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // The four fields are read when the confirm button is pressed,
                                    // so the user's edits are sent along with the actor id.
                                    Modifier(actor.getId(),editTextmodif1.getText().toString(),editTextmodif2.getText().toString(),editTextmodif3.getText().toString(),editTextmodif4.getText().toString());
                                }
                            });
                            AlertDialog modifDialog = alertdialogmodifier.create();
                            modifDialog.show();

                        }
                    });

                }
            });

            return view;
        }
    }

    /**
     * Holds one search result as strings taken from a JSON row. The id is the key passed to
     * Envoyer and Modifier, and the other fields feed the row and the dialogs.
     */
    class Actor {

        private String name;
        private String fonction;
        private String nat;
        private String numpers;
        private String mail;
        private String asso;
        private String id;
        private String prenoms;

        public Actor(String name, String fonction, String nat, String numpers, String Mail, String asso, String id, String prenoms) {
            this.name = name;
            this.fonction = fonction;
            this.nat = nat;
            this.numpers=numpers;
            this.mail = Mail;
            this.asso=asso;
            this.id=id;
            this.prenoms=prenoms;
        }

        public String getName() {
            return name;
        }
        public String getFonction() {
            return fonction;
        }
        public String getNat() {
            return nat;
        }
        public String getNumpers() {
            return numpers;
        }
        public String getMail() { return mail; }
        public String getAsso() {
            return asso;
        }
        public String getId() {
            return id;
        }
        public String getPrenoms() { return prenoms; }

    }

    /**
     * Fetches the alert list on a background thread and appends each row to
     * Config.listItemsalerte on the UI thread.
     */
    private class BackTaskalerte extends AsyncTask<Void, Void, Void> {
        /**
         * Filled on the background thread and moved into the shared list only in onPostExecute, on
         * the main thread, where the adapter reads it.
         */
        ArrayList<String> rows = new ArrayList<String>();
        ArrayAdapter<String> adapterAlerte;

        BackTaskalerte(ArrayAdapter<String> adapterAlerte) {
            this.adapterAlerte = adapterAlerte;
        }

        @Override
        protected void onPreExecute(){
            super.onPreExecute();

        }
        @Override
        protected Void doInBackground(Void... params){
            String result="";
            String ligne="";

            // A new client is created per run, and the POST carries no parameters.
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(Config.URL_FOR_ALERTE);
            try {

                HttpResponse response = httpclient.execute(httppost);
                // The status is written to the shared Config.STATUT, which other loaders also
                // write.
                Config.STATUT=response.getStatusLine().getStatusCode();
                // Only a 200 response is read. On any other code, result stays empty, new
                // JSONArray("") below throws, and the catch leaves rows empty without the toast
                // branch.
                if(Config.STATUT==200) {
                    HttpEntity entity = response.getEntity();
                    InputStream is = entity.getContent();
                    // Lines are joined without separators. This keeps the JSON intact, since line
                    // breaks in valid JSON occur only as whitespace between tokens.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                    while ((ligne = reader.readLine()) != null) {
                        result+=ligne;
                    }
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                JSONArray jArray = new JSONArray(result);

                if (jArray.length() == 0||Config.STATUT!=200) {
                    // Toasts must be shown from the main thread
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, R.string.erreur_de_connexion, Toast.LENGTH_LONG).show();
                        }
                    });
                } else {
                    for (int i = 0; i < jArray.length(); i++) {

                        JSONObject row = jArray.getJSONObject(i);
                        // Each entry is ch1, two spaces, then ch2. The spinner listener later
                        // keeps only the part before the first space, which is ch1 whenever ch1
                        // itself has no space.
                        rows.add(row.getString("ch1") +"  "+row.get("ch2"));


                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            // Appended after the placeholder that the button handler put back. The list was
            // cleared just before the task started, so rows from earlier runs do not pile up.
            Config.listItemsalerte.addAll(rows);
            adapterAlerte.notifyDataSetChanged();

            // On 500, 503 or 504 the error is shown; any other code is reset to 200.
            if(Config.STATUT==500||Config.STATUT==504||Config.STATUT==503){
                Toast.makeText(context, R.string.erreur_de_connexion, Toast.LENGTH_LONG).show();
            }else{
                Config.STATUT=200;
            }
        }
    }

    /**
     * Fetches the specialty list on a background thread and appends each row to
     * Config.listItemsspecia on the UI thread.
     */
    private class BackTaskSpecia extends AsyncTask<Void, Void, Void> {
        /**
         * Same steps as BackTaskalerte, but against the specialty endpoint, and it notifies the
         * fragment's adapterSpecia field directly.
         */
        ArrayList<String> rows = new ArrayList<String>();
        @Override
        protected void onPreExecute(){
            super.onPreExecute();

        }
        @Override
        protected Void doInBackground(Void... params){
            String result="";
            String ligne="";

            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(Config.URL_FOR_SPECIA);
            try {

                HttpResponse response = httpclient.execute(httppost);
                Config.STATUT=response.getStatusLine().getStatusCode();
                // As in BackTaskalerte, a non-200 code leaves result empty, and the parse below
                // fails into its catch.
                if(Config.STATUT==200) {
                    HttpEntity entity = response.getEntity();
                    InputStream is = entity.getContent();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                    while ((ligne = reader.readLine()) != null) {
                        result+=ligne;
                    }
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                JSONArray jArray = new JSONArray(result);

                if (jArray.length() == 0||Config.STATUT!=200) {
                    // Toasts must be shown from the main thread
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, R.string.erreur_de_connexion, Toast.LENGTH_LONG).show();
                        }
                    });
                } else {
                    for (int i = 0; i < jArray.length(); i++) {

                        JSONObject row = jArray.getJSONObject(i);
                        // Entries follow the same "ch1  ch2" format, so the specialty listener
                        // ends up sending ch1.
                        rows.add(row.getString("ch1") +"  "+row.get("ch2"));


                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            // Appended after the placeholder that onStart added before executing this task.
            Config.listItemsspecia.addAll(rows);
            adapterSpecia.notifyDataSetChanged();

            // Same reset as in BackTaskalerte. Any code other than 500, 503 or 504 becomes 200.
            if(Config.STATUT==500||Config.STATUT==504||Config.STATUT==503){
                Toast.makeText(context, R.string.erreur_de_connexion, Toast.LENGTH_LONG).show();
            }else{
                Config.STATUT=200;
            }
        }
    }

    /**
     * Posts the chosen alert for one actor.
     * On "SUCCESS" the app returns to AcceuilActivity and finishes this
     * activity; on "erreur" it shows alerte_exit; any other value shows nothing.
     */
    private void Envoyer(final String Codeoper, final String codeAlerte) {

        // The server answers with a JSON array whose first object carries the result in its ch1
        // field.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Config.URL_FOR_ALERTEENV,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A response that arrives after the fragment is detached is dropped, since
                        // getActivity() would be null for the navigation below.
                        if (getActivity() == null) return;

                        try {
                            JSONArray jsonArray = new JSONArray(response);

                            if (jsonArray.length() == 0) {
                                Toast.makeText(context, R.string.erreur_de_connexion, Toast.LENGTH_LONG).show();
                            }
                            else {
                                // Only the first element is examined, and any further elements are
                                // ignored.
                                JSONObject jsonObject = jsonArray.getJSONObject(0);
                                String result = jsonObject.getString("ch1");

                                if (result.equalsIgnoreCase("SUCCESS")) {
                                    Toast.makeText(context, R.string.enregistrer_ok, Toast.LENGTH_LONG).show();

                                    Intent intent = new Intent(context, AcceuilActivity.class);
                                    // Starting the home activity and finishing the host means Back
                                    // does not return to this screen.
                                    getActivity().startActivity(intent);
                                    getActivity().finish();

                                } else if (result.equalsIgnoreCase("erreur")) {
                                    Toast.makeText(context, R.string.alerte_exit, Toast.LENGTH_LONG).show();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        Toast.makeText(context, R.string.erreur_de_connexion, Toast.LENGTH_LONG).show();

                    }
                })
        {
            @Override
            protected Map<String, String> getParams()
            {

                Map<String, String> params = new HashMap<String, String>();
                // codeoper carries the actor id, and alerte carries the code picked in the
                // spinner, which is a single space if the placeholder was selected.
                params.put("codeoper", Codeoper);
                params.put("alerte", codeAlerte);

                return params;
            }

        };
        // Queued under the tag "modifier", the same tag Modifier uses.
        AppSingleton.getInstance(context).addToRequestQueue(stringRequest, "modifier");
    }
    /**
     * Posts the edited name, first name, phone and mail for one actor id, sending the request only
     * once. A ch1 of "SUCESS", ignoring case, shows success and returns to AcceuilActivity.
     */
    private void Modifier(final String acteurID, final String nom, final String prenom,final String tel, final String mail) {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, Config.URL_FOR_MOTIFACTEUR,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Dropped when the fragment is no longer attached, because the navigation
                        // below needs getActivity().
                        if (getActivity() == null) return;

                        try {
                            JSONArray jsonArray = new JSONArray(response);

                            if (jsonArray.length() == 0) {
                                Toasty.error(context, getString(R.string.erreur_de_connexion), Toast.LENGTH_LONG, true).show();
                            }
                            else {
                                JSONObject jsonObject = jsonArray.getJSONObject(0);
                                String result = jsonObject.getString("ch1");

                                // Any other ch1 value, including an error answer, shows nothing.
                                if (result.equalsIgnoreCase("SUCESS")) {
                                    Toasty.success(context, getString(R.string.enregistrer_ok), Toast.LENGTH_LONG, true).show();

                                    Intent intent = new Intent(context, AcceuilActivity.class);
                                    getActivity().startActivity(intent);
                                    getActivity().finish();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The error toast is skipped when detached, because getString needs an
                        // attached fragment.
                        if (getActivity() == null) return;

                        Toasty.error(context, getString(R.string.erreur_de_connexion), Toast.LENGTH_LONG, true).show();

                    }
                })
        {
            @Override
            protected Map<String, String> getParams()
            {

                Map<String, String> params = new HashMap<String, String>();
                params.put("acteurID", acteurID);
                params.put("nom", nom);
                params.put("prenom", prenom);
                params.put("tel", tel);
                params.put("mail", mail);

                return params;
            }

        };
        // Zero retries with Config.MY_SOCKET_TIMEOUT_MS as the timeout. A slow server therefore
        // gets one attempt and then the error listener, not a resent update.
        RetryPolicy policy = new DefaultRetryPolicy(Config.MY_SOCKET_TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        AppSingleton.getInstance(context).addToRequestQueue(stringRequest, "modifier");
    }

}
