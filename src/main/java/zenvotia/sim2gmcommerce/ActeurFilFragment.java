/*
 * Shows a list of actors fetched from the server and lets the user act on each one through
 * dialogs. DataRetriever loads the list and binds a ListViewAdapter. Tapping a row opens a detail
 * dialog with two buttons: one leads to alert assignment (Envoyer), the other to editing
 * (Modifier). A long press offers deletion (Supprimer), but only when Config.GROUPE is SUT.
 * Spinner listeners write the fragment fields alerte and nationnalite, which the dialog buttons
 * read later, while the spinners share the static lists Config.listItemsalerte and
 * Config.listItemspays; each successful POST reopens AcceuilActivity and finishes the host
 * activity.
 */
package zenvotia.sim2gmcommerce;

import android.annotation.SuppressLint;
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
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONArrayRequestListener;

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

public class ActeurFilFragment extends Fragment {
    /**
     * Set in onCreateView from the inflated view. Every toast, dialog and request-queue call here
     * uses it, so none of them may run before onCreateView.
     */
    Context context;

    ListView listView;
    ListAdapter adapter;
    TextView textView;
    int pos=0;
    /**
     * Last values produced by the alert and country spinner listeners. The positive buttons of the
     * alert and edit dialogs read them when pressed. As fragment fields they outlive a single
     * dialog, so a value chosen for one actor stays until another selection overwrites it.
     */
    String  alerte="", nationnalite="";

    /**
     * Inflates the layout, captures the context and starts the asynchronous actor fetch. The view
     * is returned at once and the list stays empty until the fetch callback sets its adapter.
     */
    @SuppressLint("StaticFieldLeak")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_acteur_fil,
                container, false);
        context=view.getContext();

        ListView list=view.findViewById(R.id.listviewActeur);
        new DataRetriever(context).retrieve(list);

        return view;
    }


    @Override
    public void onStart() {
        super.onStart();

    }

    /**
     * Posts an actor code and an alert code through the app-wide Volley queue. The reply is read
     * as a JSON array, and only the first object's ch1 decides the outcome: SUCCESS (any case)
     * shows a toast, opens AcceuilActivity and finishes the host; erreur shows the alert_exit
     * message; any other value gives no feedback. An empty array is reported as a connection
     * error, and an unparsable body is only logged.
     */
    private void Envoyer (String Codeoper, String codeAlerte){
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Config.URL_FOR_ALERTEENV, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The reply can arrive after the fragment is detached, when getActivity returns
                // null. Returning here keeps the later startActivity and finish calls from failing
                // on a null activity.
                if (getActivity() == null) return;
                //Showing toast message of the response
                try {

                    JSONArray jsonarray = new JSONArray(response);
                    // An empty array is reported to the user the same way as a network failure.
                    if (jsonarray.length() == 0){

                        Toast.makeText(context, R.string.erreur_de_connexion, Toast.LENGTH_LONG).show();

                    }else {
                        JSONObject jsonobject = jsonarray.getJSONObject(0);
                        String result = jsonobject.getString("ch1");
                        if (result.equalsIgnoreCase("SUCCESS")) {

                            Toast.makeText(context, R.string.enregistrer_ok, Toast.LENGTH_LONG).show();

                            //After success going to main activity
                            Intent i = new Intent(context, AcceuilActivity.class);
                            // Finishing the host activity after starting the new one means Back
                            // does not return to this screen.
                            getActivity().startActivity(i);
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
                    // Any Volley failure, such as a timeout, an HTTP error status or no network,
                    // shows the same connection error message.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        //Showing toast
                        Toast.makeText(context, R.string.erreur_de_connexion, Toast.LENGTH_LONG).show();

                    }
                }){
            // Volley calls this when it builds the request body, so the two method arguments go
            // out as form fields codeoper and alerte.
            @Override
            protected Map<String, String> getParams(){
                Map<String, String> params = new HashMap<>();
                params.put("codeoper", Codeoper);
                params.put("alerte", codeAlerte);
                return params;

            }
        };
        // Queued under the tag modifier, the same tag Modifier uses.
        AppSingleton.getInstance(context).addToRequestQueue(stringRequest, "modifier");
    }


    /**
     * Holds one actor row from the server feed. DataRetriever fills every field from the ch1 to
     * ch7 keys, and nothing changes them afterwards. As a non-static inner class, each instance
     * keeps a reference to the fragment.
     */
    class Actor{
        private String name;
        private String  fonction;
        private String nat;
        private String  numpers;
        private String mail;
        private String asso;
        private String id;
        private String prenoms;

        /**
         * The argument order differs from the JSON key order. The mapping from keys to arguments
         * is done in DataRetriever.retrieve.
         */
        public Actor(String name, String fonction, String nat, String numpers, String mail, String asso, String id, String prenoms) {
            this.name = name;
            this.fonction = fonction;
            this.nat = nat;
            this.numpers = numpers;
            this.mail = mail;
            this.asso = asso;
            this.id = id;
            this.prenoms = prenoms;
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

        public String getMail() {
            return mail;
        }

        public String getAsso() {
            return asso;
        }

        public String getId() {
            return id;
        }

        public String getPrenoms() {
            return prenoms;
        }
    }
    /**
     * Posts an actor's edited fields to URL_FOR_MOTIFACTEUR. Only a ch1 equal to SUCESS, spelled
     * exactly as in the comparison below and matched in any case, leads to the success toast and
     * the return to AcceuilActivity. Any other ch1 value ends without a message, and an empty
     * array shows a connection error.
     */
    private void Modifier (String acteurID, String nom , String prenom , String tel , String mail, String nat){
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Config.URL_FOR_MOTIFACTEUR, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Same detach guard as in Envoyer. getString, used by the toasts below, also needs
                // an attached fragment.
                if (getActivity() == null) return;
                //Showing toast message of the response
                try {

                    JSONArray jsonarray = new JSONArray(response);
                    if (jsonarray.length() == 0){

                        Toasty.error(context, getString(R.string.erreur_de_connexion), Toast.LENGTH_LONG,true).show();

                    }else {
                        JSONObject jsonobject = jsonarray.getJSONObject(0);
                        String result = jsonobject.getString("ch1");
                        if (result.equalsIgnoreCase("SUCESS")) {

                            Toasty.success(context, getString(R.string.enregistrer_ok), Toast.LENGTH_LONG,true).show();

                            //After success going to main activity
                            Intent i = new Intent(context, AcceuilActivity.class);
                            getActivity().startActivity(i);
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
                        // getString needs the fragment attached, so a failure that arrives after
                        // detachment is dropped silently.
                        if (getActivity() == null) return;
                        //Showing toast
                        Toasty.error(context, getString(R.string.erreur_de_connexion), Toast.LENGTH_LONG,true).show();

                    }
                }){
            @Override
            protected Map<String, String> getParams(){
                // nat carries nationnalite, which is an empty string when the country spinner's
                // select entry was chosen.
                Map<String, String> params = new HashMap<>();
                params.put("acteurID", acteurID);
                params.put("nom", nom);
                params.put("prenom", prenom);
                params.put("tel", tel);
                params.put("mail", mail);
                params.put("nat", nat);

                return params;

            }
        };
        // Uses a timeout of Config.MY_SOCKET_TIMEOUT_MS and zero retries. Volley therefore never
        // re-sends the update after a timeout; it reports the failure once the timeout elapses.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(Config.MY_SOCKET_TIMEOUT_MS, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppSingleton.getInstance(context).addToRequestQueue(stringRequest, "modifier");
    }
    /**
     * Posts an actor id as collId to remove that actor. A ch1 of SUCCESS (any case) shows the
     * validation message and returns to AcceuilActivity. Other values get no feedback, and an
     * empty array is reported as a connection error.
     */
    private void Supprimer (String idColl){
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Config.URL_FOR_SUPACTOR, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (getActivity() == null) return;
                //Showing toast message of the response
                try {

                    JSONArray jsonarray = new JSONArray(response);
                    if (jsonarray.length() == 0){

                        Toasty.error(context, getString(R.string.erreur_de_connexion), Toast.LENGTH_LONG,true).show();

                    }else {
                        JSONObject jsonobject = jsonarray.getJSONObject(0);
                        String result = jsonobject.getString("ch1");
                        if (result.equalsIgnoreCase("SUCCESS")) {

                            Toasty.success(context, getString(R.string.validation_ok), Toast.LENGTH_LONG,true).show();

                            //After success going to main activity
                            Intent i = new Intent(context, AcceuilActivity.class);
                            getActivity().startActivity(i);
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
                        if (getActivity() == null) return;
                        //Showing toast
                        Toasty.error(context, getString(R.string.erreur_de_connexion), Toast.LENGTH_LONG,true).show();

                    }
                }){
            @Override
            protected Map<String, String> getParams(){
                Map<String, String> params = new HashMap<>();
                params.put("collId", idColl);


                return params;

            }
        };
        // Zero retries, so a slow server sees the deletion request only once.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(Config.MY_SOCKET_TIMEOUT_MS, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppSingleton.getInstance(context).addToRequestQueue(stringRequest, "supprimer");
    }
    /**
     * Fetches the actor list with a GET through Fast Android Networking and binds it to a ListView
     * through a new ListViewAdapter. The context given here becomes the adapter's context.
     */
    public class DataRetriever {
        private final Context c;
        private  ListViewAdapter adapter;

        public DataRetriever(Context c){
            this.c=c;
        }
        /**
         * Returns at once. The list is filled later, inside the response callback.
         */
        public void retrieve(final ListView list){

            final ArrayList actors=new ArrayList();
            AndroidNetworking.get(Config.URL_ACTOR_INFO2)
                    .setPriority(Priority.MEDIUM)
                    .build()
                    .getAsJSONArray(new JSONArrayRequestListener() {
                        @Override
                        public void onResponse(JSONArray response) {
                            try {
                                // Keys map as follows: ch1 to id, ch2 to name, ch3 to both prenoms
                                // and fonction, ch4 to nat, ch5 to mail, ch6 to numpers and ch7 to
                                // asso. If any object lacks one of these keys, getString throws
                                // and the empty catch skips setting the adapter. The list then
                                // stays blank, even for rows parsed before the bad one.
                                for (int i=0;i<response.length();i++)
                                {
                                    JSONObject actor=response.getJSONObject(i);
                                    String id=actor.getString("ch1");
                                    String name=actor.getString("ch2");
                                    String prenoms=actor.getString("ch3");
                                    String fonction=actor.getString("ch3");
                                    String nat=actor.getString("ch4");
                                    String numpers=actor.getString("ch6");
                                    String mail=actor.getString("ch5");
                                    String asso=actor.getString("ch7");

                                    Actor t=new Actor(name,fonction,nat,numpers,mail,asso,id,prenoms);
                                    actors.add(t);

                                }
                                // The adapter is created after the loop, so the ListView receives
                                // the complete list in one step.
                                adapter=new ListViewAdapter(c,actors);
                                list.setAdapter(adapter);

                            } catch (JSONException e) {}
                        }
                        @Override
                        public void onError(ANError error) {
                            // A failed fetch is only logged. The user sees an empty list with no
                            // message.
                            error.printStackTrace();


                        }
                    });

        }


    }

    /**
     * Renders one row per Actor and attaches the tap and long-press handlers. Those handlers build
     * the detail, alert and edit dialogs for that row.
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
            // The row position doubles as the item id, so ids are only stable while the list stays
            // unchanged.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A recycled row view is reused instead of inflated again. Because getView resets
            // every label, text and listener on each call, a reused view always shows and acts on
            // the actor at position i.
            if (view == null){
                view = LayoutInflater.from(c).inflate(R.layout.row3_model,viewGroup,false);
            }

            TextView nameTxt=view.findViewById(R.id.nameTextViewalluser);
            TextView descriptionTxt=view.findViewById(R.id.descriptionTextViewalluser);
            TextView numpersTxt=view.findViewById(R.id.descriptionTextView1alluser);
            TextView paysTxt=view.findViewById(R.id.textcollalluser);
            TextView teltxt=view.findViewById(R.id.text1collalluser);
            // These labels are static text, but they are still set on every bind along with the
            // data fields.
            paysTxt.setText(getString(R.string.pays) + " : ");
            teltxt.setText(getString(R.string.tel_));


            final Actor actor= (Actor) this.getItem(i);
            // Family name and given names are joined with two spaces.
            nameTxt.setText(actor.getName() + "  " +actor.getPrenoms());
            descriptionTxt.setText(actor.getNat());
            numpersTxt.setText(actor.getNumpers());

            // When Config.GROUPE equals SUT (any case), a long press shows a confirmation dialog
            // whose button deletes this actor through Supprimer. Any other group gets a
            // not-authorized toast. Returning true consumes the event, so the short-click handler
            // below does not also fire.
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {

                    if(Config.GROUPE.equalsIgnoreCase("SUT")){
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle(R.string.info);
                        builder.setMessage(R.string.suractor);
                        builder.setPositiveButton(R.string.supp,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        String idColl=actor.getId();
                                        Supprimer(idColl);

                                    }
                                });
                        AlertDialog alert = builder.show();
                        // The icon is applied to the dialog that show() has already returned.
                        alert.setIcon(R.drawable.ic_warning_black_24dp);
                    }else {
                        Toast.makeText(context, R.string.pas_autorise_a_effectue_cette_action, Toast.LENGTH_LONG).show();
                    }
                    return true;
                }
            });

            // A tap builds three builders and layouts together, for details, alert assignment and
            // editing. Only the detail dialog is shown first; its two buttons dismiss it and open
            // one of the others. The layouts are inflated without a parent because each dialog
            // supplies one when it displays the view.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View alertlayout = inflater.inflate(R.layout.alert_dialog_layout_actor,  null);

                    //alerte
                    AlertDialog.Builder builderAlerte = new AlertDialog.Builder(context);
                    LayoutInflater inflaterAlerte = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View alertlayout1 = inflaterAlerte.inflate(R.layout.alert_dialog_alert,  null);

                    //modifier
                    AlertDialog.Builder builderModif = new AlertDialog.Builder(context);
                    LayoutInflater inflaterModif = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View alertlayoutModif = inflaterModif.inflate(R.layout.alert_dialog_modif_acteur,  null);


                    // The alert-assignment and edit buttons live inside the detail layout, which
                    // is why their listeners are set on views found in alertlayout.
                    Button btnalerte=alertlayout.findViewById(R.id.btnattribueralerte);
                    final TextView item1 = alertlayout.findViewById(R.id.item111);
                        item1.setText(getString(R.string.nom_) + actor.getName() + "  " +actor.getPrenoms());
                    final TextView item2 = alertlayout.findViewById(R.id.item222);
                   item2.setText(getString(R.string.nationalite_) + actor.getNat());
                    final TextView item3 = alertlayout.findViewById(R.id.item333);
                    item3.setText(getString(R.string.tel_) + actor.getNumpers());
                    final TextView item4 = alertlayout.findViewById(R.id.item444);
                    item4.setText(getString(R.string.email) + " : " + actor.getMail());
                    final TextView item5 = alertlayout.findViewById(R.id.item555);
                    item5.setText(getString(R.string.association_) + actor.getAsso());

                    // The alert spinner's adapter is backed directly by the shared
                    // Config.listItemsalerte list, so any change to that list appears once
                    // notifyDataSetChanged is called.
                    Spinner spinner = alertlayout1.findViewById(R.id.etAlerte);
                    // Initializing an ArrayAdapter
                    ArrayAdapter<String> adapterAlerte = new ArrayAdapter<String>(context,R.layout.spinner_releve_layout, R.id.texSpinnerreleve,  Config.listItemsalerte);
                    adapterAlerte.setDropDownViewResource(R.layout.spinner_releve_layout);
                    spinner.setAdapter(adapterAlerte);

                    // Keeps only the first space-separated token of the chosen entry as the alert
                    // code. Example: the entry ABC  5 becomes alerte = ABC. If that token equals
                    // R.string.select, ignoring case, alerte is set to a single space.
                    spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        public void onItemSelected(AdapterView<?> parent, View view,
                                                   int position, long id) {

                            // Spinner chosen value to String type
                            alerte = Config.listItemsalerte.get(position).trim();
                            String AlerteAfter = alerte.split(" ")[0];

                            // Let's check if property is chosen or not
                            if (!AlerteAfter.equalsIgnoreCase(getString(R.string.select))) {
                                //we can keep as it is or change it later
                                alerte=AlerteAfter;

                            } else {
                                alerte=" ";

                            }

                        }
                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });
                    builder.setView(alertlayout);
                    builder.setTitle(R.string.detail);
                    // The listener is empty, so pressing OK only closes the dialog, which a dialog
                    // button does by default.
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });

                    // create and show
                    // the alert dialog
                    AlertDialog detailDialog = builder.create();
                    // detailDialog is held in a local variable so the two buttons below can
                    // dismiss it before opening their own dialogs.
                    detailDialog.show();

                    btnalerte.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The shared alert list is cut back to one placeholder before the
                            // background task refills it. The task appends its entries and
                            // notifies this adapter again when it is done.
                            Config.listItemsalerte.clear();
                            Config.listItemsalerte.add(getString(R.string.selectionner));
                            new BackTaskalerte(adapterAlerte).execute();
                            // Notifying right away makes the spinner show only the placeholder
                            // until the background task appends its rows.
                            adapterAlerte.notifyDataSetChanged();
                            detailDialog.dismiss();
                            // The alert layout is attached only when this button is pressed. The
                            // detail dialog is dismissed first, so this happens at most once per
                            // row tap.
                            builderAlerte.setView(alertlayout1);
                            builderAlerte.setTitle(R.string.attribution);
                            builderAlerte.setPositiveButton(R.string.valider, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    String codeId=actor.getId();
                                    // alerte is read when Valider is pressed. It holds whatever
                                    // the spinner listener last wrote, or an empty string if that
                                    // listener never ran.
                                    Envoyer(codeId,alerte);

                                }
                            });

                            // create and show
                            // the alert dialog
                            AlertDialog alerteDialog = builderAlerte.create();
                            alerteDialog.show();

                        }
                    });

                    Button btnModifActor=alertlayout.findViewById(R.id.btnmodifieracteur);

                    //spinner Motif
                    final Spinner spinnerPays = alertlayoutModif.findViewById(R.id.spinnermotifpaysactor);

                    // Initializing an ArrayAdapter
                    ArrayAdapter<String> adapterPays = new ArrayAdapter<String>(context,R.layout.spinner_actor_layout, R.id.texSpinnerActor,Config.listItemspays);
                    adapterPays.setDropDownViewResource(R.layout.spinner_actor_layout);
                    // Applying the Adapter to our spinner
                    spinnerPays.setAdapter(adapterPays);
                    // The country list is rebuilt on every row tap: it is emptied, then refilled
                    // with the placeholder and seven fixed entries, each a code, a space, then the
                    // name.
                    Config.listItemspays.clear();
                    if (Config.listItemspays.isEmpty()) {
                        Config.listItemspays.add(getString(R.string.selectionner));
                        Config.listItemspays.add("BF Burkina Faso");
                        Config.listItemspays.add("ML Mali");
                        Config.listItemspays.add("NE Niger");
                        Config.listItemspays.add("SN Senegal");
                        Config.listItemspays.add("TD Tchad");
                        Config.listItemspays.add("MR Mauritanie");
                        Config.listItemspays.add("GM Gambie");

                        adapterPays.notifyDataSetChanged();
                    }

                    // Keeps the first token, the country code; for example, BF Burkina Faso gives
                    // nationnalite = BF. When that token equals R.string.select, ignoring spaces
                    // and case, nationnalite becomes an empty string.
                    spinnerPays.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        public void onItemSelected(AdapterView<?> parent, View view,
                                                   int position, long id) {

                            // Spinner chosen value to String type
                            nationnalite = Config.listItemspays.get(position).trim();
                            String motifAfter = nationnalite.split(" ")[0];

                            // Let's check if property is chosen or not
                            if (!motifAfter.trim().equalsIgnoreCase(getString(R.string.select).trim())) {
                                //we can keep as it is or change it later
                                nationnalite=motifAfter;


                            } else {
                                nationnalite = "";

                            }

                        }
                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });
                    // The edit fields are pre-filled with the actor's current name, given names,
                    // phone number and mail. The country is not pre-filled and comes only from the
                    // spinner selection.
                    final EditText editTextmodif1=alertlayoutModif.findViewById(R.id.etmodifnom);
                    editTextmodif1.setText(actor.getName());

                    final EditText editTextmodif2=alertlayoutModif.findViewById(R.id.etmodifprenom);
                    editTextmodif2.setText(actor.getPrenoms());

                    final EditText editTextmodif3=alertlayoutModif.findViewById(R.id.etmodiftel);
                    editTextmodif3.setText(actor.getNumpers());

                    final EditText editTextmodif4=alertlayoutModif.findViewById(R.id.etmodifmail);
                    editTextmodif4.setText(actor.getMail());




                    // Dismisses the detail dialog and shows the edit dialog. Its Modifier button
                    // reads the four fields and nationnalite when pressed, not when the dialog
                    // opens, and sends them with the actor id.
                    btnModifActor.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            detailDialog.dismiss();
                            builderModif.setView(alertlayoutModif);
                            builderModif.setTitle(R.string.modifier);
                            builderModif.setPositiveButton(R.string.modifier, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    String acteurID=actor.getId();
                                    String nom=editTextmodif1.getText().toString();
                                    String prenom=editTextmodif2.getText().toString();
                                    String tel=editTextmodif3.getText().toString();
                                    String mail=editTextmodif4.getText().toString();
                                    String nat=nationnalite;
                                    Modifier(acteurID,nom,prenom,tel,mail,nat);


                                }
                            });

                            // create and show
                            // the alert dialog
                            AlertDialog modifDialog = builderModif.create();
                            modifDialog.show();

                        }
                    });
                }
            });

            return view;
        }

    }

    /**
     * Loads alert choices on a worker thread by posting to URL_FOR_ALERTE, then parses each JSON
     * object into a display row. On the UI thread, onPostExecute appends the rows to the shared
     * Config.listItemsalerte and refreshes the adapter passed in. The HTTP status is kept in the
     * shared Config.STATUT, which both phases read.
     */
    @SuppressLint("StaticFieldLeak")
    private class BackTaskalerte extends AsyncTask<Void,Void,Void> {
        // Filled on the worker thread and appended to the shared list on the UI thread.
        ArrayList<String> rows = new ArrayList<String>();
        ArrayAdapter<String> adapterAlerte;

        BackTaskalerte(ArrayAdapter<String> adapterAlerte) {
            this.adapterAlerte = adapterAlerte;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... voids) {
            // result stays empty when the request fails or the status is not 200. The JSONArray
            // constructor then throws on the empty text, and the catch below only logs it, so that
            // case is reported only through the status switch in onPostExecute.
            InputStream is = null;
            String result = "";

            try {

                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(Config.URL_FOR_ALERTE);

                HttpResponse httpResponse1 = httpClient.execute(httpPost);
                // If execute throws before this assignment, Config.STATUT keeps whatever value an
                // earlier request left there.
                Config.STATUT = httpResponse1.getStatusLine().getStatusCode();
                if (Config.STATUT == 200) {
                    HttpEntity httpEntity = httpResponse1.getEntity();
                    is = httpEntity.getContent();
                    //Le buffer permet de lire la ligne.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                    String lineReader;
                    // Lines are joined without separators, which leaves the JSON body parseable.
                    while ((lineReader = reader.readLine()) != null)
                    {
                        result += lineReader;
                    }
                    //Fermer la connection
                    is.close();
                }


            } catch (IOException e) {
                e.printStackTrace();

            } try {

                JSONArray jsonarray = new JSONArray(result);
                // Rows are built only for a non-empty array with status 200. An empty array with
                // status 200 shows a connection error.
                if (jsonarray.length() != 0 && Config.STATUT == 200) {

                    for (int i = 0; i < jsonarray.length(); i++) {
                        JSONObject jsonobject = jsonarray.getJSONObject(i);
                        String nom = jsonobject.getString("ch1");
                        String id = jsonobject.get("ch2").toString();
                        // Each row is ch1, two spaces, then ch2. ch2 is read with
                        // get().toString(), so a numeric value also works: ch1 ABC with ch2 5
                        // gives ABC  5. The spinner listener later keeps only the first token of
                        // such a row.
                        rows.add(nom + "  " + id);
                    }

                } else {
                    // Toasts must be shown from the main thread
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, R.string.erreur_de_connexion, Toast.LENGTH_LONG).show();
                        }
                    });
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }


            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the UI thread, after the button handler has already reduced the list to the
            // placeholder. The placeholder therefore stays at position 0, with the fetched rows
            // after it.
            Config.listItemsalerte.addAll(rows);
            adapterAlerte.notifyDataSetChanged();
            // 500, 503 and 504 each show the connection error. 200 shows nothing. Any other code
            // is reset to 200 without a message, so the next request does not start from that
            // stale value.
            switch (Config.STATUT) {
                case 200:

                    break;
                case 500:

                    Toast.makeText(context, R.string.erreur_de_connexion, Toast.LENGTH_LONG).show();

                    break;
                case 503:
                    Toast.makeText(context, R.string.erreur_de_connexion, Toast.LENGTH_LONG).show();

                    break;
                case 504:
                    Toast.makeText(context, R.string.erreur_de_connexion, Toast.LENGTH_LONG).show();

                    break;
                default:
                    Config.STATUT = 200;
                    break;

            }
        }

    }

}
